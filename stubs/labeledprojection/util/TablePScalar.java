// Stand-in for the labeled-projection library's pseudo-class table: columns label, cluster name, flag, value.
package labeledprojection.util;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class TablePScalar extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final ArrayList<PseudoClass> rows;

    /** The second argument is not used. */
    public TablePScalar(ArrayList<PseudoClass> rows, Object unused) {
        this.rows = rows;
    }

    /** The first row with that label, -1 if none (or a null label). */
    public int getNumRowGiveName(String label) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).label != null && rows.get(i).label.equals(label)) return i;
        }
        return -1;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public Object getValueAt(int row, int col) {
        PseudoClass p = rows.get(row);
        switch (col) {
            case 0: return p.label;
            case 1: return p.clusterName;
            case 2: return p.flag;
            default: return p.value;
        }
    }

    /** Only the cluster name (column 1, a String) and the value (column 3, a Float) can be set. */
    @Override
    public void setValueAt(Object value, int row, int col) {
        if (col == 1) rows.get(row).clusterName = (String) value;
        else if (col == 3) rows.get(row).value = (Float) value;
        else return;
        fireTableCellUpdated(row, col);
    }
}
