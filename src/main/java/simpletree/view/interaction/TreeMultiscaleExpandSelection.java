/*
 * Expands one selected cluster node of a multiscale tree into a subtree of its own and, by
 * default, opens that subtree in a new frame. selected accepts a single cluster node, and
 * getNodeTree builds its tree: neighbor joining over the cluster's items, or a connection tree
 * over sub-clusters reread from the linked cluster file. The tree is then wrapped in a
 * SimpleTreeModel that takes the frame's matrix and the parent model's image and label content.
 * The expansion type sends that model either into the current model under the selected node or
 * into a new child frame.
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
import java.util.logging.Level;
import java.util.logging.Logger;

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
import visualizationbasics.model.content.AbstractContent;
import visualizationbasics.view.ModelViewer;
import visualizationbasics.view.selection.AbstractSelection;

public class TreeMultiscaleExpandSelection extends AbstractSelection {

	public enum ExpansionType {
		LOCAL, EXTERNAL
	};

	private final SimpleTreeFrame frame;
	/**
	 * Picks the branch taken in selected. It starts as EXTERNAL, so a new frame opens unless a
	 * caller switches it to LOCAL.
	 */
	private ExpansionType expansionType;

	public TreeMultiscaleExpandSelection(ModelViewer viewer) {
		super(viewer);
		expansionType = ExpansionType.EXTERNAL;
		// The cast throws ClassCastException for a viewer that is not a SimpleTreeFrame. Every
		// later step reads this frame's model, matrix and cluster data.
		frame = (SimpleTreeFrame) viewer;
	}

	public ExpansionType getExpansionType() {
		return expansionType;
	}

	public void setExpansionType(ExpansionType expansionType) {
		this.expansionType = expansionType;
	}

	/**
	 * Builds the subtree for a cluster node, choosing a builder by the cluster's shape. Items only
	 * uses MultiScaleNJ over the items. Sub-clusters only uses MultiScaleNJConnectionComp over the
	 * sub-clusters. Any other shape (both, or neither) also uses the connection builder. Both
	 * require linked cluster data and return null after showing a dialog when it is missing.
	 */
	private SimpleTree getNodeTree(ClusterSimpleTreeInstance clusterInstance,
			SimpleTreeModel treeModel) throws IOException {
		// Finds the largest instance id in the current model; maxId + 1 goes to the tree builders
		// as their max id. Example: ids 0 to 41 give maxId 41, so 42 is passed on. An empty model
		// leaves Integer.MIN_VALUE, so MIN_VALUE + 1 is passed.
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
			// Writes into the parent model's own MultiscaleParams object. The value is read back
			// for the MultiScaleNJ constructor, and the same object is then attached to the new
			// tree.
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
			// With a non-empty pointer map, each sub-cluster is reread from the binary cluster
			// file at its stored offset, and the builder gets the loaded clusters. Every
			// sub-cluster id must be a key, because a missing key unboxes null into long and
			// throws NullPointerException. With no map, the in-memory sub-clusters are used as
			// they are.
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
					// An IOException here propagates up to selected, which shows an error dialog.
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
			// Keeps the parent model's max id in step with the id base given to the connection
			// builder, as the items-only branch does through msParams.
			treeModel.getMultiscaleParams().setMaxId(maxId + 1);
			return nodeTree;
		} else {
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
		// Acts only on a single selected cluster node. Null, empty and multi-node selections, as
		// well as plain tree nodes, are ignored.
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
				// A null tree means getNodeTree has already shown the missing-cluster-data dialog.
				// Returning here also skips the timing printout below.
				if (nodeTree == null) {
					return;
				}

				SimpleTreeModelComp stc = new SimpleTreeModelComp();
				stc.input(nodeTree);
				stc.execute();
				SimpleTreeModel subModel = stc.output();
				subModel.setMatrix(frame.getMatrix());

				// don't try to free treeModel!!!!
				// TODO think about connection between nodes
				// Load the expected content
				AbstractContent content = treeModel
						.getContent(AbstractContent.Type.IMAGE);
				// The parent's image and label content are reused, so the sub-model can resolve
				// them by the same ids. externalTreeExpansion reads the LABEL content back to
				// build the new frame's title.
				subModel.addContent(content);

				content = treeModel.getContent(AbstractContent.Type.LABEL);
				subModel.addContent(content);
				// Attach the new model
				if (getExpansionType() == ExpansionType.LOCAL) {
					localTreeExpansion(subModel, treeModel, instance);
				} else if (getExpansionType() == ExpansionType.EXTERNAL) {
					externalTreeExpansion(subModel, treeModel, instance);
				}
			} catch (IOException e) {
				// Catches IOExceptions from reading clusters and from building the new frame. The
				// timing line below still prints after this catch.
				JOptionPane.showMessageDialog(frame,
						"Error on opening cluster tree");
				Logger.getLogger(this.getClass().getName())
						.log(Level.SEVERE, e.getMessage());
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
		// Grafts the new tree into the current model beneath the selected node's id. The model is
		// then reinstalled in the frame, and scalars are refreshed from the new tree's selected
		// scalar.
		intoModel.appendTree(newModel, intoInstance.getId(), false);
		frame.setModel(intoModel);
		frame.updateScalars(newModel.getSelectedScalar());

		// setChanged comes before notifyObservers so that observers are told about the grafted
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
		// The new model takes the parent's scalars, color table, images and corpus, and sits one
		// multiscale level deeper. For example, a level 1 parent gives level 2.
		newModel.setScalars(parentModel.getScalars());
		newModel.setColortable(parentModel.getColorTable());
		newModel.setImages(parentModel.getImages());
		newModel.setCorpus(parentModel.getCorpus());
		newModel.setMultiScaleLevel(parentModel.getMultiScaleLevel() + 1);

		// This second radial layout runs after the parent data has been copied in, and its output
		// is what the new frame displays.
		RadialLayoutComp rc = new RadialLayoutComp();
		rc.input(newModel);
		rc.execute();

		// Generate the new View
		SimpleTreeFrameComp stcf = new SimpleTreeFrameComp();

		// The new frame gets the same matrix and cluster data as this frame, so a further
		// expansion started from that frame reads the same cluster file.
		stcf.input(rc.output());
		stcf.input(frame.getMatrix());
		stcf.input(frame.getClusterData());
		// Record who is the parent frame
		stcf.setParentFrame(frame);
		// Record the parent node that was expanded to open this new Frame
		stcf.setParentClusterId(instance.getId());

		String label;
		AbstractContent labels = newModel
				.getContent(AbstractContent.Type.LABEL);
		// The label is the medoid's entry in the LABEL content. Without label content the cluster
		// id is used instead, e.g. "7".
		if (labels != null) {
			label = (String) labels.get(instance.getMedoidId());
		} else {
			label = instance.getId() + "";
		}

		// This command recovers the highest parent
		SimpleTreeFrame highestParent = frame;
		while (highestParent.getParentFrame() != null) {
			highestParent = highestParent.getParentFrame();
		}
		stcf.setTitle(highestParent.getTitle() + ", Cluster: "
				+ instance.getId() + ", Instance: " + label
				+ ", Multi-Scale Tree Level: "
				+ newModel.getMultiScaleLevel());
		stcf.execute();
		// After execute, the created frame is handed back to this frame, and the status line
		// reports how many instances the new model holds.
		frame.setSubFrameVariables(stcf.getCurrentFrame());
		frame.changeStatus("Number of Instances in Selection: "
				+ newModel.getInstances().size());
	}

	@Override
	public ImageIcon getIcon() {
		// Falls back to a general toolbar graphic when the expand icon is not found on the
		// classpath.
		URL ic = this.getClass().getResource("/resources/Expand16.png");
		if (ic == null) {
			ic = this.getClass().getResource(
					"/toolbarButtonGraphics/general/AlignRight16.gif");
		}
		return (new ImageIcon(ic));
	}

	@Override
	public String toString() {
		// The display name for this interaction; it says that the expansion opens a new window.
		return ("Expand Super Node (New Window)");
	}
}
