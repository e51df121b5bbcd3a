// Stand-in for the visualization library's instance: an id owned by a model, selectable.
package visualizationbasics.model;

import java.io.Serializable;

public abstract class AbstractInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int id;
    protected AbstractModel model;
    protected boolean selected;

    /** Registers the new instance in the model. */
    public AbstractInstance(AbstractModel model, int id) {
        this.id = id;
        this.model = model;
        if (model != null) model.addInstance(this);
    }

    public AbstractInstance(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public AbstractModel getModel() {
        return model;
    }

    /** Changes the owner only; the model's list is the caller's business. */
    public void setModel(AbstractModel model) {
        this.model = model;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
