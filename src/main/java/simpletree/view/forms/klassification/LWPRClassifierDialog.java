/*
 * Collects LWPR settings in a modal dialog, trains or loads a classifier, and writes its predicted
 * class for every valid instance of a tree model into a new scalar. A caller gets the shared
 * dialog through getInstance, calls display with a model, and once the modal display call returns
 * reads the added scalars through getNumberScalars and getNscalar. Pressing OK loads the source
 * matrix, then either trains a one-against-all or multiclass model on a labeled training file or
 * loads a saved one, as the method box and the use-model box decide. The check-box and
 * file-chooser handlers keep the visible panels, the chosen model path and the pending save file
 * name in step with those choices.
 */
package simpletree.view.forms.klassification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import labeledprojection.util.filter.INDEXFilter;

import lwpr.LWPRInterface;
import lwpr.LWPRMulti;
import lwpr.LWPROAA;
import lwpr.util.LWPRSample;
import lwpr.util.LWPRUtil;

import matrix.AbstractMatrix;
import matrix.AbstractVector;
import matrix.MatrixFactory;

import projection.model.Scalar;

import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;

import visualizationbasics.util.OpenDialog;
import visualizationbasics.util.PropertiesManager;
import visualizationbasics.util.SaveDialog;
import visualizationbasics.util.filter.BINFilter;
import visualizationbasics.util.filter.DATAFilter;

/**
 * Dialog for the LWPR classification parameters
 */
public class LWPRClassifierDialog extends javax.swing.JDialog {
	
	/** singleton instance of this dialog */
	private static LWPRClassifierDialog instance;
	
	/**
	 * Tree model whose valid instances receive the new scalars; set by display before the dialog
	 * becomes visible, so OK always works on the model passed to the latest display call.
	 */
	private SimpleTreeModel model;
	
    /** Creates new form LWPRClassifierDialog */
    public LWPRClassifierDialog(JFrame parent) {
        // The owner frame is also what getInstance compares against to decide whether this dialog
        // can be reused.
        super(parent);
        
        this.initComponents();
        // Being modal makes setVisible(true) in display block until the dialog is hidden, so the
        // caller sees the filled scalar list only after OK succeeds or Cancel is pressed.
        this.setModal(true);
        
        // Starts in training mode, which matches the use-model box being unchecked;
        // useModelCheckBoxActionPerformed swaps these panels later.
        this.modelPanel.setVisible(false);
        this.trainingSetPanel.setVisible(true);
        this.trainingParametersPanel.setVisible(true);
    }
        
    /**
     * Builds every component and places them in a single-column grid on the content pane: source
     * data at row 0, method at 1, use-model box at 2, model file at 3, training file at 4,
     * training parameters at 5, save box at 7 and the buttons at 8. Only the buttons, the
     * use-model box, the save box and the method box get listeners; the parameter fields are read
     * directly when training starts.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        buttonGroup3 = new javax.swing.ButtonGroup();
        buttonPanel = new javax.swing.JPanel();
        OKButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        modelPanel = new JPanel();
        modelTextField = new javax.swing.JTextField();
        modelButton = new javax.swing.JButton();
        classificationModelLabel = new javax.swing.JLabel();
        trainingSetPanel = new JPanel();
        trainingSetTextField = new javax.swing.JTextField();
        trainingSetButton = new javax.swing.JButton();
        trainingSetLabel = new javax.swing.JLabel();
        trainingParametersPanel = new javax.swing.JPanel();
        initDLabel = new JLabel();
        initDTextField = new javax.swing.JTextField();
        initAlphaLabel = new JLabel();
        initAlphaTextField = new javax.swing.JTextField();
        metaLabel = new JLabel();
        metaTextField = new javax.swing.JTextField();
        wGenLabel = new JLabel();
        wGenTextField = new javax.swing.JTextField();
        wPruneLabel = new JLabel();
        wPruneTextField = new javax.swing.JTextField();
        kernelTypeLabel = new JLabel();
        kernelTypeComboBox = new javax.swing.JComboBox();
        jPanel2 = new javax.swing.JPanel();
        onlyDiagCheckBox = new javax.swing.JCheckBox();
        updateDCheckBox = new javax.swing.JCheckBox();
        setMetaCheckBox = new JCheckBox();
        useModelCheckBox = new javax.swing.JCheckBox();
        sourcePanel = new javax.swing.JPanel();
        originalMatrixTextField = new javax.swing.JTextField();
        originalMatrixButton = new javax.swing.JButton();
        originalMatrixLabel = new javax.swing.JLabel();
        saveModelCheckBox = new javax.swing.JCheckBox();
        jPanel1 = new JPanel();
        methodLabel = new JLabel();
        methodComboBox = new JComboBox();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        OKButton.setText("OK");
        OKButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OKButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(OKButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        // Row 8 keeps the OK and Cancel buttons below every other row; the gap at row 6 leaves no
        // empty space because GridBagLayout gives rows with no components no height.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(buttonPanel, gridBagConstraints);

        modelPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        modelPanel.setLayout(new java.awt.GridBagLayout());

        modelTextField.setColumns(35);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        modelPanel.add(modelTextField, gridBagConstraints);

        modelButton.setText("Search...");
        modelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        modelPanel.add(modelButton, gridBagConstraints);

        classificationModelLabel.setText("LWPR Model : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        modelPanel.add(classificationModelLabel, gridBagConstraints);

        // Row 3 holds the saved-model chooser, shown only while the use-model box is checked.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(modelPanel, gridBagConstraints);

        trainingSetPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        trainingSetPanel.setLayout(new java.awt.GridBagLayout());

        trainingSetTextField.setColumns(35);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingSetPanel.add(trainingSetTextField, gridBagConstraints);

        trainingSetButton.setText("Search...");
        trainingSetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                trainingSetButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingSetPanel.add(trainingSetButton, gridBagConstraints);

        trainingSetLabel.setText("Training Data : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        trainingSetPanel.add(trainingSetLabel, gridBagConstraints);

        // Row 4 holds the training data chooser, shown only while the use-model box is unchecked.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(trainingSetPanel, gridBagConstraints);

        trainingParametersPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("LWPR Training Parameters"));
        trainingParametersPanel.setLayout(new java.awt.GridBagLayout());

        initDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        initDLabel.setText("Initial Distance Metric : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(initDLabel, gridBagConstraints);

        initDTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Default initial distance metric; parsed with Double.parseDouble when training starts, so
        // any non-numeric text makes that step fail with an error message.
        initDTextField.setText("0.25");
        initDTextField.setMinimumSize(new java.awt.Dimension(10, 20));
        initDTextField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(initDTextField, gridBagConstraints);

        initAlphaLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        initAlphaLabel.setText("Initial Alpha Value : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(initAlphaLabel, gridBagConstraints);

        initAlphaTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Default initial alpha of 250.0, parsed the same way as the other numeric fields.
        initAlphaTextField.setText("250.0");
        initAlphaTextField.setMinimumSize(new java.awt.Dimension(10, 20));
        initAlphaTextField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(initAlphaTextField, gridBagConstraints);

        metaLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        metaLabel.setText("Meta Rate : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(metaLabel, gridBagConstraints);

        metaTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        // The meta rate field shares the 250.0 default with alpha; it is passed to the model
        // whether or not the learning-rate update box is checked.
        metaTextField.setText("250.0");
        metaTextField.setMinimumSize(new java.awt.Dimension(10, 20));
        metaTextField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(metaTextField, gridBagConstraints);

        wGenLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        wGenLabel.setText("Weight Activation Threshold : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(wGenLabel, gridBagConstraints);

        wGenTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Default weight activation threshold of 0.1, passed as the fourth argument of
        // setModelsParameters.
        wGenTextField.setText("0.1");
        wGenTextField.setMinimumSize(new java.awt.Dimension(10, 20));
        wGenTextField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(wGenTextField, gridBagConstraints);

        wPruneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        wPruneLabel.setText("Weight Prune : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(wPruneLabel, gridBagConstraints);

        wPruneTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Default weight prune value of 0.9, passed as the fifth argument of setModelsParameters.
        wPruneTextField.setText("0.9");
        wPruneTextField.setMinimumSize(new java.awt.Dimension(10, 20));
        wPruneTextField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(wPruneTextField, gridBagConstraints);

        kernelTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        kernelTypeLabel.setText("Kernel Type : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(kernelTypeLabel, gridBagConstraints);

        // The selected string itself, "Gaussian" or "BiSquare", is handed to the model, so these
        // texts must match what setModelsParameters accepts.
        kernelTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Gaussian", "BiSquare" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(kernelTypeComboBox, gridBagConstraints);

        jPanel2.setLayout(new java.awt.GridBagLayout());

        // Diagonal treatment and distance-metric updating start enabled, while the learning-rate
        // update box below starts cleared.
        onlyDiagCheckBox.setSelected(true);
        onlyDiagCheckBox.setText("Treat as Diagonal Matrix");
        onlyDiagCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        onlyDiagCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel2.add(onlyDiagCheckBox, gridBagConstraints);

        updateDCheckBox.setSelected(true);
        updateDCheckBox.setText("Update Distance Metric");
        updateDCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        updateDCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel2.add(updateDCheckBox, gridBagConstraints);

        setMetaCheckBox.setText("Update Learning Rate (IDBD)");
        setMetaCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        setMetaCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel2.add(setMetaCheckBox, gridBagConstraints);

        // The check-box panel sits at row 1, between the distance metric row 0 and the alpha row
        // 2, and spans both the label and field columns.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        trainingParametersPanel.add(jPanel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(trainingParametersPanel, gridBagConstraints);

        // Toggling this box swaps between training a new model and loading a saved one; see
        // useModelCheckBoxActionPerformed.
        useModelCheckBox.setText("Use Model");
        useModelCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useModelCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(useModelCheckBox, gridBagConstraints);

        // Row 0 holds the source data file, which every OK run needs, in either mode, because each
        // instance is classified from its row in that matrix.
        sourcePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        sourcePanel.setLayout(new java.awt.GridBagLayout());

        originalMatrixTextField.setColumns(35);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        sourcePanel.add(originalMatrixTextField, gridBagConstraints);

        originalMatrixButton.setText("Search...");
        originalMatrixButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                originalMatrixButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        sourcePanel.add(originalMatrixButton, gridBagConstraints);

        originalMatrixLabel.setText("Source Data : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        sourcePanel.add(originalMatrixLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(sourcePanel, gridBagConstraints);

        // Checking this box immediately opens a save chooser; the box only stays checked when a
        // file name was chosen.
        saveModelCheckBox.setText("Save Generated Model");
        saveModelCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        saveModelCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveModelCheckBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(saveModelCheckBox, gridBagConstraints);

        methodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        methodLabel.setText("Method : ");
        methodLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel1.add(methodLabel);

        // Index 0 selects the one-against-all model and index 1 the multiclass model; several
        // handlers test getSelectedIndex() == 0, so reordering these entries changes which model
        // type is built, loaded and which file filter is offered.
        methodComboBox.setModel(new DefaultComboBoxModel(new String[] { "One Against All", "MultiClass Matrix" }));
        methodComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                methodComboBoxActionPerformed(evt);
            }
        });
        jPanel1.add(methodComboBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(jPanel1, gridBagConstraints);
    }//GEN-END:initComponents

    /**
     * Only hides the dialog, which lets the blocked display call return; nscalar is left as it is,
     * so a caller may still see the list from an earlier OK on this reused dialog.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        this.setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    /**
     * Produces a trained or loaded model, then predicts a class for each valid instance of the
     * model from its row in originalMatrix. In training mode the instances present in the training
     * file are also flagged in a separate scalar. Every created scalar is appended to nscalar,
     * which OKButtonActionPerformed has just reset. Any early return keeps the dialog open so the
     * user can correct the input.
     */
    private void LWPRClassification(AbstractMatrix originalMatrix) {        
        LWPRInterface lwpr = null;
        // Training samples keyed by row id; duplicate ids keep only the last row. The map is
        // passed to saveBinary, and stays empty when a model is loaded instead of trained.
        HashMap<Integer, LWPRSample> samplesData = new HashMap<Integer, LWPRSample>();
        
        // diff1 records either training time or loading time, and is later added to the
        // classification time for the total report.
        long init, end, diff1=0;

        if (!this.useModelCheckBox.isSelected()) {            
            // Training process
            AbstractMatrix trainingSet = null;
            try {
                // An empty path is rejected before any file access, so MatrixFactory is never
                // asked to open a blank name.
                if (this.trainingSetTextField.getText().trim().isEmpty()){
                    JOptionPane.showMessageDialog(this, "Training Set not informed!");
                    return;
                }
                
                trainingSet = MatrixFactory.getInstance(this.trainingSetTextField.getText().trim());
                
                if (trainingSet == null){
                    JOptionPane.showMessageDialog(this, "Error on loading training set!");
                    return;
                }
                
                // TreeMap to keep the correspondence (ordered) of the label and the quantity of samples belong to that class
                TreeMap<Float, Integer> mapClassesSamples = new TreeMap<Float, Integer>();
                
                // One pass counts the rows per class label and records each sample. For labels
                // 3.0, 1.0, 3.0, 2.0 the map ends as {1.0=1, 2.0=1, 3.0=2}, ordered by label
                // because it is a TreeMap.
                for (int i = 0; i < trainingSet.getRowCount(); i++) {
                    AbstractVector v = trainingSet.getRow(i);
                    
                    // A label seen for the first time starts at zero so the increment below can
                    // always read an existing count.
                    if (!mapClassesSamples.containsKey(v.getKlass()))
                        mapClassesSamples.put(v.getKlass(), 0);
                    
                    mapClassesSamples.put(v.getKlass(), mapClassesSamples.get(v.getKlass())+1);
                    samplesData.put(v.getId(), new LWPRSample(v.getId(), v.getKlass(), v.toArray()));
                }
                
                // The one-against-all model gets the full label-to-count map, while the multiclass
                // model only gets the number of distinct labels; with the example above that is 3.
                if (this.methodComboBox.getSelectedIndex() == 0)
                    lwpr = new LWPROAA(trainingSet.getDimensions(), mapClassesSamples, "LWPR OAA Model");
                else
                    lwpr = new LWPRMulti(trainingSet.getDimensions(), mapClassesSamples.keySet().size(), "LWPR Model");
                
                // The multiclass model also needs the label list; iterating the TreeMap key set
                // gives it in ascending order, here [1.0, 2.0, 3.0].
                if (lwpr instanceof LWPRMulti) {
                    ArrayList<Float> classes = new ArrayList<Float>();
                    for (int i=0; i<mapClassesSamples.keySet().toArray().length; i++) {
                        classes.add((Float) mapClassesSamples.keySet().toArray()[i]);
                    }
                    ((LWPRMulti) lwpr).setClasses(classes);
                }
                
                // A non-numeric parameter field makes parseDouble throw. The error is reported and
                // the dialog stays open without training.
                try {
                    // Argument order is initial distance metric, initial alpha, diagonal flag,
                    // activation threshold, prune value, meta rate, learning-rate update flag,
                    // distance update flag and kernel name; it must stay aligned with
                    // setModelsParameters.
                    lwpr.setModelsParameters(Double.parseDouble(initDTextField.getText()),
                                                               Double.parseDouble(initAlphaTextField.getText()),
                                                               onlyDiagCheckBox.isSelected(),
                                                               Double.parseDouble(wGenTextField.getText()),
                                                               Double.parseDouble(wPruneTextField.getText()),
                                                               Double.parseDouble(metaTextField.getText()),
                                                               setMetaCheckBox.isSelected(),
                                                               updateDCheckBox.isSelected(),
                                                               (String) kernelTypeComboBox.getSelectedItem());
                } catch (Exception ex) {
                    Logger.getLogger(LWPRClassifierDialog.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(this, "Error on creating/loading LWPR Model!");
                    return;
                }
                                
                init = System.currentTimeMillis();
                
                // Training sets under 2000 rows get 20 epochs, each over a fresh random order of
                // all rows, so 1500 rows mean 30000 updates; larger sets get a single pass in file
                // order.
                if (trainingSet.getRowCount() < 2000) {
                    for (int iter=0; iter < 20; iter++) {                        
                        Integer[] indexes = LWPRUtil.randomPermutation(trainingSet.getRowCount());
                        
                        for (int i = 0; i < indexes.length; i++) {
                            // Each update passes the row values with its class label; the third
                            // argument is null in both training branches.
                            lwpr.updateModel(trainingSet.getRow(indexes[i]).toArray(), trainingSet.getRow(indexes[i]).getKlass(), null);
                        }                
                    }
                } else {
                    for (int i = 0; i < trainingSet.getRowCount(); i++) {
                        lwpr.updateModel(trainingSet.getRow(i).toArray(), trainingSet.getRow(i).getKlass(), null);
                    }
                }
                
                end = System.currentTimeMillis();

                diff1 = end - init;
                
                // Reported in seconds by dividing milliseconds by 1000; for 2500 ms it prints 2.5.
                System.out.println("Time spent (LWPR training - Model creation) -> " + diff1 / 1000.0f + " seconds");
            } catch (IOException ex) {
                Logger.getLogger(LWPRClassifierDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            if (trainingSet == null) {
                JOptionPane.showMessageDialog(this, "Error on loading training set!");
                return;
            }
            
            // Flags which model instances were used for training: 1.0 if the instance id appears
            // among the training set ids, 0.0 otherwise.
            Scalar traincdata = this.model.addScalar("LWPR Training Instances");
            boolean existTrainingData = false;
                
            for (int i = 0; i < this.model.getValidInstances().size(); i++) {
                SimpleTreeInstance pi = (SimpleTreeInstance) this.model.getValidInstances().get(i);

                if (trainingSet.getIds().contains(pi.getId())) {
                    pi.setScalarValue(traincdata, 1.0f);
                    existTrainingData = true;
                } else {
                    pi.setScalarValue(traincdata, 0.0f);
                }
            }

            // If no instance matched a training id, the flag scalar carries no information and is
            // removed; otherwise it is reported to the caller with the class scalar.
            if (!existTrainingData)
                this.model.removeScalar(traincdata);
            else
                nscalar.add(traincdata);
        }
        else{
            // Loading mode needs a model path; an empty field stops here with a message.
            if (this.modelTextField.getText().trim().isEmpty()){
                JOptionPane.showMessageDialog(this, "LWPR Model not informed!");
                return;
            }
            
            init = System.currentTimeMillis();

            // The file is read by the constructor of the chosen type, so the method box must match
            // how the file was saved; changing the method clears the path for this reason.
            if (this.methodComboBox.getSelectedIndex() == 0)
                lwpr = new LWPROAA(this.modelTextField.getText());
            else
                lwpr = new LWPRMulti(this.modelTextField.getText());
            
            end = System.currentTimeMillis();
            
            diff1 = (end-init);
            
            System.out.println("Time spent (LWPR Model loading) -> " + diff1 / 1000.0f + " seconds");
       }
        
        // A null model here means neither branch produced one, so the error message is shown and
        // nothing is written to the tree model.
        if (lwpr != null) {
            //Creating a new scalar in order to get the classification values of each instance
            int indexScalar = 1;
            // Finds the first free numbered name, compared without case. If "LWPR Class 1" and
            // "lwpr class 2" already exist, the new scalar is "LWPR Class 3", so repeated runs
            // never overwrite earlier results.
            while (isElement(this.model.getScalars(), "LWPR Class "+indexScalar))
                indexScalar++;

            Scalar lwprScalar = this.model.addScalar("LWPR Class "+indexScalar);            
            
            init = System.currentTimeMillis();
            
            for (int i = 0; i < this.model.getValidInstances().size(); i++) {
                SimpleTreeInstance ti = (SimpleTreeInstance) this.model.getValidInstances().get(i);

                if (ti != null) {
                    // The instance is matched to the source matrix by id, not by position, so the
                    // source file may order its rows differently from the tree model.
                    AbstractVector row = originalMatrix.getRow(originalMatrix.getIds().indexOf(ti.getId()));
                    
                    if (row != null) {
                        // The response holds one score per model class; the second argument is
                        // passed as 0.001.
                        double[] response = lwpr.predict(row.toArray(), 0.001f);
                        int klass = 0;
                        
                        if (response != null) {
                            // Picks the index of the highest score. For [0.2, 0.7, 0.1] it is 1;
                            // because the comparison is strict, a tie keeps the lower index, and a
                            // one-element response gives 0.
                            double resp = response[0];
    
                            for (int j = 1; j < response.length; j++) {
                                if (response[j] > resp) {
                                    resp = response[j];
                                    klass = j;
                                }
                            }

                            // getModelClass maps the winning index back to the class label stored
                            // in the scalar; when predict returns null the instance is left
                            // without a value written here.
                            ti.setScalarValue(lwprScalar, lwpr.getModelClass(klass));
                        }
                    }
                }
            }
            
            end = System.currentTimeMillis();
            
            // diff2 covers only prediction over all instances; the total adds diff1 from training
            // or loading.
            long diff2 = (end-init);
            
            System.out.println("Time spent (LWPR classification) -> " + diff2 / 1000.0f + " seconds");
            System.out.println("Time spent (Total LWPR classification process) -> " + ((diff1 + diff2) / 1000.0f) + " seconds");
            
            // A save happens only when the box was checked and the save handler stored a non-empty
            // name; loading mode clears both, so a loaded model is never saved again here.
            if (this.saveModelCheckBox.isSelected() && !lwprModelFilename.isEmpty())
                lwpr.saveBinary(lwprModelFilename, samplesData);
            
            // The class scalar is appended after any training flag scalar, so in training mode the
            // flag scalar comes first in nscalar.
            nscalar.add(lwprScalar);
            
            JOptionPane.showMessageDialog(this, "LWPR classification finished.");
            
            // Hiding the dialog ends the modal call in display, handing control back to the caller
            // with nscalar filled.
            this.setVisible(false);
        }
        else
            JOptionPane.showMessageDialog(this, "Error on creating/loading LWPR Model!");
    }
    
    /**
     * Starts a new result list on every OK press, so getNumberScalars reports zero rather than -1
     * if a run stops early, and never mixes results of two runs.
     */
    private void OKButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_OKButtonActionPerformed
        nscalar = new ArrayList<Scalar>();
            
        AbstractMatrix originalMatrix = null;
        try {
            // Unlike the training path, the path is not trimmed before loading here.
            originalMatrix = MatrixFactory.getInstance(originalMatrixTextField.getText());
        } catch (IOException ex) {
            Logger.getLogger(LWPRClassifierDialog.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Error on loading original Matrix");
        }
        
        // Covers both a thrown IOException and a factory that returns null; in either case
        // classification is not attempted.
        if (originalMatrix == null) {
            JOptionPane.showMessageDialog(this, "Error on loading original Matrix");
            return;
        }
                
        this.LWPRClassification(originalMatrix);        
    }//GEN-LAST:event_OKButtonActionPerformed

    /**
     * Opens a file chooser for a saved model; the filter follows the method box, index files for
     * one-against-all and binary files for multiclass, matching the extensions offered when
     * saving.
     */
    private void modelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modelButtonActionPerformed
        try {
            PropertiesManager spm = PropertiesManager.getInstance("projection.properties");
            int result;
            
            if (this.methodComboBox.getSelectedIndex() == 0)
                result = OpenDialog.showOpenDialog(spm, new INDEXFilter(), this);
            else
                result = OpenDialog.showOpenDialog(spm, new BINFilter(), this);
            
            // Only an approved choice replaces the path, so cancelling keeps the previous text.
            if (result == JFileChooser.APPROVE_OPTION) {
                String filename = OpenDialog.getFilename();
                this.modelTextField.setText(filename);                
            }
        } catch (IOException ex) {
            Logger.getLogger(LWPRClassifierDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_modelButtonActionPerformed

    /**
     * Lets the user pick the labeled training file; the path is only written to the field and read
     * when OK is pressed.
     */
    private void trainingSetButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_trainingSetButtonActionPerformed
        try {
            PropertiesManager spm = PropertiesManager.getInstance("projection.properties");
            int result = OpenDialog.showOpenDialog(spm, new DATAFilter(), this);
            
            if (result == JFileChooser.APPROVE_OPTION) {
                String filename = OpenDialog.getFilename();
                this.trainingSetTextField.setText(filename);
                
            }
        } catch (IOException ex) {
            Logger.getLogger(LWPRClassifierDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_trainingSetButtonActionPerformed

    /**
     * Switches between loading mode and training mode, showing only the panels the chosen mode
     * reads. Entering loading mode also hides and clears the save box and forgets the save name,
     * so LWPRClassification never saves a model it just loaded. pack resizes the dialog to the
     * panels now visible.
     */
    private void useModelCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_useModelCheckBoxActionPerformed
        if (this.useModelCheckBox.isSelected()) {
            this.modelPanel.setVisible(true);
            this.trainingSetPanel.setVisible(false);
            this.trainingParametersPanel.setVisible(false);
            
            this.saveModelCheckBox.setVisible(false);
            this.saveModelCheckBox.setSelected(false);
            lwprModelFilename = "";
        } else {
            this.modelPanel.setVisible(false);
            this.trainingSetPanel.setVisible(true);
            this.trainingParametersPanel.setVisible(true);
             
            this.saveModelCheckBox.setVisible(true);
        }
        
        this.pack();
    }//GEN-LAST:event_useModelCheckBoxActionPerformed

    /**
     * Lets the user pick the source data whose rows are classified; its ids must cover the ids of
     * the model instances.
     */
    private void originalMatrixButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_originalMatrixButtonActionPerformed
        try {
            PropertiesManager spm = PropertiesManager.getInstance("projection.properties");
            int result = OpenDialog.showOpenDialog(spm, new DATAFilter(), this);
            
            if (result == JFileChooser.APPROVE_OPTION) {
                String filename = OpenDialog.getFilename();
                this.originalMatrixTextField.setText(filename);
            }
        } catch (IOException ex) {
            Logger.getLogger(LWPRClassifierDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_originalMatrixButtonActionPerformed

    /**
     * Runs when the save box is toggled; on checking it asks for a target file right away,
     * suggesting "LWPRModel.ind" for one-against-all and "LWPRModel.bin" for multiclass.
     * Unchecking does nothing here, since LWPRClassification tests the box again before saving.
     */
    private void saveModelCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveModelCheckBoxActionPerformed
        if (this.saveModelCheckBox.isSelected()) {
            // Starts at -1 so that an IOException, which skips the dialog result, falls into the
            // branch that unchecks the box.
            int result = -1;
            String filename = "";
        
            try {
                PropertiesManager spm = PropertiesManager.getInstance("basics.properties");
                
                if (methodComboBox.getSelectedIndex() == 0)
                    result = SaveDialog.showSaveDialog(spm, new INDEXFilter(), this, "LWPRModel.ind");
                else
                    result = SaveDialog.showSaveDialog(spm, new BINFilter(), this, "LWPRModel.bin");
                
                filename = SaveDialog.getFilename().trim();
            } catch (IOException ex) {
                Logger.getLogger(LWPRClassifierDialog.class.getName()).log(Level.SEVERE, null, ex);
            }

            // The box stays checked only for an approved, non-empty name; a cancelled dialog or
            // blank name unchecks it, so the checked state always implies a stored file name.
            if (result == JFileChooser.APPROVE_OPTION) {
                if (!filename.isEmpty())
                    lwprModelFilename = filename;
                else
                    saveModelCheckBox.setSelected(false);
            }
            else
                saveModelCheckBox.setSelected(false);
        }        
    }//GEN-LAST:event_saveModelCheckBoxActionPerformed

    /**
     * Clears the model path because the two methods use different file types; a path chosen under
     * one method would be read by the wrong constructor under the other.
     */
    private void methodComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_methodComboBoxActionPerformed
        modelTextField.setText("");
    }//GEN-LAST:event_methodComboBoxActionPerformed
        
    /**
     * Reuses one dialog per owner frame, keeping its field values between uses; a different parent
     * replaces the stored dialog with a new one.
     */
    public static LWPRClassifierDialog getInstance(javax.swing.JFrame parent) {
        if (instance == null || instance.getParent() != parent)
            instance = new LWPRClassifierDialog(parent);
        
        return instance;    
   }
    
    /**
     * Binds the model, clears any earlier save choice, then shows the dialog. Because the dialog
     * is modal, this call returns only after OK finishes or Cancel hides it. Other fields,
     * including the use-model box and file paths, keep their values from the previous use.
     */
    public void display(SimpleTreeModel model) {
        this.model = model;
        this.lwprModelFilename = "";
        
        this.saveModelCheckBox.setSelected(false);
        
        this.pack();
        
        this.setLocationRelativeTo(getParent());
        this.setVisible(true);
    }

    /**
     * @return number of nscalar
     */
    public int getNumberScalars() {
        // Returns -1 until OK has been pressed at least once on this dialog, since nscalar is only
        // created there.
        if (nscalar != null)
            return nscalar.size();

        return -1;
    }

    /**
     * @return nscalar[i]
     */
    public Scalar getNscalar(int index) {
        // Valid indexes run from 0 to getNumberScalars() - 1; in training mode index 0 may be the
        // training flag scalar and the last index the class scalar.
        return nscalar.get(index);
    }
    
    /**
     * Case-insensitive name search used to pick a free scalar name; a null or empty list returns
     * false, so the first run gets number 1.
     */
    private boolean isElement(ArrayList<Scalar> scalars, String name) {
        if ( (scalars == null) || (scalars.isEmpty()) )
            return false;
        
        for (int i=0; i<scalars.size(); i++)
            if (scalars.get(i).getName().equalsIgnoreCase(name))
                return true;
        
        return false;
    }

    /**
     * Save target chosen through the save box; empty means no save. display, the save handler and
     * the use-model handler are the only places that change it.
     */
    private String lwprModelFilename = "";
    
    /**
     * Scalars created by the latest OK press, read by the caller through getNumberScalars and
     * getNscalar.
     */
    protected ArrayList<Scalar> nscalar;
    
    // Form components
    protected javax.swing.JButton OKButton;
    
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel classificationModelLabel;
    private javax.swing.JLabel initAlphaLabel;
    private javax.swing.JTextField initAlphaTextField;
    private javax.swing.JLabel initDLabel;
    private javax.swing.JTextField initDTextField;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JComboBox kernelTypeComboBox;
    private javax.swing.JLabel kernelTypeLabel;
    private javax.swing.JLabel metaLabel;
    private javax.swing.JTextField metaTextField;
    private javax.swing.JComboBox methodComboBox;
    private javax.swing.JLabel methodLabel;
    private javax.swing.JButton modelButton;
    private javax.swing.JPanel modelPanel;
    private javax.swing.JTextField modelTextField;
    private javax.swing.JCheckBox onlyDiagCheckBox;
    private javax.swing.JButton originalMatrixButton;
    private javax.swing.JLabel originalMatrixLabel;
    private javax.swing.JTextField originalMatrixTextField;
    private javax.swing.JCheckBox saveModelCheckBox;
    private javax.swing.JCheckBox setMetaCheckBox;
    private javax.swing.JPanel sourcePanel;
    private javax.swing.JPanel trainingParametersPanel;
    private javax.swing.JButton trainingSetButton;
    private javax.swing.JLabel trainingSetLabel;
    private javax.swing.JPanel trainingSetPanel;
    private javax.swing.JTextField trainingSetTextField;
    private javax.swing.JCheckBox updateDCheckBox;
    private javax.swing.JCheckBox useModelCheckBox;
    private javax.swing.JLabel wGenLabel;
    private javax.swing.JTextField wGenTextField;
    private javax.swing.JLabel wPruneLabel;
    private javax.swing.JTextField wPruneTextField;    
}
