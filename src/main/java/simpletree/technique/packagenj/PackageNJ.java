package simpletree.technique.packagenj;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import matrix.AbstractMatrix;

import simpletree.basics.ContentSimpleTree;
import simpletree.basics.SimpleTree;

/**
 * Neighbor joining (Saitou and Nei). The algorithm types differ in how they find the pair to join:
 * ORIGINAL scans the whole Q-matrix, RAPID (Simonsen, Mailund and Pedersen) makes the same joins
 * scanning each row sorted by distance and stopping it at a lower bound, FAST (Elias and
 * Lagergren) joins the best of one visible pair per row and updates only the pairs the join changes.
 * Leaves are valid nodes with the input ids and classes; joined nodes are virtual, with fresh ids
 * counted up from maxId and above every leaf id. Branch lengths below 0 are clamped to 0.
 */
public class PackageNJ {

    public enum NJAlgorithmType {
        ORIGINAL, RAPID, FAST
    }

    public PackageNJ(Boolean pnj, NJAlgorithmType type) {
        this.pnj = pnj != null && pnj;
        this.type = type;
    }

    /** Reads the file through DistanceMatrixReader; as the component's default, no extra root is made. */
    public SimpleTree execute(String dmatFile, int maxId) throws IOException, ParseException {
        PexMatrix pex = DistanceMatrixReader.loadPex(dmatFile);
        SimpleTree tree = build(pex.getIds(), pex.getClasses(), pex.getDistances(), false, maxId);
        // The component refreshes the counts on its other paths only.
        tree.updateRecursiveChildCount();
        return tree;
    }

    public SimpleTree execute(AbstractMatrix points, AbstractDissimilarity diss, boolean createSingleRoot, int maxId) {
        int n = points.getRowCount();
        int[] ids = new int[n];
        float[] klass = new float[n];
        float[][] dist = new float[n][];
        for (int i = 0; i < n; i++) {
            ids[i] = points.getRow(i).getId();
            klass[i] = points.getRow(i).getKlass();
            dist[i] = new float[i];
            for (int j = 0; j < i; j++) {
                dist[i][j] = diss.calculate(points.getRow(i), points.getRow(j));
            }
        }
        return build(ids, klass, dist, createSingleRoot, maxId);
    }

    public SimpleTree execute(DistanceMatrix dmat, boolean createSingleRoot, int maxId) {
        int n = dmat.getElementCount();
        int[] ids = new int[n];
        float[][] dist = new float[n][];
        for (int i = 0; i < n; i++) {
            ids[i] = dmat.getIds().get(i);
            dist[i] = new float[i];
            for (int j = 0; j < i; j++) {
                dist[i][j] = dmat.getDistance(i, j);
            }
        }
        return build(ids, dmat.getClassData(), dist, createSingleRoot, maxId);
    }

    /** dist is the lower triangle, overwritten while joining. */
    private SimpleTree build(int[] ids, float[] klass, float[][] dist, boolean createSingleRoot, int maxId) {
        int n = ids.length;
        if (n == 0) {
            return null;
        }
        d = dist;
        m = n;
        r = new double[n];
        alive = new boolean[n];
        node = new ContentSimpleTree[n];
        born = new int[n];
        rows = new int[n][];
        visible = new int[n];
        nodes = new ArrayList<>();
        nextId = maxId;
        for (int i = 0; i < n; i++) {
            node[i] = new ContentSimpleTree(ids[i], true, klass[i]);
            nodes.add(node[i]);
            alive[i] = true;
            nextId = Math.max(nextId, ids[i] + 1);
            for (int j = 0; j < i; j++) {
                r[i] += d[i][j];
                r[j] += d[i][j];
            }
        }
        for (int i = 0; i < n; i++) {
            if (type == NJAlgorithmType.RAPID) {
                rows[i] = sortedRow(i, i);
            } else if (type == NJAlgorithmType.FAST) {
                visible[i] = partner(i);
            }
        }
        int last = -1;
        while (m > 2) {
            int[] pair = type == NJAlgorithmType.ORIGINAL ? scanAll()
                    : type == NJAlgorithmType.RAPID ? scanRows() : scanVisible();
            last = join(pair[0], pair[1]);
        }
        int a = 0;
        while (!alive[a]) {
            a++;
        }
        int b = a + 1;
        while (b < n && !alive[b]) {
            b++;
        }
        ContentSimpleTree root;
        if (b == n) {
            root = node[a];
        } else if (createSingleRoot) {
            root = node[join(a, b)];
        } else {
            // The node of the last join becomes the root, the other one its child.
            int top = last >= 0 ? last : a;
            link(node[top], node[top == a ? b : a], dist(a, b));
            root = node[top];
        }
        if (pnj) {
            root = promote(root);
        }
        SimpleTree tree = new SimpleTree();
        for (ContentSimpleTree c : nodes) {
            if (c != null) {
                tree.addNode(c);
            }
        }
        tree.setRootId(root.getId());
        tree.generateEdges();
        tree.updateLevels();
        return tree;
    }

    private float dist(int i, int j) {
        return i > j ? d[i][j] : d[j][i];
    }

    private double q(int i, int j) {
        return (m - 2) * (double) dist(i, j) - (r[i] + r[j]);
    }

    /** Joins slots i and j into a new node that takes the lower slot, which it returns. */
    private int join(int i, int j) {
        if (j < i) {
            return join(j, i);
        }
        float dij = dist(i, j);
        double li = m > 2 ? dij / 2.0 + (r[i] - r[j]) / (2.0 * (m - 2)) : dij / 2.0;
        li = Math.min(Math.max(li, 0), dij);
        ContentSimpleTree u = new ContentSimpleTree(nextId++, false, 0.0f);
        nodes.add(u);
        link(u, node[i], li);
        link(u, node[j], dij - li);
        node[i] = u;
        alive[j] = false;
        m--;
        r[i] = 0;
        born[i] = ++step;
        for (int k = 0; k < alive.length; k++) {
            if (alive[k] && k != i) {
                float dik = dist(i, k), djk = dist(j, k);
                float dk = (dik + djk - dij) / 2;
                r[k] += dk - dik - djk;
                r[i] += dk;
                if (i > k) {
                    d[i][k] = dk;
                } else {
                    d[k][i] = dk;
                }
            }
        }
        if (type == NJAlgorithmType.RAPID) {
            rows[i] = sortedRow(i, alive.length);
            rows[j] = null;
        } else if (type == NJAlgorithmType.FAST) {
            visible[i] = partner(i);
            for (int k = 0; k < alive.length; k++) {
                if (alive[k] && k != i && (visible[k] == i || visible[k] == j || q(k, i) < q(k, visible[k]))) {
                    visible[k] = i;
                }
            }
        }
        return i;
    }

    private static void link(ContentSimpleTree parent, ContentSimpleTree child, double length) {
        parent.addChild(child.getId());
        child.setParent(parent.getId());
        child.setBranchLength((float) length);
    }

    /** ORIGINAL: the smallest Q over every pair. */
    private int[] scanAll() {
        int[] best = {-1, -1};
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < alive.length; i++) {
            for (int j = 0; j < i && alive[i]; j++) {
                if (alive[j] && q(i, j) < min) {
                    min = q(i, j);
                    best = new int[]{i, j};
                }
            }
        }
        return best;
    }

    /**
     * RAPID: a row holds the slots that were there when its node was made, by increasing
     * distance, so every pair is in the row of its later node. As Q(i,j) is at least
     * (m-2)d(i,j) - r[i] - max r, a row is left once that bound reaches the best Q found.
     */
    private int[] scanRows() {
        double rmax = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < alive.length; i++) {
            if (alive[i]) {
                rmax = Math.max(rmax, r[i]);
            }
        }
        int[] best = {-1, -1};
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < alive.length; i++) {
            for (int k = 0; alive[i] && k < rows[i].length; k++) {
                int j = rows[i][k];
                // skip slots joined away or taken by a node newer than this row
                if (!alive[j] || born[j] > born[i]) {
                    continue;
                }
                if ((m - 2) * (double) dist(i, j) - (r[i] + rmax) >= min) {
                    break;
                }
                if (q(i, j) < min) {
                    min = q(i, j);
                    best = new int[]{i, j};
                }
            }
        }
        return best;
    }

    /** The live slots below limit other than s, by increasing distance from s. */
    private int[] sortedRow(int s, int limit) {
        long[] keys = new long[limit];
        int count = 0;
        for (int c = 0; c < limit; c++) {
            if (alive[c] && c != s) {
                int bits = Float.floatToIntBits(dist(s, c));
                bits ^= (bits >> 31) & 0x7fffffff;
                keys[count++] = ((long) bits << 32) | c;
            }
        }
        Arrays.sort(keys, 0, count);
        int[] row = new int[count];
        for (int k = 0; k < count; k++) {
            row[k] = (int) keys[k];
        }
        return row;
    }

    /** FAST: the best of the visible pairs. */
    private int[] scanVisible() {
        int[] best = {-1, -1};
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < alive.length; i++) {
            if (alive[i] && q(i, visible[i]) < min) {
                min = q(i, visible[i]);
                best = new int[]{i, visible[i]};
            }
        }
        return best;
    }

    /** The live slot with the smallest Q against slot s. */
    private int partner(int s) {
        int best = -1;
        for (int k = 0; k < alive.length; k++) {
            if (alive[k] && k != s && (best < 0 || q(s, k) < q(s, best))) {
                best = k;
            }
        }
        return best;
    }

    /**
     * Leaf promotion, bottom-up: a virtual node with leaves among its children is replaced by the
     * nearest one, which takes its parent, branch length and other children; those children keep
     * their distance to it. Returns the root.
     */
    private ContentSimpleTree promote(ContentSimpleTree root) {
        HashMap<Integer, ContentSimpleTree> byId = new HashMap<>();
        for (ContentSimpleTree c : nodes) {
            byId.put(c.getId(), c);
        }
        for (int v = 0; v < nodes.size(); v++) {
            ContentSimpleTree virtual = nodes.get(v);
            ContentSimpleTree leaf = null;
            for (int i = 0; !virtual.isValid() && i < virtual.getNumChildren(); i++) {
                ContentSimpleTree c = byId.get(virtual.getChildrenId(i));
                if (c.isValid() && c.getNumChildren() == 0 && (leaf == null || c.getBranchLength() < leaf.getBranchLength())) {
                    leaf = c;
                }
            }
            if (leaf == null) {
                continue;
            }
            for (int i = 0; i < virtual.getNumChildren(); i++) {
                ContentSimpleTree c = byId.get(virtual.getChildrenId(i));
                if (c != leaf) {
                    link(leaf, c, c.getBranchLength() + leaf.getBranchLength());
                }
            }
            leaf.setParent(virtual.getParent());
            leaf.setBranchLength(virtual.getBranchLength());
            ContentSimpleTree parent = byId.get(virtual.getParent());
            if (parent == null) {
                root = leaf;
            } else {
                parent.replaceChild(virtual.getId(), leaf.getId());
            }
            nodes.set(v, null);
        }
        return root;
    }

    private final boolean pnj;
    private final NJAlgorithmType type;
    // State of one run, by slot: a joined node takes the slot of one of the two it joins.
    private float[][] d;
    private double[] r;
    private boolean[] alive;
    private ContentSimpleTree[] node;
    private int[] born;
    private int[][] rows;
    private int[] visible;
    private ArrayList<ContentSimpleTree> nodes;
    private int m;
    private int nextId;
    private int step;
}
