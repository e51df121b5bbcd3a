/*
 * Writes a SimpleTreeModel with Java serialization to a temporary .bmodel file and checks that
 * BINSimpleTreeModelReaderComp reads back the same instances, child lists, scalars and selected
 * connectivity. The reader is driven like a pipeline component: setFilename, then execute, then
 * output.
 */
package simpletree.model.bin;

import static org.junit.Assert.*;
import static simpletree.model.SimpleTreeModelTest.edges;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import projection.model.Scalar;

import simpletree.Fixtures;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;

import visualizationbasics.model.AbstractInstance;

public class BINSimpleTreeModelReaderCompTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void savedModelReadsBack() throws Exception {
        SimpleTreeModel model = Fixtures.model(Fixtures.points(dir.getRoot(), 10));
        // An extra scalar with values id % 3 (0, 1 or 2) checks that scalars beyond those the
        // fixture creates survive the round trip.
        Scalar extra = model.addScalar("LWPR Class 1");
        for (AbstractInstance ai : model.getInstances()) {
            ((SimpleTreeInstance) ai).setScalarValue(extra, ai.getId() % 3);
        }
        File file = dir.newFile("tree.bmodel");
        // try-with-resources closes the stream, so the file is complete before the reader opens
        // it.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(model);
        }
        BINSimpleTreeModelReaderComp reader = new BINSimpleTreeModelReaderComp();
        reader.setFilename(file.getPath());
        reader.execute();
        SimpleTreeModel read = reader.output();

        assertEquals(model.getInstances().size(), read.getInstances().size());
        assertEquals(model.getScalars(), read.getScalars());
        for (AbstractInstance ai : model.getInstances()) {
            SimpleTreeInstance ti = (SimpleTreeInstance) ai, ri = read.getInstanceById(ai.getId());
            assertEquals(ti.getX(), ri.getX(), 0);
            assertEquals(ti.getY(), ri.getY(), 0);
            assertEquals(ti.isValid(), ri.isValid());
            assertEquals(ti.getParent(), ri.getParent());
            assertEquals(ti.getNumChildren(), ri.getNumChildren());
            for (int j = 0; j < ti.getNumChildren(); j++) {
                assertEquals(ti.getChildrenId(j), ri.getChildrenId(j));
            }
            for (Scalar s : model.getScalars()) {
                // Each scalar is looked up by name in the read model rather than reused from the
                // original model.
                assertEquals(ti.getScalarValue(s), ri.getScalarValue(read.getScalarByName(s.getName())), 0);
            }
        }
        // Edges are compared with their weights, as sorted "source-target:weight" strings.
        assertEquals(edges(model.getSelectedConnectivity().getEdges()), edges(read.getSelectedConnectivity().getEdges()));
    }
}
