/*
 * Builds a model from a neighbor-joining tree of 12 points with SimpleTreeModelComp alone, without
 * a layout, and checks that it mirrors the tree. That means one instance per node with the same
 * id, root, validity, parent and ordered children; the node class held in the "cdata" scalar,
 * which is selected; and labels only for valid nodes, set to their id. The "Neighbor-Joinning"
 * connectivity must have the tree's edges and be selected, and the label content must be the
 * tree's own object. The tree is then changed to carry label and class maps but no label content,
 * and a rebuilt model must take those maps.
 */
package simpletree.model;

import static org.junit.Assert.*;
import static simpletree.model.SimpleTreeModelTest.edges;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import matrix.AbstractMatrix;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import projection.model.Scalar;

import simpletree.Fixtures;
import simpletree.basics.ContentSimpleTree;
import simpletree.basics.SimpleTree;
import simpletree.technique.packagenj.PackageNJConnectionComp;

import visualizationbasics.model.content.AbstractContent;

public class SimpleTreeModelCompTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static SimpleTreeModel model(SimpleTree tree) throws IOException {
        SimpleTreeModelComp comp = new SimpleTreeModelComp();
        comp.input(tree);
        comp.execute();
        return comp.output();
    }

    @Test
    public void modelMatchesTheTree() throws Exception {
        AbstractMatrix points = Fixtures.points(dir.getRoot(), 12);
        PackageNJConnectionComp nj = new PackageNJConnectionComp();
        nj.input(points);
        nj.execute();
        SimpleTree tree = nj.output();
        SimpleTreeModel model = model(tree);

        assertEquals(tree.getSize(), model.getInstances().size());
        assertEquals(tree.getRootId(), model.getRoot());
        Scalar cdata = model.getScalarByName("cdata");
        assertSame(cdata, model.getSelectedScalar());
        for (int i = 0; i < tree.getSize(); i++) {
            ContentSimpleTree node = tree.getNode(i);
            SimpleTreeInstance ti = model.getInstanceById(node.getId());
            assertEquals(node.isValid(), ti.isValid());
            assertEquals(node.getParent(), ti.getParent());
            assertEquals(node.getNumChildren(), ti.getNumChildren());
            for (int j = 0; j < node.getNumChildren(); j++) {
                assertEquals(node.getChildrenId(j), ti.getChildrenId(j));
            }
            assertEquals(node.getKlass(), ti.getScalarValue(cdata), 0);
            // Invalid nodes must have no label entry at all, while valid node 5 is labelled "5".
            assertEquals(node.isValid() ? String.valueOf(node.getId()) : null, model.getLabels().get(node.getId()));
        }
        assertEquals(edges(tree.getEdges()), edges(model.getConnectivityByName("Neighbor-Joinning").getEdges()));
        assertSame(model.getConnectivityByName("Neighbor-Joinning"), model.getSelectedConnectivity());
        // assertSame requires the tree's own content object, not an equal copy.
        assertSame(tree.getLabelContent(), model.getContent(AbstractContent.Type.LABEL));

        // With the label content removed and a label map set, the rebuilt model must take its
        // labels from the map instead of from the node ids.
        tree.setLabelContent(null);
        tree.setLabelMap(new HashMap<>(Map.of(1, "one")));
        tree.setClassMap(new HashMap<>(Map.of(1, 4f)));
        model = model(tree);
        assertEquals(Map.of(1, "one"), model.getLabels());
        assertEquals(tree.getClassMap(), model.getClassMap());
    }
}
