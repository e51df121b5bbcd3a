/*
 * Selects the tree neighborhood of one node: up to six ancestors, the node's descendants six
 * levels down, and for each ancestor its other descendants, to a depth that shrinks by one per
 * step upward. getNodeNeighbors resets two shared sets. getNodeParents and the depth-limited
 * getNodeChildren then fill neighborsSet with the nodes to select and borderSet with the nodes
 * just past the limit. selected must store the viewer's model in the model field first, because
 * every helper looks nodes up through it.
 */
package simpletree.view.interaction;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JViewport;

import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;
import simpletree.view.SimpleTreeFrame;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.view.ModelViewer;

/**
 * Selection of the tree neighborhood of a node.
 * 
 */
public class TreePartialViewSelection extends TreeAbstractSelection {
	/**
	 * Holds the nodes gathered for the current selection. The descent checks it, so a node reached
	 * twice, such as the selected node under its own parent, is not expanded again.
	 */
	private HashSet<SimpleTreeInstance> neighborsSet;
	/**
	 * Holds the nodes one step past the depth limit, above or below. It is filled alongside the
	 * neighbors but is not part of the returned selection.
	 */
	private HashSet<SimpleTreeInstance> borderSet;
	private javax.swing.Timer animationTimer;
	private SimpleTreeModel model;

	/**
	 * The constructor of the class.
	 * 
	 * @param viewer
	 *            the viewer
	 * 
	 */
	public TreePartialViewSelection(ModelViewer viewer) {
		super(viewer);
	}

	private List<SimpleTreeInstance> getNodeParents(SimpleTreeInstance node,
			int levels) {
		List<SimpleTreeInstance> parentList = new LinkedList<SimpleTreeInstance>();
		for (int i = 0; i < levels; i++) {
			SimpleTreeInstance parent = this.model.getInstanceById(node
					.getParent());
			if (parent == null) {
				break;
			}
			parentList.add(parent);
			node = parent;
		}
		// Add the parent beyond the last collected one to form
		// the border.
		if (this.model.getInstanceById(node.getParent()) != null) {
			this.borderSet.add(this.model
					.getInstanceById(node.getParent()));
		}
		return parentList;
	}

	private ArrayList<SimpleTreeInstance> getNodeSiblings(
			SimpleTreeInstance node) {
		if (node == null
				|| this.model.getInstanceById(node.getParent()) == null) {
			return null;
		}
		ArrayList<SimpleTreeInstance> nodeSiblings = new ArrayList<SimpleTreeInstance>();
		SimpleTreeInstance parentNode = this.model
				.getInstanceById(node.getParent());
		nodeSiblings.addAll(getNodeChildren(parentNode));
		nodeSiblings.remove(node);

		return nodeSiblings;
	}

	private ArrayList<SimpleTreeInstance> getNodeChildren(
			SimpleTreeInstance node) {
		ArrayList<SimpleTreeInstance> childrenList = new ArrayList<SimpleTreeInstance>();
		SimpleTreeInstance child;
		for (int i = 0; i < node.getNumChildren(); i++) {
			int childId = node.getChildrenId(i);
			child = this.model.getInstanceById(childId);
			childrenList.add(child);
		}
		return childrenList;
	}

	private ArrayList<SimpleTreeInstance> getNodeChildren(
			SimpleTreeInstance node, int levels) {
		ArrayList<SimpleTreeInstance> childList = new ArrayList<SimpleTreeInstance>();
		// Verify if node has children, levels >= 0 and it is not a leaf
		if (node.hasChildren() && levels >= 0) {
			if (levels > 0) {
				int childId;
				SimpleTreeInstance child;
				for (int i = 0; i < node.getNumChildren(); i++) {
					childId = node.getChildrenId(i);
					if (childId != -1) {
						child = this.model
								.getInstanceById(childId);
						// Already-collected nodes are skipped together with their subtrees, which
						// stops the descent from re-entering a branch gathered earlier.
						if (!this.neighborsSet.contains(child)) {
							this.neighborsSet.add(child);
							childList.add(child);
							childList.addAll(getNodeChildren(child, levels - 1));
						}
					}
				}
			}
			if (levels == 0) {
				int childId;
				SimpleTreeInstance child;
				for (int i = 0; i < node.getNumChildren(); i++) {
					childId = node.getChildrenId(i);
					if (childId != -1) {
						child = this.model
								.getInstanceById(childId);
						this.borderSet.add(child);
					}
				}
			}
			return childList;
		}
		return new ArrayList<SimpleTreeInstance>();
	}

	private ArrayList<AbstractInstance> getNodeNeighbors(
			SimpleTreeInstance node, int levels) {
		this.neighborsSet = new HashSet<SimpleTreeInstance>();
		this.borderSet = new HashSet<SimpleTreeInstance>();

		this.neighborsSet.add(node);
		// Add PARENT list of the node
		List<SimpleTreeInstance> parentList = getNodeParents(node, levels);
		// Ancestor k (1 for the parent) searches levels - k deep. With levels 6, the parent goes 5
		// levels down and the sixth ancestor goes 0, which only adds its children to the border.
		// Each ancestor is already in the set when the next one up descends, so that ancestor's
		// branch is skipped.
		int currentLevel = levels - 1;
		for (SimpleTreeInstance parent : parentList) {
			this.neighborsSet.add(parent);
			this.neighborsSet.addAll(getNodeChildren(parent, currentLevel--));
		}

		// Add CHILDREN list of the Node
		this.neighborsSet.addAll(getNodeChildren(node, levels));
		return new ArrayList<AbstractInstance>(this.neighborsSet);
	}

	public void selected(int x, int y) {
	}

	private Point getCenterOffset(AbstractInstance refInstance) {
		JViewport comp = (JViewport) ((SimpleTreeFrame) this.viewer).getView()
				.getParent().getParent();
		Rectangle rect = comp.getViewRect();
		int centerX = (Math.abs(rect.x - rect.width) / 2) + rect.x;
		int centerY = (Math.abs(rect.y - rect.height) / 2) + rect.y;
		int pointX = (int) ((SimpleTreeInstance) refInstance).getX();
		int pointY = (int) ((SimpleTreeInstance) refInstance).getY();
		int offsetX = centerX - pointX;
		int offsetY = centerY - pointY;
		Point offset = new Point(0, 0);
		return offset;
	}

	@Override
	public void selected(ArrayList<AbstractInstance> selinst) {
		// Handles only a single selected node, with a radius of 6. The coordinators receive the
		// original one-node list, not the neighborhood.
		if (selinst.size() == 1) {
			this.model = (SimpleTreeModel) this.viewer.getModel();
			ArrayList<AbstractInstance> nodeNeighbors = getNodeNeighbors(
					(SimpleTreeInstance) selinst.get(0), 6);
			this.viewer.getModel().setSelectedInstances(nodeNeighbors);
			for (int i = 0; i < this.viewer.getCoordinators().size(); i++) {
				this.viewer.getCoordinators().get(i)
						.coordinate(selinst, null);
			}
			this.viewer.getModel().notifyObservers();
		}
	}

	@Override
	public ImageIcon getIcon() {
		return new ImageIcon(
				this.getClass().getResource(
						"/toolbarButtonGraphics/general/AlignRight16.gif"));
	}

	@Override
	public String toString() {
		return "Partial Tree View Selection";
	}
}
