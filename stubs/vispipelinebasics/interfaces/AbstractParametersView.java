// Stand-in for the pipeline library's parameter editor: a panel that loads (reset) and stores (finished) a component's parameters.
package vispipelinebasics.interfaces;

import java.io.IOException;

import javax.swing.JPanel;

public abstract class AbstractParametersView extends JPanel {

    public abstract void reset();

    public abstract void finished() throws IOException;
}
