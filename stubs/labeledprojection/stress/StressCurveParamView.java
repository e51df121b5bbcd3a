// Stand-in for the labeled projection library's stress curve editor: a panel that subclasses add their editors to.
package labeledprojection.stress;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import vispipelinebasics.interfaces.AbstractParametersView;

public class StressCurveParamView extends AbstractParametersView {

    private static final long serialVersionUID = 1L;

    /** Lays out generalPanel, where subclasses add their editors. */
    public StressCurveParamView(StressCurveComp comp) {
        generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.Y_AXIS));
        setLayout(new BorderLayout());
        add(generalPanel, BorderLayout.NORTH);
    }

    @Override
    public void reset() {
    }

    @Override
    public void finished() throws IOException {
    }

    protected JPanel generalPanel = new JPanel();
}
