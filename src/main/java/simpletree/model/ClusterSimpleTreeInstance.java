/*
 * Collapsed tree node built either around a Cluster or around a SimpleTree, drawn as a bordered
 * square. Its size comes from the cluster's size, or from the recursive child count when there is
 * no cluster. Cloning carries over the cluster, tree and level height along with everything copyTo
 * copies.
 */
package simpletree.model;

import datamining.clustering.multiscale.Cluster;

import java.awt.Color;
import java.awt.Graphics2D;

import matrix.AbstractMatrix;

import simpletree.basics.SimpleTree;

/**
 * A collapsed node standing for a whole Cluster, or carrying a subtree. Drawn as a square that
 * grows slowly with the cluster size, so expandable nodes stand out.
 */
public class ClusterSimpleTreeInstance extends SimpleTreeInstance {

    private static final long serialVersionUID = 1L;

    public ClusterSimpleTreeInstance(SimpleTreeModel model, int id, float x, float y, boolean valid, SimpleTree tree) {
        super(model, id, x, y, valid);
        this.tree = tree;
    }

    /**
     * Only this constructor sets the cluster; the other two set the tree and leave the cluster
     * null.
     */
    public ClusterSimpleTreeInstance(SimpleTreeModel model, Cluster cluster, int id, float x, float y, boolean valid) {
        super(model, id, x, y, valid);
        this.cluster = cluster;
    }

    public ClusterSimpleTreeInstance(int id, float x, float y, boolean valid, SimpleTree tree) {
        super(id, x, y, valid);
        this.tree = tree;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public void setLevelHeight(float levelHeight) {
        this.levelHeight = levelHeight;
    }

    /** Row id of the cluster's first medoid (the medoid list holds row indexes). */
    public int getMedoidId() {
        int index = cluster.getMedoidList().get(0);
        AbstractMatrix matrix = ((SimpleTreeModel) model).getMatrix();
        // Without a matrix in the model, the raw row index is returned as the id.
        return matrix != null ? matrix.getRow(index).getId() : index;
    }

    @Override
    public SimpleTreeInstance createClone(SimpleTreeModel model) {
        // The cluster constructor does not take the tree or level height, so they are set here
        // before copyTo adds the children, parent, count, scalars and colour.
        ClusterSimpleTreeInstance clone = new ClusterSimpleTreeInstance(model, cluster, id, x, y, isValid());
        clone.tree = tree;
        clone.levelHeight = levelHeight;
        return copyTo(clone);
    }

    @Override
    protected void drawGlyph(Graphics2D g2, int x0, int y0, int s) {
        // An invalid node is filled grey instead of its colour.
        g2.setColor(isValid() ? color : Color.GRAY);
        g2.fillRect(x0, y0, s, s);
        g2.setColor(Color.DARK_GRAY);
        g2.drawRect(x0, y0, s, s);
    }

    @Override
    protected int glyphSize() {
        int n = cluster != null ? cluster.getSize() : getRecursiveChildCount();
        // Scale is 1 + log10(n)/2, with n at least 1: a base size of 10 gives 10 for n of 0 or 1,
        // 15 for n=10 and 20 for n=100.
        return (int) (super.glyphSize() * (1 + Math.log10(Math.max(1, n)) / 2));
    }

    private Cluster cluster;
    private SimpleTree tree;
    private float levelHeight;
}
