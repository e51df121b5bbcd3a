/*
 * Pipeline component that turns a points matrix plus either multiscale cluster data or a cluster
 * pack into a SimpleTree by running MultiInstancesNJ, then attaches the matrix label content to
 * the result. One of the input overloads must be called before execute, and output returns the
 * tree that execute stored. The parameter view from getParametersEditor writes dissimilarity, leaf
 * promotion, NJ algorithm and levels expanded back through the setters, and execute reads them on
 * its next run.
 */
package simpletree.technique.minj;

import datamining.clustering.multiscale.MultiscaleClusterData;
import datamining.clustering.pack.ClusterPack;

import distance.dissimilarity.DissimilarityFactory;

import java.io.IOException;

import matrix.AbstractMatrix;
import matrix.util.MatrixUtils;

import simpletree.basics.SimpleTree;
import simpletree.technique.packagenj.PackageNJ;

import vispipelinebasics.annotations.Param;
import vispipelinebasics.annotations.VisComponent;
import vispipelinebasics.interfaces.AbstractComponent;
import vispipelinebasics.interfaces.AbstractParametersView;

@VisComponent(hierarchy = "Simple Tree.Technique",
        name = "Multi-Scale Neighbor-Joinning",
        description = "Project points from a multidimensional space to the plane preserving the neighborhood relations.", howtocite = ""
        + "ORIGINAL NJ: N. Saitou and M. Nei. The Neighbor-Joining Method: A New Method for Reconstructing Phylogenetic Trees. Molecular Biology and Evolution, 4(4):406–425, 1987 "
        + "\nRAPID NJ: M. Simonsen, T. Mailund, and C. N. Pedersen. Rapid Neighbour-Joining. In Proceedings of WABI 2008, pages 113–122, Karlsruhe, Germany, September 2008 "
        + "\nFAST NJ: I. Elias and J. Lagergren. Fast Neighbor Joining. In Proceedings of the 32nd International Colloquium on Automata, Languages and Programming (ICALP’05), volume 3580, pages 1263–1274, 2005 "
        + "\nPromotion Procedure: DOE, J. A., ROE, R., SMITH, H., BROWN, G. P., GREEN, M., Improved Similarity Trees and their Application to Visual Data Classification, IEEE Transactions on Visualization and Computer Graphics, v. 17, p. 2459-2468, 2011")
public class MultiInstancesNJConnectionComp implements AbstractComponent {

    public static final long serialVersionUID = 1L;
    private DissimilarityFactory.DissimilarityType disstype = DissimilarityFactory.DissimilarityType.EUCLIDEAN;
    private Boolean pnj = false;
    /**
     * Inputs, result and view are transient, so Java serialization keeps only the parameter
     * fields.
     */
    private transient MultiInstancesNJConnectionParamView paramview;
    private transient SimpleTree tree;
    private transient AbstractMatrix pointsMatrix;
    private PackageNJ.NJAlgorithmType njAlgorithmType = PackageNJ.NJAlgorithmType.RAPID;
    private boolean createSingleRoot = false;
    private int maxId = 0;
    /**
     * Passed unchanged to MultiInstancesNJ on both paths; the view shows this default of 1.
     */
    private int levelsExpanded = 1;
    private transient MultiscaleClusterData clusterData;

    private transient ClusterPack clusterPack;

    @Override
    public void execute() throws IOException {
        
        // Built anew on every run, so edits made in the parameter view apply on the next execute.
        // maxId is whatever the cluster-data input or setMaxId last stored; the cluster-pack path
        // builds its own from the pack's clusters.
        MultiInstancesNJ hnj = new MultiInstancesNJ(pnj,njAlgorithmType,disstype,maxId);

        // Cluster data is used only when no cluster pack is set, so a pack left from an earlier
        // input without reset wins over cluster data given later; both paths need the points
        // matrix.
        if (clusterData != null && pointsMatrix != null && clusterPack == null) {
            long startTime = System.currentTimeMillis();

            this.tree = hnj.execute(clusterData, pointsMatrix, createSingleRoot,levelsExpanded);

            this.tree.setLabelContent(MatrixUtils.getLabelContent(pointsMatrix));
            long endTime = System.currentTimeMillis();
            long diff = endTime - startTime;
            // Elapsed milliseconds divided by 1000, e.g. 2350 ms prints 2.35 seconds.
            System.out.println("Total Time HNJ calculation -> " + (diff / 1000.0F) + " seconds. Total nodes: " + tree.getSize());
        } else if (clusterPack != null && pointsMatrix != null) {
            long startTime = System.currentTimeMillis();

            // Uses the first value the pack's map yields, so a pack holding several cluster data
            // entries contributes only one; an empty map makes next() throw
            // NoSuchElementException, and a value of another type fails the cast.
            MultiscaleClusterData newClusterData = (MultiscaleClusterData) this.clusterPack.getClusterDataMap().values().iterator().next();
            // As on the cluster-data path, new ids start one past the highest cluster id.
            hnj = new MultiInstancesNJ(pnj, njAlgorithmType, disstype, newClusterData.getMaxClusterId() + 1);
            
            // This path always passes false, so the createSingleRoot setting affects only the
            // cluster-data path.
            this.tree = hnj.execute(newClusterData, pointsMatrix, false,levelsExpanded);
            this.tree.setLabelContent(MatrixUtils.getLabelContent(pointsMatrix));

            long endTime = System.currentTimeMillis();
            long diff = endTime - startTime;
            System.out.println("Total Time HNJ calculation -> " + (diff / 1000.0F) + " seconds. Total nodes: " + tree.getSize());
        } else {
            // Reached when the points matrix is missing or when neither cluster data nor a cluster
            // pack has been given.
            throw new IOException("A distance matrix or a points matrix must be provided.");
        }

    }

    /**
     * Sets only the matrix and pack; earlier cluster data stays stored but is ignored while a pack
     * is present.
     */
    public void input(@Param(name = "points matrix") AbstractMatrix matrix, @Param(name = "cluster pack") ClusterPack clusterPack) {
        this.pointsMatrix = matrix;
        this.clusterPack = clusterPack;
    }

    public void input(@Param(name = "points matrix") AbstractMatrix matrix, @Param(name = "clusters") MultiscaleClusterData clusterDataset) {
        this.pointsMatrix = matrix;
        this.clusterData = clusterDataset;
        // New ids start after the highest cluster id, e.g. a max cluster id of 41 gives maxId 42;
        // a null dataset throws NullPointerException here.
        this.maxId = clusterDataset.getMaxClusterId() + 1;
    }

    public SimpleTree output() {
        return this.tree;
    }

    public AbstractParametersView getParametersEditor() {
        // Created on first request and reused on later calls.
        if (paramview == null) {
            paramview = new MultiInstancesNJConnectionParamView(this);
        }
        return paramview;
    }

    /**
     * Parameters keep their values.
     */
    public void reset() {
        pointsMatrix = null;
        tree = null;
        clusterData = null;
        clusterPack = null;
    }

    public DissimilarityFactory.DissimilarityType getDissimilarityType() {
        return disstype;
    }

    public void setDissimilarityType(DissimilarityFactory.DissimilarityType diss) {
        this.disstype = diss;
    }

    /**
     * A null stored by setPnj reads back as false, so callers can unbox the result.
     */
    public Boolean isPnj() {
        if (pnj != null) {
            return pnj;
        } else {
            return false;
        }
    }

    public void setPnj(Boolean pnj) {
        this.pnj = pnj;
    }

    public PackageNJ.NJAlgorithmType getNjAlgorithmType() {
        return njAlgorithmType;
    }

    public void setNjAlgorithmType(PackageNJ.NJAlgorithmType njAlgorithmType) {
        this.njAlgorithmType = njAlgorithmType;
    }

    public boolean isCreateSingleRoot() {
        return createSingleRoot;
    }

    public void setCreateSingleRoot(boolean createSingleRoot) {
        this.createSingleRoot = createSingleRoot;
    }

    /**
     * Only the cluster-data path uses this value, and the cluster-data input overwrites it, so it
     * takes effect only when called after that input.
     */
    public void setMaxId(int m) {
        this.maxId = m;
    }

    public int getLevelsExpanded() {
        return levelsExpanded;
    }

    /**
     * No range check; the value goes as given to MultiInstancesNJ.
     */
    public void setLevelsExpanded(int levelsExpanded) {
        this.levelsExpanded = levelsExpanded;
    }

}
