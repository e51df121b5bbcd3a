// Stand-in for the graph library's edge: an undirected link between two instance ids with a weight.
package graph.model;

import java.io.Serializable;

public class Edge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int source;
    private final int target;
    private final float weight;

    /** An edge given no weight counts as one step. */
    public Edge(int source, int target) {
        this(source, target, 1.0f);
    }

    public Edge(int source, int target, float weight) {
        this.source = source;
        this.target = target;
        this.weight = weight;
    }

    public int getSource() {
        return source;
    }

    public int getTarget() {
        return target;
    }

    public float getWeight() {
        return weight;
    }
}
