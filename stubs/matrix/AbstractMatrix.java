// Stand-in for the matrix library's points matrix: rows with ids and classes, a label per row and the column names.
package matrix;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class AbstractMatrix implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    protected ArrayList<AbstractVector> rows = new ArrayList<>();
    protected ArrayList<String> labels = new ArrayList<>();
    protected ArrayList<String> attributes = new ArrayList<>();

    /** While the labels keep step with the rows, the new row's id as text becomes its label. */
    public void addRow(AbstractVector row) {
        if (labels.size() == rows.size()) labels.add(String.valueOf(row.getId()));
        rows.add(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Null for a position outside the matrix, such as an indexOf miss. */
    public AbstractVector getRow(int row) {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public ArrayList<AbstractVector> getRows() {
        return rows;
    }

    public ArrayList<Integer> getIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (AbstractVector row : rows) ids.add(row.getId());
        return ids;
    }

    public String getLabel(int row) {
        return labels.get(row);
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public ArrayList<String> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<String> attributes) {
        this.attributes = attributes;
    }

    public int getDimensions() {
        return rows.isEmpty() ? 0 : rows.get(0).toArray().length;
    }

    /** Copies the rows too, so changing a class in the copy leaves this matrix alone. */
    @Override
    public Object clone() {
        try {
            AbstractMatrix copy = (AbstractMatrix) super.clone();
            copy.rows = new ArrayList<>();
            for (AbstractVector row : rows) copy.rows.add((AbstractVector) row.clone());
            copy.labels = new ArrayList<>(labels);
            copy.attributes = new ArrayList<>(attributes);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
