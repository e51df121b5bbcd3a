/*
 * Tests the classification evaluation dialog, which scores the selected class scalar against a
 * ground truth. The ground truth comes from another scalar or from a data file, and the result is
 * stored as a "ClassMatch" scalar and shown in a report panel. The check helper recomputes each
 * instance's expected match code and the report counts. The tests drive the dialog through
 * Dialogs, and one also covers pressing OK with no ground truth.
 */
package simpletree.view.forms.klassification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import projection.model.Scalar;

import simpletree.Fixtures;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;
import simpletree.view.SimpleTreeFrame;

public class ClassificationEvaluationDialogTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void close() {
        Fixtures.closeWindows();
    }

    private static final String ITEM = "Classification Evaluation...";

    /**
     * Each valid instance is 1 unless wrong(id), then 2; invalid ones and the one missing from the
     * ground truth (id 0: none) 0; the report shows the counts.
     */
    private static void check(SimpleTreeFrame frame, String name, IntPredicate wrong, int missing) {
        SimpleTreeModel model = Dialogs.model(frame);
        Scalar match = model.getScalarByName(name);
        int valid = 0, mismatches = 0, invalid = 0;
        for (Object o : model.getInstances()) {
            SimpleTreeInstance ti = (SimpleTreeInstance) o;
            // Codes: 0 for invalid instances and for the one id missing from the ground truth, 2
            // for a wrong class, and 1 otherwise. For example, in the file case id 1 gets 0, id 6
            // gets 2 and id 7 gets 1.
            float expected = !ti.isValid() || ti.getId() == missing ? 0 : wrong.test(ti.getId()) ? 2 : 1;
            assertEquals("instance " + ti.getId(), expected, ti.getScalarValue(match), 0);
            valid += ti.isValid() ? 1 : 0;
            mismatches += expected == 2 ? 1 : 0;
            invalid += ti.isValid() ? 0 : 1;
        }
        // Makes sure the fixture reaches both the invalid branch and the mismatch branch, so a run
        // where everything matched cannot pass trivially.
        assertTrue(invalid > 0 && mismatches > 0);
        List<String> report = new ArrayList<>();
        labels(frame.getReportPanel(), report);
        // At most one id is left out of the ground truth, so the non-corresponding count is 0 or
        // 1. That count is also taken away from the matching count.
        int absent = missing > 0 ? 1 : 0;
        for (String line : Arrays.asList(name + " ", "Total: " + valid + " ", "Matching: " + (valid - mismatches - absent) + " ",
                "Non matching: " + mismatches + " ", "Non corresponding: " + absent + " ")) {
            // A space is added to each label and each expected line ends in one, so "Total: 2"
            // cannot match a label reading "Total: 20".
            assertTrue(report + " lacks " + line, report.stream().anyMatch(l -> (l + " ").startsWith(line)));
        }
    }

    private static void labels(Container c, List<String> out) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) {
                out.add(((JLabel) child).getText());
            } else if (child instanceof Container) {
                labels((Container) child, out);
            }
        }
    }

    @Test
    public void scalarAndFileGroundTruth() throws Exception {
        SimpleTreeFrame frame = Dialogs.frame(Dialogs.data(dir.getRoot(), "points", 20));
        SimpleTreeModel model = Dialogs.model(frame);
        Scalar cdata = model.getScalarByName("cdata");
        Scalar pred = model.addScalar("pred");
        for (Object o : model.getInstances()) {
            SimpleTreeInstance ti = (SimpleTreeInstance) o;
            // Each id divisible by four gets its class raised by one, so among the data rows ids
            // 4, 8, 12, 16 and 20 become the expected mismatches.
            ti.setScalarValue(pred, ti.getScalarValue(cdata) + (ti.getId() % 4 == 0 ? 1 : 0));
        }
        frame.updateScalars(pred);
        assertEquals(Arrays.asList(), Dialogs.drive(frame, ITEM, d -> {
            Dialogs.click(d, "useScalarCheckBox");
            ((JComboBox<?>) Dialogs.get(d, "scalarComboBox")).setSelectedItem(cdata);
            Dialogs.click(d, "OKButton");
        }));
        check(frame, "ClassMatch pred", id -> id % 4 == 0, 0);

        // Ground truth rows in reverse id order, without id 1; ids divisible by 3 get another class.
        File truth = dir.newFile("truth.data");
        try (PrintWriter out = new PrintWriter(truth)) {
            // Header in the same layout that Dialogs.data writes: the row count is 19 and there is
            // a single attribute. Each following row holds the id, one value and the class.
            out.println("DY\n19\n1\nv");
            for (int id = 20; id >= 2; id--) {
                // Dialogs.data gives id i the class CLASSES[(i - 1) % 5], so adding 5 changes the
                // class exactly for ids divisible by 3. For example, id 6 goes from CLASSES[0] to
                // CLASSES[0] + 5.
                out.println(id + ";0;" + (Fixtures.CLASSES[(id - 1) % 5] + (id % 3 == 0 ? 5 : 0)));
            }
        }
        // cdata becomes the selected scalar, so it is the one scored, and the resulting scalar is
        // checked under the name "ClassMatch cdata".
        frame.updateScalars(cdata);
        assertEquals(Arrays.asList(), Dialogs.drive(frame, ITEM, d -> {
            Dialogs.type(d, "groundTruthMatrixTextField", truth.getPath());
            Dialogs.click(d, "OKButton");
        }));
        check(frame, "ClassMatch cdata", id -> id % 3 == 0, 1);
    }

    @Test
    public void emptyGroundTruthKeepsDialogOpen() throws Exception {
        SimpleTreeFrame frame = Dialogs.frame(Dialogs.data(dir.getRoot(), "points", 10));
        // The two "not informed" messages, then the matching error, then "(open)" show that OK was
        // refused and the driver had to hide the dialog itself.
        assertEquals(Arrays.asList("Ground Truth not informed.", "Ground Truth not informed.",
                "Error on class matching!", "(open)"), Dialogs.drive(frame, ITEM, d -> Dialogs.click(d, "OKButton")));
        assertNull(Dialogs.model(frame).getScalarByName("ClassMatch cdata"));
    }
}
