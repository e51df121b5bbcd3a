// Stand-in for the projection library's model: scalars, colour table, glyph size and alpha over placed instances.
package projection.model;

import java.awt.Dimension;
import java.util.ArrayList;

import visualizationbasics.color.ColorTable;
import visualizationbasics.model.AbstractInstance;
import visualizationbasics.model.AbstractModel;

public abstract class ProjectionModel extends AbstractModel {

    private static final long serialVersionUID = 1L;

    protected ArrayList<Scalar> scalars = new ArrayList<>();
    protected Scalar selscalar;
    protected ColorTable colortable = new ColorTable();
    protected float alpha = 1.0f;
    protected int instancesize = 8;

    /** Returns the scalar of that name, adding it first when there is none. */
    public Scalar addScalar(String name) {
        int index = scalars.indexOf(new Scalar(name));
        if (index != -1) return scalars.get(index);
        Scalar scalar = new Scalar(name);
        scalars.add(scalar);
        return scalar;
    }

    public ArrayList<Scalar> getScalars() {
        return scalars;
    }

    public Scalar getSelectedScalar() {
        return selscalar;
    }

    public ColorTable getColorTable() {
        return colortable;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        setChanged();
    }

    public int getInstanceSize() {
        return instancesize;
    }

    public void setInstanceSize(int size) {
        this.instancesize = size;
        setChanged();
    }

    /** The canvas that holds every instance, with a 15 pixel margin past the largest x and y. */
    public Dimension getSize() {
        float maxX = 0, maxY = 0;
        for (AbstractInstance ai : instances) {
            ProjectionInstance pi = (ProjectionInstance) ai;
            maxX = Math.max(maxX, pi.getX());
            maxY = Math.max(maxY, pi.getY());
        }
        return new Dimension((int) maxX + 15, (int) maxY + 15);
    }
}
