// Stand-in for the projection library's instance: a point in the plane with a colour and one value per model scalar.
package projection.model;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;

import visualizationbasics.model.AbstractInstance;

public abstract class ProjectionInstance extends AbstractInstance {

    private static final long serialVersionUID = 1L;

    protected float x;
    protected float y;
    protected Color color = Color.BLACK;
    /** Values by the scalar's position in the model's scalar list. */
    protected ArrayList<Float> scalars = new ArrayList<>();

    public ProjectionInstance(ProjectionModel model, int id, float x, float y) {
        super(model, id);
        this.x = x;
        this.y = y;
    }

    public ProjectionInstance(int id, float x, float y) {
        super(id);
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isInside(Rectangle rect) {
        return rect.contains(x, y);
    }

    public float getScalarValue(Scalar scalar) {
        int index = scalarIndex(scalar);
        return (index >= 0 && index < scalars.size()) ? scalars.get(index) : 0.0f;
    }

    /** Stores the value at the scalar's position and widens the scalar's range. */
    public void setScalarValue(Scalar scalar, float value) {
        int index = scalarIndex(scalar);
        if (index < 0) return;
        while (scalars.size() <= index) scalars.add(0.0f);
        scalars.set(index, value);
        scalar.store(value);
    }

    public float getNormalizedScalarValue(Scalar scalar) {
        float range = scalar.getMax() - scalar.getMin();
        return range > 0 ? (getScalarValue(scalar) - scalar.getMin()) / range : 0.0f;
    }

    private int scalarIndex(Scalar scalar) {
        return model == null ? -1 : ((ProjectionModel) model).getScalars().indexOf(scalar);
    }
}
