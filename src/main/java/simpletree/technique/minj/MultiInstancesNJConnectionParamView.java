/*
 * Swing editor for the multi-instance NJ component's parameters: a dissimilarity combo box, an NJ
 * algorithm combo box with a leaf-promotion check box, and a levels-expanded text field stacked in
 * a GridBagLayout. The constructor builds the widgets, fills both combo boxes with every enum
 * constant, then calls reset to copy the component's current values in. finished writes the widget
 * values back through the component's setters. Values move only at those two points, so edits
 * change nothing in the component until finished runs.
 */
package simpletree.technique.minj;

import distance.dissimilarity.DissimilarityFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import simpletree.technique.packagenj.PackageNJ;

import vispipelinebasics.interfaces.AbstractParametersView;

public class MultiInstancesNJConnectionParamView extends AbstractParametersView {

    /**
     * The component this view reads from in reset and writes to in finished.
     */
    protected MultiInstancesNJConnectionComp comp;
    private JComboBox algorithmComboBox;
    private JPanel algorithmPanel;
    private ButtonGroup buttonGroup1;
    private JComboBox dissimilarityComboBox;
    protected JPanel dissimilarityPanel;
    private JPanel jPanel1;
    private JLabel levelsExpandedLabel;
    private JTextField levelsExpendedText;
    private JCheckBox pnjCheckBox;

    public MultiInstancesNJConnectionParamView(MultiInstancesNJConnectionComp comp) {
        // Widgets must exist before the combo boxes are filled, and comp must be assigned before
        // reset reads from it.
        initComponents();
        this.comp = comp;
        for (DissimilarityFactory.DissimilarityType type : DissimilarityFactory.DissimilarityType.values()) {
            dissimilarityComboBox.addItem(type);
        }
        for (PackageNJ.NJAlgorithmType atype : PackageNJ.NJAlgorithmType.values()) {
            algorithmComboBox.addItem(atype);
        }
        // A provisional choice; the reset call right after replaces it with the component's
        // algorithm when that is non-null.
        algorithmComboBox.setSelectedItem(PackageNJ.NJAlgorithmType.RAPID);
        reset();
    }

    /**
     * Three panels go into one column: dissimilarity at gridy 0, algorithm at gridy 1, levels at
     * gridy 6; GridBagLayout gives the empty rows between no height, so the levels panel sits
     * directly below the algorithm panel.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        dissimilarityPanel = new JPanel();
        dissimilarityComboBox = new JComboBox();
        algorithmPanel = new JPanel();
        algorithmComboBox = new JComboBox();
        pnjCheckBox = new JCheckBox();
        jPanel1 = new JPanel();
        levelsExpandedLabel = new JLabel();
        levelsExpendedText = new JTextField();
        setBorder(BorderFactory.createTitledBorder("Neighbor Joining Connection Parameters"));
        setLayout(new GridBagLayout());
        dissimilarityPanel.setBorder(BorderFactory.createTitledBorder("Dissimilarity"));
        dissimilarityPanel.setLayout(new BorderLayout());
        dissimilarityPanel.add(dissimilarityComboBox, BorderLayout.CENTER);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(dissimilarityPanel, gridBagConstraints);
        algorithmPanel.setBorder(BorderFactory.createTitledBorder("NJ Algorithm"));
        algorithmPanel.setLayout(new GridBagLayout());
        algorithmComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                algorithmComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        algorithmPanel.add(algorithmComboBox, gridBagConstraints);
        pnjCheckBox.setText("Leaf Promotion");
        pnjCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        algorithmPanel.add(pnjCheckBox, gridBagConstraints);
        // A fresh constraints object for the outer panel, so the insets set for the check box do
        // not carry over.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(algorithmPanel, gridBagConstraints);
        jPanel1.setBorder(BorderFactory.createTitledBorder(""));
        jPanel1.setLayout(new GridBagLayout());
        levelsExpandedLabel.setText("Levels Expanded:");
        // The label uses default relative constraints, and the text field is placed at gridx 1 to
        // its right.
        jPanel1.add(levelsExpandedLabel, new GridBagConstraints());
        levelsExpendedText.setColumns(5);
        // Initial text matching the component's default; reset overwrites it from the component.
        levelsExpendedText.setText("1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        jPanel1.add(levelsExpendedText, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(jPanel1, gridBagConstraints);
    }

    private void algorithmComboBoxActionPerformed(ActionEvent evt) {
    }

    @Override
    public void reset() {
        // For a non-editable JComboBox, setSelectedItem with a value not in the list leaves the
        // selection unchanged.
        dissimilarityComboBox.setSelectedItem(comp.getDissimilarityType());
        pnjCheckBox.setSelected(comp.isPnj());
        if (comp.getNjAlgorithmType() != null) {
            algorithmComboBox.setSelectedItem(comp.getNjAlgorithmType());
        } else {
            algorithmComboBox.setSelectedItem(PackageNJ.NJAlgorithmType.RAPID);
        }
        this.levelsExpendedText.setText(Integer.toString(comp.getLevelsExpanded()));
    }

    @Override
    public void finished() throws IOException {
        comp.setDissimilarityType((DissimilarityFactory.DissimilarityType) dissimilarityComboBox.getSelectedItem());
        comp.setPnj(pnjCheckBox.isSelected());
        comp.setNjAlgorithmType((PackageNJ.NJAlgorithmType) algorithmComboBox.getSelectedItem());
        // Parsed last, after the other three setters have run; non-numeric or blank text throws
        // NumberFormatException, which is unchecked, leaving those three applied and
        // levelsExpanded unchanged. Zero or negative numbers such as "-1" pass through.
        comp.setLevelsExpanded(Integer.valueOf(levelsExpendedText.getText()));
    }

}
