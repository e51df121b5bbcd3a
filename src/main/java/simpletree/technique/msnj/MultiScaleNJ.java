/*
 * Builds a multiscale neighbor-joining tree from hierarchical clusters. For one level of clusters
 * it computes distances between cluster centroids, joins them through PackageNJConnectionComp, and
 * turns each cluster leaf into a node holding the whole cluster or, for small clusters, into the
 * subtree joined from its own points. When more levels are requested, execute repeats this for
 * each cluster's points or subclusters and appends the results under the cluster's node. maxId is
 * state shared by all these runs: each NJ run starts ids at it and it is raised past the largest
 * node id produced, keeping ids in appended trees distinct.
 */
package simpletree.technique.msnj;

import datamining.clustering.multiscale.Cluster;
import datamining.clustering.multiscale.ClusterIO;
import datamining.clustering.multiscale.MultiscaleClusterData;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;
import distance.dissimilarity.DissimilarityFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.AbstractMatrix;
import matrix.AbstractVector;
import matrix.dense.DenseVector;

import simpletree.basics.ClusterContentSimpleTree;
import simpletree.basics.ContentSimpleTree;
import simpletree.basics.MultiscaleParams;
import simpletree.basics.SimpleTree;
import simpletree.technique.packagenj.PackageNJ;
import simpletree.technique.packagenj.PackageNJConnectionComp;

public class MultiScaleNJ {

    private Logger logger = Logger.getLogger(MultiScaleNJ.class.getName());

    private boolean promotion = false;
    private final PackageNJ.NJAlgorithmType type;
    private final DissimilarityFactory.DissimilarityType dissType;
    private int maxId;
    private MultiscaleParams multiscaleParams;
    /**
     * Clusters above 2 become cluster nodes or get their own tree; clusters of 2 or fewer are
     * expanded inline in treeFromClusters.
     */
    private final int minClusterSize = 2;

    public MultiScaleNJ(boolean pnj,
            PackageNJ.NJAlgorithmType type,
            DissimilarityFactory.DissimilarityType dissType,
            int maxId) {
        this.promotion = pnj;
        this.type = type;
        this.dissType = dissType;
        this.maxId = maxId;
        this.multiscaleParams = new MultiscaleParams(pnj, type, dissType, maxId);
    }

    /**
     * Uses the multiscale parameters passed in, not the ones built in the constructor.
     */
    public SimpleTree execute(Cluster singleCluster, AbstractMatrix matrix, boolean createSingleRoot, MultiscaleParams multiscaleParams) throws IOException {
        SimpleTree newTree = treeFromCluster(createSingleRoot, matrix, singleCluster);
        newTree.setMultiScaleParams(multiscaleParams);
        return newTree;
    }

    /**
     * Returns null after logging when reading a cluster or running NJ throws IOException. With
     * levels 1 only the centroid tree of the given clusters is built; each further level expands
     * one more layer, e.g. levels 3 at the top recurses with 2 and then 1.
     */
    public SimpleTree execute(MultiscaleClusterData clusterDataset, AbstractMatrix matrix, boolean createSingleRoot, int levels) {

        try {
            AbstractDissimilarity diss = DissimilarityFactory.getInstance(dissType);

            List<Cluster> clusterList = clusterDataset.getClusterList();

            DistanceMatrix dmCentroids = buildCentroidsDM(clusterList, diss, matrix);

            SimpleTree superTree = treeFromClusters(createSingleRoot, dmCentroids, matrix, clusterList);
            superTree.setMultiScaleParams(this.multiscaleParams);
            if (levels > 1) {
                for (Cluster cluster : clusterList) {
                    logger.log(Level.INFO, "Cluster ID: {0}", cluster.getId());

                    // The child dataset shares the parent's cluster file path, pointer map and max
                    // cluster id, so clusters not yet loaded can still be read at the next level.
                    MultiscaleClusterData newClusterData = new MultiscaleClusterData();
                    newClusterData.setClusterFilePath(clusterDataset.getClusterFilePath());
                    newClusterData.setPointerMap(clusterDataset.getPointerMap());
                    newClusterData.setMaxClusterId(clusterDataset.getMaxClusterId());

                    if (cluster.getItemList().isEmpty() && cluster.getSubClusterList().isEmpty()) {
                        // the cluster content was not loaded yet, read it from the cluster file
                        cluster = ClusterIO.readBinaryCluster(newClusterData.getClusterFilePath(), clusterDataset.getPointerMap().get(cluster.getId()),true);
                    }

                    // A cluster of 2 or fewer items without subclusters matches neither branch,
                    // because treeFromClusters already appended its points.
                    if (cluster.getSubClusterList().isEmpty() && cluster.getSize() > minClusterSize) {
                        //Only build a new tree if this is not a cluster of clusters.
                        SimpleTree newTree = treeFromCluster(true, matrix, cluster);
                        logger.log(Level.INFO, "Appending the tree from cluster [{0}] into the SuperTree...", cluster.getId());
                        // Attaches the new tree under the super tree node with the cluster's id,
                        // the id buildCentroidsDM gave that cluster's row.
                        superTree.appendTree(newTree, cluster.getId(), false);

                    } else if (!cluster.getSubClusterList().isEmpty()) {
                        newClusterData.setClusterList(cluster.getSubClusterList());
                        
                            // Recurses with one level fewer and createSingleRoot set.
                            SimpleTree newTree = execute(newClusterData, matrix, true, levels - 1);

                            logger.log(Level.INFO, "Appending the tree from cluster [{0}] into the SuperTree...", cluster.getId());
                            superTree.appendTree(newTree, cluster.getId(), false);
                    }
                }
            }

            // Levels and edges are recomputed once, after every subtree has been appended, so they
            // cover the grafted nodes.
            superTree.updateLevels();
            superTree.generateEdges();
            superTree.setMultiScaleParams(multiscaleParams);

            return superTree;
        } catch (IOException ex) {
            Logger.getLogger(MultiScaleNJ.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;
    }

    private int getMaxId(MultiscaleClusterData clusterDataset, AbstractMatrix matrix) {
        int newMaxId = this.maxId;
        if (newMaxId != 0) {
            return newMaxId;
        }

        newMaxId = Integer.MIN_VALUE;

        for (AbstractVector av : matrix.getRows()) {
            if (newMaxId < av.getId()) {
                newMaxId = av.getId();
            }
        }

        if (clusterDataset.getMaxClusterId() > newMaxId) {
            newMaxId = clusterDataset.getMaxClusterId();
        }

        return newMaxId;
    }

    /**
     * Row i stands for clusterList entry i; its class and label come from the cluster's first
     * medoid, used as a row index into matrix, and its id is the cluster id. Every cluster needs
     * at least one medoid, or get(0) throws IndexOutOfBoundsException.
     */
    private DistanceMatrix buildCentroidsDM(List<Cluster> clusterList, AbstractDissimilarity diss, AbstractMatrix matrix) {
        DistanceMatrix dmCentroids = new DistanceMatrix(clusterList.size());
        float[] classes = new float[clusterList.size()];
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        
        for (int i = 0; i < clusterList.size(); i++) {
            int medoidId = clusterList.get(i).getMedoidList().get(0);
            classes[i] = matrix.getRow(medoidId).getKlass();
            ids.add(clusterList.get(i).getId());
            labels.add(matrix.getLabel(medoidId));
        }

        for (int i = 0; i < clusterList.size(); i++) {
            // Each unordered pair is computed once with j > i, e.g. 4 clusters give 6 centroid
            // distances.
            for (int j = i + 1; j < clusterList.size(); j++) {
                DenseVector vectorA = clusterList.get(i).getCentroidVector();
                DenseVector vectorB = clusterList.get(j).getCentroidVector();
                float distance = diss.calculate(vectorA, vectorB);
                dmCentroids.setDistance(i, j, distance);
            }
        }

        dmCentroids.setClassData(classes);
        dmCentroids.setIds(ids);
        dmCentroids.setLabels(labels);
        return dmCentroids;
    }

    /**
     * A cluster without subclusters is joined from its own points with promotion off; one with
     * subclusters is joined from its subclusters' centroids via treeFromClusters, which may call
     * back here.
     */
    private SimpleTree treeFromCluster(boolean createSingleRoot, AbstractMatrix matrix, Cluster cluster) throws IOException {
        SimpleTree newTree;
        if (cluster.getSubClusterList().isEmpty()) {
            PackageNJConnectionComp njc = new PackageNJConnectionComp();
            AbstractMatrix clusterMatrix = cluster.getClusterPointsMatrix(matrix);
            njc.input(clusterMatrix);
            njc.setMaxId(this.maxId);
            njc.setNjAlgorithmType(type);
            njc.setPnj(false);
            njc.setCreateSingleRoot(createSingleRoot);
            njc.execute();

            newTree = njc.output();

            HashMap<Integer, String> treeLabelMap = new HashMap<>();
            HashMap<Integer, Float> treeClassMap = new HashMap<>();
            // Labels and classes are keyed by instance id, taken from each item's and medoid's
            // row.
            fillTreeInfo(cluster, matrix, treeClassMap, treeLabelMap);
            newTree.setLabelMap(treeLabelMap);
            newTree.setClassMap(treeClassMap);

            int newTreeMaxId = newTree.getMaxNodeId();
            // Moves maxId past this tree, e.g. maxId 100 and a largest node id of 118 give 119; a
            // smaller node id leaves it as is.
            if (newTreeMaxId >= this.maxId) {
                this.maxId = newTree.getMaxNodeId() + 1;
            }

        } else {
            AbstractDissimilarity diss = DissimilarityFactory.getInstance(dissType);
            DistanceMatrix dmCentroids = buildCentroidsDM(cluster.getSubClusterList(), diss, matrix);
            newTree = treeFromClusters(createSingleRoot, dmCentroids, matrix, cluster.getSubClusterList());
        }
        return newTree;
    }

    /**
     * Joins the centroid matrix, then walks the clusters in list order, finding each cluster's NJ
     * node by its cluster id.
     */
    private SimpleTree treeFromClusters(boolean createSingleRoot, DistanceMatrix dmCentroids, AbstractMatrix matrix, List<Cluster> clusterList) throws IOException {

        PackageNJConnectionComp njc = new PackageNJConnectionComp();
        njc.input(dmCentroids);
        njc.setMaxId(this.maxId);
        njc.setNjAlgorithmType(type);
        njc.setPnj(false);
        njc.setCreateSingleRoot(createSingleRoot);
        njc.execute();

        SimpleTree newTree = njc.output();

        int newTreeMaxId = newTree.getMaxNodeId();
        // Raised before the per-cluster loop so that trees built inside it for small clusters get
        // ids beyond this tree's.
        if (newTreeMaxId >= this.maxId) {
            this.maxId = newTree.getMaxNodeId() + 1;
        }

        HashMap<Integer, String> treeLabelMap = new HashMap<>();
        HashMap<Integer, Float> treeClassMap = new HashMap<>();

        for (Cluster cluster : clusterList) {
            int clusterId = cluster.getId();
            fillTreeInfo(cluster, matrix, treeClassMap, treeLabelMap);
            ContentSimpleTree clusterSimpleNode = newTree.getNodeById(clusterId);
            int clusterSimpleNodePosition = newTree.getNodePosition(clusterSimpleNode);
            if (cluster.getSize() > this.minClusterSize) {
                // replace the plain node by a node holding the whole cluster
                ClusterContentSimpleTree clusterNode = new ClusterContentSimpleTree(clusterId, cluster);
                // Copies parent, class, level and validity from the replaced node and inserts at
                // the same position, so the tree shape is kept.
                clusterNode.setParent(clusterSimpleNode.getParent());
                clusterNode.setKlass(clusterSimpleNode.getKlass());
                clusterNode.setLevel(clusterSimpleNode.getLevel());
                clusterNode.setValid(clusterSimpleNode.isValid());
                // Counts the cluster's size as descendants without building them.
                clusterNode.setRecursiveChildCount(cluster.getSize());
                clusterNode.setLevelHeight(cluster.getLevelHeight());
                newTree.removeNode(clusterSimpleNode);
                newTree.insertNodeAt(clusterSimpleNodePosition, clusterNode);
            } else if (cluster.getSize() <= this.minClusterSize) {
                // Small clusters are expanded right away and appended under their node.
                SimpleTree output = treeFromCluster(true, matrix, cluster);
                if (output.getMaxNodeId() >= this.maxId) {
                    this.maxId = output.getMaxNodeId() + 1;
                }
                newTree.appendTree(output, clusterSimpleNode.getId(), false);
            }

        }

        newTree.setLabelMap(treeLabelMap);
        newTree.setClassMap(treeClassMap);

        return newTree;

    }

    private void fillTreeInfo(Cluster cluster, AbstractMatrix matrix, HashMap<Integer, Float> classMap, HashMap<Integer, String> labelMap) {
        // Items are recorded only for clusters without subclusters; medoids are recorded in every
        // case, and a medoid that is also an item just overwrites the same entry.
        if (cluster.getSubClusterList().isEmpty()) {
            for (Integer elementIndex : cluster.getItemList()) {
                int instanceId = matrix.getRow(elementIndex).getId();
                // Labels are read by row index and skipped when the matrix has no labels; classes
                // are recorded for every row visited.
                if (matrix.getLabels() != null && !matrix.getLabels().isEmpty()) {
                    String label = matrix.getLabels().get(elementIndex);
                    labelMap.put(instanceId, label);
                }
                float classInfo = matrix.getRow(elementIndex).getKlass();
                classMap.put(instanceId, classInfo);
            }
        }

        for (Integer medoidIndex : cluster.getMedoidList()) {
            int instanceId = matrix.getRow(medoidIndex).getId();
            if (matrix.getLabels() != null && !matrix.getLabels().isEmpty()) {
                String label = matrix.getLabels().get(medoidIndex);
                labelMap.put(instanceId, label);
            }
            float classInfo = matrix.getRow(medoidIndex).getKlass();
            classMap.put(instanceId, classInfo);
        }

    }

}
