/*
 * Dialog holding a scrolling table of a matrix's rows. Each refreshTableData call replaces the
 * table model with a new one built from the matrix: an Id column, one column per dimension and a
 * Class column.
 */
package simpletree.view.forms;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import matrix.AbstractMatrix;
import matrix.AbstractVector;

/**
 * Table of a matrix's rows: the label (the id when the row has none), one column per attribute and
 * the class.
 */
public class MatrixView extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JTable table = new JTable();

    public MatrixView(Frame owner) {
        super(owner, "Attributes Visualization");
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(600, 300));
        add(scroll);
        pack();
        setLocationRelativeTo(owner);
    }

    public void refreshTableData(AbstractMatrix matrix) {
        int dims = matrix.getDimensions();
        ArrayList<String> attributes = matrix.getAttributes();
        Object[] columns = new Object[dims + 2];
        columns[0] = "Id";
        for (int j = 0; j < dims; j++) {
            // Falls back when there are fewer attribute names than dimensions. With 4 dimensions
            // and names a and b, the header reads Id, a, b, Attr 2, Attr 3, Class.
            columns[j + 1] = j < attributes.size() ? attributes.get(j) : "Attr " + j;
        }
        columns[dims + 1] = "Class";

        Object[][] data = new Object[matrix.getRowCount()][];
        for (int i = 0; i < data.length; i++) {
            AbstractVector row = matrix.getRow(i);
            Object[] values = new Object[dims + 2];
            // The label is used only when the label list reaches index i. Past its end, the row's
            // id is shown as text.
            values[0] = i < matrix.getLabels().size() ? matrix.getLabel(i) : String.valueOf(row.getId());
            for (int j = 0; j < dims; j++) {
                values[j + 1] = row.getValue(j);
            }
            values[dims + 1] = row.getKlass();
            data[i] = values;
        }
        // The table keeps its own model, so edits made in the table do not write back into the
        // matrix.
        table.setModel(new DefaultTableModel(data, columns));
    }
}
