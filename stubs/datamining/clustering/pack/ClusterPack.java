// Stand-in for the clustering library's pack: clustering results by name, in insertion order.
package datamining.clustering.pack;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClusterPack {

    private final Map<String, Object> clusterDataMap = new LinkedHashMap<>();

    public Map<String, Object> getClusterDataMap() {
        return clusterDataMap;
    }
}
