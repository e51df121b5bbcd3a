// Stand-in for the visualization library's viewer: a window observing its model, with the coordinators it shares selections with.
package visualizationbasics.view;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;

import visualizationbasics.coordination.AbstractCoordinator;
import visualizationbasics.model.AbstractModel;

public abstract class ModelViewer extends JFrame implements Observer {

    protected AbstractModel model;
    protected ArrayList<AbstractCoordinator> coordinators = new ArrayList<>();

    public AbstractModel getModel() {
        return model;
    }

    public void setModel(AbstractModel model) {
        if (this.model != null) this.model.deleteObserver(this);
        this.model = model;
        if (model != null) model.addObserver(this);
        repaint();
    }

    public void addCoordinator(AbstractCoordinator coordinator) {
        if (!coordinators.contains(coordinator)) coordinators.add(coordinator);
    }

    public ArrayList<AbstractCoordinator> getCoordinators() {
        return coordinators;
    }

    @Override
    public void update(Observable o, Object arg) {
        repaint();
    }
}
