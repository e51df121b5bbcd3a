/*
 * Modal Swing dialog that trains a classification model on rows of a data matrix, labelled by the
 * selected scalar of the instances currently selected in a SimpleTreeModel, and writes the result
 * to a file. display stores the tree model and shows the dialog, and the two Search buttons fill
 * in the source-data path and the model path. Picking a model path decides the mode: if the file
 * exists the user may update it, and if not the training-parameter panel is shown for a fresh
 * model. The OK handler loads the matrix, then either loads the stored model with its saved
 * samples or builds a new one from per-class counts. It then feeds each instance's row into the
 * model and saves the model together with the accumulated samples. One instance per parent frame
 * is kept in a static field, so field contents survive between showings, and display must run
 * before OK because OK reads the stored tree model.
 */
package simpletree.view.forms.klassification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import visualizationbasics.util.filter.BINFilter;
import visualizationbasics.util.filter.DATAFilter;

/**
 * Dialog to create or update an LWPR model
 *
 */
public class CreateUpdateLWPRModelDialog extends javax.swing.JDialog {

    /**
     * Singleton instance of this dialog
     */
    private static CreateUpdateLWPRModelDialog instance;
    /**
     * Main Model
     */
    private SimpleTreeModel model;

    private javax.swing.JButton LWPRModelButton;
    private javax.swing.JLabel LWPRModelLabel;
    /**
     * Holds the model path, which is used both to load an existing model and as the save target;
     * it is not editable, so its text only comes from the chooser (with the method's suffix
     * enforced) or is cleared by a method change.
     */
    private javax.swing.JTextField LWPRModelTextField;
    /**
     * Protected rather than private, unlike the other widgets, so the OK button is reachable from
     * subclasses.
     */
    protected javax.swing.JButton OKButton;
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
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
    private javax.swing.JPanel modelPanel;
    private javax.swing.JCheckBox onlyDiagCheckBox;
    private javax.swing.JButton originalMatrixButton;
    private javax.swing.JLabel originalMatrixLabel;
    private javax.swing.JTextField originalMatrixTextField;
    /**
     * The two radio buttons share buttonGroup3, so selecting one programmatically deselects the
     * other; the OK handler only tests updateModelRadioButton and treats every other state as
     * rewrite.
     */
    private javax.swing.JRadioButton rewriteModelRadioButton;
    private javax.swing.JCheckBox setMetaCheckBox;
    private javax.swing.JPanel sourcePanel;
    /**
     * Only consulted in the rewrite branch of the OK handler; its fields are parsed with
     * Double.parseDouble when a new model is built.
     */
    private javax.swing.JPanel trainingParametersPanel;
    private javax.swing.JCheckBox updateDCheckBox;
    private javax.swing.JRadioButton updateModelRadioButton;
    /**
     * Visible only while the chosen model path names an existing file, so the update choice can
     * only be made for a model that exists.
     */
    private javax.swing.JPanel updateRewritePanel;
    private javax.swing.JLabel wGenLabel;
    private javax.swing.JTextField wGenTextField;
    private javax.swing.JLabel wPruneLabel;
    private javax.swing.JTextField wPruneTextField;

    /**
     * Constructor
     *
     * @param parent to link to
     */
    public CreateUpdateLWPRModelDialog(javax.swing.JFrame parent) {
        // Both optional panels start hidden; they are revealed only once a model path exists,
        // either by the model Search button or by display re-checking a path kept from an earlier
        // showing.
        super(parent);
        initComponents();
        setModal(true);

        updateRewritePanel.setVisible(false);
        trainingParametersPanel.setVisible(false);
    }

    /**
     * Initialize Forms Components
     */
    private void initComponents() {

        // Builds and wires every widget; in the content pane's grid the rows from top to bottom
        // are source data (0), method (1), model path (2), update/rewrite choice (3), training
        // parameters (4) and the OK/Cancel buttons (5), so a new panel needs its own gridy to
        // avoid overlapping these.
        buttonGroup3 = new javax.swing.ButtonGroup();
        buttonPanel = new javax.swing.JPanel();
        OKButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        modelPanel = new javax.swing.JPanel();
        LWPRModelTextField = new javax.swing.JTextField();
        LWPRModelButton = new javax.swing.JButton();
        LWPRModelLabel = new javax.swing.JLabel();
        updateRewritePanel = new javax.swing.JPanel();
        updateModelRadioButton = new javax.swing.JRadioButton();
        rewriteModelRadioButton = new javax.swing.JRadioButton();
        sourcePanel = new javax.swing.JPanel();
        originalMatrixTextField = new javax.swing.JTextField();
        originalMatrixButton = new javax.swing.JButton();
        originalMatrixLabel = new javax.swing.JLabel();
        trainingParametersPanel = new javax.swing.JPanel();
        initDLabel = new javax.swing.JLabel();
        initDTextField = new javax.swing.JTextField();
        initAlphaLabel = new javax.swing.JLabel();
        initAlphaTextField = new javax.swing.JTextField();
        metaLabel = new javax.swing.JLabel();
        metaTextField = new javax.swing.JTextField();
        wGenLabel = new javax.swing.JLabel();
        wGenTextField = new javax.swing.JTextField();
        wPruneLabel = new javax.swing.JLabel();
        wPruneTextField = new javax.swing.JTextField();
        kernelTypeLabel = new javax.swing.JLabel();
        kernelTypeComboBox = new javax.swing.JComboBox();
        jPanel2 = new javax.swing.JPanel();
        onlyDiagCheckBox = new javax.swing.JCheckBox();
        updateDCheckBox = new javax.swing.JCheckBox();
        setMetaCheckBox = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        methodLabel = new javax.swing.JLabel();
        methodComboBox = new javax.swing.JComboBox();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        OKButton.setText("OK");
        // Each listener only delegates to a private handler below, so behaviour changes belong in
        // those handlers rather than here.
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

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(buttonPanel, gridBagConstraints);

        modelPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        modelPanel.setLayout(new java.awt.GridBagLayout());

        // Read-only so the suffix check in LWPRModelButtonActionPerformed cannot be bypassed by
        // typing a path by hand.
        LWPRModelTextField.setColumns(35);
        LWPRModelTextField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        modelPanel.add(LWPRModelTextField, gridBagConstraints);

        LWPRModelButton.setText("Search...");
        LWPRModelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LWPRModelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        modelPanel.add(LWPRModelButton, gridBagConstraints);

        LWPRModelLabel.setText("LWPR Model : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        modelPanel.add(LWPRModelLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(modelPanel, gridBagConstraints);

        buttonGroup3.add(updateModelRadioButton);
        // Update is preselected; the model Search button and display overwrite this choice
        // according to whether the model file exists.
        updateModelRadioButton.setSelected(true);
        updateModelRadioButton.setText("Update Model");
        updateModelRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateModelRadioButtonActionPerformed(evt);
            }
        });

        updateRewritePanel.add(updateModelRadioButton);

        buttonGroup3.add(rewriteModelRadioButton);
        rewriteModelRadioButton.setText("Rewrite Model");
        rewriteModelRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rewriteModelRadioButtonActionPerformed(evt);
            }
        });

        updateRewritePanel.add(rewriteModelRadioButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(updateRewritePanel, gridBagConstraints);

        sourcePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        sourcePanel.setLayout(new java.awt.GridBagLayout());

        // Left editable, unlike the model path, so a source-data path can be typed as well as
        // chosen; its text is passed unchecked to MatrixFactory in the OK handler.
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

        trainingParametersPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("LWPR Training Parameters"));
        trainingParametersPanel.setLayout(new java.awt.GridBagLayout());

        initDLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        initDLabel.setText("Initial Distance Metric : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(initDLabel, gridBagConstraints);

        initDTextField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // The defaults below are plain text; they are parsed only in the OK handler, so a
        // non-numeric entry surfaces there as a failed model build, not here.
        initDTextField.setText("0.25");
        initDTextField.setMinimumSize(new java.awt.Dimension(10, 20));
        initDTextField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(initDTextField, gridBagConstraints);

        initAlphaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        initAlphaLabel.setText("Initial Alpha Value : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(initAlphaLabel, gridBagConstraints);

        initAlphaTextField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        initAlphaTextField.setText("250.0");
        initAlphaTextField.setMinimumSize(new java.awt.Dimension(10, 20));
        initAlphaTextField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(initAlphaTextField, gridBagConstraints);

        metaLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        metaLabel.setText("Meta Rate : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(metaLabel, gridBagConstraints);

        metaTextField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        metaTextField.setText("250.0");
        metaTextField.setMinimumSize(new java.awt.Dimension(10, 20));
        metaTextField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(metaTextField, gridBagConstraints);

        wGenLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        wGenLabel.setText("Weight Activation Threshold : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(wGenLabel, gridBagConstraints);

        wGenTextField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        wGenTextField.setText("0.1");
        wGenTextField.setMinimumSize(new java.awt.Dimension(10, 20));
        wGenTextField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(wGenTextField, gridBagConstraints);

        wPruneLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        wPruneLabel.setText("Weight Prune : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(wPruneLabel, gridBagConstraints);

        wPruneTextField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        wPruneTextField.setText("0.9");
        wPruneTextField.setMinimumSize(new java.awt.Dimension(10, 20));
        wPruneTextField.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(wPruneTextField, gridBagConstraints);

        kernelTypeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        kernelTypeLabel.setText("Kernel Type : ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(kernelTypeLabel, gridBagConstraints);

        // The selected string itself, "Gaussian" or "BiSquare", is passed to setModelsParameters,
        // so renaming an entry changes the value the model receives.
        kernelTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Gaussian", "BiSquare"}));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        trainingParametersPanel.add(kernelTypeComboBox, gridBagConstraints);

        jPanel2.setLayout(new java.awt.GridBagLayout());

        // Diagonal treatment and distance-metric updating default to on, while the learning-rate
        // update (setMetaCheckBox) defaults to off.
        onlyDiagCheckBox.setSelected(true);
        onlyDiagCheckBox.setText("Treat as Diagonal Matrix");
        onlyDiagCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        onlyDiagCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel2.add(onlyDiagCheckBox, gridBagConstraints);

        updateDCheckBox.setSelected(true);
        updateDCheckBox.setText("Update Distance Metric");
        updateDCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        updateDCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel2.add(updateDCheckBox, gridBagConstraints);

        setMetaCheckBox.setText("Update Learning Rate (IDBD)");
        setMetaCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        setMetaCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel2.add(setMetaCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        trainingParametersPanel.add(jPanel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(trainingParametersPanel, gridBagConstraints);

        methodLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        methodLabel.setText("Method : ");
        methodLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jPanel1.add(methodLabel);

        // The selected index drives three choices elsewhere: 0 builds or loads an LWPROAA and uses
        // the INDEX filter with ".ind", 1 builds or loads an LWPRMulti and uses the BIN filter
        // with ".bin"; reordering these entries swaps all three.
        methodComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"One Against All", "MultiClass Matrix"}));
        // Changing the method clears the model path (see methodComboBoxActionPerformed), since a
        // path chosen for one method carries the other method's suffix.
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

    }

    /**
     * Method call on 'Cancel' button from form
     *
     * @param evt
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Only hides the dialog; the singleton keeps every field's text and selection for the next
        // display call.
        setVisible(false);
    }

    /**
     * Method call on 'OK' button from form
     *
     * @param evt
     */
    private void OKButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // The label scalar is the tree model's selected one, falling back to the scalar named
        // "cdata"; if neither exists the handler stops before touching any file.
        Scalar currentScalar = model.getSelectedScalar();
        if (currentScalar == null) {
            currentScalar = model.getScalarByName("cdata");
        }

        if (currentScalar == null) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error on loading scalar!");
            return;
        }

        // Timing counters, used only for the console report after training.
        long init = 0;
        long diff1 = 0;

        // Source Datamatrix
        AbstractMatrix originalMatrix = null;
        try {
            // Either failure, an IOException or a null result, ends at the null check below, which
            // returns before any model is created.
            originalMatrix = MatrixFactory.getInstance(originalMatrixTextField.getText());
        } catch (IOException ex) {
            Logger.getLogger(CreateUpdateLWPRModelDialog.class.getName()).log(Level.SEVERE, null, ex);
            javax.swing.JOptionPane.showMessageDialog(this, "Error on loading original Matrix");
        }
        if (originalMatrix == null) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error on loading original Matrix");
            return;
        }

        /* Current Training Samples */
        HashMap<Integer, LWPRSample> samples = new HashMap<Integer, LWPRSample>();

        // Assigned on every path below; it becomes null only when parsing the training parameters
        // fails, which the check after this block reports as an error.
        LWPRInterface lwpr;

        /* Update Model Option */
        if (updateModelRadioButton.isSelected()) {

            /* Load LWPR model in RAM */
            if (methodComboBox.getSelectedIndex() == 0) {
                // Update path: the model is rebuilt from the file at the model path, and its
                // stored samples replace the empty map, so the samples gathered in this run are
                // added to the earlier ones and saved together.
                lwpr = new LWPROAA(LWPRModelTextField.getText());
            } else {
                lwpr = new LWPRMulti(LWPRModelTextField.getText());
            }

            /* Read samples used in training for last model */
            samples = lwpr.readSamples();

        } /* Rewrite Model Option */ else {

            /* Create new LWPR model with the dimensionality of the original input matrix */
            int dimInput = originalMatrix.getDimensions();

            // Rewrite path: counts the selected instances per class value, keyed by scalar value
            // in ascending order; for instance labels 1, 2, 1 give {1.0=2, 2.0=1}.
            TreeMap<Float, Integer> mapClassesSamples = new TreeMap<Float, Integer>();
            SimpleTreeInstance ti;
            for (int i = 0; i < model.getValidSelectedInstances().size(); i++) {
                ti = (SimpleTreeInstance) model.getValidSelectedInstances().get(i);
                if (ti == null) {
                    continue;
                }
                // A first-seen value is put at 0 and then incremented, so its count ends at 1
                // after its first occurrence.
                if (!mapClassesSamples.containsKey(ti.getScalarValue(currentScalar))) {
                    mapClassesSamples.put(ti.getScalarValue(currentScalar), 0);
                }
                mapClassesSamples.put(ti.getScalarValue(currentScalar), (mapClassesSamples.get(ti.getScalarValue(currentScalar)) + 1));
            }

            if (methodComboBox.getSelectedIndex() == 0) {
                // The one-against-all model gets the full class-to-count map, while the
                // multi-class model only receives the number of distinct classes here and the
                // class values just after.
                lwpr = new LWPROAA(dimInput, mapClassesSamples, "LWPR OAA Model");
            } else {
                lwpr = new LWPRMulti(dimInput, mapClassesSamples.keySet().size(), "LWPR Model");
            }

            // The classes list is filled from the TreeMap's key set, so it holds the class values
            // in ascending order; with the example above it is [1.0, 2.0].
            if (lwpr instanceof LWPRMulti) {
                ArrayList<Float> classes = new ArrayList<Float>();
                for (int i = 0; i < mapClassesSamples.keySet().toArray().length; i++) {
                    classes.add((Float) mapClassesSamples.keySet().toArray()[i]);
                }
                ((LWPRMulti) lwpr).setClasses(classes);
            }

            /* Initialize model with parameter values */
            try {
                // Every text field is parsed here; a value such as "abc" throws
                // NumberFormatException, which the catch below logs and turns into a null model,
                // so nothing is trained or saved.
                lwpr.setModelsParameters(
                        Double.parseDouble(initDTextField.getText()),
                        Double.parseDouble(initAlphaTextField.getText()),
                        onlyDiagCheckBox.isSelected(),
                        Double.parseDouble(wGenTextField.getText()),
                        Double.parseDouble(wPruneTextField.getText()),
                        Double.parseDouble(metaTextField.getText()),
                        setMetaCheckBox.isSelected(),
                        updateDCheckBox.isSelected(),
                        (String) kernelTypeComboBox.getSelectedItem());
            } catch (Exception ex) {
                Logger.getLogger(CreateUpdateLWPRModelDialog.class.getName()).log(Level.SEVERE, null, ex);
                lwpr = null;
            }
        }

        // From here on the update and rewrite paths share one training loop; only a non-null model
        // reaches it.
        if (lwpr != null) {

            // Wall-clock start of training, reported on the console once all updates are done.
            init = System.currentTimeMillis();

            /* Update Model with new values by parameter */
            if ((model.getValidSelectedInstances().size() > 3) && ((model.getValidSelectedInstances().size()) < 2000)) {

                for (int iter = 0; iter < 20; iter++) {

                    // A new order is drawn for each of the 20 passes, and each entry is used as a
                    // position in the valid-selected-instances list.
                    Integer[] indexes = LWPRUtil.randomPermutation(model.getValidSelectedInstances().size());

                    for (int i = 0; i < indexes.length; i++) {

                        SimpleTreeInstance ti = (SimpleTreeInstance) model.getValidSelectedInstances().get(indexes[i]);
                        if (ti == null) {
                            continue;
                        }

                        // The matrix row is found by locating the instance id in the matrix id
                        // list, so matrix rows and tree instances are matched by id, not by
                        // position; a null row skips the instance without training on it.
                        AbstractVector row = originalMatrix.getRow(originalMatrix.getIds().indexOf(ti.getId()));
                        if (row != null) {
                            // The update receives the samples map as it stands before this
                            // instance is put in it, and put keys by instance id, so later passes
                            // replace that instance's entry instead of adding duplicates.
                            lwpr.updateModel(row.toArray(), ti.getScalarValue(currentScalar), samples);
                            samples.put(ti.getId(), new LWPRSample(ti.getId(), ti.getScalarValue(currentScalar),
                                    originalMatrix.getRow(originalMatrix.getIds().indexOf(ti.getId())).toArray()));
                        }

                    }

                }

            } else {

                // Single-pass variant of the loop above: the same lookup, update and sample
                // recording, with each instance visited once in list order.
                for (int i = 0; i < model.getValidSelectedInstances().size(); i++) {

                    SimpleTreeInstance ti = (SimpleTreeInstance) model.getValidSelectedInstances().get(i);
                    if (ti == null) {
                        continue;
                    }

                    AbstractVector row = originalMatrix.getRow(originalMatrix.getIds().indexOf(ti.getId()));
                    if (row != null) {
                        lwpr.updateModel(row.toArray(), ti.getScalarValue(currentScalar), samples);
                        samples.put(ti.getId(), new LWPRSample(ti.getId(), ti.getScalarValue(currentScalar),
                                originalMatrix.getRow(originalMatrix.getIds().indexOf(ti.getId())).toArray()));
                    }

                }

            }

            // The elapsed milliseconds are printed in seconds, so for example 1500 ms is shown as
            // 1.5; the model and its samples are then saved to the model path, a success message
            // is shown and the dialog is hidden.
            long end = System.currentTimeMillis();
            diff1 = (end - init);
            System.out.println("Time spent (LWPR Model creation/update) -> " + (diff1 / 1000f) + " seconds");

            /* Save Model */
            lwpr.saveBinary(LWPRModelTextField.getText(), samples);

            /* Inform sucess operations */
            javax.swing.JOptionPane.showMessageDialog(this, "LWPR Model updated.");

            /* Hides form */
            setVisible(false);

        } else {

            /* Inform error operation */
            javax.swing.JOptionPane.showMessageDialog(this, "Error on creating/loading LWPR Model!");

        }

    }

    /**
     * Method call on 'Open LWPR Model' button from form
     *
     * @param evt
     */
    private void LWPRModelButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Chooses the model file, forces the method's suffix and then switches the dialog between
        // update and rewrite according to whether that file already exists.
        try {

            // Hands the chooser the application's properties manager from "projection.properties";
            // getting it can throw the IOException caught below.
            PropertiesManager spm = PropertiesManager.getInstance("projection.properties");

            int result;
            String sufix = "";

            // Filter and suffix follow the method index: 0 uses the INDEX filter with ".ind", and
            // any other index uses the BIN filter with ".bin".
            if (methodComboBox.getSelectedIndex() == 0) {
                result = OpenDialog.showOpenDialog(spm, new INDEXFilter(), this);
                sufix = ".ind";
            } else {
                result = OpenDialog.showOpenDialog(spm, new BINFilter(), this);
                sufix = ".bin";
            }

            if (result == javax.swing.JFileChooser.APPROVE_OPTION) {

                String filename = OpenDialog.getFilename();

                // A missing suffix is appended, so "model" with method 0 becomes "model.ind"; a
                // name that already ends with it is kept unchanged.
                if (!filename.endsWith(sufix)) {
                    filename = filename.concat(sufix);
                }

                LWPRModelTextField.setText(filename);

                // Check if model exists
                File f = new File(filename);
                // An existing file offers update and hides the parameters; a new file forces
                // rewrite and shows the parameters, since a fresh model needs them before
                // training.
                if (f.exists()) {
                    updateRewritePanel.setVisible(true);
                    updateModelRadioButton.setSelected(true);
                    trainingParametersPanel.setVisible(false);
                } else {
                    updateRewritePanel.setVisible(false);
                    rewriteModelRadioButton.setSelected(true);
                    trainingParametersPanel.setVisible(true);
                }
                // Re-lays out the dialog, because showing or hiding the panels changes its needed
                // size.
                pack();
            }

        } catch (IOException ex) {
            // A failure to get the properties is only logged, leaving the model path and the
            // panels as they were.
            Logger.getLogger(CreateUpdateLWPRModelDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Method call on 'Search...' original matrix
     *
     * @param evt
     */
    private void originalMatrixButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Fills the source-data path from a chooser using the DATA filter; unlike the model path,
        // no suffix is added and the file is not checked here.
        try {

            PropertiesManager spm = PropertiesManager.getInstance("projection.properties");

            int result = OpenDialog.showOpenDialog(spm, new DATAFilter(), this);

            if (result == javax.swing.JFileChooser.APPROVE_OPTION) {

                String filename = OpenDialog.getFilename();
                // Only the path is stored; the matrix is read later, when OK is pressed.
                originalMatrixTextField.setText(filename);

            }

        } catch (IOException ex) {
            Logger.getLogger(CreateUpdateLWPRModelDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Method call on 'Update Model' option
     *
     * @param evt
     */
    private void updateModelRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Parameters are only read when building a new model, so they are hidden while update is
        // chosen.
        trainingParametersPanel.setVisible(false);
        pack();

    }

    /**
     * Method call on 'Rewrite Model' option
     *
     * @param evt
     */
    private void rewriteModelRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // Rewrite builds a fresh model, so the parameter fields it will parse are shown.
        trainingParametersPanel.setVisible(true);
        pack();

    }

    /**
     * Method call on method selection
     *
     * @param evt
     */
    private void methodComboBoxActionPerformed(java.awt.event.ActionEvent evt) {

        // Clearing the path means the user must choose a model file again with the new method's
        // filter and suffix before OK can use it.
        LWPRModelTextField.setText("");
        trainingParametersPanel.setVisible(false);
        pack();

    }

    /**
     * Create singleton instance of this dialog
     *
     * @param parent of form
     * @return instance of this dialog
     */
    public static CreateUpdateLWPRModelDialog getInstance(javax.swing.JFrame parent) {
        // A new dialog is built when none exists or the parent frame differs; for the same parent
        // the existing one, with its field contents, is returned.
        if (instance == null || instance.getParent() != parent) {
            instance = new CreateUpdateLWPRModelDialog(parent);
        }
        return instance;
    }

    /**
     * Shows the dialog on screen
     *
     * @param model
     */
    public void display(SimpleTreeModel model) {

        // Must be set before the dialog becomes visible, because the modal OK handler reads this
        // tree model.
        this.model = model;

        // Check if model exists
        try {
            // A path kept from an earlier showing is checked again, since the file may have been
            // created by a previous OK; an empty path leaves the panels as they are.
            if ((LWPRModelTextField != null) && (LWPRModelTextField.getText() != null) && (!LWPRModelTextField.getText().isEmpty())) {

                File f = new File(LWPRModelTextField.getText());
                if (f.exists()) {
                    updateRewritePanel.setVisible(true);
                    updateModelRadioButton.setSelected(true);
                    trainingParametersPanel.setVisible(false);
                } else {
                    updateRewritePanel.setVisible(false);
                    rewriteModelRadioButton.setSelected(true);
                    trainingParametersPanel.setVisible(true);
                }
            }
        } catch (Exception exception) {
        }

        // pack runs after the panel visibility is settled, and because the dialog is modal,
        // setVisible(true) blocks the caller until OK succeeds or Cancel hides it.
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);

    }

}
