package simpletree.basics;

import datamining.clustering.multiscale.Cluster;

/**
 * A node standing for a whole multiscale cluster; its recursive child count is the number of
 * points in the cluster.
 */
public class ClusterContentSimpleTree extends ContentSimpleTree {

    private static final long serialVersionUID = 1L;

    public ClusterContentSimpleTree(int id, Cluster cluster) {
        super(id, true, 0.0f);
        this.cluster = cluster;
    }

    public Cluster getCluster() {
        return cluster;
    }

    /** No builder attaches a subtree to a cluster node, so the model builds it from the cluster. */
    public SimpleTree getTree() {
        return null;
    }

    public float getLevelHeight() {
        return levelHeight;
    }

    public void setLevelHeight(float levelHeight) {
        this.levelHeight = levelHeight;
    }

    private final Cluster cluster;
    private float levelHeight;
}
