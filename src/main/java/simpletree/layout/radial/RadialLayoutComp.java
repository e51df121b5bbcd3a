package simpletree.layout.radial;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import datamining.clustering.multiscale.Cluster;

import simpletree.model.ClusterSimpleTreeInstance;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;

import visualizationbasics.model.AbstractInstance;
import vispipelinebasics.annotations.Param;
import vispipelinebasics.annotations.VisComponent;
import vispipelinebasics.interfaces.AbstractComponent;
import vispipelinebasics.interfaces.AbstractParametersView;

/**
 * Radial tree layout: the root sits in the centre, each node one unit further out than its parent,
 * and each subtree gets a wedge of its parent's wedge in proportion to its leaf count (a cluster
 * node counts the points of its cluster). The positions are computed anew on each run, so
 * running it twice gives the same picture.
 */
@VisComponent(hierarchy = "Simple Tree.Layout",
        name = "Radial Layout",
        description = "Lays a similarity tree out radially from its root.")
public class RadialLayoutComp implements AbstractComponent {

    public static final long serialVersionUID = 1L;

    @Override
    public void execute() throws IOException {
        if (model == null) {
            throw new IOException("A simple tree model should be provided.");
        }

        // Instances not reached from the root stay in the centre, with the root.
        HashMap<Integer, SimpleTreeInstance> unvisited = new HashMap<>();
        for (AbstractInstance ai : model.getInstances()) {
            SimpleTreeInstance ti = (SimpleTreeInstance) ai;
            ti.setX(0);
            ti.setY(0);
            unvisited.putIfAbsent(ti.getId(), ti);
        }

        // Pre-order walk, children in slot order. Taking each node out of unvisited when it is
        // found skips empty (-1) slots, ids without an instance and repeated ids alike.
        ArrayList<SimpleTreeInstance> order = new ArrayList<>();
        IdentityHashMap<SimpleTreeInstance, ArrayList<SimpleTreeInstance>> children = new IdentityHashMap<>();
        ArrayDeque<SimpleTreeInstance> stack = new ArrayDeque<>();
        SimpleTreeInstance root = unvisited.remove(model.getRoot());
        if (root != null) {
            stack.push(root);
        }
        while (!stack.isEmpty()) {
            SimpleTreeInstance ti = stack.pop();
            order.add(ti);
            ArrayList<SimpleTreeInstance> kids = new ArrayList<>();
            for (int i = 0; i < ti.getNumChildren(); i++) {
                SimpleTreeInstance child = unvisited.remove(ti.getChildrenId(i));
                if (child != null) {
                    kids.add(child);
                }
            }
            children.put(ti, kids);
            for (int i = kids.size() - 1; i >= 0; i--) {
                stack.push(kids.get(i));
            }
        }

        // Sizes bottom-up: children come after their parent in the pre-order.
        IdentityHashMap<SimpleTreeInstance, Float> weight = new IdentityHashMap<>();
        for (int k = order.size() - 1; k >= 0; k--) {
            SimpleTreeInstance ti = order.get(k);
            float w = 0;
            if (ti instanceof ClusterSimpleTreeInstance) {
                Cluster cluster = ((ClusterSimpleTreeInstance) ti).getCluster();
                w = (cluster != null) ? cluster.getSize() : ti.getRecursiveChildCount();
            } else {
                for (SimpleTreeInstance child : children.get(ti)) {
                    w += weight.get(child);
                }
            }
            weight.put(ti, Math.max(w, 1));
        }

        // Top-down: {wedge start angle, wedge extent, depth}; a node sits in its wedge's middle.
        IdentityHashMap<SimpleTreeInstance, double[]> wedge = new IdentityHashMap<>();
        if (root != null) {
            wedge.put(root, new double[]{0, 2 * Math.PI, 0});
        }
        for (SimpleTreeInstance ti : order) {
            double[] w = wedge.get(ti);
            double angle = w[0] + w[1] / 2;
            ti.setX((float) (w[2] * Math.cos(angle)));
            ti.setY((float) (w[2] * Math.sin(angle)));

            float total = 0;
            for (SimpleTreeInstance child : children.get(ti)) {
                total += weight.get(child);
            }
            double start = w[0];
            for (SimpleTreeInstance child : children.get(ti)) {
                double extent = w[1] * weight.get(child) / total;
                wedge.put(child, new double[]{start, extent, w[2] + 1});
                start += extent;
            }
        }

        // The viewer draws the tree in this area.
        model.normalizeVertex(new Rectangle(15, 15, 570, 570));
        model.setChanged();
    }

    public void input(@Param(name = "simple tree model") SimpleTreeModel model) {
        this.model = model;
    }

    public SimpleTreeModel output() {
        return model;
    }

    @Override
    public AbstractParametersView getParametersEditor() {
        return null;
    }

    @Override
    public void reset() {
        model = null;
    }

    private transient SimpleTreeModel model;
}
