/*
 * Tests that the frame component, given a tree model, its points and cluster data, opens a visible
 * frame with the seven selection tools in a fixed order, and that clicking an inner node selects
 * its whole subtree. The static mouse helper is shared with other view tests: it presses, can
 * drag, and releases on a tree view at an instance's drawn position.
 */
package simpletree.view;

import static org.junit.Assert.*;
import static simpletree.model.SimpleTreeModelTest.ids;
import static simpletree.model.SimpleTreeModelTest.subtree;

import datamining.clustering.multiscale.MultiscaleClusterData;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

import matrix.AbstractMatrix;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simpletree.Fixtures;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;

public class SimpleTreeFrameCompTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void close() {
        Fixtures.closeWindows();
    }

    /** Presses, optionally drags by (dx, dy), and releases the mouse on the view at the instance. */
    public static void mouse(JComponent view, SimpleTreeInstance at, int dx, int dy) {
        // The coordinates are truncated to int, so the press lands within a pixel of the
        // instance's float position. The drag and the release use the same offset, so the release
        // ends where the drag stopped.
        int x = (int) at.getX(), y = (int) at.getY();
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        // With a zero offset no drag event is sent, so the call is a plain click.
        if (dx != 0 || dy != 0) {
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, 0, x + dx, y + dy, 1, false, MouseEvent.BUTTON1));
        }
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, x + dx, y + dy, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Walks the components depth first and collects the toggle buttons' tool tips in layout order.
     * It does not search inside a toggle button.
     */
    private static void toolTips(Container c, List<String> tips) {
        for (Component child : c.getComponents()) {
            if (child instanceof JToggleButton) {
                tips.add(((JToggleButton) child).getToolTipText());
            } else if (child instanceof Container) {
                toolTips((Container) child, tips);
            }
        }
    }

    @Test
    public void frameShowsTheTreeAndAClickSelectsASubtree() throws Exception {
        AbstractMatrix points = Fixtures.points(dir.getRoot(), 12);
        SimpleTreeModel model = Fixtures.model(points);
        MultiscaleClusterData clusters = new MultiscaleClusterData();
        SimpleTreeFrameComp comp = new SimpleTreeFrameComp();
        comp.input(model);
        comp.input(points);
        comp.input(clusters);
        comp.execute();
        SimpleTreeFrame frame = comp.getCurrentFrame();

        assertTrue(frame.isVisible());
        List<String> tools = new ArrayList<>();
        toolTips(frame.getContentPane(), tools);
        assertEquals(List.of("Attributes Visualization", "Graph Distance Select", "Partial Tree View Selection",
                "Node Neighbors Selection", "Tree Branch Zoom", "Expand Super Node (New Window)", "Expand Super Node"), tools);

        SimpleTreeInstance root = model.getInstanceById(model.getRoot());
        SimpleTreeInstance node = null;
        // Tries the root's children in order until one has children of its own, so the click hits
        // an inner node and the expected selection holds more than one id. The loop needs at least
        // one inner child under the root.
        for (int i = 0; node == null || !node.hasChildren(); i++) {
            node = model.getInstanceById(root.getChildrenId(i));
        }
        mouse(frame.getView(), node, 0, 0);
        // The expected ids come from the model's own subtree walk, so the click must select the
        // node and all its descendants.
        assertEquals(subtree(model, node.getId()), ids(model.getSelectedInstances()));
    }
}
