/*
 * Builds a multiscale tree from hierarchical clusters with neighbor-joining run through
 * PackageNJConnectionComp. At the top level, distances between cluster centroids feed the joining,
 * and each cluster's plain node in the result is swapped for a node carrying the cluster itself.
 * When more than one level is requested, each top-level cluster without sub-clusters is expanded
 * into its own tree over its points and appended to the top tree under that cluster's id. maxId is
 * state shared by all of these builds: each one is given it as a starting id, and it is raised
 * past the largest node id of every tree produced. fillTreeInfo collects class values and labels
 * keyed by instance id for the trees.
 */
package simpletree.technique.minj;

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

public class MultiInstancesNJ {

    private Logger logger = Logger.getLogger(MultiInstancesNJ.class.getName());

    private boolean promotion = false;
    private final PackageNJ.NJAlgorithmType type;
    private final DissimilarityFactory.DissimilarityType dissType;

    /**
     * Starting id handed to each joining run; raised after each tree is built, so later runs get
     * larger values.
     */
    private int maxId;

    private MultiscaleParams multiscaleParams;
    private final int minClusterSize = 2;

    public MultiInstancesNJ(boolean pnj, PackageNJ.NJAlgorithmType type, DissimilarityFactory.DissimilarityType dissType, int maxId){
        this.promotion = pnj;
        this.type = type;
        this.dissType = dissType;
        this.maxId = maxId;

        // Built from the constructor arguments and attached to the tree that the cluster-dataset
        // execute returns.
        multiscaleParams = new MultiscaleParams(pnj, this.type, this.dissType, this.maxId);
    }

    /**
     * Builds the tree for one cluster, either over its points or over its sub-clusters, and
     * attaches the params supplied by the caller rather than the field.
     */
    public SimpleTree execute(Cluster singleCluster, AbstractMatrix matrix, boolean createSingleRoot, MultiscaleParams multiscaleParams) throws IOException {

        SimpleTree newTree = treeFromCluster(createSingleRoot, matrix, singleCluster);
        newTree.setMultiScaleParams(multiscaleParams);

        return newTree;
    }

    public SimpleTree execute(MultiscaleClusterData clusterDataset, AbstractMatrix matrix, boolean createSingleRoot, int levels) {

        SimpleTree superTree = null;

        try{
            AbstractDissimilarity diss = DissimilarityFactory.getInstance(dissType);

            List<Cluster> clusterList = clusterDataset.getClusterList();

            // The centroid matrix has one row per top-level cluster, in list order, and its ids
            // are the cluster ids.
            DistanceMatrix dmCentroids = buildCentroidsDM(clusterList, diss, matrix); //Centroids distance matrix
            superTree = treeFromClusters(createSingleRoot, dmCentroids, matrix, clusterList);
            superTree.setMultiScaleParams(multiscaleParams);

            // With one level, the result holds only cluster nodes; otherwise, leaf clusters are
            // expanded into point trees.
            if (levels > 1) {
                for (Cluster cluster : clusterList) {
                    logger.log(Level.INFO, "Cluster ID: {0}", cluster.getId());

                    // This copy is used only to supply the file path for the disk read below.
                    MultiscaleClusterData newClusterData = new MultiscaleClusterData();
                    newClusterData.setClusterFilePath(clusterDataset.getClusterFilePath());
                    newClusterData.setPointerMap(clusterDataset.getPointerMap());
                    newClusterData.setMaxClusterId(clusterDataset.getMaxClusterId());

                    // A cluster with neither items nor sub-clusters is treated as not loaded and
                    // is read from the binary cluster file at the offset the pointer map gives for
                    // its id. The reassignment affects only this iteration, not clusterList.
                    if (cluster.getItemList().isEmpty() && cluster.getSubClusterList().isEmpty()) //if memory is not required, read from disk
                        cluster = ClusterIO.readBinaryCluster(newClusterData.getClusterFilePath(), clusterDataset.getPointerMap().get(cluster.getId()), true);

                    if (cluster.getSubClusterList().isEmpty()) { //has no sub clusters, leaf
                        // Subtrees are always built with a single root, whatever the caller asked
                        // for at the top.
                        SimpleTree newTree = treeFromCluster(true, matrix, cluster);
                        logger.log(Level.INFO, "Appending the tree from cluster [{0}] into the SuperTree...", cluster.getId());
                        superTree.appendTree(newTree, cluster.getId(), false);
                    }
                }
            }
            // Levels and edges are rebuilt once, after all appends, so they cover the appended
            // subtrees.
            superTree.updateLevels();
            superTree.generateEdges();
            superTree.setMultiScaleParams(multiscaleParams);

        }
        catch (IOException ex) {
            // On a read failure the error is logged and null is returned, so callers must handle a
            // null tree.
            Logger.getLogger(MultiInstancesNJ.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }


        return superTree;
    }

    /**
     * Returns the configured maxId when it is nonzero; otherwise it returns the largest of the row
     * ids and the dataset's max cluster id. For example, rows 0..99 with a max cluster id of 120
     * give 120.
     */
    private int getMaxId(MultiscaleClusterData clusterDataset, AbstractMatrix matrix) {
        int newMaxId = maxId;
        if (newMaxId != 0) {
            return newMaxId;
        }

        newMaxId = Integer.MIN_VALUE;
        for (AbstractVector av : matrix.getRows()) {
            if (newMaxId < av.getId()) {
                newMaxId = av.getId();
            }
        }

        if (clusterDataset.getMaxClusterId() > newMaxId)
            newMaxId = clusterDataset.getMaxClusterId();

        return newMaxId;
    }

    private DistanceMatrix buildCentroidsDM(List<Cluster> clusterList, AbstractDissimilarity diss, AbstractMatrix matrix) {
        DistanceMatrix dmCentroids = new DistanceMatrix(clusterList.size());
        float classes[] = new float[clusterList.size()];

        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<String> labels = new ArrayList<String>();

        for (int i = 0; i < clusterList.size(); i++) {
            // The first medoid, a row index into matrix, supplies the cluster's class and label,
            // so every cluster needs at least one medoid.
            int medoidId = clusterList.get(i).getMedoidList().get(0);
            classes[i] = matrix.getRow(medoidId).getKlass();
            ids.add(clusterList.get(i).getId());
            labels.add(matrix.getLabel(medoidId));
        }

        for (int i = 0; i < clusterList.size(); i++) {
            // Each unordered pair of centroids is measured once and stored at (i, j) with i < j.
            for (int j = i+1; j < clusterList.size(); j++) {
                DenseVector vectorA = clusterList.get(i).getCentroidVector();
                DenseVector vectorB = clusterList.get(j).getCentroidVector();

                float distance = diss.calculate(vectorA, vectorB);

                dmCentroids.setDistance(i, j, distance);
            }
        }

        // Classes, ids and labels are all indexed by the cluster's position in the list, which
        // matches the matrix rows.
        dmCentroids.setClassData(classes);
        dmCentroids.setIds(ids);
        dmCentroids.setLabels(labels);

        return dmCentroids;
    }

    private SimpleTree treeFromCluster(boolean createSingleRoot, AbstractMatrix matrix, Cluster cluster)  throws IOException {
        SimpleTree newTree;

        if (cluster.getSubClusterList().isEmpty()) { //cluster is leaf
            PackageNJConnectionComp njc = new PackageNJConnectionComp();
            AbstractMatrix clusterMatrix = cluster.getClusterPointsMatrix(matrix);
            // The leaf tree is joined over only this cluster's points, taken from the full matrix.
            njc.input(clusterMatrix);
            njc.setMaxId(maxId);
            njc.setNjAlgorithmType(type);
            njc.setPnj(false);
            njc.setCreateSingleRoot(createSingleRoot);
            njc.execute();
            newTree = njc.output();

            HashMap<Integer, String> treeLabelMap = new HashMap<Integer, String>();
            HashMap<Integer, Float> treeClassMap = new HashMap<Integer, Float>();
            fillTreeInfo(cluster, matrix, treeClassMap, treeLabelMap);
            newTree.setLabelMap(treeLabelMap);
            newTree.setClassMap(treeClassMap);

            // For example, with maxId 500 and a largest node id of 620, maxId becomes 621; a tree
            // whose largest id is 400 leaves it at 500.
            int newTreeMaxId = newTree.getMaxNodeId();
            if (newTreeMaxId >= maxId)
              maxId = newTree.getMaxNodeId() + 1;
        }
        else { //cluster has sub clusters
            // The sub-clusters are joined by their centroids one level down, and they are not
            // expanded further here.
            AbstractDissimilarity diss = DissimilarityFactory.getInstance(dissType);
            DistanceMatrix dmCentroids = buildCentroidsDM(cluster.getSubClusterList(), diss, matrix);
            newTree = treeFromClusters(createSingleRoot, dmCentroids, matrix, cluster.getSubClusterList());
        }

        return newTree;
    }

    private SimpleTree treeFromClusters(boolean createSingleRoot, DistanceMatrix dmCentroids, AbstractMatrix matrix, List<Cluster> clusterList) throws IOException {
        PackageNJConnectionComp njc = new PackageNJConnectionComp();
        // The leaves of this tree carry the cluster ids set in dmCentroids, which the lookup by id
        // below relies on.
        njc.input(dmCentroids);
        njc.setMaxId(maxId);
        njc.setNjAlgorithmType(type);
        njc.setPnj(false);
        njc.setCreateSingleRoot(createSingleRoot);
        njc.execute();
        SimpleTree newTree = njc.output();

        int newTreeMaxId = newTree.getMaxNodeId();
        if (newTreeMaxId >= maxId)
            maxId = newTree.getMaxNodeId() + 1;
        
        HashMap<Integer, String> treeLabelMap = new HashMap<Integer, String>();
        HashMap<Integer, Float> treeClassMap = new HashMap<Integer, Float>();

        // replace each plain cluster node by a node carrying the cluster
        for (Cluster cluster: clusterList){
        
        int clusterId = cluster.getId();
        ContentSimpleTree clusterSimpleNode = newTree.getNodeById(clusterId);
        // The position is saved so the replacement node can take the removed node's place in the
        // node list.
        int clusterSimpleNodePosition = newTree.getNodePosition(clusterSimpleNode);
        ClusterContentSimpleTree clusterNode = new ClusterContentSimpleTree(clusterId, cluster);
        clusterNode.setParent(clusterSimpleNode.getParent());
        clusterNode.setKlass(clusterSimpleNode.getKlass());
        clusterNode.setLevel(clusterSimpleNode.getLevel());
        clusterNode.setValid(clusterSimpleNode.isValid());
        // The node stands for the whole cluster, so its descendant count is the cluster's size,
        // not the node's actual children.
        clusterNode.setRecursiveChildCount(cluster.getSize()); // should be the cluster size in this case

        clusterNode.setLevelHeight(cluster.getLevelHeight());           //(multiscale)
        // All clusters write into the same two maps, so the tree gets one combined map for labels
        // and one for classes.
        fillTreeInfo(cluster, matrix, treeClassMap, treeLabelMap);

        // The plain node is removed before the cluster node is inserted, so each id appears only
        // once in the tree.
        newTree.removeNode(clusterSimpleNode);
        newTree.insertNodeAt(clusterSimpleNodePosition, clusterNode);

        }

        newTree.setLabelMap(treeLabelMap);
        newTree.setClassMap(treeClassMap);

        return newTree;
    }

    /**
     * Fills the class and label maps, keyed by instance id, for a leaf cluster's items and for the
     * medoids of any cluster. Items and medoids are row indexes into matrix. Labels are stored
     * only when the matrix has any, and a medoid that is also an item simply overwrites its entry
     * with the same values.
     */
    private void fillTreeInfo(Cluster cluster, AbstractMatrix matrix, HashMap<Integer, Float> classMap, HashMap<Integer, String> labelMap) {
        if (cluster.getSubClusterList().isEmpty()) {
            for (Integer elementIndex : cluster.getItemList()) {
                // Entries are keyed by the row's instance id, while the label list is read by row
                // index.
                int instanceId = matrix.getRow(elementIndex).getId();

                if (matrix.getLabels() != null && !matrix.getLabels().isEmpty()) {
                    String label = matrix.getLabels().get(elementIndex);
                    labelMap.put(instanceId, label);
                }

                float classInfo = matrix.getRow(elementIndex).getKlass();
                classMap.put(instanceId, classInfo);
            }
        }

        for (Integer medoidIndex: cluster.getMedoidList()) {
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
