/*
 * Builds a stress curve for a tree model, pairing each instance's distance in the inherited
 * distance matrix with either its straight distance in the plane or its path length along the
 * tree's named edge set. execute keeps only the valid instances whose id the matrix holds, then
 * picks one of two curve generators by the flags and passes the result to show. input and the flag
 * setters must be called before execute.
 */
package simpletree.stress;

import distance.DistanceMatrix;

import graph.model.Edge;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import labeledprojection.stress.DistanceStressCurve;
import labeledprojection.stress.StressCurveComp;

import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;

import visualizationbasics.model.AbstractInstance;
import vispipelinebasics.annotations.Param;
import vispipelinebasics.annotations.VisComponent;
import vispipelinebasics.interfaces.AbstractParametersView;

/**
 * Stress curve of a similarity tree: the original distance of each pair of valid instances against
 * their path length along the "Neighbor-Joinning" edges or, optionally, their distance in the
 * plane.
 */
@VisComponent(hierarchy = "Simple Tree.Stress",
        name = "Simple Tree Stress Curve",
        description = "Plots the original distance of each pair of data instances against their distance along the tree.")
public class SimpleTreeStressCurveComp extends StressCurveComp {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute() throws IOException {
        // Both inputs are inherited fields, and with either one missing no curve is made.
        if (model == null || dmat == null) {
            throw new IOException("A simple tree model and a distance matrix should be provided.");
        }
        SimpleTreeModel tree = (SimpleTreeModel) model;

        // Both curves look every id up in the distance matrix, so instances it lacks are left out.
        HashSet<Integer> known = new HashSet<>(dmat.getIds());
        ArrayList<AbstractInstance> valid = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        // The order of getValidInstances is kept, so valid and ids list the same instances in the
        // same order.
        for (AbstractInstance ai : tree.getValidInstances()) {
            if (known.contains(ai.getId())) {
                valid.add(ai);
                ids.add(ai.getId());
            }
        }

        Dimension size = new Dimension(600, 600);
        // Plane distances take priority over the other flags: useWeight and useEuclideanAsWeights
        // are not read in this branch.
        if (useVisEuclidianDistance) {
            show(new DistanceStressCurve().generate(size, 1.0f, valid, dmat));
            return;
        }
        ArrayList<Edge> edges = tree.getConnectivityByName("Neighbor-Joinning").getEdges();
        // Each edge is rebuilt with its drawn length as its weight, so endpoints at (0,0) and
        // (3,4) give 5. When either endpoint lookup gives null, the edge is dropped.
        if (useEuclideanAsWeights) {
            ArrayList<Edge> planeEdges = new ArrayList<>();
            for (Edge e : edges) {
                SimpleTreeInstance a = tree.getInstanceById(e.getSource());
                SimpleTreeInstance b = tree.getInstanceById(e.getTarget());
                if (a != null && b != null) {
                    planeEdges.add(new Edge(e.getSource(), e.getTarget(),
                            (float) Math.hypot(a.getX() - b.getX(), a.getY() - b.getY())));
                }
            }
            edges = planeEdges;
        }
        // useWeight is passed through unchanged, so whether the weights count is decided inside
        // the generator.
        show(new SimpleTreeDistanceStressCurve().generate(size, 1.0f, edges, ids, dmat, useWeight));
    }

    public void input(@Param(name = "simple tree model") SimpleTreeModel model) {
        this.model = model;
    }

    @Override
    public AbstractParametersView getParametersEditor() {
        // The view is built on first request and then reused. Because the field is transient, it
        // is null after deserialization and is rebuilt here.
        if (paramview == null) {
            paramview = new SimpleTreeStressCurveParamView(this);
        }
        return paramview;
    }

    public boolean getUseWeight() {
        return useWeight;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public boolean getUseVisEuclidianDistance() {
        return useVisEuclidianDistance;
    }

    public void setUseVisEuclidianDistance(boolean useVisEuclidianDistance) {
        this.useVisEuclidianDistance = useVisEuclidianDistance;
    }

    public boolean getUseEuclideanAsWeights() {
        return useEuclideanAsWeights;
    }

    public void setUseEuclideanAsWeights(boolean useEuclideanAsWeights) {
        this.useEuclideanAsWeights = useEuclideanAsWeights;
    }

    /**
     * By default the curve uses tree path lengths with the edge weights as given, and neither
     * plane option is on.
     */
    private boolean useWeight = true;
    private boolean useVisEuclidianDistance = false;
    private boolean useEuclideanAsWeights = false;
    private transient SimpleTreeStressCurveParamView paramview;
}
