/*
 * Wraps the multi-scale neighbor-joining tree builder as a pipeline component. The input methods
 * store a points matrix together with either multiscale cluster data or a cluster pack, and the
 * setters or the parameter view store the algorithm options. execute reads all of these, builds a
 * SimpleTree and keeps it for output. Callers must supply inputs and parameters before execute and
 * read output after it. reset drops the inputs and the tree but keeps the parameters.
 */
package simpletree.technique.msnj;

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
        description = "Project points from a multidimensional space to the plane preserving the neighborhood relations.",
        howtocite = "ORIGINAL NJ: N. Saitou and M. Nei. The Neighbor-Joining Method: A New Method for Reconstructing Phylogenetic Trees. Molecular Biology and Evolution, 4(4):406–425, 1987 \n"
                + "RAPID NJ: M. Simonsen, T. Mailund, and C. N. Pedersen. Rapid Neighbour-Joining. In Proceedings of WABI 2008, pages 113–122, Karlsruhe, Germany, September 2008 \n"
                + "FAST NJ: I. Elias and J. Lagergren. Fast Neighbor Joining. In Proceedings of the 32nd International Colloquium on Automata, Languages and Programming (ICALP’05), volume 3580, pages 1263–1274, 2005 \n"
                + "Promotion Procedure: PAIVA, J. G., FLORIAN-CRUZ, L., PEDRINI, H., TELLES, G. P., MINGHIM, R., Improved Similarity Trees and their Application to Visual Data Classification, IEEE Transactions on Visualization and Computer Graphics, v. 17, p. 2459-2468, 2011")

public class MultiScaleNJConnectionComp implements AbstractComponent {

    public static final long serialVersionUID = 1L;

    /**
     * Chooses a path from the inputs present: cluster data plus points with no pack, or a pack
     * plus points. Any other combination throws. Both paths build the tree, attach the points
     * matrix's label content and print the elapsed time.
     */
    @Override
    public void execute() throws IOException {

        // This is built before a branch is chosen, so it takes maxId as set by the last clusters
        // input or setMaxId call. The cluster-pack path builds its own from the pack's clusters.
        MultiScaleNJ hnj = new MultiScaleNJ(pnj, njAlgorithmType, disstype, maxId);

        // A cluster pack wins over cluster data when both are set, because this branch requires
        // clusterPack to be null.
        if (clusterData != null && pointsMatrix != null && clusterPack == null) {

            long linit = System.currentTimeMillis();

            tree = hnj.execute(clusterData, pointsMatrix, createSingleRoot, levelsExpanded);

            // Updating label content matrices
            tree.setLabelContent(MatrixUtils.getLabelContent(pointsMatrix));

            long lend = System.currentTimeMillis();
            long diff = lend - linit;

            // diff / 1000f is float division, so 2500 ms prints as 2.5 seconds rather than 2.
            System.out.println("Total Time HNJ calculation -> " + diff / 1000f + " seconds. Total nodes: " + tree.getSize());
        } else if (clusterPack != null && pointsMatrix != null) {
            long linit = System.currentTimeMillis();
            
            // Uses only the first value the pack's map iterates to. An empty map makes next()
            // throw NoSuchElementException, and a value of another type fails the cast.
            MultiscaleClusterData newClusterData = (MultiscaleClusterData) clusterPack.getClusterDataMap().values().iterator().next();
            // As on the cluster-data path, new ids start one past the highest cluster id.
            hnj = new MultiScaleNJ(pnj, njAlgorithmType, disstype, newClusterData.getMaxClusterId() + 1);
            // createSingleRoot is not used on this path; false is always passed.
            tree = hnj.execute(newClusterData, pointsMatrix, false, levelsExpanded);
            tree.setLabelContent(MatrixUtils.getLabelContent(pointsMatrix));

            long lend = System.currentTimeMillis();
            long diff = lend - linit;
            System.out.println("Total Time HNJ calculation -> " + diff / 1000f + " seconds. Total nodes: " + tree.getSize());
        } else {
            // Reached when the points matrix is null, or when neither cluster data nor a cluster
            // pack has been given.
            throw new IOException("A distance matrix or a points matrix must be provided.");
        }

    }

    /**
     * Leaves clusterData and maxId untouched, so an earlier clusters input stays stored, but the
     * pack branch in execute takes priority over it.
     */
    public void input(@Param(name = "points matrix") AbstractMatrix matrix,
            @Param(name = "cluster pack") ClusterPack clusterPack) {
        pointsMatrix = matrix;
        this.clusterPack = clusterPack;
    }

    public void input(@Param(name = "points matrix") AbstractMatrix matrix,
                      @Param(name = "clusters") MultiscaleClusterData clusterDataset) {
        pointsMatrix = matrix;
        clusterData = clusterDataset;
        // New node ids start one past the highest cluster id; a highest id of 41 gives 42. A null
        // cluster dataset throws here.
        maxId = clusterDataset.getMaxClusterId()+1;
    }

    public SimpleTree output() {
        return tree;
    }

    /**
     * Created lazily on first request, then the same view is returned for this component.
     */
    public AbstractParametersView getParametersEditor() {
        if (paramview == null) {
            paramview = new MultiScaleNJConnectionParamView(this);
        }
        return paramview;
    }

    /**
     * Parameters, maxId and levelsExpanded survive a reset; only the inputs and the built tree are
     * cleared.
     */
    public void reset() {
        pointsMatrix = null;
        tree = null;
        clusterData = null;
        clusterPack = null;
    }

    /**
     * @return the disstype
     */
    public DissimilarityFactory.DissimilarityType getDissimilarityType() {
        return disstype;
    }

    /**
     * @param diss the dissimilarity to set
     */
    public void setDissimilarityType(DissimilarityFactory.DissimilarityType diss) {
        this.disstype = diss;
    }

    /**
     * @return the pnj
     */
    public Boolean isPnj() {
        // pnj is a Boolean that setPnj can set to null; null reads as false.
        if (pnj != null) {
            return pnj;
        }
        return false;
    }

    /**
     * @param pnj the pnj to set
     */
    public void setPnj(Boolean pnj) {
        this.pnj = pnj;
    }

    /**
     * @return the njAlgorithmType
     */
    public PackageNJ.NJAlgorithmType getNjAlgorithmType() {
        return njAlgorithmType;
    }

    /**
     * @param njAlgorithmType the njAlgorithmType to set
     */
    public void setNjAlgorithmType(PackageNJ.NJAlgorithmType njAlgorithmType) {
        this.njAlgorithmType = njAlgorithmType;
    }

    /**
     * @return the createSingleRoot
     */
    public boolean isCreateSingleRoot() {
        return createSingleRoot;
    }

    /**
     * @param createSingleRoot the createSingleRoot to set
     */
    public void setCreateSingleRoot(boolean createSingleRoot) {
        this.createSingleRoot = createSingleRoot;
    }

    /**
     * @param m the max node id
     */
    public void setMaxId(int m) {
        // Overwritten by the next clusters input, and ignored by the cluster-pack path, which
        // computes its own starting id.
        this.maxId = m;
    }
    
    public int getLevelsExpanded()
    {
        return levelsExpanded;
    }
    
    /**
     * Passed unchanged to both execute paths; no range check is made here.
     */
    public void setLevelsExpanded( int levelsExpanded )
    {
        this.levelsExpanded = levelsExpanded;
    }

    // Component parameters
    private DissimilarityFactory.DissimilarityType disstype = DissimilarityFactory.DissimilarityType.EUCLIDEAN;
    /**
     * Leaf promotion flag, boxed so it can be null; read through isPnj elsewhere.
     */
    private Boolean pnj = false;
    // Component view
    private transient MultiScaleNJConnectionParamView paramview;
    // Transient objects
    private transient SimpleTree tree;
    private transient AbstractMatrix pointsMatrix;
    /**
     * RAPID is also the fallback the parameter view selects when this is null.
     */
    private PackageNJ.NJAlgorithmType njAlgorithmType = PackageNJ.NJAlgorithmType.RAPID;
    private boolean createSingleRoot = false;
    // Max node id
    private int maxId = 0;
    /**
     * Default of 1 matches the initial text of the view's levels field.
     */
    private int levelsExpanded = 1;
    private transient MultiscaleClusterData clusterData;
    private transient ClusterPack clusterPack;
    
}
