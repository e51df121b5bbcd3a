// Stand-in for the distance library's matrix: symmetric distances between n elements, with their ids, classes and labels.
package distance;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class DistanceMatrix {

    /** Lower triangle: distances[i][j] for j < i. */
    private float[][] distances;
    private ArrayList<Integer> ids = new ArrayList<>();
    private float[] classData;
    private ArrayList<String> labels = new ArrayList<>();

    /** All distances 0, ids 0 .. n-1, classes 0, no labels. */
    public DistanceMatrix(int n) {
        distances = new float[n][];
        for (int i = 0; i < n; i++) {
            distances[i] = new float[i];
            ids.add(i);
        }
        classData = new float[n];
    }

    /**
     * Reads a .dmat file: n; the n ids by `;`; the n classes by `;`; then for i = 1 .. n-1 the
     * distances from i to 0 .. i-1 by `;`. The labels are the ids as text. A malformed file is an
     * IOException.
     */
    public DistanceMatrix(String filename) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
            int n = Integer.parseInt(line(in).trim());
            distances = new float[n][];
            classData = new float[n];
            for (String id : fields(in, n)) {
                ids.add(Integer.parseInt(id.trim()));
                labels.add(id.trim());
            }
            String[] classes = fields(in, n);
            for (int i = 0; i < n; i++) classData[i] = Float.parseFloat(classes[i]);
            for (int i = 0; i < n; i++) {
                String[] row = i > 0 ? fields(in, i) : null;
                distances[i] = new float[i];
                for (int j = 0; j < i; j++) distances[i][j] = Float.parseFloat(row[j]);
            }
        } catch (NumberFormatException | NegativeArraySizeException e) {
            throw new IOException(filename + ": " + e.getMessage(), e);
        }
    }

    public float getDistance(int i, int j) {
        return i == j ? 0.0f : i > j ? distances[i][j] : distances[j][i];
    }

    public void setDistance(int i, int j, float distance) {
        if (i > j) distances[i][j] = distance;
        else if (j > i) distances[j][i] = distance;
    }

    public int getElementCount() {
        return distances.length;
    }

    /** Over the pairs i != j. */
    public float getMinDistance() {
        float min = Float.MAX_VALUE;
        for (float[] row : distances) for (float d : row) min = Math.min(min, d);
        return min;
    }

    /** Over the pairs i != j. */
    public float getMaxDistance() {
        float max = -Float.MAX_VALUE;
        for (float[] row : distances) for (float d : row) max = Math.max(max, d);
        return max;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    public float[] getClassData() {
        return classData;
    }

    public void setClassData(float[] classData) {
        this.classData = classData;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    private static String line(BufferedReader in) throws IOException {
        String line = in.readLine();
        if (line == null) throw new EOFException("distance file ends early");
        return line;
    }

    private static String[] fields(BufferedReader in, int count) throws IOException {
        String line = line(in);
        String[] fields = line.split(";");
        if (fields.length != count) throw new IOException("expected " + count + " values: " + line);
        return fields;
    }
}
