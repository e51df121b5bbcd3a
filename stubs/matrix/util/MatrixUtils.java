// Stand-in for the matrix library's helpers: the rows' labels as model content.
package matrix.util;

import matrix.AbstractMatrix;
import visualizationbasics.model.content.AbstractContent;

public class MatrixUtils {

    /** Label content keyed by row id. */
    public static AbstractContent getLabelContent(AbstractMatrix matrix) {
        AbstractContent content = new AbstractContent(AbstractContent.Type.LABEL) {
            private static final long serialVersionUID = 1L;
        };
        for (int i = 0; i < matrix.getRowCount(); i++) {
            content.put(matrix.getRow(i).getId(), matrix.getLabel(i));
        }
        return content;
    }
}
