package simpletree;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;

import simpletree.basics.SimpleTree;
import simpletree.layout.radial.RadialLayoutComp;
import simpletree.model.SimpleTreeModel;
import simpletree.model.SimpleTreeModelComp;
import simpletree.technique.packagenj.PackageNJConnectionComp;

/**
 * Test data written in the project's file formats, and the pipeline joined as the host joins it.
 */
public class Fixtures {

    static {
        // Before any window shows: a first mouse event made beside the toolkit's thread can deadlock with it.
        MouseEvent.getMaskForButton(MouseEvent.BUTTON1);
    }

    /** The classes of the generated points; AnalysisLWPR draws its ids from these. */
    public static final float[] CLASSES = {0, 2, 3, 4, 8};

    /**
     * A points file of n rows, ids 1..n, attributes a0..a3, row i of class CLASSES[i % 5] scattered
     * around that class's centre.
     */
    public static File dataFile(File dir, int n) throws IOException {
        File file = new File(dir, "points" + n + ".data");
        Random random = new Random(n);
        try (PrintWriter out = new PrintWriter(file)) {
            out.println("DY");
            out.println(n);
            out.println(4);
            out.println("a0;a1;a2;a3");
            for (int i = 0; i < n; i++) {
                StringBuilder row = new StringBuilder().append(i + 1);
                for (int d = 0; d < 4; d++) {
                    row.append(';').append((i % 5 == d ? 1.0f : 0.0f) + (float) random.nextGaussian() * 0.1f);
                }
                out.println(row.append(';').append(CLASSES[i % 5]));
            }
        }
        return file;
    }

    public static AbstractMatrix points(File dir, int n) throws IOException {
        return MatrixFactory.getInstance(dataFile(dir, n).getPath());
    }

    /** A .dmat file: the count, the ids, the classes, then row i's distances to rows 0..i-1. */
    public static File dmatFile(File dir, int[] ids, float[] classes, float[][] distances) throws IOException {
        File file = new File(dir, "distances.dmat");
        try (PrintWriter out = new PrintWriter(file)) {
            out.println(ids.length);
            StringBuilder idLine = new StringBuilder(), classLine = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                idLine.append(i > 0 ? ";" : "").append(ids[i]);
                classLine.append(i > 0 ? ";" : "").append(classes[i]);
            }
            out.println(idLine);
            out.println(classLine);
            for (int i = 1; i < ids.length; i++) {
                StringBuilder row = new StringBuilder();
                for (int j = 0; j < i; j++) {
                    row.append(j > 0 ? ";" : "").append(distances[i][j]);
                }
                out.println(row);
            }
        }
        return file;
    }

    /** Tree, model and radial layout, as the host chains the components. */
    public static SimpleTreeModel model(SimpleTree tree) throws IOException {
        SimpleTreeModelComp modelComp = new SimpleTreeModelComp();
        modelComp.input(tree);
        modelComp.execute();
        RadialLayoutComp layout = new RadialLayoutComp();
        layout.input(modelComp.output());
        layout.execute();
        return layout.output();
    }

    /** The neighbor-joining tree of the points with the component's defaults, modelled and laid out. */
    public static SimpleTreeModel model(AbstractMatrix points) throws IOException {
        PackageNJConnectionComp nj = new PackageNJConnectionComp();
        nj.input(points);
        nj.execute();
        return model(nj.output());
    }

    /**
     * Runs the action while every message or confirmation the code pops up is answered with OK,
     * and returns the action's result and the messages shown, in order.
     */
    public static <T> T answeringMessages(List<String> shown, Callable<T> action) throws Exception {
        Timer timer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (w.isVisible() && w instanceof JDialog
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    shown.add(String.valueOf(pane.getMessage()));
                    pane.setValue(JOptionPane.OK_OPTION);
                }
            }
        });
        timer.start();
        try {
            return action.call();
        } finally {
            timer.stop();
        }
    }

    /** Every window left open by a test is closed. */
    public static void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }
}
