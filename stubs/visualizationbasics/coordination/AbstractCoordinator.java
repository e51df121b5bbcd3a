// Stand-in for the visualization library's coordinator: passes a selection on to the views the pipeline host linked.
package visualizationbasics.coordination;

import java.util.ArrayList;

import visualizationbasics.model.AbstractInstance;

public abstract class AbstractCoordinator {

    public abstract void coordinate(ArrayList<AbstractInstance> selected, Object parameter);
}
