/*
 * Defines the tree checks shared by the multi-scale and multi-instance neighbour-joining
 * components; each subclass supplies run, which builds the component's tree, and collapsed, which
 * predicts the cluster nodes. The tests build clustered point sets, match every node of the
 * resulting tree against the clusters, and require the same tree shape from cluster data and from
 * a cluster pack holding that data. Trees.check returns each tree's nodes by id.
 */
package simpletree.technique.msnj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import datamining.clustering.multiscale.Cluster;
import datamining.clustering.multiscale.MultiscaleClusterData;
import datamining.clustering.pack.ClusterPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.AbstractMatrix;
import matrix.dense.DenseVector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import runner.Runner;

import simpletree.Fixtures;
import simpletree.basics.ClusterContentSimpleTree;
import simpletree.basics.ContentSimpleTree;
import simpletree.basics.SimpleTree;
import simpletree.technique.packagenj.Trees;

/** The tests that the multi-scale and the multi-instance tree components share. */
public abstract class ClusterTrees {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The component's tree from the points and the cluster data or pack given (null: not given). */
    protected abstract SimpleTree run(AbstractMatrix points, MultiscaleClusterData data, ClusterPack pack, int levels) throws IOException;

    /** The ids of the clusters that the component leaves collapsed in a cluster node. */
    protected abstract Set<Integer> collapsed(List<Cluster> clusters, int levels);

    static Set<Integer> rows(Cluster cluster, AbstractMatrix points, Set<Integer> into) {
        // Every item row of the cluster and of its sub-clusters is added by row id; assertTrue
        // fails on a row already present, so a row found twice, in two clusters or as both a node
        // and a cluster member, fails the test. into is filled in place and returned.
        cluster.getItemList().forEach(r -> assertTrue(into.add(points.getRow(r).getId())));
        cluster.getSubClusterList().forEach(c -> rows(c, points, into));
        return into;
    }

    @Test
    public void treeFromClusterDataAndFromClusterPack() throws Exception {
        AbstractMatrix points = Fixtures.points(dir.getRoot(), 40);
        // Two forms of the clustering times one or two expanded levels make four trees.
        for (MultiscaleClusterData data : List.of(Runner.clusters(points), Runner.leaves(Runner.clusters(points)))) {
            for (int levels = 1; levels <= 2; levels++) {
                SimpleTree tree = run(points, data, null, levels);
                // every row once: a valid node of its own or in one collapsed cluster
                Set<Integer> rows = new HashSet<>(), clusterNodes = new HashSet<>();
                for (ContentSimpleTree node : Trees.check(tree).values()) {
                    if (node instanceof ClusterContentSimpleTree) {
                        clusterNodes.add(node.getId());
                        rows(((ClusterContentSimpleTree) node).getCluster(), points, rows);
                    } else if (node.isValid()) {
                        assertTrue(rows.add(node.getId()));
                    } else {
                        // Inner nodes that are neither rows nor clusters need ids above the
                        // largest cluster id, so they cannot collide with a cluster's id.
                        assertTrue(node.getId() > data.getMaxClusterId());
                    }
                }
                assertEquals(collapsed(data.getClusterList(), levels), clusterNodes);
                assertEquals(new HashSet<>(points.getIds()), rows);
                // each cluster's medoid row keeps its label and class
                for (Cluster c : data.getClusterList()) {
                    // Only the first medoid is checked; its row's label and class must appear in
                    // the tree's maps under the row id.
                    int medoid = c.getMedoidList().get(0), id = points.getRow(medoid).getId();
                    assertEquals(points.getLabel(medoid), tree.getLabelMap().get(id));
                    assertEquals(points.getRow(medoid).getKlass(), tree.getClassMap().get(id), 0);
                }

                ClusterPack pack = new ClusterPack();
                pack.getClusterDataMap().put("clusters", data);
                // The pack holds the same data under "clusters", and its tree must have the same
                // shape.
                assertEquals(Trees.shape(tree), Trees.shape(run(points, null, pack, levels)));
            }
        }
    }

    private static Cluster renumbered(Cluster c, int id) {
        // The copy has the new id and the same items, medoids, centroid and level height, but no
        // sub-clusters; the caller adds renumbered ones.
        Cluster copy = new Cluster(id);
        copy.getItemList().addAll(c.getItemList());
        copy.getMedoidList().addAll(c.getMedoidList());
        copy.setCentroidVector(c.getCentroidVector());
        copy.setLevelHeight(c.getLevelHeight());
        return copy;
    }

    @Test
    public void clusterPackNumberedTopDownReusesNoId() throws Exception {
        AbstractMatrix points = Fixtures.points(dir.getRoot(), 40);
        // the top clusters first, their sub-clusters after
        List<Cluster> given = Runner.clusters(points).getClusterList(), tops = new ArrayList<>();
        // Ids start just after the row count: with 40 rows and 3 top clusters the tops get 41 to
        // 43 and sub-clusters continue from 44, so every top cluster has a smaller id than every
        // sub-cluster.
        int id = points.getRowCount();
        for (Cluster top : given) {
            tops.add(renumbered(top, ++id));
        }
        // tops.get(t) is the copy of given.get(t), since both lists were filled in the same order.
        for (int t = 0; t < tops.size(); t++) {
            for (Cluster sub : given.get(t).getSubClusterList()) {
                tops.get(t).getSubClusterList().add(renumbered(sub, ++id));
            }
        }
        MultiscaleClusterData data = new MultiscaleClusterData(null, tops);
        // The maximum cluster id is the last id handed out.
        data.setMaxClusterId(id);
        ClusterPack pack = new ClusterPack();
        pack.getClusterDataMap().put("clusters", data);
        Trees.check(run(points, null, pack, 2));
    }

    @Test
    public void nextTreeNeverReusesTheIdOfATreeAddingOneNode() throws Exception {
        // three clusters of two rows: the centroid tree and each cluster's tree add one node each
        AbstractMatrix points = Fixtures.points(dir.getRoot(), 6);
        List<Cluster> clusters = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Cluster ids 7, 8 and 9 follow the six rows; cluster i holds rows 2i and 2i + 1, with
            // row 2i as medoid and its vector as centroid, e.g. cluster 8 holds rows 2 and 3.
            Cluster c = new Cluster(7 + i);
            c.getItemList().addAll(List.of(2 * i, 2 * i + 1));
            c.getMedoidList().add(2 * i);
            c.setCentroidVector(new DenseVector(points.getRow(2 * i).toArray()));
            clusters.add(c);
        }
        MultiscaleClusterData data = new MultiscaleClusterData(null, clusters);
        data.setMaxClusterId(9);
        SimpleTree tree = run(points, data, null, 2);
        Trees.check(tree);
        // Only the six point ids may be valid nodes.
        assertEquals(new HashSet<>(points.getIds()), Trees.ids(tree, ContentSimpleTree::isValid));
    }

    @Test
    public void noInputIsAnIOException() throws Exception {
        // With no points, data or pack the component must fail with an IOException.
        assertThrows(IOException.class, () -> run(null, null, null, 1));
    }
}
