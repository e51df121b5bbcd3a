/*
 * Runs PackageNJConnectionComp over points, distance matrices and distance files with each
 * NJAlgorithmType and checks the trees it outputs. Leaves are the valid nodes, one per input row,
 * and virtual inner nodes get ids above the input's. The tests compare tree shapes across inputs
 * and algorithms, path lengths against an additive matrix, node counts under leaf promotion and
 * single rooting, and the errors for missing or malformed input. run sets the algorithm and
 * executes a component whose input is already set.
 */
package simpletree.technique.packagenj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;
import distance.dissimilarity.DissimilarityFactory;
import distance.dissimilarity.DissimilarityFactory.DissimilarityType;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import matrix.AbstractMatrix;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simpletree.Fixtures;
import simpletree.basics.ContentSimpleTree;
import simpletree.basics.SimpleTree;
import simpletree.technique.packagenj.PackageNJ.NJAlgorithmType;

import vispipelinebasics.interfaces.AbstractParametersView;

public class PackageNJConnectionCompTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static SimpleTree run(PackageNJConnectionComp comp, NJAlgorithmType type) throws IOException {
        comp.setNjAlgorithmType(type);
        comp.execute();
        return comp.output();
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        // Collects matching components depth-first in container order; a matching component is not
        // searched further, so matches nested inside it are skipped. The indexes used below depend
        // on this order.
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static int virtualNodes(SimpleTree tree) {
        // Counts the invalid nodes as the tree's size minus its valid ones.
        return tree.getSize() - Trees.ids(tree, ContentSimpleTree::isValid).size();
    }

    @Test
    public void treeFromPointsDistancesAndFileWithEachAlgorithm() throws Exception {
        AbstractMatrix points = Fixtures.points(dir.getRoot(), 30);
        AbstractDissimilarity euclidean = DissimilarityFactory.getInstance(DissimilarityType.EUCLIDEAN);
        int[] ids = new int[30];
        float[] classes = new float[30];
        // The full 30 x 30 Euclidean matrix is written to a distance file, so the file run sees
        // the same distances as the points run.
        float[][] d = new float[30][30];
        for (int i = 0; i < 30; i++) {
            ids[i] = points.getRow(i).getId();
            classes[i] = points.getRow(i).getKlass();
            for (int j = 0; j < 30; j++) {
                d[i][j] = euclidean.calculate(points.getRow(i), points.getRow(j));
            }
        }
        String file = Fixtures.dmatFile(dir.getRoot(), ids, classes, d).getPath();
        Map<NJAlgorithmType, String> shapes = new HashMap<>();
        for (NJAlgorithmType type : NJAlgorithmType.values()) {
            List<SimpleTree> trees = new ArrayList<>();
            PackageNJConnectionComp comp = new PackageNJConnectionComp();
            comp.input(points);
            trees.add(run(comp, type));
            // Labels are keyed by row id, e.g. row 4's label under ids[4].
            assertEquals(points.getLabel(4), trees.get(0).getLabelContent().get(ids[4]));
            // the file and the algorithm chosen in the parameter editor, as the host shows it
            comp = new PackageNJConnectionComp();
            AbstractParametersView editor = comp.getParametersEditor();
            // The first text field takes the file path and the second combo box the algorithm,
            // indexes that follow the editor's layout.
            find(editor, JTextField.class).get(0).setText(file);
            find(editor, JComboBox.class).get(1).setSelectedItem(type);
            editor.finished();
            comp.execute();
            trees.add(comp.output());
            for (SimpleTree tree : trees) {
                for (ContentSimpleTree node : Trees.check(tree).values()) {
                    if (node.isValid()) {
                        assertEquals(0, node.getNumChildren());
                        // The test expects leaf ids to be row index plus one, so id - 1 finds the
                        // row whose class the leaf must carry; inner ids lie above the 30 rows.
                        assertEquals(points.getRow(node.getId() - 1).getKlass(), node.getKlass(), 0);
                    } else {
                        assertTrue(node.getId() > 30);
                    }
                }
                assertEquals(new HashSet<>(points.getIds()), Trees.ids(tree, ContentSimpleTree::isValid));
                // The points tree and the file tree of one algorithm must have the same shape.
                assertEquals(Trees.shape(trees.get(0)), Trees.shape(tree));
            }
            // RAPID only prunes the search: it makes ORIGINAL's joins
            shapes.put(type, Trees.shape(trees.get(0)));
        }
        assertEquals(shapes.get(NJAlgorithmType.ORIGINAL), shapes.get(NJAlgorithmType.RAPID));
        PackageNJConnectionComp comp = new PackageNJConnectionComp();
        comp.input(points);
        // With setMaxId(100), the smallest virtual node id asserted below is exactly 100.
        comp.setMaxId(100);
        SimpleTree tree = run(comp, NJAlgorithmType.RAPID);
        assertEquals(100, (int) Collections.min(Trees.ids(tree, n -> !n.isValid())));
    }

    @Test
    public void everyAlgorithmRecoversTheBranchesOfAnAdditiveMatrix() throws Exception {
        // leaves 0..6 under the inner nodes 7..11, 11 the root: each node's parent and branch length
        int[] parent = {7, 7, 8, 8, 10, 10, 11, 9, 9, 11, 11, -1};
        // Distances are path sums through these parents: leaves 0 and 1 share parent 7, so d(0, 1)
        // = 1 + 2 = 3, and leaves 0 and 2 meet at 9 via 7 and 8, so d(0, 2) = 1 + 1 + 0.5 + 2 =
        // 4.5.
        float[] length = {1, 2, .5f, 3, 1.5f, 2.5f, 4, 1, 2, 1.5f, .7f, 0};
        DistanceMatrix additive = new DistanceMatrix(7), skewed = new DistanceMatrix(4);
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < i; j++) {
                additive.setDistance(i, j, (float) Trees.path(i, j, k -> parent[k], k -> length[k]));
                // i % 4 folds the indexes onto 0 to 3; pairs involving index 1 get 1 and the rest
                // 10, which breaks the triangle inequality, e.g. d(0, 2) = 10 > d(0, 1) + d(1, 2)
                // = 2.
                skewed.setDistance(i % 4, j % 4, i % 4 == 1 || j % 4 == 1 ? 1 : 10);
            }
        }
        for (NJAlgorithmType type : NJAlgorithmType.values()) {
            for (boolean singleRoot : new boolean[]{false, true}) {
                for (DistanceMatrix dm : List.of(additive, skewed)) {
                    PackageNJConnectionComp comp = new PackageNJConnectionComp();
                    comp.input(dm);
                    comp.setCreateSingleRoot(singleRoot);
                    // negative branch lengths are clamped (checked here) on the skewed matrix
                    Map<Integer, ContentSimpleTree> nodes = Trees.check(run(comp, type));
                    // Only the additive matrix is compared: each leaf pair's tree path must equal
                    // its input distance within 1e-4, for every algorithm, with or without a
                    // single root.
                    for (int i = 0; dm == additive && i < 7; i++) {
                        for (int j = 0; j < i; j++) {
                            assertEquals(type + " " + i + "-" + j, dm.getDistance(i, j),
                                    Trees.path(i, j, k -> nodes.get(k).getParent(), k -> nodes.get(k).getBranchLength()), 1e-4);
                        }
                    }
                }
            }
        }
    }

    @Test
    public void leafPromotionAndSingleRoot() throws Exception {
        AbstractMatrix points = Fixtures.points(dir.getRoot(), 30);
        for (NJAlgorithmType type : NJAlgorithmType.values()) {
            List<SimpleTree> trees = new ArrayList<>();
            // Option 0 is plain, 1 turns on setPnj, 2 asks for a single root.
            for (int option = 0; option < 3; option++) {
                PackageNJConnectionComp comp = new PackageNJConnectionComp();
                comp.input(points);
                comp.setPnj(option == 1);
                comp.setCreateSingleRoot(option == 2);
                trees.add(run(comp, type));
                Trees.check(trees.get(option));
                assertEquals(new HashSet<>(points.getIds()), Trees.ids(trees.get(option), ContentSimpleTree::isValid));
            }
            SimpleTree plain = trees.get(0), promoted = trees.get(1), rooted = trees.get(2);
            // With 30 leaves the plain tree has 28 virtual nodes, the n - 2 inner nodes of an
            // unrooted binary tree, and the rooted one 29, n - 1, its extra root joining two
            // subtrees.
            assertEquals(28, virtualNodes(plain));
            assertEquals(29, virtualNodes(rooted));
            ContentSimpleTree root = rooted.getNodeById(rooted.getRootId());
            assertFalse(root.isValid());
            assertEquals(2, root.getNumChildren());
            // Promotion must leave fewer virtual nodes than the plain tree.
            assertTrue(virtualNodes(promoted) < virtualNodes(plain));
            // no virtual node keeps a leaf among its children
            Map<Integer, ContentSimpleTree> nodes = Trees.check(promoted);
            for (ContentSimpleTree node : nodes.values()) {
                for (int i = 0; !node.isValid() && i < node.getNumChildren(); i++) {
                    ContentSimpleTree child = nodes.get(node.getChildrenId(i));
                    assertFalse(child.isValid() && child.getNumChildren() == 0);
                }
            }
        }
    }

    @Test
    public void missingInputAndMalformedDistanceFiles() throws Exception {
        // A component with no input at all fails with an IOException.
        assertThrows(IOException.class, () -> new PackageNJConnectionComp().execute());

        File bad = dir.newFile("bad.dmat");
        // A file holding just "x" fails to parse as a distance matrix.
        Files.writeString(bad.toPath(), "x\n");
        assertThrows(ParseException.class, () -> DistanceMatrixReader.loadPex(bad.getPath()));

        PackageNJConnectionComp comp = new PackageNJConnectionComp();
        comp.input(Fixtures.points(dir.getRoot(), 5));
        comp.setDmatFile(bad.getPath());
        // Through the component, the ParseException arrives wrapped as the cause of an
        // IOException.
        assertTrue(assertThrows(IOException.class, comp::execute).getCause() instanceof ParseException);
        // the file run dropped the matrix input
        comp.setDmatFile(" ");
        assertThrows(IOException.class, comp::execute);
    }
}
