/*
 * Tests the dialog that writes an LWPR model from the selected instances. A first run with the
 * rewrite option creates the model file. A second run that only presses OK adds the newly selected
 * samples, and each time the file is read back through LWPROAA to count its samples. A second test
 * makes one input wrong per step and checks that the dialog stays open and no file is written.
 */
package simpletree.view.forms.klassification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import lwpr.LWPROAA;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simpletree.Fixtures;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;
import simpletree.view.SimpleTreeFrame;
import visualizationbasics.model.AbstractInstance;

public class CreateUpdateLWPRModelDialogTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void close() {
        Fixtures.closeWindows();
    }

    private static final String ITEM = "Create/Update LWPR Model...";

    /** Selects the instances with ids in [from, to] and every invalid one. */
    private static void select(SimpleTreeModel model, int from, int to) {
        // Invalid instances are always added, so the dialog must leave them out itself. The sample
        // counts below only add up if just the valid ids in the range become samples.
        ArrayList<AbstractInstance> picked = new ArrayList<>();
        for (AbstractInstance ai : model.getInstances()) {
            if (!((SimpleTreeInstance) ai).isValid() || ai.getId() >= from && ai.getId() <= to) {
                picked.add(ai);
            }
        }
        model.setSelectedInstances(picked);
    }

    @Test
    public void createThenUpdateFromSelection() throws Exception {
        File points = Dialogs.data(dir.getRoot(), "points", 30);
        String saved = new File(dir.getRoot(), "lwpr.ind").getPath();
        SimpleTreeFrame frame = Dialogs.frame(points);
        select(Dialogs.model(frame), 1, 10);
        assertEquals(Arrays.asList("LWPR Model updated."), Dialogs.drive(frame, ITEM, d -> {
            Dialogs.type(d, "originalMatrixTextField", points.getPath());
            Dialogs.type(d, "LWPRModelTextField", saved);
            Dialogs.click(d, "rewriteModelRadioButton");
            Dialogs.click(d, "OKButton");
        }));
        LWPROAA created = new LWPROAA(saved);
        assertEquals(10, created.readSamples().size());

        select(Dialogs.model(frame), 11, 25);
        // Only OK is pressed here, so the paths from the first run must still be filled in. A
        // total of 25 rather than 15 shows the model was extended with ids 11 to 25, not replaced.
        assertEquals(Arrays.asList("LWPR Model updated."), Dialogs.drive(frame, ITEM, d -> Dialogs.click(d, "OKButton")));
        assertEquals(25, new LWPROAA(saved).readSamples().size());
    }

    @Test
    public void missingInputsKeepDialogOpen() throws Exception {
        File points = Dialogs.data(dir.getRoot(), "points", 10);
        File saved = new File(dir.getRoot(), "lwpr.ind");
        SimpleTreeFrame frame = Dialogs.frame(points);
        SimpleTreeModel model = Dialogs.model(frame);
        select(model, 1, 10);
        // Each step clears the previous error and causes a new one: first there is no matrix path,
        // then the init value is not a number, then there is no class scalar. The matrix message
        // appears twice for the first step.
        assertEquals(Arrays.asList("Error on loading original Matrix", "Error on loading original Matrix",
                "Error on creating/loading LWPR Model!", "Error on loading scalar!", "(open)"), Dialogs.drive(frame, ITEM, d -> {
                    Dialogs.type(d, "LWPRModelTextField", saved.getPath());
                    Dialogs.click(d, "rewriteModelRadioButton");
                    Dialogs.click(d, "OKButton");
                }, d -> {
                    Dialogs.type(d, "originalMatrixTextField", points.getPath());
                    Dialogs.type(d, "initDTextField", "x");
                    Dialogs.click(d, "OKButton");
                }, d -> {
                    model.removeScalar(model.getScalarByName("cdata"));
                    model.setSelectedScalar(null);
                    Dialogs.click(d, "OKButton");
                }));
        // None of the three refused attempts may leave a model file on disk.
        assertFalse(saved.exists());
    }
}
