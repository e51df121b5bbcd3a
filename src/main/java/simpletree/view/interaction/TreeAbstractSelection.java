/*
 * Base class for tree selections, with static helpers that expand a node into its full subtree.
 * addNode walks the children depth-first, looking up each child by id through the node's own
 * model. It appends nodes in pre-order, so the starting node always comes first.
 */
package simpletree.view.interaction;

import java.util.ArrayList;

import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.view.ModelViewer;
import visualizationbasics.view.selection.AbstractSelection;

public abstract class TreeAbstractSelection extends AbstractSelection{

        public TreeAbstractSelection(ModelViewer v) {
            super(v);
    }
    
    
    /**
     * Returns null for a null node rather than an empty list.
     */
    public static ArrayList<AbstractInstance> selectHierarchy(SimpleTreeInstance node)
    {
        if(node != null)
        {
            ArrayList<AbstractInstance> result = new ArrayList<AbstractInstance>();
            addNode(result, node);
            return result;
        }
        return null;
    }
    
    public static void addNode(ArrayList <AbstractInstance> vertices, SimpleTreeInstance node)
    {
        if(node != null)
        {
            vertices.add(node);

            if(node.hasChildren())
            {
                for(int i=0; i<node.getNumChildren();i++)
                {
                    // A child id that the model cannot resolve is skipped, along with everything
                    // below it.
                    SimpleTreeInstance son = ((SimpleTreeModel)node.getModel()).getInstanceById(node.getChildrenId(i));
                    if(son != null)
                        addNode(vertices, son);
                }
            }
        }
    }
    
}
