/*
 * Selects a tree neighbourhood around one clicked node: its ancestors up to a level limit, plus
 * descendants whose depth budget shrinks the farther up the ancestor is. The limit is
 * neighborsToSelect, passed in as levels. getNodeNeighbors resets the two per-call sets, collects
 * the parents, expands each parent's subtree and then the node's own. neighborsSet doubles as a
 * visited set, so no node is expanded twice. The model field must be set by selected before these
 * helpers run, because they look up instances through it.
 */
package simpletree.view.interaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;

import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.view.ModelViewer;

public class NodeNeighborsSelection extends TreeAbstractSelection{

    /**
     * Both sets are rebuilt on every getNodeNeighbors call; borderSet collects nodes one step
     * outside the selected region.
     */
    private HashSet<SimpleTreeInstance> neighborsSet;
    private HashSet<SimpleTreeInstance> borderSet;
    private SimpleTreeModel model;
    
    /**
     * Used as a count of tree levels, not of nodes.
     */
    private int neighborsToSelect = 12;
    
    public NodeNeighborsSelection(ModelViewer v) {
        super(v);
    }

    @Override
    public void selected(ArrayList<AbstractInstance> selinst) {
        // A selection of more than one node is ignored entirely.
        if (selinst.size() == 1)
        {
            model = (SimpleTreeModel) viewer.getModel();
            SimpleTreeInstance treeInstance = (SimpleTreeInstance) selinst.get(0);
            
            ArrayList<AbstractInstance> nodeNeighbors = getNodeNeighbors(treeInstance, getNeighborsToSelect());
            
            // The model receives the whole neighbourhood, while the coordinators receive only the
            // originally clicked node.
            viewer.getModel().setSelectedInstances(nodeNeighbors);
            for (int i = 0; i < viewer.getCoordinators().size(); i++) {
                viewer.getCoordinators().get(i).coordinate(selinst, null);
            }
            viewer.getModel().notifyObservers();
        }
    }
    
    
    
    /**
     * Climbs at most levels ancestors and stops early when a parent id resolves to null in the
     * model, which happens at the root. The list is ordered nearest parent first, and
     * getNodeNeighbors relies on that order when it assigns depths.
     */
    private List<SimpleTreeInstance> getNodeParents(SimpleTreeInstance node, int levels) {

            List<SimpleTreeInstance> parentList = new LinkedList<SimpleTreeInstance>();

            for (int i = 0; i < levels; i++) {
                SimpleTreeInstance parent = model.getInstanceById(node.getParent());

                if (parent == null)
                    break;
                else
                    parentList.add(parent);

                node = parent;
            }

            // After the loop, node is the farthest ancestor reached, so its parent lies just
            // outside the region.
            if(model.getInstanceById(node.getParent()) != null)
                borderSet.add(model.getInstanceById(node.getParent()));

            return parentList;
    }

    /**
     * Returns descendants down to levels generations. With levels 1 it yields only the children,
     * whose own children then go to borderSet through the levels == 0 branch. A child already in
     * neighborsSet is skipped together with its whole subtree.
     */
    private ArrayList<SimpleTreeInstance> getNodeChildren(SimpleTreeInstance node, int levels)
    {
            ArrayList<SimpleTreeInstance> childList = new ArrayList<SimpleTreeInstance>();

            if (node.hasChildren() && levels >= 0) 
            {
                if(levels > 0)
                {
                    for (int i = 0; i < node.getNumChildren(); i++) 
                    {
                        int childId = node.getChildrenId(i);

                        if (childId != -1) 
                        {
                            SimpleTreeInstance child =  model.getInstanceById(childId);

                            // Adding the child before recursing marks it visited, so a later path
                            // cannot expand it again.
                            if(!neighborsSet.contains(child))
                            {
                                neighborsSet.add(child);
                                childList.add(child);
                                childList.addAll(getNodeChildren(child, levels - 1));
                            }
                        }
                    }
                }

                if( levels == 0)
                {
                    for (int i = 0; i < node.getNumChildren(); i++) 
                    {
                        int childId = node.getChildrenId(i);

                        if (childId != -1) 
                        {
                            SimpleTreeInstance child =  model.getInstanceById(childId);

                            borderSet.add(child);
                        }
                    }
                }


                return childList;
            } 
            else
                return new ArrayList<SimpleTreeInstance>();
    }

    private ArrayList<AbstractInstance> getNodeNeighbors(SimpleTreeInstance node, int levels)
    {
            neighborsSet = new HashSet<SimpleTreeInstance>();
            borderSet = new HashSet<SimpleTreeInstance>();

            neighborsSet.add(node);

            List<SimpleTreeInstance> parentList = getNodeParents(node, levels);
            // Example with levels 2: the parent is expanded with 1 (its other children), the
            // grandparent with 0 (no descendants, only border nodes), and the node itself with 2.
            // The node and the nearer parents are already in neighborsSet, so an ancestor's
            // expansion never re-enters them.
            int currentLevel = levels - 1;
            for (SimpleTreeInstance parent : parentList) {
                    neighborsSet.add(parent);
                    neighborsSet.addAll(getNodeChildren(parent, currentLevel--));
            }

            neighborsSet.addAll(getNodeChildren(node, levels));

            return new ArrayList<AbstractInstance>(neighborsSet);
    }
    
    
    @Override
    public ImageIcon getIcon() {
        return new ImageIcon(this.getClass().getResource("/toolbarButtonGraphics/general/AlignRight16.gif"));
    }

    @Override
    public String toString() {
        return "Node Neighbors Selection";
    }

    public int getNeighborsToSelect() {
        return neighborsToSelect;
    }

    public void setNeighborsToSelect(int neighborsToSelect) {
        this.neighborsToSelect = neighborsToSelect;
    }

    
}
