/*
 * Builds a SimpleTreeModel from the input tree, selects its "cdata" scalar and attaches the tree's
 * label content. It then gathers labels from two sources and passes on the class map. Labels start
 * from the tree's label map, and the label content overrides them for each instance id it knows.
 * Labels and classes are set on the model only when there are any.
 */
package simpletree.model;

import java.io.IOException;
import java.util.HashMap;

import simpletree.basics.SimpleTree;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.model.content.AbstractContent;
import vispipelinebasics.annotations.Param;
import vispipelinebasics.annotations.VisComponent;
import vispipelinebasics.interfaces.AbstractComponent;
import vispipelinebasics.interfaces.AbstractParametersView;

/**
 * Pipeline component that turns a simple tree into a tree model coloured by "cdata", carrying
 * the tree's labels and classes. Every instance starts at (0,0); a layout places them.
 */
@VisComponent(hierarchy = "Simple Tree.Model",
        name = "Simple Tree Model",
        description = "Creates the visual model of a simple tree.")
public class SimpleTreeModelComp implements AbstractComponent {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute() throws IOException {
        // Without a tree no model is created and output keeps whatever it held.
        if (tree == null) {
            throw new IOException("A simple tree should be provided.");
        }
        model = new SimpleTreeModel(tree);
        // The scalar lookup's result is passed on as it is, without a check that a "cdata" scalar
        // exists.
        model.setSelectedScalar(model.getScalarByName("cdata"));

        // Labels come from the label content, else from the tree's label map.
        AbstractContent content = tree.getLabelContent();
        model.addContent(content);
        HashMap<Integer, String> labels = new HashMap<>();
        // Copied, so the labels added below do not change the tree's own map.
        if (tree.getLabelMap() != null) labels.putAll(tree.getLabelMap());
        if (content != null) {
            for (AbstractInstance ai : model.getInstances()) {
                // Only ids of instances in the model are looked up, and the label content wins
                // over the label map for the same id.
                Object label = content.get(ai.getId());
                if (label != null) labels.put(ai.getId(), label.toString());
            }
        }
        if (!labels.isEmpty()) model.setLabels(labels);
        // An empty or absent class map leaves the model's own class map unchanged.
        if (tree.getClassMap() != null && !tree.getClassMap().isEmpty()) model.setClassMap(tree.getClassMap());
    }

    public void input(@Param(name = "simple tree") SimpleTree tree) {
        this.tree = tree;
    }

    public SimpleTreeModel output() {
        return model;
    }

    @Override
    public AbstractParametersView getParametersEditor() {
        return null;
    }

    @Override
    public void reset() {
        // Clears both input and result, so execute cannot run again until a new tree is given.
        tree = null;
        model = null;
    }

    private transient SimpleTree tree;
    private transient SimpleTreeModel model;
}
