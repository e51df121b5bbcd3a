// Stand-in for the labeled projection library's stress curve editor: image size and point opacity.
package labeledprojection.stress;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import vispipelinebasics.interfaces.AbstractParametersView;

public class StressCurveParamView extends AbstractParametersView {

    private static final long serialVersionUID = 1L;

    /** Builds the editors in generalPanel, where subclasses add theirs below. */
    public StressCurveParamView(StressCurveComp comp) {
        this.comp = comp;
        JPanel fields = new JPanel(new GridLayout(0, 2, 3, 3));
        fields.setBorder(BorderFactory.createTitledBorder("Stress Curve"));
        fields.add(new JLabel("Image width:"));
        fields.add(widthSpinner);
        fields.add(new JLabel("Image height:"));
        fields.add(heightSpinner);
        fields.add(new JLabel("Point alpha:"));
        fields.add(alphaSpinner);
        generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.Y_AXIS));
        generalPanel.add(fields);
        setLayout(new BorderLayout());
        add(generalPanel, BorderLayout.NORTH);
        load();
    }

    @Override
    public void reset() {
        load();
    }

    @Override
    public void finished() throws IOException {
        comp.setImageWidth(((Number) widthSpinner.getValue()).intValue());
        comp.setImageHeight(((Number) heightSpinner.getValue()).intValue());
        comp.setAlpha(((Number) alphaSpinner.getValue()).floatValue());
    }

    private void load() {
        widthSpinner.setValue(comp.getImageWidth());
        heightSpinner.setValue(comp.getImageHeight());
        alphaSpinner.setValue((double) comp.getAlpha());
    }

    protected JPanel generalPanel = new JPanel();
    private final StressCurveComp comp;
    private final JSpinner widthSpinner = new JSpinner(new SpinnerNumberModel(600, 100, 5000, 50));
    private final JSpinner heightSpinner = new JSpinner(new SpinnerNumberModel(600, 100, 5000, 50));
    private final JSpinner alphaSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 1.0, 0.05));
}
