/*
 * Shows the result of the last class matching: a column of counts with percentages of the total,
 * and under it a confusion table of counts. Each setter stores its input in fields and rebuilds
 * the whole panel, so the matching data and the colour table can be set in either order.
 * Ground-truth classes run down the rows in ascending order from the TreeMap. The columns are
 * every found class seen in any row, also ascending. The header cells are coloured by their
 * class's place between the smallest and largest class in the table.
 */
package simpletree.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import visualizationbasics.color.ColorTable;

/**
 * Report beside the tree view: the counts of the last class matching and its confusion table,
 * ground-truth classes down the rows and found classes across the columns.
 */
public class SimpleTreeReportView extends JPanel {

    private static final long serialVersionUID = 1L;

    private String scalarName;
    private int total, numMatching, numNonMatching, numNonCorresponding;
    private TreeMap<Float, HashMap<Float, Integer>> confuseData;
    private ColorTable colorTable;

    public SimpleTreeReportView() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * confuseData maps each ground-truth class to a map of found class to count. While it is null
     * the panel stays empty.
     */
    public void setClassMatchingPanel(String scalarName, int total, int numMatching, int numNonMatching,
            int numNonCorresponding, TreeMap<Float, HashMap<Float, Integer>> confuseData) {
        this.scalarName = scalarName;
        this.total = total;
        this.numMatching = numMatching;
        this.numNonMatching = numNonMatching;
        this.numNonCorresponding = numNonCorresponding;
        this.confuseData = confuseData;
        build();
    }

    public void setColorTable(ColorTable colorTable) {
        this.colorTable = colorTable;
        build();
    }

    private void build() {
        // Clears the previous build, so repeated calls replace the counts and table instead of
        // stacking new ones under them.
        removeAll();
        if (confuseData != null) {
            JPanel counts = new JPanel(new GridLayout(0, 1));
            counts.add(new JLabel(scalarName));
            counts.add(new JLabel("Total: " + total));
            counts.add(new JLabel(count("Matching", numMatching)));
            counts.add(new JLabel(count("Non matching", numNonMatching)));
            counts.add(new JLabel(count("Non corresponding", numNonCorresponding)));
            add(counts, BorderLayout.NORTH);

            // The columns are the union over all rows, so a row that never saw a found class still
            // gets a cell, filled with 0 below.
            TreeSet<Float> found = new TreeSet<>();
            for (HashMap<Float, Integer> row : confuseData.values()) {
                found.addAll(row.keySet());
            }
            // The colour range spans truth and found classes together. For truth {0, 8} and found
            // {2, 3}, the range is 0 to 8, and both headers use the same scale.
            TreeSet<Float> classes = new TreeSet<>(found);
            classes.addAll(confuseData.keySet());

            // One extra column holds the row headers. Zero rows lets the grid add as many rows as
            // the cells need.
            JPanel table = new JPanel(new GridLayout(0, found.size() + 1));
            table.add(cell("truth \\ found", null));
            for (Float c : found) {
                table.add(cell(String.valueOf(c), color(c, classes)));
            }
            for (Float gt : confuseData.keySet()) {
                table.add(cell(String.valueOf(gt), color(gt, classes)));
                for (Float c : found) {
                    Integer n = confuseData.get(gt).get(c);
                    table.add(cell(String.valueOf(n == null ? 0 : n), null));
                }
            }
            JPanel holder = new JPanel(new BorderLayout());
            // Placed at NORTH of a holder so the cells keep their preferred height instead of
            // stretching to fill the panel.
            holder.add(table, BorderLayout.NORTH);
            add(holder, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    private String count(String name, int n) {
        // The float product avoids integer division: 3 of 8 gives "Matching: 3 (37.50%)". A zero
        // total prints 0.00% instead of dividing by zero.
        return String.format("%s: %d (%.2f%%)", name, n, total == 0 ? 0f : 100f * n / total);
    }

    /** The class's colour over the range of all classes in the table, or null without a colour table. */
    private Color color(float c, TreeSet<Float> classes) {
        if (colorTable == null) {
            return null;
        }
        // classes is never empty here, because every class passed in comes from it. Class 2 in the
        // range 0 to 8 maps to 0.25, and a single class maps to 0.
        float min = classes.first(), max = classes.last();
        return colorTable.getColor(max == min ? 0f : (c - min) / (max - min));
    }

    private JLabel cell(String text, Color background) {
        JLabel label = new JLabel(text, SwingConstants.CENTER);
        label.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        if (background != null) {
            label.setOpaque(true);
            label.setBackground(background);
        }
        return label;
    }
}
