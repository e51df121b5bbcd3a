/*
 * Builds and edits a drawable tree: instances hold parent and child ids, scalars carry
 * per-instance values, and connectivities hold edge lists. The model is built either from a
 * SimpleTree's nodes and edges or from a placement matrix with x and y in its first two columns.
 * Each constructor creates the "cdata" and "..." scalars and an empty "..." connectivity at index
 * 0, then selects the connectivity at index 1 if there is one. appendTree and removeSubTree keep
 * child slots, parent ids and the "Neighbor-Joinning" edge list in step, and they use that
 * connectivity without a null check. Drawing, selection, coloring and the label-matched table
 * updates all walk the shared instances list, finding ids by linear scan.
 */
package simpletree.model;

import datamining.clustering.multiscale.Cluster;

import graph.model.Connectivity;
import graph.model.Edge;
import graph.model.GraphModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import labeledprojection.util.ImageCollection;
import labeledprojection.util.PseudoClass;
import labeledprojection.util.TablePScalar;

import matrix.AbstractMatrix;
import matrix.AbstractVector;

import projection.model.ProjectionInstance;
import projection.model.Scalar;

import simpletree.basics.ClusterContentSimpleTree;
import simpletree.basics.ContentSimpleTree;
import simpletree.basics.MultiscaleParams;
import simpletree.basics.SimpleTree;

import textprocessing.corpus.Corpus;

import visualizationbasics.color.ColorTable;
import visualizationbasics.model.AbstractInstance;
import visualizationbasics.model.content.AbstractContent;

/**
 * Adds to GraphModel a root id, a type name, image and label maps, multiscale data and a
 * TablePScalar, all used by the methods below.
 */
public class SimpleTreeModel extends GraphModel implements Serializable {

    public static final long serialVersionUID = 1L;
    /**
     * Id of the root instance, taken from the SimpleTree or set with setRoot; appendTree reads the
     * reference model's root through getRoot.
     */
    private int root;
    /**
     * Name of the tree type; both constructors fall back to "Neighbor-Joinning" when no other name
     * is available.
     */
    private String type;

    /**
     * Every other constructor and clone start here, so every model begins with alpha 0.2 and
     * noAlpha false.
     */
    public SimpleTreeModel() {
        super();
        alpha = 0.2f;
        noAlpha = false;
    }

    /**
     * Each non-null node becomes one instance at (0,0) with the node's id, validity, children,
     * parent and recursive child count; a layout step must set real positions afterwards.
     */
    public SimpleTreeModel(SimpleTree tree) {
        this();
        multiscaleParams = tree.getMultiScaleParams();

        // scalars
        Scalar cdata = addScalar("cdata");
        Scalar dots = addScalar("...");

        // instances
        float maxScalarValue = Float.MIN_VALUE;
        float minScalarValue = Float.MAX_VALUE;
        for (int i = 0; i < tree.getSize(); i++) {
            ContentSimpleTree node = tree.getNode(i);
            if (node != null) {
            SimpleTreeInstance ti;
            // A cluster node that carries its own subtree gets an instance built from that
            // subtree, otherwise one built from its Cluster; both kinds copy the node's level
            // height.
            if (node instanceof ClusterContentSimpleTree) {
                SimpleTree clusterTree = ((ClusterContentSimpleTree)node).getTree();
                Cluster nodeCluster = ((ClusterContentSimpleTree)node).getCluster();
                if (clusterTree != null) ti = new ClusterSimpleTreeInstance(this, node.getId(), 0.0f, 0.0f, node.isValid(), ((ClusterContentSimpleTree)node).getTree());
                else ti = new ClusterSimpleTreeInstance(this, nodeCluster, node.getId(), 0.0f, 0.0f, node.isValid());
                ((ClusterSimpleTreeInstance)ti).setLevelHeight(((ClusterContentSimpleTree)node).getLevelHeight());
            }
            else ti = new SimpleTreeInstance(this, node.getId(), 0.0f, 0.0f, node.isValid());
            // The node class becomes the "cdata" value and "..." is zeroed, while the loop tracks
            // the class range for cdata.
            ti.setScalarValue(cdata, node.getKlass());
            ti.setScalarValue(dots, 0.0f);
            if (node.getKlass() > maxScalarValue) {
            	maxScalarValue = node.getKlass();
            }
            if (node.getKlass() < minScalarValue) {
            	minScalarValue = node.getKlass();
            }
            // Child ids are copied slot by slot, so slot j in the instance matches slot j in the
            // node.
            for (int j = 0; j < node.getNumChildren(); j++){
                ti.setChildrenId(j, node.getChildrenId(j));
            }
            ti.setParent(node.getParent());
            ti.setRecursiveChildCount(node.getRecursiveChildCount());
            }
        }
        // cdata is looked up again by name before its range is set. For classes 2, 5 and 3 it ends
        // with min 2 and max 5.
        cdata = getScalarByName("cdata");
        cdata.setMin(minScalarValue);
        cdata.setMax(maxScalarValue);

        root = tree.getRootId();

        // connectivity
        SimpleTreeConnectivity dotsCon = new SimpleTreeConnectivity("...", new ArrayList<Edge>());
        addConnectivity(dotsCon);
        ArrayList<Edge> edges = tree.getEdges();
        if (edges != null) {
            SimpleTreeConnectivity nj = new SimpleTreeConnectivity("Neighbor-Joinning", edges);
            addConnectivity(nj);
        }
        // Index 1 is the first connectivity with real edges, so a tree without edges leaves the
        // selection unchanged.
        if (getConnectivities().size() > 1) {
            setSelectedConnectivity(getConnectivities().get(1));
        }
        //sort instances
        instances.sort((AbstractInstance p1, AbstractInstance p2) -> Integer.compare(p1.getId(), p2.getId()));
        
        // A null tree type falls back to the default name that appendTree and removeSubTree look
        // up.
        type = tree.getType();
        if(type == null)
       	type = "Neighbor-Joinning";
    }

    /**
     * Each matrix row becomes a valid instance at (column 0, column 1) with its class in "cdata".
     * The given connectivities follow "..." in list order, and the first of them becomes the
     * selected one.
     */
    public SimpleTreeModel(AbstractMatrix placement, ArrayList<SimpleTreeConnectivity> conns, String collection) {
        this();

        Scalar cdata = addScalar("cdata");
        Scalar dots = addScalar("...");
        
        int nrows = placement.getRowCount();
        for(int i=0; i<nrows; i++){
            AbstractVector row = placement.getRow(i);
            SimpleTreeInstance pi = new SimpleTreeInstance(this, row.getId(), row.getValue(0), row.getValue(1), true);
            pi.setScalarValue(cdata, row.getKlass());
            pi.setScalarValue(dots, 0.0f);
        }

        SimpleTreeConnectivity dotsCon = new SimpleTreeConnectivity("...", new ArrayList<Edge>());
        addConnectivity(dotsCon);
        if (conns != null) {
            for (int i=0; i<conns.size(); i++){
                addConnectivity(conns.get(i));
            }
        }
        if (getConnectivities().size() > 1) {
            setSelectedConnectivity(getConnectivities().get(1));
        }

        // The type takes the selected connectivity's name, so it is the default only when nothing
        // was selected.
        if(getSelectedConnectivity() != null)
        	type = getSelectedConnectivity().getName();
        else
        	type = "Neighbor-Joinning";
    }

    /**
     * Replaces the branch rooted at intoNodeId with the whole of refTreeModel. The parent's child
     * slot and the parent edge are pointed at the reference root, the reference edges are merged
     * in, the old branch is removed, and the reference instances are moved into this model.
     * intoNodeId must have a parent here, because parentInstance is used without a null check.
     */
    public void appendTree(SimpleTreeModel refTreeModel, int intoNodeId, boolean checkDuplicates){
        SimpleTreeInstance intoInstance = getInstanceById(intoNodeId);
        SimpleTreeInstance refRootInstance = refTreeModel.getInstanceById(refTreeModel.getRoot());
        // Warn about instances of refTreeModel whose ids already exist in this model
        if (checkDuplicates) {
            // Duplicate ids are only logged; those instances are still added below.
            for (AbstractInstance instance : refTreeModel.instances){
                SimpleTreeInstance refTreeInstance = (SimpleTreeInstance)instance;
                if (getInstanceById(refTreeInstance.getId()) != null) logger.log(Level.WARNING, "Adding a duplicate id instance: {0}!", refTreeInstance.getId());
            }
        }
        // Connect refTreeModel root node to the parent node of the refTreeModel node where the append started
        SimpleTreeInstance parentInstance = getInstanceById(intoInstance.getParent());
        // Only the first slot holding intoNode's id is rewritten; the break stops any further
        // match.
        for (int i=0; i<parentInstance.getNumChildren(); i++){
            int childId = parentInstance.getChildrenId(i);
            if (childId == intoInstance.getId()){
                parentInstance.setChildrenId(i, refRootInstance.getId());
                break;
            }
        }
        refRootInstance.setParent(parentInstance.getId());

        // Replacement edges are gathered in a separate list and added after the loop, because the
        // iterator may only remove while it walks. Edge direction is kept: (7 to 3) with reference
        // root 20 becomes (20 to 3).
        Connectivity njConn = getConnectivityByName("Neighbor-Joinning");
        Iterator<Edge> connIterator = njConn.getEdges().iterator();
        List<Edge> newEdges = new ArrayList<>();
        while (connIterator.hasNext()){
            Edge edge = connIterator.next();
            if (edge.getSource() == intoInstance.getId() && edge.getTarget() == parentInstance.getId()){
                newEdges.add(new Edge(refRootInstance.getId(), parentInstance.getId()));
                connIterator.remove();
            }
            else if (edge.getSource() == parentInstance.getId() && edge.getTarget() == intoInstance.getId()){
                newEdges.add(new Edge(parentInstance.getId(), refRootInstance.getId()));
                connIterator.remove();
            }
        }
        njConn.getEdges().addAll(newEdges);

        Connectivity refNjConn = refTreeModel.getConnectivityByName("Neighbor-Joinning");
        // The reference model's Edge objects are added as they are, so both models hold the same
        // edge instances.
        njConn.getEdges().addAll(refNjConn.getEdges());

        // Remove instances branch
        removeSubTree(intoInstance);

        // Add refTreeModel instances to model instances (set instances position the same than intoInstance)
        for (AbstractInstance ab : refTreeModel.instances){
            SimpleTreeInstance refTreeInstance = (SimpleTreeInstance)ab;
            refTreeInstance.setX(intoInstance.getX());
            refTreeInstance.setY(intoInstance.getY());
            refTreeInstance.setModel(this);
            instances.add(refTreeInstance);
        }

        // Update scalar values with max and min of both (the new tree together with the old one)
        for (Scalar scalar : scalars){
            for (Scalar refScalar : refTreeModel.scalars){
                if (scalar.equals(refScalar)){
                    if (scalar.getMax() < refScalar.getMax()) scalar.setMax(refScalar.getMax());
                    if (scalar.getMin() > refScalar.getMin()) scalar.setMin(refScalar.getMin());
                }
            }
        }
    }

    /**
     * Searches the given list, not this model's, and returns the first id match or null; every
     * element found must be a SimpleTreeInstance.
     */
    public SimpleTreeInstance getInstance(ArrayList<AbstractInstance> instances, int id) {
        for (AbstractInstance instance : instances) {
            if (instance.getId() == id) return (SimpleTreeInstance)instance;
        }
        return null;
    }

    /**
     * Makes a structural copy: instances clone themselves against the new model, each edge is
     * rebuilt from its source and target, and each scalar is rebuilt from its name with the old
     * min and max stored into it.
     */
    @Override
    public SimpleTreeModel clone() {
        SimpleTreeModel newModel = new SimpleTreeModel();

        newModel.instances = new ArrayList<>();
        for (int i=0; i<instances.size(); i++) {
            ((SimpleTreeInstance)instances.get(i)).createClone(newModel);
        }

        newModel.connectivities = new ArrayList<>();
        for (int i=0; i<connectivities.size(); i++) {
            ArrayList<Edge> edges = new ArrayList<>();
            for (int j=0; j<connectivities.get(i).getEdges().size(); j++) {
                edges.add(new Edge(connectivities.get(i).getEdges().get(j).getSource(), connectivities.get(i).getEdges().get(j).getTarget()));
            }
            SimpleTreeConnectivity conn = new SimpleTreeConnectivity(connectivities.get(i).getName(), edges);
            newModel.connectivities.add(conn);
        }

        newModel.scalars = new ArrayList<>();
        for (int i=0; i<scalars.size(); i++) {
            Scalar scalar = new Scalar(scalars.get(i).getName());
            scalar.store(scalars.get(i).getMin());
            scalar.store(scalars.get(i).getMax());
            newModel.scalars.add(scalar);
        }

        int i=0;
        // The selected connectivity is mapped by its index. If it is not in the list, the new
        // model keeps whatever selection its constructor left.
        if (selsconn != null) {
            i = connectivities.indexOf(selsconn);
            if (i != -1) {
                newModel.selsconn = (SimpleTreeConnectivity)newModel.connectivities.get(i);
            }
        }
        else {
            newModel.selsconn = null;
        }
        newModel.setInstanceSize(getInstanceSize());
        // The new model gets its own ColorTable with the same scale type rather than sharing this
        // one.
        newModel.colortable = new ColorTable(colortable.getColorScaleType());
        newModel.alpha = alpha;

        newModel.root = root;
        newModel.type = type;
        // selscalar is assigned the Scalar object of this model, not one of the copies made above.
        newModel.selscalar = selscalar;

        newModel.setInstanceSize(getInstanceSize());

        return newModel;
    }

    /**
     * Paints in layers so later ones cover earlier ones: edges first, then invalid instances, then
     * valid unselected ones, then valid selected ones, and the highlight last on top.
     */
    public void draw(Graphics2D g2, boolean highquality) {
        if (selsconn != null) {
            ((SimpleTreeConnectivity)selsconn).draw(this, g2, highquality);
        }
        for (AbstractInstance instance : instances){
            SimpleTreeInstance gi = (SimpleTreeInstance)instance;
            if (!gi.isValid()) {
                gi.draw(g2, highquality);
            }
        }
        for (AbstractInstance instance : instances){
            SimpleTreeInstance gi = (SimpleTreeInstance)instance;
            if (gi.isValid() && !gi.isSelected()) {
                gi.draw(g2, highquality);
            }
        }
        for (AbstractInstance instance : instances){
            SimpleTreeInstance gi = (SimpleTreeInstance)instance;
            if (gi.isValid() && gi.isSelected()) {
                gi.draw(g2, highquality);
            }
        }
        
       // The default highlight id of -1 draws nothing unless some instance really has id -1.
       SimpleTreeInstance gi = getInstanceById(highLightInstanceId);
        if(gi != null)
        	gi.drawHighlight(g2, highquality); 
    }

    /**
     * A null image draws nothing; otherwise the image's graphics context is used for the same
     * layered drawing.
     */
    public void draw(BufferedImage image, boolean highquality) {
        if (image!=null) {
            Graphics2D g2 = (Graphics2D)image.getGraphics();
            draw(g2, highquality);
        }
    }

    /**
     * Returns the bounding box of all instance positions. Each bound is cast to int before
     * subtracting, so x values from 10.7 to 50.2 give x 10 and width 40.
     */
    public Rectangle getImagePosition() {
        float maxX = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;

        for (AbstractInstance instance : instances){
            SimpleTreeInstance treeInstance = (SimpleTreeInstance)instance;
            if (maxX < treeInstance.getX()) maxX = treeInstance.getX();
            if (minX > treeInstance.getX()) minX = treeInstance.getX();
            if (maxY < treeInstance.getY()) maxY = treeInstance.getY();
            if (minY > treeInstance.getY()) minY = treeInstance.getY();
        }

        return new Rectangle((int)minX, (int)minY, (int)maxX - (int)minX, (int)maxY - (int)minY);
    }
    
    public MultiscaleParams getMultiscaleParams() {
        return multiscaleParams;
    }
    
    public void setMultiscaleParams(MultiscaleParams multiscaleParams) {
        this.multiscaleParams = multiscaleParams;
    }

    @Override
    public SimpleTreeConnectivity getSelectedConnectivity() {
        return (SimpleTreeConnectivity)selsconn;
    }

    /**
     * A null argument changes nothing, not even the current selection. Otherwise the old selection
     * is cleared and the whole subtree below selinst is selected.
     */
    public void setSelectedInstance(SimpleTreeInstance selinst) {
        if (selinst != null) {
            cleanSelectedInstances();
            selectSubTree(selinst);
            setChanged();
        }
    }

    /**
     * Walks the subtree depth first, skipping instances owned by another model and child ids that
     * match no instance, such as the -1 left in slots by removeSubTree.
     */
    private void selectSubTree(SimpleTreeInstance selinst) {
            if (selinst.getModel() == this) {
                selinst.setSelected(true);
                selinstances.add(selinst);
                for (int i=0; i<selinst.getNumChildren(); i++) {
                    SimpleTreeInstance ch = getInstanceById(selinst.getChildrenId(i));
                    if (ch != null) {
                        selectSubTree(ch);
                    }
                }
            }
    }

    public void setInstances(ArrayList<AbstractInstance> instances) {
        this.instances = instances;
    }

    /**
     * Keeps the valid selected instances in selection order, dropping repeats; the contains check
     * makes this quadratic in the selection size.
     */
    public ArrayList<AbstractInstance> getValidSelectedInstances(){
        ArrayList<AbstractInstance> selinsts = getSelectedInstances();
        ArrayList<AbstractInstance> valids = new ArrayList<>();
        if(selinsts!=null){
            for(int i=0; i<selinsts.size();i++){
                if(((SimpleTreeInstance)selinsts.get(i)).isValid() && !valids.contains(selinsts.get(i))){
                    valids.add( selinsts.get(i) );
                }
            }
        }
        return valids;
    }

    public ArrayList<AbstractInstance> getValidInstances(){
        ArrayList<AbstractInstance> valids = new ArrayList<>();
        if(instances!=null){
            for(int i=0; i<instances.size();i++){
                if(((SimpleTreeInstance)instances.get(i)).isValid()){
                    valids.add( instances.get(i) );
                }
            }
        }
        return valids;
    }

    /**
     * Returns the first scalar whose name matches exactly, or null.
     */
    public Scalar getScalarByName(String name) {
        Iterator<Scalar> it = scalars.iterator();
        while (it.hasNext()) {
            Scalar s = it.next();
            if (s.getName().equals(name)) return s;
        }
        return null;
    }
    
    /**
     * Adds the scalar only if no equal scalar is already in the list.
     */
    public void addScalar(Scalar scalar) {
        if (!scalars.contains(scalar)) {
            scalars.add(scalar);
        }
    }
    
    public void setScalars(ArrayList<Scalar> scalars) {
        this.scalars = scalars;
    }
    
    public void setColortable(ColorTable colorTable) {
        this.colortable = colorTable;
    }

    public void setConnectivities(ArrayList<Connectivity> conns) {
        this.connectivities = conns;
    }

    /**
     * Linear scan used by almost every tree method; the first match wins and null means no
     * instance has that id.
     */
    public SimpleTreeInstance getInstanceById(int id) {
        for (AbstractInstance instance : instances){
            if (instance.getId() == id) return (SimpleTreeInstance)instance;
        }
        return null;
    }
    
    /**
     * A known scalar colors only the valid instances. When its range lies within 0..1 the raw
     * value is the color index; otherwise the instance's normalized value is used. The valid list
     * is rebuilt twice on every pass of the loop. An unknown scalar clears the selection and
     * paints every instance black.
     */
    public void setSelectedScalar(Scalar scalar) {
        if (scalars.contains(scalar)) {
            selscalar = scalar;
        
            for(int i=0;i<getValidInstances().size();i++){
                SimpleTreeInstance pi = (SimpleTreeInstance)getValidInstances().get(i); 
            if ((scalar.getMin() >= 0.0f) && (scalar.getMax() <= 1.0f)) {
                pi.setColor(colortable.getColor(pi.getScalarValue(scalar)));
            }
            else {
                try {
                    pi.setColor(colortable.getColor(pi.getNormalizedScalarValue(scalar)));
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    // The failing id is printed and the exception is rethrown, so the coloring
                    // pass stops at that instance.
                    System.out.println("Error setting color for instance " + pi.getId());
                    throw e;
                }
            }
        }
    }
    else {
        selscalar = null;
        for (AbstractInstance instance : instances){
            ProjectionInstance pi = (ProjectionInstance)instance;
            pi.setColor(Color.BLACK);
        }
    }
    setChanged();
}

/**
 * Tests only each instance's x,y point against the polygon, not its drawn size.
 */
public ArrayList<ProjectionInstance> getInstancesByPosition(Polygon polygon) {
    ArrayList<ProjectionInstance> selected = new ArrayList<>();
    for (AbstractInstance instance : instances){
        ProjectionInstance pi = (ProjectionInstance)instance;
        if (polygon.contains(pi.getX(), pi.getY())) selected.add(pi);
    }
    return selected;
}
    
    /**
     * Membership is decided by each instance's isInside test against the rectangle.
     */
    public ArrayList<ProjectionInstance> getInstancesByPosition(Rectangle rect) {
        ArrayList<ProjectionInstance> selected = new ArrayList<>();
        for (AbstractInstance instance : instances){
            ProjectionInstance pi = (ProjectionInstance)instance;
            if (pi.isInside(rect)) selected.add(pi);
        }
        return selected;
    }
    
    @Override
    public SimpleTreeInstance getInstanceByPosition(Point point) {
        for (AbstractInstance instance : instances){
            SimpleTreeInstance pi = (SimpleTreeInstance)instance;
            if (pi.isInside(point.x, point.y)) return pi;
        }
        return null;
    }

    /**
     * Linearly maps the x and y ranges onto the area. With x in 2..6 and an area at x 0 with width
     * 100, x 4 goes to 50. When every x is equal, all of them go to the area's left edge, and the
     * same holds for y.
     */
    public void normalizeVertex(Rectangle visualizationArea) {
        float maxX = Float.NEGATIVE_INFINITY;
        float minX = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        for (int i=0; i<instances.size(); i++) {
            ProjectionInstance pi = (ProjectionInstance)instances.get(i);
            if (maxX < pi.getX()) maxX = pi.getX();
            if (minX > pi.getX()) minX = pi.getX();
            if (maxY < pi.getY()) maxY = pi.getY();
            if (minY > pi.getY()) minY = pi.getY();
        }
        float beginX = visualizationArea.x;
        float endX = visualizationArea.x + visualizationArea.width;
        float beginY = visualizationArea.y;
        float endY = visualizationArea.y + visualizationArea.height;
        for (AbstractInstance instance : instances){
            ProjectionInstance pi = (ProjectionInstance)instance;
            if (maxX != minX) pi.setX((pi.getX() - minX) / (maxX - minX) * (endX - beginX) + beginX);
            else pi.setX(beginX);
            if (maxY != minY) pi.setY((pi.getY() - minY) / (maxY - minY) * (endY - beginY) + beginY);
            else pi.setY(beginY);
        }
    }
    
    /**
     * Removes the branch post-order, so descendants go before the node itself. Each removal clears
     * the node's slot in its parent, drops its "Neighbor-Joinning" edges and removes it from
     * instances.
     */
    public void removeSubTree(SimpleTreeInstance refNode) {
        if (refNode.hasChildren()) {
            int childCount = refNode.getNumChildren();
            for (int i=0; i<childCount; i++) {
                int childId = refNode.getChildrenId(i);
                SimpleTreeInstance childNode = getInstanceById(childId);
                removeSubTree(childNode);
            }
        }
        SimpleTreeInstance parentNode = getInstanceById(refNode.getParent());
        if (parentNode != null) {
            for (int i=0; i<parentNode.getNumChildren(); i++) {
                int childId = parentNode.getChildrenId(i);
                if (childId == refNode.getId()) {
                    // The slot is set to -1 rather than deleted, so the indices of sibling slots
                    // and the child count stay the same.
                    parentNode.setChildrenId(i, -1);
                    break;
                }
            }
        }
        Connectivity conn = getConnectivityByName("Neighbor-Joinning");
        Iterator<Edge> connIterator = conn.getEdges().iterator();
        while (connIterator.hasNext()) {
            Edge edge = connIterator.next();
            if (edge.getSource() == refNode.getId() || edge.getTarget() == refNode.getId()) connIterator.remove();
        }
        instances.remove(refNode);
    }
    
    public int getRoot() {
        return root;
    }
    
    public void setRoot(int root) {
        this.root = root;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public int getTypeMultiInstancesTree() {
        return typeMITree;
    }
    
    public void setTypeMultiInstancesTree(int type) {
        this.typeMITree = type;
    }
    
    public boolean isNoAlpha() {
        return noAlpha;
    }
    
    public void setNoAlpha(boolean noAlpha) {
        this.noAlpha = noAlpha;
    }

    /**
     * The per-instance values are removed by index before the scalar leaves the list. Once it is
     * gone, indexOf would give -1 and the instances would keep stale values.
     */
    public void removeScalar(Scalar scalar) {
        int index = scalars.indexOf(scalar);
        if (index != -1) {
            for (AbstractInstance pi : instances) {
                ((SimpleTreeInstance)pi).removeScalar(index);
            }
        }
        scalars.remove(scalar);
    }
    
    @Override
    public String toString() {
    	// An empty or null source gives the fixed display name.
    	if(source != null && !source.isEmpty())
        	return source;
        else
        	return "Simple Tree Model";
    }

    /**
     * Edges touching any selected instance are pruned from every connectivity before the
     * superclass removes the instances. containsInstances reads selinstances, so this order
     * matters.
     */
    @Override
    public void removeSelectedInstances() {
        ArrayList<Connectivity> conns = getConnectivities();

        if (conns != null) {
            for (int i=0; i<conns.size(); i++) {
                Connectivity conn = conns.get(i);
                ArrayList<Edge> edges = conn.getEdges();
                if (edges != null) {
                    for (int j=0; j<edges.size(); j++) {
                        if (containsInstances(edges.get(j))) {
                            edges.remove(j);
                            // Stepping back one keeps the index on the edge that moved into the
                            // removed position.
                            j -= 1;
                        }
                    }
                }
            }
        } 
        super.removeSelectedInstances();    
    }

    private boolean containsInstances(Edge e) {
        for (int i=0; i<selinstances.size(); i++) {
            if (e.getSource() == selinstances.get(i).getId() || e.getTarget() == selinstances.get(i).getId()) return true;
        }
        return false;
    }

    public boolean isDrawAsImage() {
        return drawAsImage;
    }

    public void setDrawAsImage(boolean i) {
        drawAsImage = i;
        setChanged();
    }

    public boolean isDrawImageFrame() {
        return drawImageFrame;
    }
    
    public void setDrawImageFrame(boolean i) {
        drawImageFrame = i;
        setChanged();
    }
    
    /**
     * Performs no check on the collection and reports true for any input.
     */
    public boolean checkImages(ImageCollection ic){
    	return true;
    }


    public HashMap<Integer, String> getLabels() {
    	return labels;
    }
    public void setLabels(HashMap<Integer, String> labels) {
    	this.labels = labels;
    }
    
    public HashMap<Integer, Image> getImages() {
    	return images;
    }
    public void setImages(HashMap<Integer, Image> imgs) {
    	this.images = imgs;
    }

    public void setImageCollectionPath(String filename) {
    	imageCollectionPath = filename;
    }
    public String getImageCollectionPath() {
		return imageCollectionPath;
	}
    
    
    public void setImagesSize(int s) {
    	imagesSize = s;
        setChanged();
    }

    public int getImagesSize() {
    	return imagesSize;
    }
    
    /**
     * Prints each instance id with its child slots, then the selected connectivity's edges. It
     * needs a selected connectivity to be set.
     */
    public void print() {
        System.out.println("Root: " + root);
        for (int i=0; i<instances.size(); i++) {
            SimpleTreeInstance sti = (SimpleTreeInstance)instances.get(i);
            System.out.print(sti.getId());
            if (sti.hasChildren()) {
                System.out.print(" : ");
                for (int j=0; j<sti.getNumChildren(); j++) System.out.print(sti.getChildrenId(j) + " ");
            }
            System.out.println("");
        }
        System.out.println("---");
        for (int i=0; i<getSelectedConnectivity().getEdges().size(); i++) {
          System.out.println("EDGE SOURCE: " + getSelectedConnectivity().getEdges().get(i).getSource() + "+TARGET: " + getSelectedConnectivity().getEdges().get(i).getTarget());
      }
    }

    public String getSource() {
        return source;
    }
    
    public void setSource(String s) {
        source = s;
    }

    /**
     * Stays 0 unless setTypeMultiInstancesTree is called.
     */
    private int typeMITree = 0;
    
    
    private boolean noAlpha;
    private boolean drawAsImage = false;
    private boolean drawImageFrame = false;
    
	private String imageCollectionPath = null;
    
    /**
     * Keys are instance ids; both updateTablePScalar methods find their table rows through these
     * names.
     */
    private HashMap<Integer,String> labels; // ids to names
    private HashMap<Integer, Image> images;
    
    /**
     * Default image size, changed through setImagesSize, which also marks the model as changed.
     */
    private int imagesSize = 4;

    /**
     * Starts empty, which makes toString show the fixed name.
     */
    protected String source = "";

    private HashMap<Integer,Float> classMap;
    
    public void setTablePScalar(TablePScalar table) {
        tablePScalar = table;
    }

    public TablePScalar getTablePScalar() {
        return tablePScalar;
    }
    
    
    /**
     * Copies the file name (column 1) and value (column 3) from the tablemodel row whose name
     * matches an instance's label into the tablePScalar row with the same label. Instances without
     * a label, or without a row in either table, are skipped. A null tablemodel, or a model with
     * no tablePScalar yet, skips every instance.
     */
    public void updateTablePScalar(TablePScalar tablemodel){
        
        // If labels do not exist: do nothing!
        if (labels==null || labels.isEmpty()) {
            // Without labels no rows can be matched, so the user sees an error dialog and no table
            // row changes.
            JOptionPane.showMessageDialog(null,"No source data set found! Connect it to correspondent viewer component on the pipeline","Error",JOptionPane.ERROR_MESSAGE,null);
            return;
        }
        
        // Only valid instances are visited, and the valid list is rebuilt on every iteration.
        for(int j=0; j<getValidInstances().size(); j++){
            SimpleTreeInstance tins = (SimpleTreeInstance)getValidInstances().get(j);
            
            int indexTableModel;
            if (tablemodel == null) {
                indexTableModel = -1;
            }
            else {
                String label = labels.get(tins.getId());
                if (label==null || label.isEmpty() || tablePScalar==null) {
                    indexTableModel = -1;
                }
                else {
                    indexTableModel = tablemodel.getNumRowGiveName(label);
                }
            }
            
            if(indexTableModel<0){
                continue;
            }
            
            // get fileNames and scalar values from tableModel
            String filename = (String) tablemodel.getValueAt(indexTableModel, 1);
            // Column 3 is parsed as a float after trimming, so a non-numeric cell throws
            // NumberFormatException and ends the update.
            float scalarValue = Float.valueOf(tablemodel.getValueAt(indexTableModel, 3).toString().trim());

            // get the same instances and set new values
            
            String label = labels.get(tins.getId());
            int indexTablePScalar;
            if (label==null || label.isEmpty()) {
                indexTablePScalar = -1;
            }
            else {
                indexTablePScalar = tablePScalar.getNumRowGiveName(label);
            }
            if(indexTablePScalar>=0){
                tablePScalar.setValueAt(filename,indexTablePScalar,1);
                tablePScalar.setValueAt(scalarValue,indexTablePScalar,3);
            }
            
        
        }
        
        
    
    }
    
    /**
     * Replaces tablePScalar with a new table holding one PseudoClass per valid instance. The
     * cluster name and value come from the instance's existing row when one is found, and
     * otherwise from the instance's value for s.
     */
    public void updateTablePScalar(Scalar s) {
        
        if (labels==null || labels.isEmpty()) {
            JOptionPane.showMessageDialog(null,"No source data set found! Connect it to correspondent viewer component on the pipeline","Error",JOptionPane.ERROR_MESSAGE,null);
            return;            
        }
        else {
            ArrayList<PseudoClass> pClasses = new ArrayList<>();
            for(int j=0; j<getValidInstances().size(); j++){
                SimpleTreeInstance v = (SimpleTreeInstance)getValidInstances().get(j);

                // If the instance is found in tablePScalar: take its cluster and scalar value from there
                // Otherwise: create a cluster based on the instance scalar value
                String label = labels.get(v.getId());
                int indexTablePScalar;
                if (tablePScalar==null) {
                    indexTablePScalar = -1;
                }
                else {
                    indexTablePScalar = tablePScalar.getNumRowGiveName(label);
                }

                String clusterName;
                float scalarValue;
                if(indexTablePScalar<0){
                    scalarValue = v.getScalarValue(s);
                    // The cluster name uses the truncated value, so 2.7 gives "class2" while the
                    // stored value stays 2.7.
                    clusterName = "class"+(int)scalarValue;
                }
                else{
                    // With an existing row, its column 1 becomes the cluster name and its column 3
                    // the value, so edits made earlier to the table survive the rebuild.
                    clusterName = (String) tablePScalar.getValueAt(indexTablePScalar,1);
                    scalarValue = Float.valueOf(tablePScalar.getValueAt(indexTablePScalar,3).toString().trim());
                }

                PseudoClass pseudoClass = new PseudoClass(v.getId(),labels.get(v.getId()),clusterName, true, scalarValue );   

                pClasses.add(pseudoClass);
            }   
            
            try {
                // If the new table cannot be built, the error is only printed and tablePScalar
                // keeps its previous contents.
                tablePScalar = new TablePScalar(pClasses, null);
            } catch (Exception ex) {
                System.err.println("Caught: " + ex);
            }
        }
        
        
    }


	public void setClassMap(HashMap<Integer, Float> classMap) {
		this.classMap = classMap;
	}
	public HashMap<Integer, Float> getClassMap() {
		return classMap;
	}

    public AbstractMatrix getMatrix() {
        return matrix;
    }

    public void setMatrix(AbstractMatrix matrix) {
        this.matrix = matrix;
    }

    public int getMultiScaleLevel() {
        return multiScaleLevel;
    }

    public void setMultiScaleLevel(int multiScaleLevel) {
        this.multiScaleLevel = multiScaleLevel;
    }

    public int getHighLightInstanceId() {
        return highLightInstanceId;
    }

     public void setHighLightInstanceId(int highLightInstanceId) {
        this.highLightInstanceId = highLightInstanceId;
    }
     
    public boolean isIsShowInstancesVoronoi() {
        return showInstancesVoronoi;
    }

    public void setShowInstancesVoronoi(boolean showInstancesVoronoi) {
        this.showInstancesVoronoi = showInstancesVoronoi;
    }

    public Corpus getCorpus() {
        return corpus;
    }

    public void setCorpus(Corpus c) {
        this.corpus = c;
    }
    
    private int multiScaleLevel;
    
    /**
     * -1 means nothing is highlighted unless an instance has that id.
     */
    private int highLightInstanceId = -1;
    private boolean showInstancesVoronoi = true;
    
    private MultiscaleParams multiscaleParams;
    private AbstractMatrix matrix;
    
    private static final Logger logger = Logger.getLogger(SimpleTreeModel.class.getName());

    
    private AbstractContent modelContent;
    private Corpus corpus;
    
    protected TablePScalar tablePScalar;

    //Un arbol con un esquema diferente, para crearlo a partir de super instancias.
    public ArrayList<AbstractInstance> getInstancesCluster(SimpleTree tree){
        
        ArrayList<AbstractInstance> listClusters = new ArrayList<>();
        
        // scalars
        addScalar("cdata");
        addScalar("...");
    
        if(tree!=null){
            for (int i = 0; i < tree.getSize(); i++) {
                ContentSimpleTree node = tree.getNode(i);
                if (node != null) {
                    SimpleTreeInstance ti;
                    if (node instanceof ClusterContentSimpleTree) {
                        ti = new ClusterSimpleTreeInstance(node.getId(), 0.0f, 0.0f, node.isValid(),((ClusterContentSimpleTree) node).getTree());
                    }
                    else ti = new SimpleTreeInstance(node.getId(), 0.0f, 0.0f, node.isValid());
                    for (int j = 0; j < node.getNumChildren(); j++){
                        ti.setChildrenId(j, node.getChildrenId(j));
                    }
                    ti.setParent(node.getParent());
                    ti.setRecursiveChildCount(node.getRecursiveChildCount());
                    
                    //Add cluster instance to list
                    listClusters.add(ti);
                }
            }
        }
        
        return listClusters;
    }
}
