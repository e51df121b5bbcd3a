/*
 * Selects every node reachable from a clicked node along edges of the selected connectivity, as
 * long as the summed edge weights stay under a budget. selected sets treeModel, replaces a single
 * pick with the reachable set, and pushes that set to the model and to each coordinator.
 * selectInDistance seeds a visited set and runs distanceDepthSearch. That search recurses over
 * getNodeEdges, lowering the budget by the weight of each edge it follows.
 */
package simpletree.view.interaction;

import graph.model.Edge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.view.ModelViewer;

public class TreeDistanceSelection extends TreeAbstractSelection{

    /**
     * The float literal is widened, so the stored value is the float nearest 0.3, not the double
     * 0.3.
     */
    private double distance = 0.3f;
    /**
     * Set by selected and read by distanceDepthSearch, so the search must run after selected has
     * set it.
     */
    private SimpleTreeModel treeModel;
    
    public TreeDistanceSelection(ModelViewer v) {
        super(v);
    }

    @Override
    public void selected(ArrayList<AbstractInstance> selinst) {
        if(viewer.getModel() != null)
        {
            treeModel = (SimpleTreeModel) viewer.getModel();
            
            // Only a single pick is expanded; several picks are selected as they are.
            if (selinst.size() == 1)
                selinst = selectInDistance((SimpleTreeInstance) selinst.get(0));
            
            viewer.getModel().setSelectedInstances(selinst);
            for (int i = 0; i < viewer.getCoordinators().size(); i++) {
                viewer.getCoordinators().get(i).coordinate(selinst, null);
            }
            viewer.getModel().notifyObservers();
        }
    }
    
    
    private ArrayList<AbstractInstance> selectInDistance(AbstractInstance instance){

        SimpleTreeModel model = (SimpleTreeModel) viewer.getModel();
        SimpleTreeInstance treeInst = model.getInstanceById(instance.getId());
        // Edges are treated as undirected here, because getNodeEdges matches either end.
        List<Edge> allEdges = model.getSelectedConnectivity().getEdges();

        Set<AbstractInstance> visitedVertices = new HashSet<AbstractInstance>();
        visitedVertices.add(instance);

        Set<AbstractInstance> toSelect = distanceDepthSearch(allEdges,treeInst, visitedVertices, distance);
        
        toSelect.add(instance);

        return new ArrayList<AbstractInstance>(toSelect);
    }

    /**
     * An edge is followed only if its weight is strictly below the remaining budget. Example with
     * a budget of 0.3: edges of 0.1 and then 0.15 are both taken, leaving 0.05, while a direct
     * edge of 0.3 is not. The visited set is shared across branches, so a vertex belongs to
     * whichever path reaches it first and is not expanded again with a larger remaining budget.
     */
    private Set<AbstractInstance> distanceDepthSearch(List<Edge> allEdges, AbstractInstance v, 
            Set<AbstractInstance> visitedVertices, double currDistance) 
    {
        Set<AbstractInstance> neighborsToSelect = new HashSet<AbstractInstance>();
        List<Edge> vertexEdges = getNodeEdges(v, allEdges);

        for (Edge e : vertexEdges) 
        {
            AbstractInstance neighbor = null;

            // The neighbour is whichever end of the edge is not v.
            if (e.getSource() != v.getId()) 
                neighbor = treeModel.getInstanceById(e.getSource());
            else if (e.getTarget() != v.getId()) 
                neighbor = treeModel.getInstanceById(e.getTarget());

            if (visitedVertices.contains(neighbor)) continue;

            // follow the edge while the remaining distance budget allows it
            if (e.getWeight() < currDistance) 
            {
                neighborsToSelect.add(neighbor);
                visitedVertices.add(neighbor);
                neighborsToSelect.addAll(distanceDepthSearch(allEdges, neighbor, visitedVertices, currDistance - e.getWeight()));
            }
        }

        return neighborsToSelect;
    }
    
    
    /**
     * Scans the whole edge list on every call, so the search costs one pass over all edges per
     * visited vertex.
     */
    public List<Edge> getNodeEdges(AbstractInstance instance, List<Edge> edges) 
    {
        List<Edge> validEdges = new ArrayList<Edge>();

        for (Edge e : edges) 
        {
            if (e.getSource() != instance.getId() && e.getTarget() != instance.getId()) 
                continue;

            validEdges.add(e);
        }

        return validEdges;
    }
    
    @Override
    public ImageIcon getIcon() {
        return new ImageIcon(this.getClass().getResource("/toolbarButtonGraphics/general/AlignRight16.gif"));
    }

    @Override
    public String toString() {
        return "Graph Distance Select";
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
    
}
