/*
 * Runs the shared ClusterTrees tests against MultiScaleNJConnectionComp and predicts its collapsed
 * clusters by walking the cluster hierarchy one level per expanded level.
 */
package simpletree.technique.msnj;

import datamining.clustering.multiscale.Cluster;
import datamining.clustering.multiscale.MultiscaleClusterData;
import datamining.clustering.pack.ClusterPack;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.AbstractMatrix;

import simpletree.basics.SimpleTree;

public class MultiScaleNJConnectionCompTest extends ClusterTrees {

    @Override
    protected SimpleTree run(AbstractMatrix points, MultiscaleClusterData data, ClusterPack pack, int levels) throws IOException {
        MultiScaleNJConnectionComp comp = new MultiScaleNJConnectionComp();
        comp.setLevelsExpanded(levels);
        if (data != null) {
            comp.input(points, data);
        }
        if (pack != null) {
            comp.input(points, pack);
        }
        comp.execute();
        return comp.output();
    }

    /** Each level expands the clusters of the level above; clusters of two rows or fewer are always expanded. */
    @Override
    protected Set<Integer> collapsed(List<Cluster> clusters, int levels) {
        Set<Integer> ids = new HashSet<>();
        for (Cluster c : clusters) {
            // With levels 2, a top cluster with sub-clusters of 5 and 2 rows yields only the 5-row
            // one, and a top cluster without sub-clusters yields nothing.
            if (levels > 1) {
                ids.addAll(collapsed(c.getSubClusterList(), levels - 1));
            } else if (c.getSize() > 2) {
                ids.add(c.getId());
            }
        }
        return ids;
    }
}
