// Stand-in for the visualization library's model content: per-instance data (labels, images) keyed by instance id.
package visualizationbasics.model.content;

import java.io.Serializable;
import java.util.HashMap;

public abstract class AbstractContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type { IMAGE, LABEL }

    private final Type type;
    private final HashMap<Integer, Object> content = new HashMap<>();

    protected AbstractContent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public Object get(int id) {
        return content.get(id);
    }

    public void put(int id, Object value) {
        content.put(id, value);
    }
}
