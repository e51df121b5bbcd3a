/*
 * Lays out the neighbor-joining tree of 30 generated points through the shared fixture, then
 * checks the result. Every instance must have its own position inside the 15 to 585 square. Each
 * node must lie farther from the root than its parent. Running the layout again on the laid-out
 * model must give exactly the same positions.
 */
package simpletree.layout.radial;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import simpletree.Fixtures;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;

import visualizationbasics.model.AbstractInstance;

public class RadialLayoutCompTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Point2D.Float compares by coordinates, so two of these maps are equal when every id sits at
     * the same x and y.
     */
    private static Map<Integer, Point2D> positions(SimpleTreeModel model) {
        Map<Integer, Point2D> positions = new HashMap<>();
        for (AbstractInstance ai : model.getInstances()) {
            SimpleTreeInstance ti = (SimpleTreeInstance) ai;
            positions.put(ti.getId(), new Point2D.Float(ti.getX(), ti.getY()));
        }
        return positions;
    }

    @Test
    public void layoutIsRadialInsideTheAreaAndRepeatable() throws Exception {
        SimpleTreeModel model = Fixtures.model(Fixtures.points(dir.getRoot(), 30));
        Map<Integer, Point2D> positions = positions(model);
        Point2D root = positions.get(model.getRoot());

        // distinct drops equal points, so a count equal to the map size means no two instances
        // share a position.
        assertEquals(positions.size(), positions.values().stream().distinct().count());
        for (AbstractInstance ai : model.getInstances()) {
            SimpleTreeInstance ti = (SimpleTreeInstance) ai;
            assertTrue(ti.getX() >= 15 && ti.getX() <= 585 && ti.getY() >= 15 && ti.getY() <= 585);
            // A parent of -1 marks the root, which has no parent to compare with.
            if (ti.getParent() != -1) {
                assertTrue(positions.get(ti.getId()).distance(root) > positions.get(ti.getParent()).distance(root));
            }
        }

        RadialLayoutComp layout = new RadialLayoutComp();
        layout.input(model);
        layout.execute();
        // Exact equality of the floats, not a tolerance, so the layout must be deterministic given
        // the same model.
        assertEquals(positions, positions(layout.output()));
    }
}
