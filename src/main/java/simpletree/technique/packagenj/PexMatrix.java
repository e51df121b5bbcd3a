package simpletree.technique.packagenj;

/**
 * The content of a .dmat file: the element ids and classes, and the distances as a lower
 * triangle (row i holds the distances from element i to elements 0 .. i-1).
 */
public class PexMatrix {

    public PexMatrix(int[] ids, float[] classes, float[][] distances) {
        this.ids = ids;
        this.classes = classes;
        this.distances = distances;
    }

    public int[] getIds() {
        return ids;
    }

    public float[] getClasses() {
        return classes;
    }

    public float[][] getDistances() {
        return distances;
    }

    private final int[] ids;
    private final float[] classes;
    private final float[][] distances;
}
