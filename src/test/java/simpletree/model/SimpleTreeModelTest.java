/*
 * Builds small hand-made trees and checks that SimpleTreeModel keeps its instances, child slots,
 * "Neighbor-Joinning" edges, selection, colouring and pseudo-class table consistent under append,
 * removal, cloning and scalar changes. The static helpers turn trees, instance lists and edge
 * lists into sorted sets of ids or strings, so comparisons ignore order; other test classes reuse
 * them. Each test starts from model(), a five-node tree, and edits it in place.
 */
package simpletree.model;

import static org.junit.Assert.*;

import graph.model.Edge;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import labeledprojection.util.PseudoClass;
import labeledprojection.util.TablePScalar;

import org.junit.Test;

import projection.model.Scalar;

import simpletree.Fixtures;
import simpletree.basics.ContentSimpleTree;
import simpletree.basics.SimpleTree;

import visualizationbasics.color.ColorTable;
import visualizationbasics.model.AbstractInstance;

public class SimpleTreeModelTest {

    /** A tree of (parent, child) pairs, rooted at the first parent; node id is its class and, over 10, its branch length. */
    public static SimpleTree tree(int... pairs) {
        // A LinkedHashMap keeps nodes in first-mention order, and that is the order in which they
        // are added to the tree.
        Map<Integer, ContentSimpleTree> nodes = new LinkedHashMap<>();
        // Pairs are read two at a time, so an odd count fails at pairs[i + 1], and an empty call
        // skips the loop and fails at pairs[0] further down.
        for (int i = 0; i < pairs.length; i += 2) {
            // computeIfAbsent creates each node once and reuses it, so one id can be a child in
            // one pair and a parent in a later one.
            ContentSimpleTree parent = nodes.computeIfAbsent(pairs[i], id -> new ContentSimpleTree(id, true, id));
            ContentSimpleTree child = nodes.computeIfAbsent(pairs[i + 1], id -> new ContentSimpleTree(id, true, id));
            // Any node that appears as a parent is marked invalid, so only leaves stay valid;
            // tree(0, 1, 0, 2, 1, 3, 1, 4) has valid nodes 2, 3 and 4.
            parent.setValid(false);
            parent.addChild(child.getId());
            child.setParent(parent.getId());
            // Branch length is id / 10, e.g. 0.3 for node 3 and 1.1 for node 11.
            child.setBranchLength(child.getId() / 10f);
        }
        SimpleTree tree = new SimpleTree();
        nodes.values().forEach(tree::addNode);
        // The first parent listed becomes the root, and edges are generated only after every node
        // and link is in place.
        tree.setRootId(pairs[0]);
        tree.generateEdges();
        return tree;
    }

    public static Set<Integer> ids(Collection<? extends AbstractInstance> instances) {
        // A TreeSet sorts the ids and collapses duplicates, so the result compares equal to
        // ids(Integer...) whatever the instance order.
        Set<Integer> ids = new TreeSet<>();
        instances.forEach(ai -> ids.add(ai.getId()));
        return ids;
    }

    public static Set<Integer> ids(Integer... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    /** The node's id and those of all its descendants. */
    public static Set<Integer> subtree(SimpleTreeModel model, int id) {
        // Depth-first: starts from the node's own id and adds each child's subtree recursively.
        Set<Integer> ids = ids(id);
        SimpleTreeInstance node = model.getInstanceById(id);
        for (int i = 0; i < node.getNumChildren(); i++) {
            ids.addAll(subtree(model, node.getChildrenId(i)));
        }
        return ids;
    }

    public static Set<String> edges(List<Edge> edges) {
        Set<String> set = new TreeSet<>();
        // Each edge becomes "source-target:weight" in a sorted set, so two edge lists compare
        // equal when they hold the same edges in any order.
        edges.forEach(e -> set.add(e.getSource() + "-" + e.getTarget() + ":" + e.getWeight()));
        return set;
    }

    static Set<String> edges(SimpleTreeModel model) {
        Set<String> set = new TreeSet<>();
        // Unlike the list form, this drops the weights and reads the model's connectivity named
        // "Neighbor-Joinning".
        model.getConnectivityByName("Neighbor-Joinning").getEdges().forEach(e -> set.add(e.getSource() + "-" + e.getTarget()));
        return set;
    }

    /** The colour the node is drawn in, at its centre on white. */
    public static int drawn(SimpleTreeInstance ti) {
        // One white pixel is the canvas; translating by minus the node's truncated coordinates
        // puts the node's position at pixel (0, 0), so the result is the colour the node paints
        // there, or white if it paints nothing.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, 1, 1);
        g2.translate(-(int) ti.getX(), -(int) ti.getY());
        ti.draw(g2, false);
        g2.dispose();
        return image.getRGB(0, 0);
    }

    private static SimpleTreeModel model() throws Exception {
        // Root 0 has children 1 and 2, and 1 has leaves 3 and 4; with class equal to id, the
        // leaves carry classes 2 to 4.
        return Fixtures.model(tree(0, 1, 0, 2, 1, 3, 1, 4));
    }

    @Test
    public void appendTreeTakesTheNodesPlace() throws Exception {
        SimpleTreeModel model = model();
        // Node 1 is fetched before the append because it is gone afterwards, and its position is
        // what the appended nodes must share.
        SimpleTreeInstance into = model.getInstanceById(1);
        model.appendTree(Fixtures.model(tree(10, 11, 10, 12)), 1, false);

        // Node 1 and its leaves 3 and 4 are gone, and the appended root 10 takes node 0's first
        // child slot, where 1 was.
        assertEquals(ids(0, 2, 10, 11, 12), ids(model.getInstances()));
        assertEquals(10, model.getInstanceById(0).getChildrenId(0));
        assertEquals(0, model.getInstanceById(10).getParent());
        assertEquals(new TreeSet<>(List.of("0-2", "0-10", "10-11", "10-12")), edges(model));
        for (int id : new int[]{10, 11, 12}) {
            SimpleTreeInstance ti = model.getInstanceById(id);
            assertSame(model, ti.getModel());
            assertEquals(into.getX(), ti.getX(), 0);
            assertEquals(into.getY(), ti.getY(), 0);
        }
        // cdata's maximum becomes 12, the class of appended node 12, above the 4 of the original
        // tree.
        assertEquals(12, model.getScalarByName("cdata").getMax(), 0);
    }

    @Test
    public void removeSubTreeEmptiesTheSlot() throws Exception {
        SimpleTreeModel model = model();
        model.removeSubTree(model.getInstanceById(1));

        assertEquals(ids(0, 2), ids(model.getInstances()));
        // Node 0 keeps two child slots; the emptied one holds -1 instead of being shifted out.
        assertEquals(2, model.getInstanceById(0).getNumChildren());
        assertEquals(-1, model.getInstanceById(0).getChildrenId(0));
        assertEquals(Set.of("0-2"), edges(model));
    }

    @Test
    public void cloneIsAnIndependentCopy() throws Exception {
        SimpleTreeModel model = model();
        SimpleTreeModel copy = model.clone();

        assertEquals(model.getRoot(), copy.getRoot());
        assertEquals(edges(model), edges(copy));
        assertEquals(ids(model.getInstances()), ids(copy.getInstances()));
        for (AbstractInstance ai : model.getInstances()) {
            SimpleTreeInstance ti = (SimpleTreeInstance) ai, ci = copy.getInstanceById(ai.getId());
            assertNotSame(ti, ci);
            assertSame(copy, ci.getModel());
            assertEquals(ti.isValid(), ci.isValid());
            assertEquals(ti.getParent(), ci.getParent());
            assertEquals(ti.getNumChildren(), ci.getNumChildren());
            assertEquals(ti.getX(), ci.getX(), 0);
            assertEquals(ti.getY(), ci.getY(), 0);
            assertEquals(ti.getScalarValue(model.getScalarByName("cdata")), ci.getScalarValue(copy.getScalarByName("cdata")), 0);
        }

        // Moving a node and removing a subtree in the copy must leave the original with its five
        // instances, four edges and node 3's position.
        copy.getInstanceById(3).setX(-1);
        copy.removeSubTree(copy.getInstanceById(1));
        assertEquals(5, model.getInstances().size());
        assertEquals(4, edges(model).size());
        assertNotEquals(-1, model.getInstanceById(3).getX(), 0);
    }

    @Test
    public void selectionTakesTheSubtreeAndRemovalTheEdges() throws Exception {
        SimpleTreeModel model = model();
        // Selecting 1 after 2 replaces the earlier selection and extends to node 1's subtree,
        // giving 1, 3 and 4.
        model.setSelectedInstance(model.getInstanceById(2));
        model.setSelectedInstance(model.getInstanceById(1));
        assertEquals(ids(1, 3, 4), ids(model.getSelectedInstances()));
        assertFalse(model.getInstanceById(2).isSelected());
        assertTrue(model.getInstanceById(3).isSelected() && model.getInstanceById(4).isSelected());

        // An explicit list selects nodes 2 and 3; removing them leaves 0, 1 and 4, drops their
        // edges and clears the selection.
        model.setSelectedInstances(new ArrayList<>(List.of(model.getInstanceById(2), model.getInstanceById(3))));
        model.removeSelectedInstances();
        assertEquals(ids(0, 1, 4), ids(model.getInstances()));
        assertEquals(Set.of("0-1", "1-4"), edges(model));
        assertTrue(model.getSelectedInstances().isEmpty());
    }

    @Test
    public void scalarColoursFromTheColourTable() throws Exception {
        SimpleTreeModel model = model();
        ColorTable colors = model.getColorTable();
        Scalar share = model.addScalar("share");
        for (AbstractInstance ai : model.getInstances()) {
            ((SimpleTreeInstance) ai).setScalarValue(share, ai.getId() / 10f);
        }
        // With cdata the leaf colour follows class / 4, e.g. 0.75 for node 3; with share it
        // follows the raw value id / 10, e.g. 0.3 for node 3.
        model.setSelectedScalar(model.getScalarByName("cdata"));
        for (int id : new int[]{2, 3, 4}) {
            assertEquals(colors.getColor(id / 4f).getRGB(), drawn(model.getInstanceById(id)));
        }
        model.setSelectedScalar(share);
        for (int id : new int[]{2, 3, 4}) {
            assertEquals(colors.getColor(id / 10f).getRGB(), drawn(model.getInstanceById(id)));
        }
        // A scalar the model does not hold leaves no selected scalar, and the nodes are then drawn
        // black.
        model.setSelectedScalar(new Scalar("unknown"));
        assertNull(model.getSelectedScalar());
        for (int id : new int[]{2, 3, 4}) {
            assertEquals(Color.BLACK.getRGB(), drawn(model.getInstanceById(id)));
        }
    }

    @Test
    public void tablePScalarFollowsScalarThenTable() throws Exception {
        SimpleTreeModel model = model();
        Scalar cdata = model.getScalarByName("cdata");
        List<String> shown = new ArrayList<>();
        // With no labels set, updating from cdata shows one message, which lands in shown, and
        // builds no table.
        Fixtures.answeringMessages(shown, () -> {
            model.updateTablePScalar(cdata);
            return null;
        });
        assertEquals(1, shown.size());
        assertNull(model.getTablePScalar());

        model.setLabels(new HashMap<>(Map.of(2, "b", 3, "c", 4, "d")));
        // a table update before any table is set leaves none
        model.updateTablePScalar(new TablePScalar(new ArrayList<>(List.of(new PseudoClass(9, "c", "x", true, 7))), null));
        assertNull(model.getTablePScalar());
        model.updateTablePScalar(cdata);
        // Only the labelled nodes 2, 3 and 4 get rows; row "c" (node 3) holds "class3" in column 1
        // and 3.0 in column 3.
        TablePScalar table = model.getTablePScalar();
        assertEquals(3, table.getRowCount());
        int c = table.getNumRowGiveName("c");
        assertEquals("class3", table.getValueAt(c, 1));
        assertEquals(3f, table.getValueAt(c, 3));

        // An update matched to row "c" changes the existing table object, seen through the same
        // reference, to "x" and 7, while row "b" keeps "class2".
        model.updateTablePScalar(new TablePScalar(new ArrayList<>(List.of(new PseudoClass(9, "c", "x", true, 7))), null));
        assertEquals("x", table.getValueAt(c, 1));
        assertEquals(7f, table.getValueAt(c, 3));
        assertEquals("class2", table.getValueAt(table.getNumRowGiveName("b"), 1));

        // Rebuilding from cdata gives a new table object that still carries row c's "x", while row
        // d takes its class from cdata again.
        model.updateTablePScalar(cdata);
        table = model.getTablePScalar();
        assertEquals("x", table.getValueAt(table.getNumRowGiveName("c"), 1));
        assertEquals("class4", table.getValueAt(table.getNumRowGiveName("d"), 1));
    }
}
