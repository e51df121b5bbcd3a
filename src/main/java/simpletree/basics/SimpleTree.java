/*
 * Keeps a tree as a list of nodes that refer to each other by id rather than by reference, plus
 * the root id and optional label content, label and class maps and multiscale settings. Levels,
 * recursive child counts and the edge list are derived data that are never kept current on their
 * own. The update methods and generateEdges rebuild them from the parent and child ids, and
 * appendTree calls all three after grafting. Lookups by id build a fresh id map on each call, so
 * list changes are always seen. The removeNode/insertNodeAt pair passes a branch length through
 * the transient removed field.
 */
package simpletree.basics;

import graph.model.Edge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Logger;

import visualizationbasics.model.content.AbstractContent;

/**
 * A tree of ContentSimpleTree nodes kept in a list by position, linked by ids, with its edges
 * weighted by the branch lengths.
 */
public class SimpleTree implements Serializable {

    private static final long serialVersionUID = 1L;

    public int getSize() {
        return nodes.size();
    }

    public ContentSimpleTree getNode(int pos) {
        return nodes.get(pos);
    }

    /**
     * Linear scan that skips null entries; with repeated ids the first in list order wins, and an
     * unknown id gives null.
     */
    public ContentSimpleTree getNodeById(int id) {
        for (ContentSimpleTree node : nodes) {
            if (node != null && node.getId() == id) {
                return node;
            }
        }
        return null;
    }

    public int getNodePosition(ContentSimpleTree node) {
        // ContentSimpleTree does not override equals, so this matches the same object and gives -1
        // when it is not in the list.
        return nodes.indexOf(node);
    }

    public void addNode(ContentSimpleTree node) {
        nodes.add(node);
    }

    /** Removes the node object only: its parent's slot and the edges stay. */
    public void removeNode(ContentSimpleTree node) {
        nodes.remove(node);
        removed = node;
    }

    /**
     * A node put in place of the node of the same id just removed takes over its branch length,
     * which the callers do not copy.
     */
    public void insertNodeAt(int pos, ContentSimpleTree node) {
        if (removed != null && removed.getId() == node.getId()) {
            node.setBranchLength(removed.getBranchLength());
        }
        // Cleared whatever the id, so only the insert that comes straight after a removal can
        // inherit its branch length.
        removed = null;
        nodes.add(pos, node);
    }

    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public ArrayList<Edge> getEdges() {
        return edges;
    }

    /** One edge (parent, child, branch length) per node below the root. */
    public void generateEdges() {
        // A new list each time, so edges from earlier calls never pile up; the parent id is
        // written as given, without checking that such a node exists.
        edges = new ArrayList<>();
        for (ContentSimpleTree node : nodes) {
            if (node != null && node.getParent() != -1) {
                edges.add(new Edge(node.getParent(), node.getId(), node.getBranchLength()));
            }
        }
    }

    /** Depth from the root. */
    public void updateLevels() {
        HashMap<Integer, ContentSimpleTree> byId = byId();
        ArrayList<ContentSimpleTree> order = topDown(byId);
        for (ContentSimpleTree node : order) {
            // Parents come before their children in order, so the parent's level is already set
            // when the child reads it; nodes the root cannot reach keep their old level.
            node.setLevel(node.getId() == rootId ? 0 : byId.get(node.getParent()).getLevel() + 1);
        }
    }

    /**
     * Counts the nodes below each node; a cluster node counts, and weighs in its ancestors, as the
     * points of its cluster.
     */
    public void updateRecursiveChildCount() {
        HashMap<Integer, ContentSimpleTree> byId = byId();
        ArrayList<ContentSimpleTree> order = topDown(byId);
        // First pass resets every count: a cluster node starts at its cluster's size, any other
        // node at 0, so repeated calls do not add up.
        for (ContentSimpleTree node : order) {
            node.setRecursiveChildCount(node instanceof ClusterContentSimpleTree
                    ? ((ClusterContentSimpleTree) node).getCluster().getSize() : 0);
        }
        // Walking the top-down order backwards handles children before parents. Each non-root node
        // adds its own count plus 1 for itself, or plus 0 if it is a cluster node, whose points
        // are already in its count. Example: root R with leaf A and a 5-point cluster C gives A=0,
        // C=5, R=(0+1)+(5+0)=6.
        for (int i = order.size() - 1; i >= 0; i--) {
            ContentSimpleTree node = order.get(i);
            if (node.getId() != rootId) {
                ContentSimpleTree parent = byId.get(node.getParent());
                int weight = node instanceof ClusterContentSimpleTree ? 0 : 1;
                parent.setRecursiveChildCount(parent.getRecursiveChildCount() + node.getRecursiveChildCount() + weight);
            }
        }
    }

    public int getMaxNodeId() {
        // Stays -1 for an empty list or one holding only nulls.
        int max = -1;
        for (ContentSimpleTree node : nodes) {
            if (node != null && node.getId() > max) {
                max = node.getId();
            }
        }
        return max;
    }

    /**
     * Replaces node intoNodeId and its subtree by the tree's nodes: the tree's root takes the
     * replaced node's parent slot (or becomes the root) and its branch length. The nodes are moved,
     * not copied. A missing id, and with checkDuplicates an id already here, is only logged.
     */
    public void appendTree(SimpleTree tree, int intoNodeId, boolean checkDuplicates) {
        HashMap<Integer, ContentSimpleTree> byId = byId();
        // The id map is built before any change and still holds the dropped nodes afterwards,
        // which the duplicate check below depends on.
        ContentSimpleTree into = byId.get(intoNodeId);
        if (into == null) {
            Logger.getLogger(SimpleTree.class.getName()).warning("appendTree: no node " + intoNodeId);
            return;
        }
        ContentSimpleTree root = tree.getNodeById(tree.getRootId());
        ContentSimpleTree parent = byId.get(into.getParent());
        // Copied before relinking, so the grafted root keeps the length of the branch it replaces.
        root.setBranchLength(into.getBranchLength());
        // A replaced node with no parent in this tree, whether it is the root or its parent id is
        // missing, makes the grafted root the new root.
        if (intoNodeId == rootId || parent == null) {
            rootId = root.getId();
            root.setParent(-1);
        } else {
            parent.replaceChild(intoNodeId, root.getId());
            root.setParent(parent.getId());
        }

        // Depth-first walk over child slots collects the replaced node and every descendant
        // reachable from it; empty (-1) slots and unknown ids find no node and are skipped.
        HashSet<ContentSimpleTree> drop = new HashSet<>();
        ArrayList<ContentSimpleTree> stack = new ArrayList<>();
        stack.add(into);
        while (!stack.isEmpty()) {
            ContentSimpleTree node = stack.remove(stack.size() - 1);
            drop.add(node);
            for (int i = 0; i < node.getNumChildren(); i++) {
                ContentSimpleTree child = byId.get(node.getChildrenId(i));
                if (child != null) {
                    stack.add(child);
                }
            }
        }
        nodes.removeIf(drop::contains);

        for (ContentSimpleTree node : tree.nodes) {
            if (node != null) {
                // Only an id held by a node that was kept counts as a duplicate, so the grafted
                // tree may reuse ids of the nodes it replaces. The node is added either way.
                if (checkDuplicates && byId.containsKey(node.getId()) && !drop.contains(byId.get(node.getId()))) {
                    Logger.getLogger(SimpleTree.class.getName()).warning("appendTree: duplicate id " + node.getId());
                }
                nodes.add(node);
                // Labels are copied entry by entry only when both trees have label content.
                if (labelContent != null && tree.labelContent != null && tree.labelContent.get(node.getId()) != null) {
                    labelContent.put(node.getId(), tree.labelContent.get(node.getId()));
                }
            }
        }
        if (labelContent == null) {
            // With no content of its own this tree takes the other tree's content object itself.
            labelContent = tree.labelContent;
        }
        if (tree.labelMap != null) {
            labelMap = labelMap == null ? new HashMap<>() : labelMap;
            // On equal keys the grafted tree's entries overwrite the existing ones.
            labelMap.putAll(tree.labelMap);
        }
        if (tree.classMap != null) {
            classMap = classMap == null ? new HashMap<>() : classMap;
            classMap.putAll(tree.classMap);
        }
        // Levels first, then counts, then edges, all from the new rootId and links.
        updateLevels();
        updateRecursiveChildCount();
        generateEdges();
    }

    public String getType() {
        return "Neighbor-Joinning";
    }

    public MultiscaleParams getMultiScaleParams() {
        return multiScaleParams;
    }

    public void setMultiScaleParams(MultiscaleParams multiScaleParams) {
        this.multiScaleParams = multiScaleParams;
    }

    public AbstractContent getLabelContent() {
        return labelContent;
    }

    public void setLabelContent(AbstractContent labelContent) {
        this.labelContent = labelContent;
    }

    public HashMap<Integer, String> getLabelMap() {
        return labelMap;
    }

    public void setLabelMap(HashMap<Integer, String> labelMap) {
        this.labelMap = labelMap;
    }

    public HashMap<Integer, Float> getClassMap() {
        return classMap;
    }

    public void setClassMap(HashMap<Integer, Float> classMap) {
        this.classMap = classMap;
    }

    private HashMap<Integer, ContentSimpleTree> byId() {
        HashMap<Integer, ContentSimpleTree> byId = new HashMap<>();
        for (ContentSimpleTree node : nodes) {
            if (node != null) {
                // With repeated ids the later node overwrites the earlier one in the map.
                byId.put(node.getId(), node);
            }
        }
        return byId;
    }

    /** The nodes reachable from the root, every parent before its children. */
    private ArrayList<ContentSimpleTree> topDown(HashMap<Integer, ContentSimpleTree> byId) {
        ArrayList<ContentSimpleTree> order = new ArrayList<>();
        ContentSimpleTree root = byId.get(rootId);
        if (root != null) {
            order.add(root);
        }
        // Breadth-first: order grows while it is read, so k runs until every reachable child has
        // been appended; nodes the root cannot reach are left out.
        for (int k = 0; k < order.size(); k++) {
            ContentSimpleTree node = order.get(k);
            for (int i = 0; i < node.getNumChildren(); i++) {
                ContentSimpleTree child = byId.get(node.getChildrenId(i));
                if (child != null) {
                    order.add(child);
                }
            }
        }
        return order;
    }

    private final ArrayList<ContentSimpleTree> nodes = new ArrayList<>();
    private int rootId = -1;
    private ArrayList<Edge> edges = new ArrayList<>();
    private MultiscaleParams multiScaleParams;
    private AbstractContent labelContent;
    private HashMap<Integer, String> labelMap;
    private HashMap<Integer, Float> classMap;
    /**
     * Transient, so a pending removal is not kept when the tree is serialized.
     */
    private transient ContentSimpleTree removed;
}
