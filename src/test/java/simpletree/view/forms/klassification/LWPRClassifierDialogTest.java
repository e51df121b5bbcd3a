/*
 * Tests the LWPR classification dialog once for each method index, saving the model under the
 * matching suffix. First a run trains from a labelled file and saves the model; it must add a
 * scalar marking the training rows and a class scalar equal to cdata. Then a run loads the saved
 * model and must add one class scalar with the same values. A second test checks that missing
 * inputs give messages, keep the dialog open and add no scalars.
 */
package simpletree.view.forms.klassification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import projection.model.Scalar;

import simpletree.Fixtures;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;
import simpletree.view.SimpleTreeFrame;

public class LWPRClassifierDialogTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void close() {
        Fixtures.closeWindows();
    }

    private static final String ITEM = "LWPR Classification...";

    @Test
    public void trainedThenLoadedModelClassifies() throws Exception {
        String points = Dialogs.data(dir.getRoot(), "points", 25).getPath();
        String training = Dialogs.data(dir.getRoot(), "training", 15).getPath();
        // The suffix index follows the method index, so method 0 saves an .ind file and method 1 a
        // .bin file.
        String[] suffixes = {".ind", ".bin"};
        for (int method = 0; method < 2; method++) {
            // Copied into an effectively final local, because the step lambda cannot capture the
            // loop variable, which changes.
            int m = method;
            File saved = new File(dir.getRoot(), "model" + suffixes[m]);
            // Each pass opens a new frame and so gets a new dialog, which is why both passes
            // expect the names to start again at "LWPR Class 1".
            SimpleTreeFrame frame = Dialogs.frame(new File(points));
            SimpleTreeModel model = Dialogs.model(frame);
            assertEquals(Arrays.asList("LWPR classification finished."), Dialogs.drive(frame, ITEM, d -> {
                Dialogs.type(d, "originalMatrixTextField", points);
                ((JComboBox<?>) Dialogs.get(d, "methodComboBox")).setSelectedIndex(m);
                Dialogs.type(d, "trainingSetTextField", training);
                ((JCheckBox) Dialogs.get(d, "saveModelCheckBox")).setSelected(true);
                // The save path is set directly on the private field, so no file chooser is
                // needed.
                Dialogs.set(d, "lwprModelFilename", saved.getPath());
                Dialogs.click(d, "OKButton");
            }));
            LWPRClassifierDialog dialog = LWPRClassifierDialog.getInstance(frame);
            // After training, the dialog holds two scalars: index 0 marks the training rows and
            // index 1 holds the predicted class.
            assertEquals(2, dialog.getNumberScalars());
            Scalar trained = dialog.getNscalar(1);
            assertEquals("LWPR Class 1", trained.getName());
            assertEquals(trained, model.getSelectedScalar());
            assertTrue(saved.exists());
            Scalar cdata = model.getScalarByName("cdata");
            for (Object o : model.getValidInstances()) {
                SimpleTreeInstance ti = (SimpleTreeInstance) o;
                // The classes are 10 apart in x, so the trained model is expected to recover every
                // class exactly, hence the zero tolerance.
                assertEquals(ti.getScalarValue(cdata), ti.getScalarValue(trained), 0);
                // The training file has ids 1 to 15 with the same values as the first 15 rows of
                // the points file, so exactly those instances are marked 1.
                assertEquals(ti.getId() <= 15 ? 1 : 0, ti.getScalarValue(dialog.getNscalar(0)), 0);
            }
            assertEquals("LWPR Training Instances", dialog.getNscalar(0).getName());

            assertEquals(Arrays.asList("LWPR classification finished."), Dialogs.drive(frame, ITEM, d -> {
                Dialogs.click(d, "useModelCheckBox");
                Dialogs.type(d, "modelTextField", saved.getPath());
                Dialogs.click(d, "OKButton");
            }));
            // After loading, the dialog's scalar list holds only the new class scalar, and the
            // name counter has moved on to 2.
            assertEquals(1, dialog.getNumberScalars());
            Scalar loaded = dialog.getNscalar(0);
            assertEquals("LWPR Class 2", loaded.getName());
            for (Object o : model.getValidInstances()) {
                SimpleTreeInstance ti = (SimpleTreeInstance) o;
                assertEquals(ti.getScalarValue(cdata), ti.getScalarValue(loaded), 0);
            }
        }
    }

    @Test
    public void missingInputsKeepDialogOpen() throws Exception {
        String points = Dialogs.data(dir.getRoot(), "points", 10).getPath();
        SimpleTreeFrame frame = Dialogs.frame(new File(points));
        // Three steps, each with OK refused: a blank training path, then model use with no model
        // path, then an empty matrix path. The last step shows its message twice, and the driver
        // then hides the dialog.
        assertEquals(Arrays.asList("Training Set not informed!", "LWPR Model not informed!",
                "Error on loading original Matrix", "Error on loading original Matrix", "(open)"),
                Dialogs.drive(frame, ITEM, d -> {
                    Dialogs.type(d, "originalMatrixTextField", points);
                    Dialogs.type(d, "trainingSetTextField", " ");
                    Dialogs.click(d, "OKButton");
                }, d -> {
                    Dialogs.click(d, "useModelCheckBox");
                    Dialogs.click(d, "OKButton");
                }, d -> {
                    Dialogs.type(d, "originalMatrixTextField", "");
                    Dialogs.click(d, "OKButton");
                }));
        // The refused runs leave no scalars on the dialog and add none to the model.
        assertEquals(0, LWPRClassifierDialog.getInstance(frame).getNumberScalars());
        assertNull(Dialogs.model(frame).getScalarByName("LWPR Training Instances"));
    }
}
