// Stand-in for the clustering library's multi-scale result: the top clusters and where the rest lies in the cluster file.
package datamining.clustering.multiscale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiscaleClusterData {

    private List<Cluster> clusterList = new ArrayList<>();
    private String clusterFilePath;
    /** Cluster id to the byte position of the cluster in the cluster file. */
    private HashMap<Integer, Long> pointerMap;
    private int maxClusterId;

    public MultiscaleClusterData() {
    }

    public MultiscaleClusterData(HashMap<Integer, Long> pointerMap, List<Cluster> clusters) {
        this.pointerMap = pointerMap;
        this.clusterList = clusters;
    }

    public List<Cluster> getClusterList() {
        return clusterList;
    }

    public void setClusterList(List<Cluster> clusterList) {
        this.clusterList = clusterList;
    }

    public String getClusterFilePath() {
        return clusterFilePath;
    }

    public void setClusterFilePath(String clusterFilePath) {
        this.clusterFilePath = clusterFilePath;
    }

    public HashMap<Integer, Long> getPointerMap() {
        return pointerMap;
    }

    public void setPointerMap(HashMap<Integer, Long> pointerMap) {
        this.pointerMap = pointerMap;
    }

    public int getMaxClusterId() {
        return maxClusterId;
    }

    public void setMaxClusterId(int maxClusterId) {
        this.maxClusterId = maxClusterId;
    }
}
