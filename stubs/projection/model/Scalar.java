// Stand-in for the projection library's scalar: a named per-instance value with its range; equal by name.
package projection.model;

import java.io.Serializable;

public class Scalar implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private float min = Float.MAX_VALUE;
    private float max = -Float.MAX_VALUE;

    public Scalar(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Widens the range to hold the value. */
    public void store(float value) {
        if (value < min) min = value;
        if (value > max) max = value;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scalar && ((Scalar) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
