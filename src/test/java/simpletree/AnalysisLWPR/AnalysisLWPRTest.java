/*
 * Runs AnalysisLWPR.main from end to end on files in a temporary folder, and checks its random
 * draw of misclassified ids. The first test serializes a tree model whose valid instances all hold
 * 2 on the ClassMatch scalar, and saves a starting LWPR model. After the run it reads the results
 * text and the ten updated model files written to the updated folder. The second test calls
 * getRandomInstances directly with the class's own classes and size fields.
 */
package simpletree.AnalysisLWPR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import lwpr.LWPROAA;
import lwpr.util.LWPRSample;

import matrix.MatrixFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import projection.model.Scalar;

import simpletree.Fixtures;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;
import simpletree.view.forms.klassification.Dialogs;

public class AnalysisLWPRTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Every point of the tree model was misclassified in run 1; each of the ten runs retrains the
     * saved model (one stored sample) on 20 of them and then classifies all 55 right.
     */
    @Test
    public void tenUpdatedModelsAndResults() throws Exception {
        // The same points file feeds both the tree model here and the analysis through the first
        // argument of main.
        File data = Dialogs.data(dir.getRoot(), "points", 55);
        SimpleTreeModel model = Fixtures.model(MatrixFactory.getInstance(data.getPath()));
        Scalar match = model.addScalar("ClassMatch LWPR Class 1");
        for (Object o : model.getValidInstances()) {
            ((SimpleTreeInstance) o).setScalarValue(match, 2);
        }
        File bmodel = dir.newFile("tree.bmodel");
        // Java serialization writes the model with its scalar values, so main reads back the same
        // marked instances from the file path.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bmodel))) {
            out.writeObject(model);
        }
        // Five classes with 11 points each, for the 55 points in the data.
        TreeMap<Float, Integer> classes = new TreeMap<>();
        for (float c : Fixtures.CLASSES) {
            classes.put(c, 11);
        }
        HashMap<Integer, LWPRSample> samples = new HashMap<>();
        // The starting model holds this one sample. It is the "one stored sample" that each
        // updated file adds its 20 retrained points to.
        samples.put(1000, new LWPRSample(1000, 0, new float[] {0, 0}));
        File lwpr = new File(dir.getRoot(), "start.ind");
        new LWPROAA(2, classes, "start").saveBinary(lwpr.getPath(), samples);
        File updated = dir.newFolder("updated");
        File result = new File(dir.getRoot(), "result.txt");

        AnalysisLWPR.main(new String[] {data.getPath(), bmodel.getPath(), lwpr.getPath(), updated.getPath(), result.getPath()});

        String text = new String(Files.readAllBytes(result.toPath()));
        for (int i = 0; i < 10; i++) {
            assertTrue(text, text.contains("RESULTS FOR LWPR Class " + i + "\n"));
            // 21 is the one starting sample plus the 20 points retrained in that run.
            assertEquals(21, new LWPROAA(new File(updated, "LWPRModel_update_" + i + ".ind").getPath()).readSamples().size());
        }
        // The averages must come after the last run's block, not between runs.
        assertTrue(text, text.indexOf("AVERAGE RESULTS") > text.indexOf("RESULTS FOR LWPR Class 9"));
        // Splitting yields one more piece than there are matches, so this requires exactly 11
        // occurrences: one more than the ten per-run headers.
        assertEquals(text, 11, text.split("Num Matching: 55 - 100%").length - 1);
    }

    /** With fewer misclassified ids than asked for, each is drawn once. */
    @Test(timeout = 10000)
    public void fewerMisclassifiedIdsThanTheSizeAreAllDrawn() {
        // Only four ids exist across both classes. The timeout makes the test fail, instead of
        // hanging, if the draw keeps looking for more distinct ids.
        TreeMap<Float, ArrayList<Integer>> misclassified = new TreeMap<>();
        misclassified.put(2f, new ArrayList<>(List.of(1, 2, 3)));
        misclassified.put(8f, new ArrayList<>(List.of(4)));
        List<Integer> drawn = AnalysisLWPR.getRandomInstances(misclassified, AnalysisLWPR.classes, AnalysisLWPR.size);
        assertEquals(4, drawn.size());
        // Compared as a set because the draw order is random. The size check above rules out
        // repeats.
        assertEquals(Set.of(1, 2, 3, 4), new HashSet<>(drawn));
    }
}
