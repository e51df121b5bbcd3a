// Stand-in for the labeled-projection library's pseudo class: one row of a TablePScalar.
package labeledprojection.util;

import java.io.Serializable;

public class PseudoClass implements Serializable {

    private static final long serialVersionUID = 1L;

    final int id;
    final String label;
    String clusterName;
    final boolean flag;
    float value;

    public PseudoClass(int id, String label, String clusterName, boolean flag, float value) {
        this.id = id;
        this.label = label;
        this.clusterName = clusterName;
        this.flag = flag;
        this.value = value;
    }
}
