/*
 * Extends the inherited stress-curve parameter panel with three checkboxes for tree distances.
 * They are filled from the component's current settings and written back to it in finished(). Two
 * handlers keep the boxes consistent: choosing Euclidean distance on the visualization plane
 * clears and disables both weight options, and the Euclidean-as-weights option is usable only
 * while edge weights are selected. The constructor runs both handlers once, so the enabled states
 * match the loaded values before any click.
 */
package simpletree.stress;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import labeledprojection.stress.StressCurveParamView;

public class SimpleTreeStressCurveParamView extends StressCurveParamView {

    private JCheckBox useVisEuclideanDistanceCheckBox;
    private JCheckBox useWeightCheckBox;
    private JCheckBox useEuclideanAsWeightsCheckBox;

    public SimpleTreeStressCurveParamView(SimpleTreeStressCurveComp comp) {
        super(comp);
        // Kept in this class's own field, typed as the tree-specific component, whose getters and
        // setters back the three checkboxes.
        this.comp = comp;
        // Must come before the setSelected calls below, because it creates the checkboxes and they
        // are null until then.
        initComponents();
        useWeightCheckBox.setSelected(comp.getUseWeight());
        useVisEuclideanDistanceCheckBox.setSelected(comp.getUseVisEuclidianDistance());
        useEuclideanAsWeightsCheckBox.setSelected(comp.getUseEuclideanAsWeights());

        // The handlers never read their event, so null is passed. The weight rule runs first, and
        // the visualization-distance rule then overrides it when that box is checked.
        useWeightCheckBoxActionPerformed(null);
        useVisEuclideanDistanceCheckBoxActionPerformed(null);
    }

    @Override
    public void finished() throws IOException {
        // The inherited settings are stored first, and then the three tree options are copied from
        // the boxes.
        super.finished();
        comp.setUseWeight(useWeightCheckBox.isSelected());
        comp.setUseVisEuclidianDistance(useVisEuclideanDistanceCheckBox.isSelected());
        comp.setUseEuclideanAsWeights(useEuclideanAsWeightsCheckBox.isSelected());
    }

    /**
     * Checking this box clears and disables both weight boxes. Unchecking it re-enables only the
     * weight box; the Euclidean-as-weights box stays disabled until the weight box's handler runs
     * again.
     */
    private void useVisEuclideanDistanceCheckBoxActionPerformed(ActionEvent evt) {
        if(useVisEuclideanDistanceCheckBox.isSelected()){
            useWeightCheckBox.setSelected(false);
            useWeightCheckBox.setEnabled(false);

            useEuclideanAsWeightsCheckBox.setSelected(false);
            useEuclideanAsWeightsCheckBox.setEnabled(false);
        }    
        else
           useWeightCheckBox.setEnabled(true);
    }

    /**
     * Turning weights off also clears the Euclidean-as-weights option, so the component can never
     * receive that option without weights.
     */
    private void useWeightCheckBoxActionPerformed(ActionEvent evt) {
        if(useWeightCheckBox.isSelected()){
            useEuclideanAsWeightsCheckBox.setEnabled(true);
        }
        else{
          useEuclideanAsWeightsCheckBox.setSelected(false);
          useEuclideanAsWeightsCheckBox.setEnabled(false);
        }
    }

    private void initComponents() {

        // checkjPanel already exists here, because its field initializer runs after super(comp)
        // returns and before the constructor body.
        checkjPanel.setBorder(BorderFactory.createTitledBorder(""));
        checkjPanel.setLayout(new GridBagLayout());
        generalPanel.add(checkjPanel);

        useVisEuclideanDistanceCheckBox = new JCheckBox();
        useVisEuclideanDistanceCheckBox.setText("Use Euclidean Distance (Visualization Plane)");
        useVisEuclideanDistanceCheckBox.setSelected(false);
        useVisEuclideanDistanceCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
        useVisEuclideanDistanceCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                useVisEuclideanDistanceCheckBoxActionPerformed(evt);
            }
        });

        // A single GridBag column holds the three boxes in rows 0, 1 and 2, with 3-pixel insets.
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.insets = new Insets(3, 3, 3, 3);
        checkjPanel.add(useVisEuclideanDistanceCheckBox, g);
        
        useWeightCheckBox = new JCheckBox();
        useWeightCheckBox.setText("Use Edges Weights");
        // This default is replaced in the constructor by the component's stored value.
        useWeightCheckBox.setSelected(true);
        useWeightCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
        useWeightCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                useWeightCheckBoxActionPerformed(evt);
            }
        });
        
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 1;
        g.insets = new Insets(3, 3, 3, 3);
        checkjPanel.add(useWeightCheckBox, g);


        // No listener is attached to this box; its state is changed only by the other two
        // handlers.
        useEuclideanAsWeightsCheckBox = new JCheckBox();
        useEuclideanAsWeightsCheckBox.setText("Use Plane Euclidean Distances as Weights");
        useEuclideanAsWeightsCheckBox.setSelected(false);
        useEuclideanAsWeightsCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);

        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 2;
        g.insets = new Insets(3, 3, 3, 3);
        checkjPanel.add(useEuclideanAsWeightsCheckBox, g);
    }

    private JPanel checkjPanel = new JPanel();
    protected SimpleTreeStressCurveComp comp;
}
