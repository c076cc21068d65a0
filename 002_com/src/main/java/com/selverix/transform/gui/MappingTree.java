package com.selverix.transform.gui;

import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.tree.TreeActions;
import com.selverix.transform.gui.dialogs.TargetNodePropertiesDialog;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.tree.DragTree;
import com.selverix.transform.gui.tree.MappingNode;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.gui.tree.TransformTree;
import com.selverix.transform.gui.tree.UndoableTreeModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * The target structure tree of a target tab: the nodes onto which source nodes are dropped,
 * each holding its mapping. Its root is the target's entry in the project's targetTreeRoots and
 * stays hidden.
 */
public class MappingTree extends TransformTree implements TreeActions {

	private StructureTreePanel panel;

	public MappingTree(StructureTreePanel panel) {
		super(Designer.getMainFrame());
		this.panel = panel;
		setModel(new UndoableTreeModel(this, panel.getRootNode()));
		setRootVisible(false);
		setShowsRootHandles(true);
		// the user builds the target structure: nodes are added, removed, renamed and retyped
		setEditable(true);
		if (panel.getRootNode().getChildCount() > 0)
			expandNode(new TreePath(((DefaultMutableTreeNode) panel.getRootNode().getFirstChild()).getPath()));
	}

	private FormatNode getFormatData() {
		return panel.getProjectData().getFormatData();
	}

	/**
	 * Shows the target structure read from structure. A project read from its file already holds
	 * its mapped tree, which the first load keeps; later loads replace the tree.
	 */
	public void loadTree(Element structure, boolean firstTime) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		if (firstTime && root.getChildCount() > 0)
			return;
		root.removeAllChildren();
		TargetNode node = TargetNode.readJdomNode(structure);
		root.add(node);
		getFormatData().refresh(node);
		clearHistory();
		((DefaultTreeModel) getModel()).nodeStructureChanged(root);
		expandNode(new TreePath(node.getPath()));
	}

	/**
	 * Fits the top nodes of the tree to a changed format of this target.
	 */
	public void applyDataFormat(FormatNode data) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		for (int n = root.getChildCount() - 1; n >= 0; n--) {
			TargetNode node = (TargetNode) root.getChildAt(n);
			data.refreshModel(node, model);
			if (node.getParent() != null)
				data.refresh(node);
		}
	}

	/**
	 * Applies the format to every node of the tree.
	 */
	public void applyDataFormatToAll(FormatNode data) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		for (Enumeration enumeration = root.breadthFirstEnumeration(); enumeration.hasMoreElements();) {
			Object node = enumeration.nextElement();
			if (node instanceof TargetNode)
				data.refresh((TargetNode) node);
		}
		((DefaultTreeModel) getModel()).nodeStructureChanged(root);
	}

	/**
	 * Fits a target tree read with its project to the target's format.
	 */
	public static void attachTarget(DataFormat data, DefaultMutableTreeNode root) {
		for (Enumeration children = root.children(); children.hasMoreElements();)
			data.getFormatData().refresh((TargetNode) children.nextElement());
	}

	/**
	 * Brings a target tree up to date with its format before the project is written.
	 */
	public static void updateTarget(ProjectModel project, DataFormat data, DefaultMutableTreeNode root) {
		attachTarget(data, root);
	}

	/**
	 * Dropped source nodes become target nodes mapped from them.
	 */
	protected DefaultMutableTreeNode createDropNode(DragTree sourceTree, DefaultMutableTreeNode sourceNode, boolean forCopy) {
		if (sourceNode instanceof SourceNode)
			return new TargetNode((SourceNode) sourceNode, forCopy, getFormatData());
		if (sourceNode instanceof TargetNode)
			return new TargetNode((TargetNode) sourceNode, getFormatData());
		return super.createDropNode(sourceTree, sourceNode, forCopy);
	}

	/**
	 * New nodes are of the five types a target node takes: element, attribute, comment, content
	 * and CDATA.
	 */
	public boolean allowsInsertion() {
		return true;
	}

	public int getInsertionLimit() {
		return 5;
	}

	protected MutableTreeNode createTypedNode(TreePath path, int type) {
		return new TargetNode(type);
	}

	protected Object cloneUserObject(Object oldObject) {
		if (oldObject instanceof MappingNode)
			return new MappingNode((MappingNode) oldObject, getFormatData());
		return super.cloneUserObject(oldObject);
	}

	public boolean canChangeType(TreePath path, int type) {
		return path != null && path.getLastPathComponent() instanceof TargetNode
				&& ((TargetNode) path.getLastPathComponent()).canChangeType(type);
	}

	public void changeType(TreePath path, int type) {
		MappingNode mapping = new MappingNode((MappingNode) ((TargetNode) path.getLastPathComponent()).getUserObject(), getFormatData());
		mapping.setNodeType(type);
		((UndoableTreeModel) getModel()).applyValueWithKey(path, mapping, "undoTreePathValueTypeChanging");
	}

	/**
	 * Besides inserting nodes (modes 0 and 1), a source node may be mapped onto an existing
	 * target node (mode 2), with its children onto the target's children (mode 3).
	 */
	public boolean canDrop(DragController source, TreePath path, int operation, int dropMode) {
		if (dropMode == 2 || dropMode == 3) {
			if (path == null || !(path.getLastPathComponent() instanceof TargetNode) || !(source instanceof DragTree)
					|| !source.acceptDrop(this, operation))
				return false;
			TreePath dragPath = ((DragTree) source).getDragPath();
			if (dragPath == null || !(dragPath.getLastPathComponent() instanceof SourceNode))
				return false;
			return dropMode == 2 || ((SourceNode) dragPath.getLastPathComponent()).getChildCount() > 0;
		}
		return super.canDrop(source, path, operation, dropMode);
	}

	/**
	 * The target node keeps its own object, now mapped by value from the source node.
	 */
	protected Object getDroppedUserObject(DefaultMutableTreeNode dropNode, DefaultMutableTreeNode sourceNode) {
		MappingNode mapping = new MappingNode((MappingNode) dropNode.getUserObject(), getFormatData());
		mapping.setMapping(MappingNode.VALUE_OF, sourceNode);
		return mapping;
	}

	public boolean canActivate(TreePath path) {
		return path != null && path.getLastPathComponent() instanceof TargetNode
				&& ((TargetNode) path.getLastPathComponent()).getProperties() != null;
	}

	/**
	 * Opens the properties of the target node and keeps them when the dialog is accepted.
	 */
	public void activate(TreePath path) {
		TargetNode node = (TargetNode) path.getLastPathComponent();
		TargetNodePropertiesDialog dialog = new TargetNodePropertiesDialog(Designer.getMainFrame(),
				panel.getProject().mappingView, node, panel.getProjectData());
		dialog.show();
		if (dialog.isAccepted()) {
			MappingNode mapping = new MappingNode((MappingNode) node.getUserObject(), getFormatData());
			mapping.setFunction(dialog.collectProperties());
			((UndoableTreeModel) getModel()).applyValueWithKey(path, mapping, "undoTreePathValueProperties");
		}
	}

	/**
	 * For a target path, the paths of the source nodes of tree that it is mapped from.
	 */
	public TreePath[] getCorrespondingPaths(TreePath path, TreeActions tree) {
		List list = new ArrayList();
		if (path != null && path.getLastPathComponent() instanceof TargetNode && tree instanceof JTree) {
			Object root = ((JTree) tree).getModel().getRoot();
			Collection sources = ((TargetNode) path.getLastPathComponent()).getMappedSources();
			if (sources != null) {
				for (Iterator iter = sources.iterator(); iter.hasNext();) {
					Object source = iter.next();
					if (source instanceof SourceNode && ((SourceNode) source).getRoot() == root)
						list.add(new TreePath(((SourceNode) source).getPath()));
				}
			}
		}
		return (TreePath[]) list.toArray(new TreePath[list.size()]);
	}
}
