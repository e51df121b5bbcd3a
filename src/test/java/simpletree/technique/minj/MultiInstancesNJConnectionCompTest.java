/*
 * Runs the shared ClusterTrees tests against MultiInstancesNJConnectionComp, feeding it cluster
 * data, a cluster pack or both as given, and predicts which clusters it leaves collapsed.
 */
package simpletree.technique.minj;

import datamining.clustering.multiscale.Cluster;
import datamining.clustering.multiscale.MultiscaleClusterData;
import datamining.clustering.pack.ClusterPack;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.AbstractMatrix;

import simpletree.basics.SimpleTree;
import simpletree.technique.msnj.ClusterTrees;

public class MultiInstancesNJConnectionCompTest extends ClusterTrees {

    @Override
    protected SimpleTree run(AbstractMatrix points, MultiscaleClusterData data, ClusterPack pack, int levels) throws IOException {
        MultiInstancesNJConnectionComp comp = new MultiInstancesNJConnectionComp();
        comp.setLevelsExpanded(levels);
        // Null inputs are skipped, so run(null, null, null, 1) executes a component with no input
        // at all.
        if (data != null) {
            comp.input(points, data);
        }
        if (pack != null) {
            comp.input(points, pack);
        }
        comp.execute();
        return comp.output();
    }

    /** Only clusters without sub-clusters are expanded, and only below the first level. */
    @Override
    protected Set<Integer> collapsed(List<Cluster> clusters, int levels) {
        Set<Integer> ids = new HashSet<>();
        for (Cluster c : clusters) {
            // Only the given list is scanned, with no recursion, so sub-cluster ids never appear
            // in the prediction.
            if (levels == 1 || !c.getSubClusterList().isEmpty()) {
                ids.add(c.getId());
            }
        }
        return ids;
    }
}
