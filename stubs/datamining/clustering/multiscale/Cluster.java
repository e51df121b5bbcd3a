// Stand-in for the clustering library's multi-scale cluster: item and medoid row indexes, sub-clusters, centroid and level height.
package datamining.clustering.multiscale;

import java.io.Serializable;
import java.util.ArrayList;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

public class Cluster implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private final ArrayList<Integer> itemList = new ArrayList<>();
    private final ArrayList<Cluster> subClusterList = new ArrayList<>();
    private final ArrayList<Integer> medoidList = new ArrayList<>();
    private DenseVector centroidVector;
    private float levelHeight;

    public Cluster(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public ArrayList<Integer> getItemList() {
        return itemList;
    }

    public ArrayList<Cluster> getSubClusterList() {
        return subClusterList;
    }

    public ArrayList<Integer> getMedoidList() {
        return medoidList;
    }

    public DenseVector getCentroidVector() {
        return centroidVector;
    }

    public void setCentroidVector(DenseVector centroidVector) {
        this.centroidVector = centroidVector;
    }

    public float getLevelHeight() {
        return levelHeight;
    }

    public void setLevelHeight(float levelHeight) {
        this.levelHeight = levelHeight;
    }

    /** The items plus the sub-clusters' sizes. */
    public int getSize() {
        int count = itemList.size();
        for (Cluster sub : subClusterList) count += sub.getSize();
        return count;
    }

    /** The item rows of the whole matrix, with their labels and its attribute names. */
    public AbstractMatrix getClusterPointsMatrix(AbstractMatrix all) {
        AbstractMatrix matrix = new DenseMatrix();
        ArrayList<String> labels = new ArrayList<>();
        for (int index : itemList) {
            matrix.addRow(all.getRow(index));
            labels.add(all.getLabel(index));
        }
        matrix.setLabels(labels);
        matrix.setAttributes(all.getAttributes());
        return matrix;
    }
}
