/*
 * Test helpers for the classification dialogs. They write small labelled data files, open a tree
 * frame on them, and type and click through the dialogs' private fields by reflection. A Swing
 * timer runs a scripted list of steps on the dialog while the menu click that opens it blocks.
 * Messages raised along the way are collected, so a test can compare them as one list.
 */
package simpletree.view.forms.klassification;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import matrix.MatrixFactory;

import simpletree.Fixtures;
import simpletree.model.SimpleTreeModel;
import simpletree.view.SimpleTreeFrame;
import simpletree.view.SimpleTreeFrameComp;

/** Drives the classification dialogs as a user would, without file choosers. */
public class Dialogs {

    /** Rows 1..n in two dimensions, class Fixtures.CLASSES[i % 5], the classes 10 apart. */
    public static File data(File dir, String name, int n) throws IOException {
        // Example for n = 3: the rows are 1;0.0;0.0, 2;10.01;0.02 and 3;20.02;0.04, each followed
        // by CLASSES[0], [1] and [2]. The x value is set mostly by the class, so each class forms
        // its own group.
        File file = new File(dir, name + ".data");
        try (PrintWriter out = new PrintWriter(file)) {
            out.println("DY\n" + n + "\n2\nx;y");
            for (int i = 0; i < n; i++) {
                out.println((i + 1) + ";" + (10 * (i % 5) + 0.01f * i) + ";" + 0.02f * i + ";" + Fixtures.CLASSES[i % 5]);
            }
        }
        return file;
    }

    static SimpleTreeFrame frame(File data) throws Exception {
        SimpleTreeFrameComp comp = new SimpleTreeFrameComp();
        comp.input(Fixtures.model(MatrixFactory.getInstance(data.getPath())));
        comp.execute();
        return comp.getCurrentFrame();
    }

    static SimpleTreeModel model(SimpleTreeFrame frame) {
        return (SimpleTreeModel) frame.getModel();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            // Only fields declared on the object's own class are found, not inherited ones. A
            // wrong name becomes an AssertionError, so the test fails at once.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * doClick runs the button's listeners at once, so the dialog has reacted before the step
     * returns.
     */
    static void click(JDialog d, String button) {
        ((AbstractButton) get(d, button)).doClick();
    }

    static void type(JDialog d, String field, String text) {
        ((JTextField) get(d, field)).setText(text);
    }

    /**
     * Picks the frame's menu item, then runs each step on the dialog it opens, one a tick while no
     * message is up, answering the messages. Returns the messages, then "(open)" if the dialog
     * was still shown after the last step (it is then hidden).
     */
    @SafeVarargs
    static List<String> drive(SimpleTreeFrame frame, String item, Consumer<JDialog>... steps) throws Exception {
        List<String> shown = new ArrayList<>();
        Iterator<Consumer<JDialog>> next = Arrays.asList(steps).iterator();
        // Each tick scans every window. A visible JDialog whose first content component is a
        // JOptionPane means a message is showing, so the tick does nothing and leaves the message
        // to be answered first.
        Timer timer = new Timer(60, e -> {
            JDialog dialog = null;
            for (Window w : Window.getWindows()) {
                if (w.isVisible() && w instanceof JDialog) {
                    if (((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        return;
                    }
                    // Only a dialog owned by this frame is driven; other dialogs are skipped.
                    if (w.getOwner() == frame) {
                        dialog = (JDialog) w;
                    }
                }
            }
            // One step runs per tick. Once the steps are used up, a dialog that is still visible
            // is recorded as "(open)" and hidden, which lets the run end.
            if (dialog != null && next.hasNext()) {
                next.next().accept(dialog);
            } else if (dialog != null) {
                shown.add("(open)");
                dialog.setVisible(false);
            }
        });
        // ticks go on after a step that throws
        timer.setCoalesce(false);
        JMenuItem menuItem = null;
        // Only the first menu is searched. If no item has the given text, menuItem stays null.
        for (int i = 0; i < frame.getJMenuBar().getMenu(0).getItemCount(); i++) {
            if (frame.getJMenuBar().getMenu(0).getItem(i).getText().equals(item)) {
                menuItem = frame.getJMenuBar().getMenu(0).getItem(i);
            }
        }
        JMenuItem click = menuItem;
        timer.start();
        try {
            // The menu item is clicked on the event thread through invokeAndWait, so this thread
            // waits while the timer's ticks also run on that thread. The messages collected in
            // shown are what the call returns.
            return Fixtures.answeringMessages(shown, () -> {
                SwingUtilities.invokeAndWait(click::doClick);
                return shown;
            });
        } finally {
            // Stopped in finally, so a failed run leaves no timer ticking into later tests.
            timer.stop();
        }
    }
}
