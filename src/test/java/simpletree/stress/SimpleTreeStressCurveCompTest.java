/*
 * Builds a neighbour-joining tree from a star metric and runs SimpleTreeStressCurveComp under each
 * combination of the parameter editor's check boxes, reading the plotted curve back from the
 * window the component opens. plot applies the editor, executes, takes the image from the frame
 * titled "Stress Curve", disposes that frame and returns its blue pixels; the test then checks
 * which options keep every point near the diagonal. Remaining windows are closed after each test.
 */
package simpletree.stress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import distance.DistanceMatrix;

import org.junit.After;
import org.junit.Test;

import simpletree.Fixtures;
import simpletree.model.SimpleTreeModel;
import simpletree.technique.packagenj.PackageNJConnectionComp;

public class SimpleTreeStressCurveCompTest {

    @After
    public void close() {
        Fixtures.closeWindows();
    }

    private static JCheckBox box(Object view, String name) throws ReflectiveOperationException {
        // The check boxes are private fields of the editor, so they are reached by reflection
        // under their field names; a renamed field fails with NoSuchFieldException.
        Field f = view.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (JCheckBox) f.get(view);
    }

    /** Runs the curve with the editor's choices; the plotted (blue) pixels, and whether any is off the diagonal. */
    private static Set<Integer> plot(SimpleTreeStressCurveComp comp, boolean[] offDiagonal) throws IOException {
        // finished() applies the editor's current check box states before the component runs.
        comp.getParametersEditor().finished();
        comp.execute();
        // the curve as the component's window shows it
        BufferedImage image = null;
        // If no displayable frame carries that title, image stays null and the pixel loop fails.
        for (Window w : Window.getWindows()) {
            if (w.isDisplayable() && w instanceof JFrame && "Stress Curve".equals(((JFrame) w).getTitle())) {
                image = (BufferedImage) ((ImageIcon) ((JLabel) ((JFrame) w).getContentPane().getComponent(0)).getIcon()).getImage();
                w.dispose();
            }
        }
        Set<Integer> blue = new HashSet<>();
        // The flag is reset on every call because the same array is reused across plots.
        offDiagonal[0] = false;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == Color.BLUE.getRGB()) {
                    // Each blue pixel is packed as x * height + y, one int per pixel, so plots can
                    // be compared as sets.
                    blue.add(x * image.getHeight() + y);
                    // The diagonal runs from (0, height - 1) to (height - 1, 0), where x + y =
                    // height - 1; a pixel whose sum is more than 3 away counts as off it, e.g. on
                    // a 200-pixel-high image (10, 180) gives |190 - 199| = 9.
                    offDiagonal[0] |= Math.abs(x + y - (image.getHeight() - 1)) > 3;
                }
            }
        }
        assertFalse(blue.isEmpty());
        return blue;
    }

    /**
     * On a star metric (d(i, j) = a_i + a_j) the tree's path lengths are the original distances, so
     * with edge weights every pair lies on the diagonal; hop counts and plane distances do not.
     */
    @Test
    public void edgeWeightsHopsPlaneWeightsAndPlane() throws Exception {
        int n = 8;
        DistanceMatrix dmat = new DistanceMatrix(n);
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ids.add(i + 1);
            for (int j = 0; j < i; j++) {
                // d(i, j) = 2i + 2j + 2 = (2i + 1) + (2j + 1), so a_i = 2i + 1; for instance d(2,
                // 1) = 8 = 5 + 3. Only j < i is set, and row ids run from 1 to n.
                dmat.setDistance(i, j, 2 * i + 2 * j + 2);
            }
        }
        dmat.setIds(ids);
        PackageNJConnectionComp nj = new PackageNJConnectionComp();
        nj.input(dmat);
        nj.execute();
        SimpleTreeModel model = Fixtures.model(nj.output());

        SimpleTreeStressCurveComp comp = new SimpleTreeStressCurveComp();
        comp.input(model);
        comp.input(dmat);
        Object view = comp.getParametersEditor();
        JCheckBox weights = box(view, "useWeightCheckBox");
        JCheckBox planeWeights = box(view, "useEuclideanAsWeightsCheckBox");
        JCheckBox plane = box(view, "useVisEuclideanDistanceCheckBox");
        boolean[] off = new boolean[1];

        assertTrue(weights.isSelected());
        plot(comp, off);
        assertFalse(off[0]);

        // Turning edge weights off disables the plane-weights option and plots by hop count.
        weights.doClick();
        assertFalse(planeWeights.isEnabled());
        Set<Integer> hops = plot(comp, off);
        assertTrue(off[0]);

        // Weights go back on and plane weights are added.
        weights.doClick();
        planeWeights.doClick();
        Set<Integer> byPlane = plot(comp, off);
        assertTrue(off[0]);

        // Choosing plane distance unselects and disables both weight options.
        plane.doClick();
        assertFalse(weights.isSelected() || weights.isEnabled() || planeWeights.isSelected() || planeWeights.isEnabled());
        Set<Integer> inPlane = plot(comp, off);
        assertTrue(off[0]);
        // The three off-diagonal plots must differ pairwise: a set of the three pixel sets has
        // size 3 only if no two are equal.
        assertEquals(3, new HashSet<>(Arrays.asList(hops, byPlane, inPlane)).size());
    }
}
