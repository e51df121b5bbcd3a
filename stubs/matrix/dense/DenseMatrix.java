// Stand-in for the matrix library's dense matrix: a points matrix of dense rows, filled with addRow.
package matrix.dense;

import matrix.AbstractMatrix;

public class DenseMatrix extends AbstractMatrix {

    private static final long serialVersionUID = 1L;
}
