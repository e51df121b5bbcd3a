package simpletree.technique.packagenj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import graph.model.Edge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.IntToDoubleFunction;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;

import simpletree.basics.ClusterContentSimpleTree;
import simpletree.basics.ContentSimpleTree;
import simpletree.basics.SimpleTree;

/** Checks shared by the tree builders' tests. */
public class Trees {

    /**
     * Asserts that the nodes have distinct ids and form one tree from the root, with one edge per
     * branch weighted by its length, and returns the nodes by id.
     */
    public static Map<Integer, ContentSimpleTree> check(SimpleTree tree) {
        Map<Integer, ContentSimpleTree> byId = new HashMap<>();
        for (int i = 0; i < tree.getSize(); i++) {
            assertNull("repeated node id", byId.put(tree.getNode(i).getId(), tree.getNode(i)));
        }
        List<ContentSimpleTree> reached = new ArrayList<>(List.of(byId.get(tree.getRootId())));
        assertEquals(-1, reached.get(0).getParent());
        for (int k = 0; k < reached.size(); k++) {
            ContentSimpleTree node = reached.get(k);
            for (int i = 0; i < node.getNumChildren(); i++) {
                ContentSimpleTree child = byId.get(node.getChildrenId(i));
                assertEquals(node.getId(), child.getParent());
                reached.add(child);
            }
        }
        assertEquals(byId.size(), reached.size());
        assertEquals(byId.size() - 1, tree.getEdges().size());
        for (Edge e : tree.getEdges()) {
            ContentSimpleTree child = byId.get(e.getTarget());
            assertEquals(child.getParent(), e.getSource());
            assertEquals(child.getBranchLength(), e.getWeight(), 0);
            assertTrue(e.getWeight() >= 0);
        }
        return byId;
    }

    public static Set<Integer> ids(SimpleTree tree, Predicate<ContentSimpleTree> which) {
        Set<Integer> ids = new TreeSet<>();
        for (int i = 0; i < tree.getSize(); i++) {
            if (which.test(tree.getNode(i))) {
                ids.add(tree.getNode(i).getId());
            }
        }
        return ids;
    }

    /** Root, and each node's parent, validity, class, branch length, children and cluster, by id. */
    public static String shape(SimpleTree tree) {
        Map<Integer, List<Object>> shape = new TreeMap<>();
        for (int i = 0; i < tree.getSize(); i++) {
            ContentSimpleTree n = tree.getNode(i);
            List<Object> children = new ArrayList<>();
            for (int c = 0; c < n.getNumChildren(); c++) {
                children.add(n.getChildrenId(c));
            }
            shape.put(n.getId(), List.of(n.getParent(), n.isValid(), n.getKlass(), n.getBranchLength(), children,
                    n instanceof ClusterContentSimpleTree ? ((ClusterContentSimpleTree) n).getCluster().getSize() : -1));
        }
        return tree.getRootId() + " " + shape;
    }

    /** The length of the path between nodes a and b, given each node's parent (-1 at the root) and branch length. */
    public static double path(int a, int b, IntUnaryOperator parent, IntToDoubleFunction length) {
        Map<Integer, Double> up = new HashMap<>();
        for (double s = 0; a != -1; a = parent.applyAsInt(a)) {
            up.put(a, s);
            s += length.applyAsDouble(a);
        }
        double s = 0;
        for (; !up.containsKey(b); b = parent.applyAsInt(b)) {
            s += length.applyAsDouble(b);
        }
        return s + up.get(b);
    }
}
