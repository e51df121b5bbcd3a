/*
 * Edits the settings of a neighbor-joining component: dissimilarity type, algorithm type, leaf
 * promotion, single root and distance file. The constructor fills both combo boxes from their enum
 * values, wires the file search button and lays three titled panels out in one column. It ends
 * with reset, which copies the component's values into the widgets. finished copies them back
 * through the component's setters, so edits reach the component only when finished is called.
 */
package simpletree.technique.packagenj;

import distance.dissimilarity.DissimilarityFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import vispipelinebasics.interfaces.AbstractParametersView;

/**
 * A JPanel that contains the parameter set view for the {@link PackageNJConnectionComp}.
 */
public class PackageNJConnectionParamView extends AbstractParametersView {

    protected PackageNJConnectionComp comp;

    public PackageNJConnectionParamView(PackageNJConnectionComp comp) {
        this.comp = comp;
        // The combos must be filled before reset selects in them, because an uneditable JComboBox
        // ignores a selection that is not among its items.
        for (DissimilarityFactory.DissimilarityType type : DissimilarityFactory.DissimilarityType.values()) {
            dissimilarityComboBox.addItem(type);
        }
        for (PackageNJ.NJAlgorithmType atype : PackageNJ.NJAlgorithmType.values()) {
            algorithmComboBox.addItem(atype);
        }
        searchButton.addActionListener(evt -> {
            // The chooser opens at the typed path, or at its parent folder when the path names a
            // file. Only an approved choice replaces the text, so Cancel leaves it unchanged.
            JFileChooser chooser = new JFileChooser(dmatFileText.getText());
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                dmatFileText.setText(chooser.getSelectedFile().getPath());
            }
        });

        setBorder(BorderFactory.createTitledBorder("Neighbor Joining Connection Parameters"));
        setLayout(new GridBagLayout());
        JPanel dissimilarityPanel = new JPanel(new GridBagLayout());
        dissimilarityPanel.setBorder(BorderFactory.createTitledBorder("Dissimilarity"));
        dissimilarityPanel.add(dissimilarityComboBox, cell(0, 0));
        add(dissimilarityPanel, cell(0, 0));
        JPanel algorithmPanel = new JPanel(new GridBagLayout());
        algorithmPanel.setBorder(BorderFactory.createTitledBorder("NJ Algorithm"));
        algorithmPanel.add(algorithmComboBox, cell(0, 0));
        algorithmPanel.add(pnjCheckBox, cell(0, 1));
        algorithmPanel.add(singleRootCheckBox, cell(0, 2));
        add(algorithmPanel, cell(0, 1));
        JPanel filePanel = new JPanel(new GridBagLayout());
        filePanel.setBorder(BorderFactory.createTitledBorder("Distance File"));
        filePanel.add(dmatFileText, cell(0, 0));
        // cell(1, 0) puts the button to the right of the text field on row 0.
        filePanel.add(searchButton, cell(1, 0));
        add(filePanel, cell(0, 2));

        reset();
    }

    /**
     * Gives the constraints for column x and row y, stretched to the cell width and padded by 3
     * pixels on every side. Every component in this view is placed with it.
     */
    private static GridBagConstraints cell(int x, int y) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(3, 3, 3, 3);
        return c;
    }

    @Override
    public void reset() {
        dissimilarityComboBox.setSelectedItem(comp.getDissimilarityType());
        // The dissimilarity is not used while a distance matrix is the input.
        dissimilarityComboBox.setEnabled(!comp.isDistanceMatrixProvided());
        // A component with no algorithm chosen shows RAPID, and finished then stores RAPID unless
        // the user changes it.
        algorithmComboBox.setSelectedItem(comp.getNjAlgorithmType() != null
                ? comp.getNjAlgorithmType() : PackageNJ.NJAlgorithmType.RAPID);
        pnjCheckBox.setSelected(comp.isPnj());
        singleRootCheckBox.setSelected(comp.isCreateSingleRoot());
        // A null file name shows as an empty field.
        dmatFileText.setText(comp.getDmatFile() != null ? comp.getDmatFile() : "");
    }

    @Override
    public void finished() throws IOException {
        comp.setDissimilarityType((DissimilarityFactory.DissimilarityType) dissimilarityComboBox.getSelectedItem());
        comp.setNjAlgorithmType((PackageNJ.NJAlgorithmType) algorithmComboBox.getSelectedItem());
        comp.setPnj(pnjCheckBox.isSelected());
        comp.setCreateSingleRoot(singleRootCheckBox.isSelected());
        // A blank name means no file: the component then joins its matrix input.
        comp.setDmatFile(dmatFileText.getText());
    }

    private final JComboBox<DissimilarityFactory.DissimilarityType> dissimilarityComboBox = new JComboBox<>();
    private final JComboBox<PackageNJ.NJAlgorithmType> algorithmComboBox = new JComboBox<>();
    private final JCheckBox pnjCheckBox = new JCheckBox("Leaf Promotion");
    private final JCheckBox singleRootCheckBox = new JCheckBox("Create Single Root");
    private final JTextField dmatFileText = new JTextField(20);
    private final JButton searchButton = new JButton("Search...");
}
