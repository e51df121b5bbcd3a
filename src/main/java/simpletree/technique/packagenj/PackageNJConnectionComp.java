/*
 * Wraps the neighbor-joining tree builder as a pipeline component with three alternative inputs.
 * These are a distance matrix file name set through setDmatFile, a points matrix paired with a
 * chosen dissimilarity, or an in-memory distance matrix. execute builds the tree from the first of
 * these available and stores it for output. The input methods and setters must be called before
 * execute. reset clears only the in-memory matrices.
 */
package simpletree.technique.packagenj;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;
import distance.dissimilarity.DissimilarityFactory;

import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.AbstractMatrix;
import matrix.util.MatrixUtils;

import simpletree.basics.SimpleTree;

import vispipelinebasics.annotations.Param;
import vispipelinebasics.annotations.VisComponent;
import vispipelinebasics.interfaces.AbstractComponent;
import vispipelinebasics.interfaces.AbstractParametersView;

@VisComponent(hierarchy = "Simple Tree.Technique",
        name = "Neighbor-Joinning Algorithms for Simple Tree",
        description = "Project points from a multidimensional space to the plane preserving the neighborhood relations.",
        howtocite = "ORIGINAL NJ: N. Saitou and M. Nei. The Neighbor-Joining Method: A New Method for Reconstructing Phylogenetic Trees. Molecular Biology and Evolution, 4(4):406–425, 1987 \n"
                + "RAPID NJ: M. Simonsen, T. Mailund, and C. N. Pedersen. Rapid Neighbour-Joining. In Proceedings of WABI 2008, pages 113–122, Karlsruhe, Germany, September 2008 \n"
                + "FAST NJ: I. Elias and J. Lagergren. Fast Neighbor Joining. In Proceedings of the 32nd International Colloquium on Automata, Languages and Programming (ICALP’05), volume 3580, pages 1263–1274, 2005 \n"
                + "Promotion Procedure: PAIVA, J. G., FLORIAN-CRUZ, L., PEDRINI, H., TELLES, G. P., MINGHIM, R., Improved Similarity Trees and their Application to Visual Data Classification, IEEE Transactions on Visualization and Computer Graphics, v. 17, p. 2459-2468, 2011")
public class PackageNJConnectionComp implements AbstractComponent {

    public static final long serialVersionUID = 1L;

    /**
     * The order of precedence is file name, then points matrix, then distance matrix. Only the two
     * matrix paths refresh the recursive child counts, and only the points path attaches label
     * content.
     */
    @Override
    public void execute() throws IOException {

        PackageNJ nj = new PackageNJ(pnj, njAlgorithmType);

        // A blank or whitespace-only name such as "  " counts as no file and falls through to the
        // matrix inputs.
        if (dmatFile != null && !dmatFile.trim().isEmpty()) {
            // Clearing both matrices means a later execute with no new input uses the file again,
            // as long as dmatFile stays set.
            this.pointsMatrix = null;
            this.dmat = null;
            try {
                tree = nj.execute(dmatFile, maxId);
            } catch (ParseException ex) {
                // Wrapped so that execute keeps its IOException-only signature.
                throw new IOException(ex);
            }
        } else if (pointsMatrix != null) {
            // A new dissimilarity is obtained from the factory on each run using the currently
            // chosen type.
            AbstractDissimilarity diss = DissimilarityFactory.getInstance(disstype);

            tree = nj.execute(pointsMatrix, diss, createSingleRoot, maxId);
            // A null result is only logged, not thrown, so output then returns null.
            if (tree != null) {
                tree.updateRecursiveChildCount();

                // Updating label content matrices
                tree.setLabelContent(MatrixUtils.getLabelContent(pointsMatrix));
            } else {
                Logger.getLogger(PackageNJConnectionComp.class.getName()).log(Level.SEVERE, "#Tree is null");
            }
        } else if (dmat != null) {
            // createSingleRoot and maxId are passed just as on the points path. No label content
            // is set because there is no points matrix.
            tree = nj.execute(dmat, createSingleRoot, maxId);
            if (tree != null) {
                tree.updateRecursiveChildCount();
            } else {
                System.out.println("A arvore eh null!");
            }
        } else {
            // Reached when the file name is blank and both matrices are null.
            throw new IOException("A distance matrix or a points matrix should be provided.");
        }

    }

    public void input(@Param(name = "points matrix") AbstractMatrix matrix) {
        pointsMatrix = matrix;
    }

    public void input(@Param(name = "distance matrix") DistanceMatrix dmat) {
        this.dmat = dmat;
    }

    public SimpleTree output() {
        return tree;
    }

    @Override
    public AbstractParametersView getParametersEditor() {
        if (paramview == null) {
            paramview = new PackageNJConnectionParamView(this);
        }
        return paramview;
    }

    /**
     * The built tree and the file name are kept, so output still returns the previous tree and the
     * next execute still reads the file.
     */
    @Override
    public void reset() {
        pointsMatrix = null;
        dmat = null;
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

    public boolean isDistanceMatrixProvided() {
        // Reflects only the in-memory DistanceMatrix input; a file name set through setDmatFile
        // does not make this true.
        return dmat != null;
    }

    /**
     * @return the pnj
     */
    public Boolean isPnj() {
        // pnj is boxed and setPnj accepts null; null reads as false.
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
     * @return the dmatFile
     */
    public String getDmatFile() {
        return dmatFile;
    }

    /**
     * @param text
     */
    public void setDmatFile(String text) {
        this.dmatFile = text;
    }

    public String getNinjaDistanceMatrixFile() {
        return this.ninjaDmatFile;
    }

    public void setNinjaDistanceMatrixFile(String text) {
        this.ninjaDmatFile = text;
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
        // Passed to every build path; it stays 0 unless set.
        this.maxId = m;
    }

    // Component parameters
    private DissimilarityFactory.DissimilarityType disstype = DissimilarityFactory.DissimilarityType.EUCLIDEAN;
    private Boolean pnj = false;
    // Component view
    private transient PackageNJConnectionParamView paramview;
    // Transient objects
    private transient SimpleTree tree;
    private transient AbstractMatrix pointsMatrix;
    private transient DistanceMatrix dmat;
    private PackageNJ.NJAlgorithmType njAlgorithmType = PackageNJ.NJAlgorithmType.RAPID;
    /**
     * Unlike the matrix inputs it is not transient, and reset does not clear it.
     */
    private String dmatFile;
    private String ninjaDmatFile;
    private boolean createSingleRoot = false;
    private int maxId = 0;

}
