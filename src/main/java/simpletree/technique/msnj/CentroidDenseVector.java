/*
 * DenseVector whose natural order follows its klass value, so sorting a list of them groups
 * vectors by class.
 */
package simpletree.technique.msnj;

import matrix.dense.DenseVector;

public class CentroidDenseVector extends DenseVector implements Comparable {

    public CentroidDenseVector(float[] vector) {
        super(vector);
    }

    public CentroidDenseVector(float[] vector, int id) {
        super(vector, id);
    }

    public CentroidDenseVector(float[] vector, float klass) {
        super(vector, klass);
    }

    public CentroidDenseVector(float[] vector, int id, float klass) {
        super(vector, id, klass);
    }

    @Override
    public int compareTo(Object o) {
        if (this.klass < ((CentroidDenseVector) o).klass) {
            return -1;
        } else if (this.klass > ((CentroidDenseVector) o).klass) {
            return 1;
        } else {
            return 0;
        }
    }
}
