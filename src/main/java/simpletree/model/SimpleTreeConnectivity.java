/*
 * Draws a tree model's edges as straight grey lines between the current positions of the instances
 * whose ids each edge names. Instances are matched by id through a map built on each call. Every
 * edge gets its own composite, so dimming follows the selection edge by edge.
 */
package simpletree.model;

import graph.model.Connectivity;
import graph.model.Edge;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;

import visualizationbasics.model.AbstractInstance;

public class SimpleTreeConnectivity extends Connectivity {

    private static final long serialVersionUID = 1L;

    public SimpleTreeConnectivity(String name, ArrayList<Edge> edges) {
        super(name, edges);
    }

    /**
     * Grey lines between the instances the edge ids name; edges with a missing end are skipped.
     * While the model has a selection, edges touching no selected node take the model's alpha
     * (unless isNoAlpha).
     */
    public void draw(SimpleTreeModel model, Graphics2D g2, boolean highQuality) {
        // Rebuilt on each draw, so it always matches the model's current instances; with repeated
        // ids the later instance wins.
        HashMap<Integer, SimpleTreeInstance> byId = new HashMap<>();
        for (AbstractInstance ai : model.getInstances()) byId.put(ai.getId(), (SimpleTreeInstance) ai);
        // The antialiasing hint stays set on g2 after this call returns.
        if (highQuality) g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        boolean dim = !model.isNoAlpha() && !model.getSelectedInstances().isEmpty();
        // Saved here and put back at the end, so the per-edge composite changes do not leak into
        // later drawing.
        Composite old = g2.getComposite();
        Composite faded = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, model.getAlpha());
        g2.setColor(Color.GRAY);
        for (Edge e : getEdges()) {
            SimpleTreeInstance a = byId.get(e.getSource()), b = byId.get(e.getTarget());
            if (a == null || b == null) continue;
            // An edge stays opaque if either end is selected.
            g2.setComposite(dim && !a.isSelected() && !b.isSelected() ? faded : old);
            g2.draw(new Line2D.Float(a.getX(), a.getY(), b.getX(), b.getY()));
        }
        g2.setComposite(old);
    }
}
