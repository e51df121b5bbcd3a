package simpletree.model;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;

import projection.model.ProjectionInstance;

/**
 * A drawn tree node. Child slots and the parent hold node ids; -1 marks an empty slot, and the
 * root's parent.
 */
public class SimpleTreeInstance extends ProjectionInstance {

    private static final long serialVersionUID = 1L;

    /** Registers the instance in the model. */
    public SimpleTreeInstance(SimpleTreeModel model, int id, float x, float y, boolean valid) {
        super(model, id, x, y);
        this.valid = valid;
    }

    public SimpleTreeInstance(int id, float x, float y, boolean valid) {
        super(id, x, y);
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public int getNumChildren() {
        return children.size();
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public int getChildrenId(int slot) {
        return children.get(slot);
    }

    /** Slot == number of children appends a slot; any other slot is overwritten. */
    public void setChildrenId(int slot, int id) {
        if (slot == children.size()) children.add(id);
        else children.set(slot, id);
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public int getRecursiveChildCount() {
        return recursiveChildCount;
    }

    public void setRecursiveChildCount(int count) {
        recursiveChildCount = count;
    }

    /** A copy registered in the given model (the selection state is not copied). */
    public SimpleTreeInstance createClone(SimpleTreeModel model) {
        return copyTo(new SimpleTreeInstance(model, id, x, y, valid));
    }

    /** Values are copied by scalar position, so the target model may get its scalars later. */
    protected SimpleTreeInstance copyTo(SimpleTreeInstance clone) {
        clone.children.addAll(children);
        clone.parent = parent;
        clone.recursiveChildCount = recursiveChildCount;
        clone.scalars.addAll(scalars);
        clone.color = color;
        return clone;
    }

    /** Drops the value held for the scalar at that position of the model's list. */
    public void removeScalar(int index) {
        if (index < scalars.size()) scalars.remove(index);
    }

    public boolean isInside(int px, int py) {
        float r = glyphSize() / 2.0f + 1;
        return Math.abs(px - x) <= r && Math.abs(py - y) <= r;
    }

    /**
     * While the model has a selection, unselected nodes are drawn with the model's alpha
     * (unless isNoAlpha); otherwise every node is opaque.
     */
    public void draw(Graphics2D g2, boolean highQuality) {
        SimpleTreeModel m = (SimpleTreeModel) model;
        if (highQuality) g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Composite old = g2.getComposite();
        if (!m.isNoAlpha() && !selected && !m.getSelectedInstances().isEmpty()) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m.getAlpha()));
        }
        int s = glyphSize();
        int x0 = (int) x - s / 2, y0 = (int) y - s / 2;
        Image img = image();
        if (img != null) {
            g2.drawImage(img, x0, y0, s, s, null);
            if (m.isDrawImageFrame()) {
                g2.setColor(color);
                g2.drawRect(x0, y0, s, s);
            }
        } else {
            drawGlyph(g2, x0, y0, s);
        }
        if (selected) {
            g2.setColor(Color.BLACK);
            g2.drawOval(x0 - 2, y0 - 2, s + 4, s + 4);
        }
        g2.setComposite(old);
    }

    /** Valid nodes are filled circles in their colour, virtual ones small grey dots. */
    protected void drawGlyph(Graphics2D g2, int x0, int y0, int s) {
        if (valid) {
            g2.setColor(color);
            g2.fillOval(x0, y0, s, s);
        } else {
            g2.setColor(Color.GRAY);
            g2.fillOval(x0 + s / 4, y0 + s / 4, s / 2, s / 2);
        }
    }

    public void drawHighlight(Graphics2D g2, boolean highQuality) {
        if (highQuality) g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int s = glyphSize() + 8;
        Stroke old = g2.getStroke();
        g2.setStroke(new BasicStroke(2));
        g2.setColor(Color.RED);
        g2.drawOval((int) x - s / 2, (int) y - s / 2, s, s);
        g2.setStroke(old);
    }

    /** The node's image when the model draws valid nodes as images and has one for this id. */
    private Image image() {
        SimpleTreeModel m = (SimpleTreeModel) model;
        return valid && m.isDrawAsImage() && m.getImages() != null ? m.getImages().get(id) : null;
    }

    /** Side of the drawn glyph; an image is getImagesSize() times the instance size. */
    protected int glyphSize() {
        SimpleTreeModel m = (SimpleTreeModel) model;
        return image() != null ? m.getInstanceSize() * m.getImagesSize() : m.getInstanceSize();
    }

    private final boolean valid;
    private final ArrayList<Integer> children = new ArrayList<>();
    private int parent = -1;
    private int recursiveChildCount;
}
