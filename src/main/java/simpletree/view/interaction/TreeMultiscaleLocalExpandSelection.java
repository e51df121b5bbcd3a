/*
 * Expands one selected cluster node the same way as TreeMultiscaleExpandSelection, but defaults to
 * LOCAL, so the built subtree is grafted into the current model under the selected node. selected
 * accepts a single cluster node, and getNodeTree builds its tree: neighbor joining over items, or
 * a connection tree over sub-clusters reread through the linked cluster file. The tree becomes a
 * SimpleTreeModel that takes the frame's matrix. Unlike the new-window variant, it copies no image
 * or label content into the sub-model and no images on external expansion, and it sets no title on
 * a new frame.
 */
package simpletree.view.interaction;

import datamining.clustering.multiscale.Cluster;
import datamining.clustering.multiscale.ClusterIO;
import datamining.clustering.multiscale.MultiscaleClusterData;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import simpletree.basics.MultiscaleParams;
import simpletree.basics.SimpleTree;
import simpletree.layout.radial.RadialLayoutComp;
import simpletree.model.ClusterSimpleTreeInstance;
import simpletree.model.SimpleTreeInstance;
import simpletree.model.SimpleTreeModel;
import simpletree.model.SimpleTreeModelComp;
import simpletree.technique.msnj.MultiScaleNJ;
import simpletree.technique.msnj.MultiScaleNJConnectionComp;
import simpletree.view.SimpleTreeFrame;
import simpletree.view.SimpleTreeFrameComp;

import visualizationbasics.model.AbstractInstance;
import visualizationbasics.view.ModelViewer;
import visualizationbasics.view.selection.AbstractSelection;

public class TreeMultiscaleLocalExpandSelection extends AbstractSelection {
	public enum ExpansionType {
		LOCAL, EXTERNAL
	};

	private final SimpleTreeFrame frame;
	private ExpansionType expansionType;

	public TreeMultiscaleLocalExpandSelection(ModelViewer viewer) {
		super(viewer);
		// LOCAL by default, so selected calls localTreeExpansion unless a caller switches the
		// type.
		expansionType = ExpansionType.LOCAL;
		frame = (SimpleTreeFrame) viewer;
	}

	public ExpansionType getExpansionType() {
		return expansionType;
	}

	public void setExpansionType(ExpansionType expansionType) {
		this.expansionType = expansionType;
	}

	/**
	 * Items only uses MultiScaleNJ, and sub-clusters only uses the connection builder. Every shape
	 * but items only needs linked cluster data and otherwise returns null after a dialog.
	 */
	private SimpleTree getNodeTree(ClusterSimpleTreeInstance clusterInstance,
			SimpleTreeModel treeModel) throws IOException {
		// Finds the largest instance id in the frame's model; maxId + 1 becomes the builders' max
		// id. Example: ids 3, 10 and 27 give 27, so 28 is passed. An empty model passes
		// Integer.MIN_VALUE + 1.
		int maxId = Integer.MIN_VALUE;
		for (AbstractInstance instance : frame.getModel().getInstances()) {
			if (instance.getId() > maxId) {
				maxId = instance.getId();
			}
		}
		Cluster nodeCluster = clusterInstance.getCluster();
		SimpleTree nodeTree;
		// Check if need to use MSNJ to generate new neighborhood tree
		if (nodeCluster.getSubClusterList().isEmpty()
				&& !nodeCluster.getItemList().isEmpty()) {
			MultiscaleParams msParams = treeModel.getMultiscaleParams();
			// Mutates the parent model's shared params object, which then supplies the
			// MultiScaleNJ arguments and is attached to the new tree.
			msParams.setMaxId(maxId + 1);

			MultiScaleNJ msNJ = new MultiScaleNJ(msParams.isPromotion(),
					msParams.getType(), msParams.getDissType(),
					msParams.getMaxId());
			nodeTree = msNJ.execute(nodeCluster, frame.getMatrix(), false,
					msParams);
			nodeTree.setMultiScaleParams(msParams);
			return nodeTree;
		} else if (!nodeCluster.getSubClusterList().isEmpty()
				&& nodeCluster.getItemList().isEmpty()) {
			if (frame.getClusterData() == null) {
				JOptionPane.showMessageDialog(frame,
						"You must first link a ClusterDataset to this Frame",
						"SubTree build fail", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			Map<Integer, Long> clusterMap = frame.getClusterData()
					.getPointerMap();
			List<Cluster> subClusterList;
			// Each sub-cluster is reread from the cluster file at the offset stored in the map.
			// Every sub-cluster id must be a key, because a missing one unboxes null and throws
			// NullPointerException.
			if (clusterMap != null && !clusterMap.isEmpty()) {
				subClusterList = new ArrayList<Cluster>();
				Cluster subCluster, newSubCluster;
				String clusterFilePath = frame.getClusterData()
						.getClusterFilePath();
				long subClusterPosition;
				for (Iterator<Cluster> it = nodeCluster.getSubClusterList()
						.iterator(); it.hasNext();) {
					subCluster = it.next();
					subClusterPosition = clusterMap.get(subCluster.getId());
					newSubCluster = ClusterIO.readBinaryCluster(
							clusterFilePath, subClusterPosition, true);

					subClusterList.add(newSubCluster);
				}
			} else {
				subClusterList = nodeCluster.getSubClusterList();
			}
			MultiScaleNJConnectionComp msComp = new MultiScaleNJConnectionComp();
			msComp.input(frame.getMatrix(), new MultiscaleClusterData(frame
					.getClusterData().getPointerMap(), subClusterList));

			msComp.setMaxId(maxId + 1);
			msComp.setCreateSingleRoot(true);
			msComp.execute();

			nodeTree = msComp.output();
			treeModel.getMultiscaleParams().setMaxId(maxId + 1);
			return nodeTree;
		} else {
			// A cluster with neither items nor sub-clusters also lands here, so it too needs
			// linked cluster data.
			if (frame.getClusterData() == null) {
				JOptionPane.showMessageDialog(frame,
						"You must first link a ClusterDataset to this Frame",
						"SubTree build fail", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			// assemble tree
			List<Cluster> subClusterList = new ArrayList<Cluster>();
			HashMap<Integer, Long> clusterMap = frame.getClusterData()
					.getPointerMap();
			if (clusterMap != null && !clusterMap.isEmpty()) {
				String clusterFilePath = frame.getClusterData()
						.getClusterFilePath();
				long subClusterPosition;
				// Only the sub-clusters reach the connection builder; the node's own item list is
				// not passed.
				for (Cluster subCluster : nodeCluster.getSubClusterList()) {
					subClusterPosition = clusterMap.get(subCluster.getId());
					Cluster newSubCluster = ClusterIO.readBinaryCluster(
							clusterFilePath, subClusterPosition, true);

					subClusterList.add(newSubCluster);
				}
			} else {
				subClusterList = nodeCluster.getSubClusterList();
			}

			MultiScaleNJConnectionComp msComp = new MultiScaleNJConnectionComp();
			msComp.input(frame.getMatrix(), new MultiscaleClusterData(frame
					.getClusterData().getPointerMap(), subClusterList));

			msComp.setMaxId(maxId + 1);
			msComp.setCreateSingleRoot(true);
			msComp.execute();

			nodeTree = msComp.output();

			treeModel.getMultiscaleParams().setMaxId(maxId + 1);

			return nodeTree;
		}
	}

	@Override
	public void selected(ArrayList<AbstractInstance> selinst) {
		// Only a single selected cluster node is expanded; any other selection returns without
		// output.
		if (selinst != null && selinst.size() == 1) {
			if (!(selinst.get(0) instanceof ClusterSimpleTreeInstance)) {
				// not cluster node selected. Return.
				return;
			}
			long initTime = System.currentTimeMillis();
			SimpleTree nodeTree;

			// assemble tree
			ClusterSimpleTreeInstance instance = ((ClusterSimpleTreeInstance) selinst
					.get(0));

			try {
				SimpleTreeModel treeModel = (SimpleTreeModel) frame.getModel();

				nodeTree = getNodeTree(instance, treeModel);

				// getNodeTree has already shown a dialog for the null case, and returning here
				// skips the timing line.
				if (nodeTree == null) {
					return;
				}

				SimpleTreeModelComp stc = new SimpleTreeModelComp();
				stc.input(nodeTree);
				stc.execute();
				SimpleTreeModel subModel = stc.output();
				// Only the matrix is given to the sub-model here; no image or label content is
				// added.
				subModel.setMatrix(frame.getMatrix());

				// don't try to free treeModel!!!!
				// TODO think about connection between nodes
				// Attach the new model
				if (getExpansionType() == ExpansionType.LOCAL) {
					// A null expansion type matches neither branch, and the sub-model is left
					// unattached.
					localTreeExpansion(subModel, treeModel, instance);
				} else if (getExpansionType() == ExpansionType.EXTERNAL) {
					externalTreeExpansion(subModel, treeModel, instance);
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(frame,
						"Error on opening cluster tree");
			}
			long endTime = System.currentTimeMillis();
			long diffTime = endTime - initTime;
			System.out.printf(
					"Total time expanding node #%d -> %f seconds.\n",
					instance.getId(), diffTime / 1000.0f);
		}
	}

	private void localTreeExpansion(SimpleTreeModel newModel,
			SimpleTreeModel intoModel, SimpleTreeInstance intoInstance) {
		// Grafts the new tree beneath the selected node's id, reinstalls the model and refreshes
		// scalars from the new tree's selected scalar.
		intoModel.appendTree(newModel, intoInstance.getId(), false);
		frame.setModel(intoModel);
		frame.updateScalars(newModel.getSelectedScalar());

		// setChanged must come before notifyObservers so that observers learn about the grafted
		// nodes.
		intoModel.setChanged();
		intoModel.notifyObservers();
	}

	private void externalTreeExpansion(SimpleTreeModel newModel,
			SimpleTreeModel parentModel, ClusterSimpleTreeInstance instance)
			throws IOException {

		// Generate layout for the new model
		RadialLayoutComp layoutComp = new RadialLayoutComp();
		layoutComp.input(newModel);
		layoutComp.execute();
		// Copies the parent's scalars, color table and corpus, and sets the level one deeper, e.g.
		// 2 under a level 1 parent.
		newModel.setScalars(parentModel.getScalars());
		newModel.setColortable(parentModel.getColorTable());
		newModel.setCorpus(parentModel.getCorpus());
		newModel.setMultiScaleLevel(parentModel.getMultiScaleLevel() + 1);

		RadialLayoutComp rc = new RadialLayoutComp();
		// The second layout pass runs after the parent data has been copied, and its output feeds
		// the new frame.
		rc.input(newModel);
		rc.execute();

		// Generate the new View
		SimpleTreeFrameComp stcf = new SimpleTreeFrameComp();

		// The child frame gets this frame's matrix and cluster data and records this frame and the
		// expanded cluster id as its parent.
		stcf.input(rc.output());
		stcf.input(frame.getMatrix());
		stcf.input(frame.getClusterData());
		// Record who is the parent frame
		stcf.setParentFrame(frame);
		// Record the parent node that was expanded to open this new Frame
		stcf.setParentClusterId(instance.getId());

		stcf.execute();
		// The created frame is handed back to this frame, and the status line shows the new
		// model's instance count.
		frame.setSubFrameVariables(stcf.getCurrentFrame());
		frame.changeStatus("Number of Instances in Selection: "
				+ newModel.getInstances().size());
	}

	@Override
	public ImageIcon getIcon() {
		// Falls back to a general toolbar graphic when the local-expand icon is not on the
		// classpath.
		URL ic = this.getClass().getResource("/resources/ExpandLocal16.png");
		if (ic == null) {
			ic = this.getClass().getResource(
					"/toolbarButtonGraphics/general/AlignRight16.gif");
		}
		return (new ImageIcon(ic));
	}

	@Override
	public String toString() {
		return ("Expand Super Node");
	}
}
