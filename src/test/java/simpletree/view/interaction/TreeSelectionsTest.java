/*
 * Tests each of the tree frame's selection tools on a frame built here, comparing what the tool
 * selects with a selection recomputed from the model. Subtrees come from the shared subtree
 * helper, and distances come from a breadth-first walk over the selected connectivity's edges. The
 * frame subclass records every highlight shape, so tests can check the area branch zoom marks. The
 * multi-scale tests rebuild the tree from cluster data and check opening a cluster in a new window
 * or in place, including the refusal when no cluster data is linked.
 */
package simpletree.view.interaction;

import static org.junit.Assert.*;
import static simpletree.model.SimpleTreeModelTest.drawn;
import static simpletree.model.SimpleTreeModelTest.edges;
import static simpletree.model.SimpleTreeModelTest.ids;
import static simpletree.model.SimpleTreeModelTest.subtree;

import datamining.clustering.multiscale.Cluster;
import datamining.clustering.multiscale.MultiscaleClusterData;

import graph.model.Edge;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import runner.Runner;

import simpletree.Fixtures;
import simpletree.model.ClusterSimpleTreeInstance;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;
import simpletree.technique.msnj.MultiScaleNJConnectionComp;
import simpletree.view.SimpleTreeFrame;
import simpletree.view.SimpleTreeFrameCompTest;
import simpletree.view.forms.MatrixView;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.view.selection.AbstractSelection;

public class TreeSelectionsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private AbstractMatrix points;
    private SimpleTreeModel model;
    private SimpleTreeFrame frame;
    /**
     * Filled in call order by the frame subclass, so the last entry is the latest highlight.
     */
    private final List<Shape> highlights = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        points = Fixtures.points(dir.getRoot(), 30);
        model = Fixtures.model(points);
        frame = frame(model, null);
    }

    @After
    public void close() {
        Fixtures.closeWindows();
    }

    private SimpleTreeFrame frame(SimpleTreeModel m, MultiscaleClusterData clusters) {
        // Overriding setHighlightShape lets the test see each highlighted shape while the frame
        // still handles it as usual.
        SimpleTreeFrame f = new SimpleTreeFrame() {
            @Override
            public void setHighlightShape(Shape shape) {
                highlights.add(shape);
                super.setHighlightShape(shape);
            }
        };
        f.setTitle("Tree");
        f.setModel(m);
        f.setMatrix(points);
        // The fixture tree is given null clusters; multiScale passes real cluster data.
        f.setClusterData(clusters);
        f.setVisible(true);
        return f;
    }

    private static ArrayList<AbstractInstance> list(AbstractInstance... picked) {
        return new ArrayList<>(List.of(picked));
    }

    private static Set<Integer> selected(SimpleTreeModel m) {
        return ids(m.getSelectedInstances());
    }

    /** The inner node with the largest subtree of at most a third of the tree. */
    private static SimpleTreeInstance branch(SimpleTreeModel m) {
        SimpleTreeInstance best = null;
        for (AbstractInstance ai : m.getInstances()) {
            int size = subtree(m, ai.getId()).size();
            // The size limit uses integer division (10 for 31 nodes), which keeps the branch a
            // proper part of the tree, and size > 1 leaves out leaves. When sizes tie, the earlier
            // instance is kept.
            if (size > 1 && size <= m.getInstances().size() / 3 && (best == null || size > subtree(m, best.getId()).size())) {
                best = (SimpleTreeInstance) ai;
            }
        }
        return best;
    }

    /** The leaf farthest from the root. */
    private SimpleTreeInstance deepLeaf() {
        Map<Integer, Float> depth = distances(model.getRoot(), false);
        // Hop distances are used, so the node with the most edges from the root is picked. That
        // node must be a leaf, because any child of it would be one step farther.
        int leaf = depth.keySet().stream().max((a, b) -> Float.compare(depth.get(a), depth.get(b))).get();
        return model.getInstanceById(leaf);
    }

    /** Path lengths from the node along the tree's edges, by weight or by hops. */
    private Map<Integer, Float> distances(int from, boolean weighted) {
        // Breadth-first search from the node. A node's distance is fixed when it is first reached;
        // since the edges form a tree there is only one path to it.
        Map<Integer, Float> distance = new HashMap<>(Map.of(from, 0f));
        List<Integer> open = new ArrayList<>(List.of(from));
        while (!open.isEmpty()) {
            int id = open.remove(0);
            for (Edge e : model.getSelectedConnectivity().getEdges()) {
                // An edge that does not touch id yields id itself, which is already in the map and
                // so is skipped. Every edge is scanned for each node taken off the queue.
                int other = e.getSource() == id ? e.getTarget() : e.getTarget() == id ? e.getSource() : id;
                if (!distance.containsKey(other)) {
                    // Example: two edges of weight 0.5 and 1.5 away from the start give a distance
                    // of 2.0 when weighted and 2 when counted in hops.
                    distance.put(other, distance.get(id) + (weighted ? e.getWeight() : 1));
                    open.add(other);
                }
            }
        }
        return distance;
    }

    private static Set<Integer> within(Map<Integer, Float> distances, float limit) {
        Set<Integer> ids = new TreeSet<>();
        distances.forEach((id, d) -> {
            // The bound is inclusive, so a node exactly at the limit counts.
            if (d <= limit) {
                ids.add(id);
            }
        });
        return ids;
    }

    private static List<SimpleTreeFrame> children(SimpleTreeFrame parent) {
        List<SimpleTreeFrame> frames = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            // Child frames are found through their parent-frame link among the visible windows, so
            // zoom or expansion windows that were disposed drop out.
            if (w.isVisible() && w instanceof SimpleTreeFrame && ((SimpleTreeFrame) w).getParentFrame() == parent) {
                frames.add((SimpleTreeFrame) w);
            }
        }
        return frames;
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            // Searches depth first and returns the first match in layout order, or null if there
            // is none.
            T found = type.isInstance(child) ? type.cast(child) : child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void attributesVisualizationShowsTheSubtreeRows() throws Exception {
        SimpleTreeInstance node = branch(model);
        MatrixViewSelection tool = new MatrixViewSelection(frame);
        // Picking the inner node should open a MatrixView with its subtree's valid rows and should
        // also select the whole subtree.
        tool.selected(list(node));

        Set<String> expected = new TreeSet<>(), rows = new TreeSet<>();
        for (int id : subtree(model, node.getId())) {
            // Only valid instances have data rows, so invalid nodes in the subtree are left out of
            // the expected rows.
            if (model.getInstanceById(id).isValid()) {
                expected.add(String.valueOf(id));
            }
        }
        JTable table = null;
        for (Window w : Window.getWindows()) {
            if (w.isVisible() && w instanceof MatrixView) {
                // Exactly one matrix view may be open.
                assertNull(table);
                table = find((MatrixView) w, JTable.class);
            }
        }
        for (int r = 0; r < table.getRowCount(); r++) {
            rows.add((String) table.getValueAt(r, 0));
        }
        assertEquals(expected, rows);
        assertEquals(subtree(model, node.getId()), selected(model));

        // With no matrix set, the tool should show one message and select nothing.
        frame.setMatrix(null);
        model.cleanSelectedInstances();
        List<String> shown = new ArrayList<>();
        Fixtures.answeringMessages(shown, () -> {
            tool.selected(list(node));
            return null;
        });
        assertEquals(1, shown.size());
        assertTrue(model.getSelectedInstances().isEmpty());
    }

    @Test
    public void graphDistanceSelectsWithinTheBudget() {
        SimpleTreeInstance leaf = deepLeaf();
        Map<Integer, Float> distances = distances(leaf.getId(), true);
        List<Float> sorted = new ArrayList<>(new TreeSet<>(distances.values()));
        // The budget is halfway between two consecutive distinct distances near the lower third.
        // No node sits exactly on it, so float rounding cannot change the result.
        float budget = (sorted.get(sorted.size() / 3) + sorted.get(sorted.size() / 3 + 1)) / 2;
        TreeDistanceSelection tool = new TreeDistanceSelection(frame);
        tool.setDistance(budget);
        tool.selected(list(leaf));
        assertEquals(within(distances, budget), selected(model));
        assertTrue(selected(model).size() > 2);

        SimpleTreeInstance other = model.getInstanceById(model.getRoot());
        // With two instances picked, the tool selects just those two instead of a neighbourhood.
        tool.selected(list(leaf, other));
        assertEquals(ids(leaf.getId(), other.getId()), selected(model));
    }

    @Test
    public void partialTreeViewSelectsSixStepsAround() {
        SimpleTreeInstance leaf = deepLeaf();
        new TreePartialViewSelection(frame).selected(list(leaf));
        // The partial view's radius is six hops, counted without weights.
        Set<Integer> expected = within(distances(leaf.getId(), false), 6);
        assertEquals(expected, selected(model));
        // Checks that the deep leaf's six-hop neighbourhood is not the whole tree, so the radius
        // is really tested.
        assertTrue(expected.size() < model.getInstances().size());
    }

    @Test
    public void nodeNeighborsSelectsTheGivenSteps() {
        SimpleTreeInstance leaf = deepLeaf();
        NodeNeighborsSelection tool = new NodeNeighborsSelection(frame);
        tool.setNeighborsToSelect(3);
        tool.selected(list(leaf));
        assertEquals(within(distances(leaf.getId(), false), 3), selected(model));
    }

    @Test
    public void branchZoomOpensTheSubtreeAndDragsMoveItsAncestors() {
        SimpleTreeInstance node = branch(model);
        Set<Integer> branch = subtree(model, node.getId());
        new TreeBranchZoomSelection(frame).selected(list(node));
        SimpleTreeFrame zoom = children(frame).get(0);
        SimpleTreeModel zoomModel = (SimpleTreeModel) zoom.getModel();

        // A zoom window's title is the parent title "Tree" followed by "(zoom" and a number.
        assertTrue(zoom.getTitle().matches("Tree \\(zoom\\d+\\)"));
        assertEquals(branch, ids(zoomModel.getInstances()));
        Set<String> branchEdges = new TreeSet<>();
        for (String e : edges(model.getSelectedConnectivity().getEdges())) {
            // The first two fields of each edge string are read as its end ids. Every edge with
            // both ends in the branch must appear unchanged in the zoom.
            String[] ends = e.split("[-:]");
            if (branch.contains(Integer.valueOf(ends[0])) && branch.contains(Integer.valueOf(ends[1]))) {
                branchEdges.add(e);
            }
        }
        assertEquals(branchEdges, edges(zoomModel.getSelectedConnectivity().getEdges()));
        Rectangle box = highlights.get(highlights.size() - 1).getBounds();
        // Two pixels of slack on the highlight's integer bounds allow for the float positions.
        box.grow(2, 2);
        for (int id : branch) {
            assertTrue(box.contains(model.getInstanceById(id).getX(), model.getInstanceById(id).getY()));
        }

        // Zooming on the zoom window gives a second level, whose drags are then checked against
        // both levels above it.
        new TreeBranchZoomSelection(zoom).selected(list(branch(zoomModel)));
        SimpleTreeFrame zoom2 = children(zoom).get(0);
        SimpleTreeModel zoom2Model = (SimpleTreeModel) zoom2.getModel();
        SimpleTreeInstance leaf = null;
        for (AbstractInstance ai : zoom2Model.getInstances()) {
            // Keeps the last leaf in instance order.
            if (!((SimpleTreeInstance) ai).hasChildren()) {
                leaf = (SimpleTreeInstance) ai;
            }
        }
        // The instance under the leaf's pixel is looked up because it may not be the leaf itself.
        // Its id is then followed across the three models.
        SimpleTreeInstance hit = zoom2Model.getInstanceByPosition(new java.awt.Point((int) leaf.getX(), (int) leaf.getY()));
        Point2D before = position(model, hit.getId()), zoomBefore = position(zoomModel, hit.getId());
        SimpleTreeFrameCompTest.mouse(zoom2.getView(), leaf, 20, 10);
        // A drag in the second-level zoom must move the same id in the first zoom and in the
        // original tree.
        assertNotEquals(zoomBefore, position(zoomModel, hit.getId()));
        assertNotEquals(before, position(model, hit.getId()));

        // with no connectivity selected, the branch opens with none
        zoom.dispose();
        model.setSelectedConnectivity(null);
        new TreeBranchZoomSelection(frame).selected(list(node));
        // The earlier zoom was disposed, so the first child window found is the new one.
        assertEquals(branch, ids(children(frame).get(0).getModel().getInstances()));
    }

    private static Point2D position(SimpleTreeModel m, int id) {
        return new Point2D.Float(m.getInstanceById(id).getX(), m.getInstanceById(id).getY());
    }

    /** The multi-scale tree of the rows, shown in the frame. */
    private SimpleTreeModel multiScale(AbstractMatrix rows) throws Exception {
        // Replaces the points field, so the frame and later row lookups use these rows.
        points = rows;
        MultiscaleClusterData data = Runner.clusters(points);
        MultiScaleNJConnectionComp comp = new MultiScaleNJConnectionComp();
        comp.input(points, data);
        comp.execute();
        // The new frame replaces the one opened in setUp, and cluster data is now linked to it.
        SimpleTreeModel m = Fixtures.model(comp.output());
        frame = frame(m, data);
        return m;
    }

    /** The points file whose top clusters' new windows once failed to open, coloured by a parent's scalar. */
    private AbstractMatrix pointsFile() throws Exception {
        return MatrixFactory.getInstance(getClass().getResource("/points.data").getPath());
    }

    private static List<ClusterSimpleTreeInstance> clusters(SimpleTreeModel m) {
        List<ClusterSimpleTreeInstance> clusters = new ArrayList<>();
        for (AbstractInstance ai : m.getInstances()) {
            if (ai instanceof ClusterSimpleTreeInstance) {
                clusters.add((ClusterSimpleTreeInstance) ai);
            }
        }
        return clusters;
    }

    private static ClusterSimpleTreeInstance largestCluster(SimpleTreeModel m) {
        ClusterSimpleTreeInstance best = null;
        for (AbstractInstance ai : m.getInstances()) {
            if (ai instanceof ClusterSimpleTreeInstance
                    && (best == null || ((ClusterSimpleTreeInstance) ai).getCluster().getSize() > best.getCluster().getSize())) {
                best = (ClusterSimpleTreeInstance) ai;
            }
        }
        return best;
    }

    /** Without cluster data the frame refuses to expand a cluster of sub-clusters, with a message. */
    private void refusedWithoutClusterData(AbstractSelection tool, ClusterSimpleTreeInstance node) throws Exception {
        // The cluster data is put back afterwards, so the calling test can go on with it.
        MultiscaleClusterData data = frame.getClusterData();
        frame.setClusterData(null);
        List<String> shown = new ArrayList<>();
        Fixtures.answeringMessages(shown, () -> {
            tool.selected(list(node));
            return null;
        });
        assertEquals(List.of("You must first link a ClusterDataset to this Frame"), shown);
        // The node must still be the same object in the model, which shows the refused expansion
        // changed nothing.
        assertSame(node, ((SimpleTreeModel) frame.getModel()).getInstanceById(node.getId()));
        frame.setClusterData(data);
    }

    @Test
    public void expandSuperNodeInANewWindow() throws Exception {
        SimpleTreeModel m = multiScale(pointsFile());
        // A refused expansion must not open a window.
        refusedWithoutClusterData(new TreeMultiscaleExpandSelection(frame), clusters(m).get(0));
        assertTrue(children(frame).isEmpty());
        for (ClusterSimpleTreeInstance node : clusters(m)) {
            new TreeMultiscaleExpandSelection(frame).selected(list(node));

            // Each earlier window was disposed, so the only child window is this cluster's.
            SimpleTreeFrame expanded = children(frame).get(0);
            SimpleTreeModel sub = (SimpleTreeModel) expanded.getModel();
            assertTrue(expanded.getTitle().contains("Cluster: " + node.getId()));
            Set<Integer> shown = ids(sub.getInstances());
            for (Cluster c : node.getCluster().getSubClusterList()) {
                assertTrue(shown.contains(c.getId()));
            }
            // Opening a cluster in a new window leaves its node in the parent tree.
            assertSame(node, m.getInstanceById(node.getId()));
            // coloured by the window's own classes
            assertEquals("cdata", sub.getSelectedScalar().getName());
            Map<Float, Integer> colors = new HashMap<>();
            for (AbstractInstance ai : sub.getValidInstances()) {
                SimpleTreeInstance ti = (SimpleTreeInstance) ai;
                // The first colour seen for each scalar value is recorded, and every later
                // instance with that value must be drawn in that colour.
                colors.putIfAbsent(ti.getScalarValue(sub.getSelectedScalar()), drawn(ti));
                assertEquals(colors.get(ti.getScalarValue(sub.getSelectedScalar())).intValue(), drawn(ti));
            }
            // Distinct values must also map to distinct colours, giving exactly one colour per
            // class value.
            assertEquals(colors.size(), new HashSet<>(colors.values()).size());
            expanded.dispose();
        }
    }

    @Test
    public void dragsInAnExpansionWindowLeaveItsParent() throws Exception {
        SimpleTreeModel m = multiScale(pointsFile());
        List<ClusterSimpleTreeInstance> clusters = clusters(m);
        new TreeMultiscaleExpandSelection(frame).selected(list(clusters.get(0)));
        SimpleTreeFrame expanded = children(frame).get(0);
        // grafted in place, the next cluster's tree takes ids the window's tree has
        new TreeMultiscaleLocalExpandSelection(frame).selected(list(clusters.get(1)));
        Set<Integer> shared = ids(expanded.getModel().getInstances());
        // Keeps only the ids that occur both in the window's tree and in the main tree after
        // grafting.
        shared.retainAll(ids(m.getInstances()));
        assertFalse(shared.isEmpty());
        for (int id : shared) {
            Point2D before = position(m, id);
            // Dragging each shared id in the expansion window must leave the main tree's instance
            // with that id where it was.
            SimpleTreeFrameCompTest.mouse(expanded.getView(), ((SimpleTreeModel) expanded.getModel()).getInstanceById(id), 20, 10);
            assertEquals(before, position(m, id));
        }
        // Only the frame built by this class records highlights, so none may come from the
        // expansion window's drags.
        assertTrue(highlights.isEmpty());
    }

    @Test
    public void expandSuperNodeInPlace() throws Exception {
        SimpleTreeModel m = multiScale(points);
        TreeMultiscaleLocalExpandSelection tool = new TreeMultiscaleLocalExpandSelection(frame);
        ClusterSimpleTreeInstance node = largestCluster(m);
        refusedWithoutClusterData(tool, node);
        Set<Integer> before = ids(m.getInstances());
        tool.selected(list(node));

        // Expanding in place removes the cluster node itself from the model.
        assertNull(m.getInstanceById(node.getId()));
        Set<Integer> added = ids(m.getInstances());
        added.removeAll(before);
        Set<Point2D> places = new HashSet<>();
        for (int id : added) {
            places.add(position(m, id));
        }
        // The added nodes must be placed at more than one spot rather than stacked on one point.
        assertTrue(places.size() > 1);
        for (Cluster sub : node.getCluster().getSubClusterList()) {
            assertTrue(added.contains(sub.getId()));
            // Each sub-cluster must be reachable from the root, which shows it was attached to the
            // tree.
            assertTrue(subtree(m, m.getRoot()).contains(sub.getId()));
        }

        // Once the largest cluster is replaced, the largest one left is expected to have no
        // sub-clusters, so this second expansion adds data rows.
        ClusterSimpleTreeInstance leafCluster = largestCluster(m);
        assertTrue(leafCluster.getCluster().getSubClusterList().isEmpty());
        tool.selected(list(leafCluster));
        for (int row : leafCluster.getCluster().getItemList()) {
            // A leaf cluster's items are row indexes into points, and each of those rows' ids must
            // now be in the tree.
            assertTrue(subtree(m, m.getRoot()).contains(points.getRow(row).getId()));
        }
    }
}
