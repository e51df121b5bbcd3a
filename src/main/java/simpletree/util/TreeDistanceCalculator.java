package simpletree.util;

import graph.model.Edge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Path lengths over the undirected edges of a tree. The adjacency of the last edge list (by
 * identity and size) and the distances from the last source are kept, so the n^2 calls of a
 * stress curve over one list, one source at a time, cost O(n^2) in all.
 */
public class TreeDistanceCalculator {

    /**
     * Sum of the edge weights (or the number of edges when !useEdgeWeight) on the path from idA
     * to idB. Ids with no path between them give -1, so a stress curve's min/max stay finite.
     */
    public float getDistance(ArrayList<Edge> edges, int idA, int idB, boolean useEdgeWeight) {
        if (edges != this.edges || edges.size() != size) {
            this.edges = edges;
            size = edges.size();
            adjacency = new HashMap<>();
            for (Edge e : edges) {
                adjacency.computeIfAbsent(e.getSource(), k -> new ArrayList<>()).add(e);
                adjacency.computeIfAbsent(e.getTarget(), k -> new ArrayList<>()).add(e);
            }
            distances = null;
        }
        if (distances != null && weighted == useEdgeWeight && source == idB) {
            idB = idA;
            idA = source;
        }
        if (distances == null || weighted != useEdgeWeight || source != idA) {
            computeDistances(idA, useEdgeWeight);
        }
        Float d = distances.get(idB);
        return (d != null) ? d : -1;
    }

    /** Walks the tree from src; in a tree the first path found is the only one. */
    private void computeDistances(int src, boolean useEdgeWeight) {
        source = src;
        weighted = useEdgeWeight;
        distances = new HashMap<>();
        distances.put(src, 0f);
        ArrayDeque<Integer> stack = new ArrayDeque<>();
        stack.push(src);
        while (!stack.isEmpty()) {
            int id = stack.pop();
            float d = distances.get(id);
            for (Edge e : adjacency.getOrDefault(id, new ArrayList<>())) {
                int other = (e.getSource() == id) ? e.getTarget() : e.getSource();
                if (!distances.containsKey(other)) {
                    distances.put(other, d + (useEdgeWeight ? e.getWeight() : 1));
                    stack.push(other);
                }
            }
        }
    }

    private ArrayList<Edge> edges;
    private int size;
    private HashMap<Integer, ArrayList<Edge>> adjacency;
    private HashMap<Integer, Float> distances;
    private int source;
    private boolean weighted;
}
