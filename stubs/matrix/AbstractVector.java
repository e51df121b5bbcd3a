// Stand-in for the matrix library's row: an id, a class value and the column values.
package matrix;

import java.io.Serializable;

public abstract class AbstractVector implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    protected int id;
    protected float klass;

    public int getId() {
        return id;
    }

    public float getKlass() {
        return klass;
    }

    public void setKlass(float klass) {
        this.klass = klass;
    }

    public abstract float getValue(int index);

    /** A copy of the values. */
    public abstract float[] toArray();

    /** The values are never changed in place, so a copy may share them. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
