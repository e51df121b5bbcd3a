// Stand-in for the matrix library's dense row: all values kept in an array.
package matrix.dense;

import matrix.AbstractVector;

public class DenseVector extends AbstractVector {

    private static final long serialVersionUID = 1L;

    private final float[] values;

    public DenseVector(float[] values) {
        this(values, 0, 0.0f);
    }

    public DenseVector(float[] values, int id) {
        this(values, id, 0.0f);
    }

    public DenseVector(float[] values, float klass) {
        this(values, 0, klass);
    }

    public DenseVector(float[] values, int id, float klass) {
        this.values = values;
        this.id = id;
        this.klass = klass;
    }

    @Override
    public float getValue(int index) {
        return values[index];
    }

    @Override
    public float[] toArray() {
        return values.clone();
    }
}
