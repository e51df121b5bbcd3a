// Stand-in for the visualization library's observable model: instances, the selection and attached contents.
package visualizationbasics.model;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;

import visualizationbasics.model.content.AbstractContent;

public abstract class AbstractModel extends Observable implements Serializable {

    private static final long serialVersionUID = 1L;

    protected ArrayList<AbstractInstance> instances = new ArrayList<>();
    protected ArrayList<AbstractInstance> selinstances = new ArrayList<>();
    protected ArrayList<AbstractContent> contents = new ArrayList<>();

    public abstract AbstractInstance getInstanceByPosition(Point point);

    public void addInstance(AbstractInstance instance) {
        instances.add(instance);
        setChanged();
    }

    public ArrayList<AbstractInstance> getInstances() {
        return instances;
    }

    public ArrayList<AbstractInstance> getSelectedInstances() {
        return selinstances;
    }

    public void setSelectedInstances(ArrayList<AbstractInstance> selected) {
        cleanSelectedInstances();
        if (selected != null) {
            for (AbstractInstance ai : selected) {
                ai.setSelected(true);
                selinstances.add(ai);
            }
        }
        setChanged();
    }

    public void cleanSelectedInstances() {
        for (AbstractInstance ai : selinstances) {
            ai.setSelected(false);
        }
        selinstances.clear();
        setChanged();
    }

    public void removeSelectedInstances() {
        instances.removeAll(selinstances);
        selinstances.clear();
        setChanged();
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    public AbstractContent getContent(AbstractContent.Type type) {
        for (AbstractContent c : contents) {
            if (c.getType() == type) return c;
        }
        return null;
    }

    /** A content replaces the one of the same type; null is ignored. */
    public void addContent(AbstractContent content) {
        if (content != null) {
            contents.remove(getContent(content.getType()));
            contents.add(content);
        }
    }
}
