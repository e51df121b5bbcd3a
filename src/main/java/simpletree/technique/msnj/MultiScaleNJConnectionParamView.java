/*
 * Swing form that edits the multi-scale neighbor-joining component's parameters. The constructor
 * fills the two combo boxes from their enum types and then calls reset. reset copies the
 * component's current values into the widgets. finished copies the widget values back through the
 * component's setters. The form offers dissimilarity type, NJ algorithm, leaf promotion and levels
 * expanded; createSingleRoot and maxId are not on the form.
 */
package simpletree.technique.msnj;

import distance.dissimilarity.DissimilarityFactory;

import java.io.IOException;

import javax.swing.BorderFactory;

import simpletree.technique.packagenj.PackageNJ;

import vispipelinebasics.interfaces.AbstractParametersView;

/**
 * A JPanel that contains the parameter set view for the
 * {@link MultiScaleNJConnectionComp}.
 *
 */
public class MultiScaleNJConnectionParamView extends AbstractParametersView {

    protected MultiScaleNJConnectionComp comp;

    /**
     * Creates new form MultiScaleNJConnectionParamView
     */
    public MultiScaleNJConnectionParamView(MultiScaleNJConnectionComp comp) {
        // initComponents must run first because it creates the combo boxes filled below. comp must
        // be set before reset, which reads from it.
        initComponents();
        this.comp = comp;
        // Initializing dissimilarity combo box
        for (DissimilarityFactory.DissimilarityType type : DissimilarityFactory.DissimilarityType.values()) {
            dissimilarityComboBox.addItem(type);
        }
        // Initializing algorithm combo box
        for (PackageNJ.NJAlgorithmType atype : PackageNJ.NJAlgorithmType.values()) {
            algorithmComboBox.addItem(atype);
        }
        // Only a provisional choice; the reset call that follows replaces it whenever the
        // component holds an algorithm type.
        algorithmComboBox.setSelectedItem(PackageNJ.NJAlgorithmType.RAPID);
        reset();
    }

    /**
     * Builds and lays out the form components.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        dissimilarityPanel = new javax.swing.JPanel();
        dissimilarityComboBox = new javax.swing.JComboBox<>();
        algorithmPanel = new javax.swing.JPanel();
        algorithmComboBox = new javax.swing.JComboBox<>();
        pnjCheckBox = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        levelsExpandedLabel = new javax.swing.JLabel();
        levelsExpendedText = new javax.swing.JTextField();

        setBorder(javax.swing.BorderFactory.createTitledBorder("Neighbor Joining Connection Parameters"));
        // GridBag rows 0, 1 and 6 hold the three panels. The empty rows between them take no
        // height, so the levels panel sits directly under the algorithm panel.
        setLayout(new java.awt.GridBagLayout());

        dissimilarityPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Dissimilarity"));
        dissimilarityPanel.setLayout(new java.awt.BorderLayout());
        dissimilarityPanel.add(dissimilarityComboBox, java.awt.BorderLayout.CENTER);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(dissimilarityPanel, gridBagConstraints);

        algorithmPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("NJ Algorithm"));
        algorithmPanel.setLayout(new java.awt.GridBagLayout());

        // The handler is empty, so picking an algorithm changes nothing until finished writes the
        // selection to the component.
        algorithmComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                algorithmComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        algorithmPanel.add(algorithmComboBox, gridBagConstraints);

        pnjCheckBox.setText("Leaf Promotion");
        pnjCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        algorithmPanel.add(pnjCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(algorithmPanel, gridBagConstraints);

        jPanel1.setBorder(BorderFactory.createTitledBorder(""));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        levelsExpandedLabel.setText("Levels Expanded:");
        jPanel1.add(levelsExpandedLabel, new java.awt.GridBagConstraints());

        // The starting text of "1" is replaced by reset with the component's actual
        // levelsExpanded.
        levelsExpendedText.setColumns(5);
        levelsExpendedText.setText("1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanel1.add(levelsExpendedText, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jPanel1, gridBagConstraints);
    }// </editor-fold>                        

    private void algorithmComboBoxActionPerformed(java.awt.event.ActionEvent evt) {                                                  

    }                                                 


    // Variables declaration
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Declared raw even though initComponents creates them with a diamond. That is why enum values
     * of any type can be added, and why finished has to cast getSelectedItem.
     */
    private javax.swing.JComboBox algorithmComboBox;
    private javax.swing.JPanel algorithmPanel;
    private javax.swing.JComboBox dissimilarityComboBox;
    protected javax.swing.JPanel dissimilarityPanel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel levelsExpandedLabel;
    private javax.swing.JTextField levelsExpendedText;
    private javax.swing.JCheckBox pnjCheckBox;
    // End of variables declaration                   

    @Override
    public void reset() {
        // Every enum value was added in the constructor, so a non-null type from the component is
        // always selectable.
        dissimilarityComboBox.setSelectedItem(comp.getDissimilarityType());
        // isPnj maps a null flag to false, so the checkbox never receives null.
        pnjCheckBox.setSelected(comp.isPnj());
        // A null algorithm on the component shows RAPID, the same default the component field
        // starts with.
        if (comp.getNjAlgorithmType() != null) {
            algorithmComboBox.setSelectedItem(comp.getNjAlgorithmType());
        } else {
            algorithmComboBox.setSelectedItem(PackageNJ.NJAlgorithmType.RAPID);
        }
        levelsExpendedText.setText(Integer.toString(comp.getLevelsExpanded()));
    }

    @Override
    public void finished() throws IOException {
        // The setters run in order. If the levels text fails to parse, the first three values have
        // already been written to the component.
        comp.setDissimilarityType((DissimilarityFactory.DissimilarityType) dissimilarityComboBox.getSelectedItem());
        comp.setPnj(pnjCheckBox.isSelected());
        comp.setNjAlgorithmType((PackageNJ.NJAlgorithmType) algorithmComboBox.getSelectedItem());
        // Integer.valueOf throws NumberFormatException, which is unchecked and not an IOException,
        // for text such as "", " 2" or "2a". Negative numbers such as "-1" are accepted.
        comp.setLevelsExpanded( Integer.valueOf( levelsExpendedText.getText() ) );
    }
}
