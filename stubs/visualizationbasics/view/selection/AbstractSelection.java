// Stand-in for the visualization library's selection tool: the viewer hands it the instances picked with the mouse.
package visualizationbasics.view.selection;

import java.util.ArrayList;

import javax.swing.ImageIcon;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.view.ModelViewer;

public abstract class AbstractSelection {

    protected ModelViewer viewer;

    public AbstractSelection(ModelViewer viewer) {
        this.viewer = viewer;
    }

    public abstract void selected(ArrayList<AbstractInstance> selinst);

    public abstract ImageIcon getIcon();
}
