/*
 * Opens a tree frame from the inputs the pipeline hands in, and fails with an IOException when no
 * tree model was given. When a points matrix is given, execute attaches it to the model and, only
 * if the model has no labels yet, builds them from the matrix rows. It then makes a new frame,
 * passes it the model, matrix, cluster data, parent frame, parent cluster id and the optional
 * title, and shows it at 800 by 700. reset clears every input, but the last frame made stays
 * reachable through getCurrentFrame.
 */
package simpletree.view;

import datamining.clustering.multiscale.MultiscaleClusterData;

import java.io.IOException;
import java.util.HashMap;

import matrix.AbstractMatrix;

import simpletree.model.SimpleTreeModel;

import vispipelinebasics.annotations.Param;
import vispipelinebasics.annotations.VisComponent;
import vispipelinebasics.interfaces.AbstractComponent;
import vispipelinebasics.interfaces.AbstractParametersView;

/**
 * Pipeline component that opens a SimpleTreeFrame on a tree model, with the points matrix and the
 * cluster data the frame's tools read.
 */
@VisComponent(hierarchy = "Simple Tree.View",
        name = "Simple Tree View Frame",
        description = "Display a simple tree model.")
public class SimpleTreeFrameComp implements AbstractComponent {

    public static final long serialVersionUID = 1L;

    @Override
    public void execute() throws IOException {
        // Checked before anything is built, so a missing model leaves no half-made frame and
        // leaves the previous frame in place.
        if (model == null) {
            throw new IOException("A simple tree model should be provided.");
        }
        if (matrix != null) {
            model.setMatrix(matrix);
            // Existing labels win. The built map is keyed by each row's id, not its index: row 0
            // with id 17 gives the entry 17 to the label of row 0.
            if (model.getLabels() == null) {
                HashMap<Integer, String> labels = new HashMap<>();
                for (int i = 0; i < matrix.getRowCount(); i++) {
                    labels.put(matrix.getRow(i).getId(), matrix.getLabel(i));
                }
                model.setLabels(labels);
            }
        }
        frame = new SimpleTreeFrame();
        // The model goes in before the parent: only a zoom frame is fitted and boxed in its parent.
        frame.setModel(model);
        // The matrix and cluster data are passed on even when they are null, since only the model
        // is required.
        frame.setMatrix(matrix);
        frame.setClusterData(clusterData);
        frame.setParentFrame(parentFrame);
        frame.setParentClusterId(parentClusterId);
        if (title != null) {
            frame.setTitle(title);
        }
        frame.setSize(800, 700);
        frame.setVisible(true);
    }

    public void input(@Param(name = "simple tree model") SimpleTreeModel model) {
        this.model = model;
    }

    public void input(@Param(name = "points matrix") AbstractMatrix matrix) {
        this.matrix = matrix;
    }

    public void input(@Param(name = "cluster data") MultiscaleClusterData clusterData) {
        this.clusterData = clusterData;
    }

    public void setParentFrame(SimpleTreeFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    public void setParentClusterId(int parentClusterId) {
        this.parentClusterId = parentClusterId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null until the first execute, and each execute replaces it with a new frame.
     */
    public SimpleTreeFrame getCurrentFrame() {
        return frame;
    }

    @Override
    public AbstractParametersView getParametersEditor() {
        return null;
    }

    @Override
    public void reset() {
        model = null;
        matrix = null;
        clusterData = null;
        parentFrame = null;
        // Restores the field's initial value of -1, so a later run without setParentClusterId gets
        // the same value as a new component.
        parentClusterId = -1;
        title = null;
    }

    private transient SimpleTreeModel model;
    private transient AbstractMatrix matrix;
    private transient MultiscaleClusterData clusterData;
    private transient SimpleTreeFrame parentFrame;
    private transient SimpleTreeFrame frame;
    /**
     * Unlike the transient fields above, this and the title are included if the component goes
     * through Java serialization.
     */
    private int parentClusterId = -1;
    private String title;
}
