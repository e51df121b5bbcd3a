/*
 * Opens a zoomed copy of a tree branch in a new child frame and keeps the ancestor frames in step
 * with it. selected builds a pruned SimpleTreeModel from the chosen instances and shows it in a
 * new SimpleTreeFrame linked to the current frame as its parent. The static methods work in the
 * other direction: given a child frame, they map its instance positions, or a drag offset, back
 * into each ancestor frame by recursing through getParentFrame. They also draw the child's
 * bounding box as a highlight in every ancestor. Instances are matched across frames by id only,
 * and getInstancesBox supplies every box.
 */
package simpletree.view.interaction;

import graph.model.Connectivity;
import graph.model.Edge;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.WindowConstants;

import projection.model.Scalar;

import simpletree.model.SimpleTreeConnectivity;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;
import simpletree.util.SimpleTreeUtil;
import simpletree.view.SimpleTreeFrame;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.view.ModelViewer;

public class TreeBranchZoomSelection extends TreeAbstractSelection{

    /**
     * Static, so the zoom number in window titles counts the frames opened by every instance of
     * this class.
     */
    private static int zoomFrameCount = 1;
    
    public TreeBranchZoomSelection(ModelViewer v) {
        super(v);
    }
    
    /**
     * Refits the child's layout into the area that the same ids occupy in the parent. Each
     * position is normalized against the child box, then scaled into the parent box after that box
     * is reshaped to the child's aspect ratio. Example: child box x 100, width 200, and parent box
     * x 10, width 50; a child node at x 200 normalizes to 0.5 and lands at x 35.
     */
    public static void updateParentInstancePosition(SimpleTreeFrame parentFrame, SimpleTreeFrame childFrame) 
    {
        if (parentFrame == null) 
            return;
        
        SimpleTreeModel parentModel = (SimpleTreeModel) parentFrame.getModel();
        SimpleTreeModel childModel = (SimpleTreeModel) childFrame.getModel();

        Rectangle thisArea = getInstancesBox(childModel.getInstances(), childModel);
        // Both boxes use the child's instance list, but the second one reads coordinates from the
        // parent model.
        Rectangle parentArea = getInstancesBox(childModel.getInstances(), parentModel);
        
        float aspect = (float)thisArea.width/thisArea.height;
        
        parentArea = SimpleTreeUtil.TransformRectangle(parentArea, aspect);
        
        for (AbstractInstance ai:childModel.getInstances()) 
        {
            SimpleTreeInstance sti = (SimpleTreeInstance)ai;
            
            float newX = (sti.getX() - thisArea.x)/thisArea.width;
            float newY = (sti.getY() - thisArea.y)/thisArea.height;
           
            SimpleTreeInstance parentInstance = parentModel.getInstanceById(sti.getId());
            if(parentInstance != null) 
            {
                parentInstance.setX(parentArea.width*newX + parentArea.x);
                parentInstance.setY(parentArea.height*newY + parentArea.y);
            }
        }
        
        // The recursion repeats the fit one level up, so changes reach the top frame before any
        // highlight is set.
        if(parentFrame.getParentFrame() != null)
            updateParentInstancePosition(parentFrame.getParentFrame(), parentFrame);
        
        // setHighlightArea walks every ancestor, so the upper frames' highlights are recomputed
        // again at each level as the recursion returns.
        setHighlightArea(parentFrame, childFrame);
    }
    
    public static void setHighlightArea(SimpleTreeFrame parentFrame, SimpleTreeFrame childFrame) 
    {
        if(parentFrame != null && childFrame != null )
        {
            // Each ancestor gets the box of this child's ids in its own coordinates and is told to
            // repaint.
            for(SimpleTreeFrame parentFrameAux = parentFrame; parentFrameAux != null; parentFrameAux = parentFrameAux.getParentFrame())
            {
                Rectangle childArea = getInstancesBox(childFrame.getModel().getInstances(), 
                        (SimpleTreeModel)parentFrameAux.getModel());
                parentFrameAux.setHighlightShape(childArea);

                SimpleTreeModel parentModel = (SimpleTreeModel) parentFrameAux.getModel();
                parentModel.setChanged();
                parentModel.notifyObservers(); 
            }
        }
    }
    
    /**
     * Passes the move of one instance upward. offset is the move in the child's coordinates,
     * scaled by the ratio of the branch box in the parent to the child model size minus a 30-pixel
     * margin. Example: a parent box width of 100 and a child width of 530 give a scale of 0.2, so
     * an offset of 50 moves the parent's copy by 10.
     */
    public static void updateParentInstancePosition(SimpleTreeFrame parentFrame, SimpleTreeFrame childFrame, 
            SimpleTreeInstance instance, Point2D.Float offset) 
    {
        if (parentFrame == null) 
            return;
        
        SimpleTreeModel parentModel = (SimpleTreeModel) parentFrame.getModel();
        SimpleTreeModel childModel = (SimpleTreeModel) childFrame.getModel();
        
        Rectangle parentArea = getInstancesBox(childModel.getInstances(), parentModel);
        Dimension thisArea = childModel.getSize();
        
        float xScale = (float)parentArea.width/(thisArea.width - 30);
        float yScale = (float)parentArea.height/(thisArea.height - 30);
        
        SimpleTreeInstance parentInstance = parentModel.getInstanceById(instance.getId());
        // The chain stops at an ancestor that has no copy of this instance.
        if(parentInstance == null)
            return;
            
        
        Point2D.Float newOffset = new Point2D.Float(parentInstance.getX(), parentInstance.getY());
        parentInstance.setX(offset.x*xScale + parentInstance.getX());
        parentInstance.setY(offset.y*yScale + parentInstance.getY());
        
        Rectangle2D childArea = getInstancesBox(childModel.getInstances(), parentModel);
        parentFrame.setHighlightShape(childArea);
        
        parentModel.setChanged();
        parentModel.notifyObservers();
        
        // The offset passed upward is the move actually made in this parent, measured from its
        // coordinates before the change, so each level scales its own delta.
        newOffset.x = parentInstance.getX() - newOffset.x;
        newOffset.y = parentInstance.getY() - newOffset.y;
        
        updateParentInstancePosition(parentFrame.getParentFrame(), parentFrame, parentInstance, newOffset);        
    }
    
    /**
     * Bounds are taken over the model's instances that match the listed ids, not over the listed
     * objects themselves, so one list can be measured in any frame's coordinates. The int casts
     * truncate: x values 10.7 and 50.2 give x 10 and width 39.
     */
    public static Rectangle getInstancesBox(ArrayList<AbstractInstance> instanceList, SimpleTreeModel treeModel)
    {
        if(instanceList == null)
            return null;
        
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        
        for (AbstractInstance childInstance:instanceList) 
        {
            SimpleTreeInstance instance = treeModel.getInstanceById(childInstance.getId());
            if(instance != null)
            {
                if(minX > instance.getX()) minX = instance.getX();
                if(maxX < instance.getX()) maxX = instance.getX();

                if(minY > instance.getY()) minY = instance.getY();
                if(maxY < instance.getY()) maxY = instance.getY();
            }
        }
        
        Rectangle rect = new Rectangle((int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY));

        return rect;
    }
    
    /**
     * Builds the zoomed model. It creates new Scalar objects that keep only each scalar's name and
     * min/max, clones the instances and binds them to the new model, and copies the connectivities
     * with their edges rebuilt. The matrix comes from the viewer frame; the labels, color table,
     * class map and other settings are passed along.
     */
    private SimpleTreeModel getNewModel(SimpleTreeModel model, ArrayList<AbstractInstance> instances) {
        SimpleTreeModel newModel = new SimpleTreeModel();

        ArrayList<Scalar> scalars=new ArrayList<Scalar>();
        for (int i=0; i<model.getScalars().size();i++){
            Scalar scalar = new Scalar(model.getScalars().get(i).getName());
            scalar.store(model.getScalars().get(i).getMin());
            scalar.store(model.getScalars().get(i).getMax());
            scalars.add(scalar);
        }
        newModel.setScalars(scalars);

        // The selected scalar reuses the copy at the same index; if it is not in the list, a
        // standalone copy is made.
        int pos = model.getScalars().indexOf(model.getSelectedScalar());
        if (pos==-1){
            Scalar scalar = new Scalar(model.getSelectedScalar().getName());
            scalar.store(model.getSelectedScalar().getMin());
            scalar.store(model.getSelectedScalar().getMax());
            newModel.setSelectedScalar(scalar);

        }else
            newModel.setSelectedScalar(scalars.get(pos));

        newModel.setLabels(model.getLabels());

        ArrayList<AbstractInstance> inst = new ArrayList<AbstractInstance>();
        for (int i=0; i<instances.size(); i++) {
            SimpleTreeInstance ti = ((SimpleTreeInstance)instances.get(i)).createClone(newModel);
            ti.setModel(newModel);
            inst.add(ti);
        }
        
        newModel.setMatrix(((SimpleTreeFrame)viewer).getMatrix());
        newModel.setInstances(inst);
        // The first instance becomes the root; for a single pick, selectHierarchy puts the clicked
        // node first.
        newModel.setRoot(((SimpleTreeInstance)instances.get(0)).getId());
        newModel.setAlpha(model.getAlpha());
        newModel.setColortable(model.getColorTable());
        newModel.setType(model.getType());

        SimpleTreeConnectivity conn = model.getSelectedConnectivity();
        ArrayList <Edge> newEdges = new ArrayList <Edge>();

        // keep only the edges whose both ends are in the zoomed branch
        if (conn != null){
            ArrayList <Edge> edges = conn.getEdges();
            if (edges != null){
                for (int i=0; i<edges.size(); i++)
                    if (isInInstances(instances,edges.get(i).getSource()) &&
                            isInInstances(instances,edges.get(i).getTarget()))
                        newEdges.add(new Edge(edges.get(i).getSource(),edges.get(i).getTarget(),edges.get(i).getWeight()));
            }
        }

        // Only the selected connectivity is filtered to the branch and keeps its weights. The loop
        // below copies every other connectivity whole, using the two-argument Edge constructor,
        // which leaves out the weights.
        SimpleTreeConnectivity newCon = conn == null ? null : new SimpleTreeConnectivity(conn.getName(), newEdges);
        ArrayList<Connectivity> conns = newModel.getConnectivities();
        pos = -1;
        for (int i=0; i<model.getConnectivities().size(); i++){
            if (model.getConnectivities().get(i).equals(conn))
                pos = i;
            else {
                ArrayList <Edge> edges = new ArrayList <Edge>();
                for (int j=0; j<model.getConnectivities().get(i).getEdges().size(); j++)
                    edges.add(new Edge(model.getConnectivities().get(i).getEdges().get(j).getSource(),model.getConnectivities().get(i).getEdges().get(j).getTarget()));
                Connectivity c = new SimpleTreeConnectivity(model.getConnectivities().get(i).getName(), edges);
                conns.add(c);
            }
        }
        // Puts the filtered connectivity back at its original index so the list order matches the
        // source model; when it was last, pos equals the list size and add appends it.
        if (pos!=-1){
            if (pos==conns.size()) conns.add(newCon);
            else conns.add(pos, newCon);
        }

        newModel.setSelectedConnectivity(newCon);
        newModel.setInstanceSize(model.getInstanceSize());
        newModel.setImageCollectionPath(model.getImageCollectionPath());
        newModel.setClassMap(model.getClassMap());
        newModel.setMultiscaleParams(model.getMultiscaleParams());

        return newModel;
    }
    
    /**
     * A linear scan, so filtering the edges costs the number of edges times the number of
     * instances.
     */
    protected boolean isInInstances(ArrayList <AbstractInstance> instances, int id){
        for (int i=0; i<instances.size(); i++)
            if (instances.get(i).getId() == id) return true;
        
        return false;
    }
    
    @Override
    public void selected(ArrayList<AbstractInstance> selinst) 
    {
        if(viewer.getModel() != null)
        {
            SimpleTreeModel simpleTreeModel = (SimpleTreeModel) viewer.getModel();
            
            ArrayList<AbstractInstance> instances = new ArrayList<AbstractInstance>();
            // A single pick zooms its whole subtree; several picks are used as given, and the
            // first one becomes the root.
            if (selinst.size() == 1)
                instances = selectHierarchy((SimpleTreeInstance) selinst.get(0));
            else
                instances.addAll(selinst);
            
            SimpleTreeModel newModel = getNewModel(simpleTreeModel, instances);

            if (viewer instanceof SimpleTreeFrame){
                SimpleTreeFrame treeFrame = new SimpleTreeFrame();
                // The static update methods follow this parent link upward.
                treeFrame.setParentFrame((SimpleTreeFrame)viewer);
                
                treeFrame.setSize(600,600);
                treeFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                treeFrame.setVisible(true);
                treeFrame.setTitle(((SimpleTreeFrame)viewer).getTitle()+" (zoom"+zoomFrameCount+")");
                zoomFrameCount++;
                
                treeFrame.setModel(newModel);
                treeFrame.setLabelSize(((SimpleTreeFrame)viewer).getLabelSize());
                ((SimpleTreeFrame)viewer).setSubFrameVariables(treeFrame);
                
                // The coordinators are shared, so the zoomed frame drives the same linked views as
                // its parent.
                if(viewer.getCoordinators() != null)
                for (int i = 0; i < viewer.getCoordinators().size(); i++) 
                    treeFrame.addCoordinator(viewer.getCoordinators().get(i));
            }
            
            // Clears the caller's list, so no selection remains after the zoom.
            selinst.clear();
        }
    }

    @Override
    public ImageIcon getIcon() {
        return new ImageIcon(this.getClass().getResource("/toolbarButtonGraphics/general/Zoom16.gif"));
    }

    @Override
    public String toString() {
        return "Tree Branch Zoom";
    }
}
