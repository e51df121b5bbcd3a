// Stand-in for the graph library's connectivity: a named, live list of edges.
package graph.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Connectivity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final ArrayList<Edge> edges;

    public Connectivity(String name, ArrayList<Edge> edges) {
        this.name = name;
        this.edges = edges;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Edge> getEdges() {
        return edges;
    }

    @Override
    public String toString() {
        return name;
    }
}
