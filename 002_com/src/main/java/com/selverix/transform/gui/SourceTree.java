package com.selverix.transform.gui;

import com.selverix.framework.gui.dnd.DropTarget;
import com.selverix.framework.gui.tree.TreeActions;
import com.selverix.transform.gui.action.DisplayOptionsMediator;
import com.selverix.transform.gui.dialogs.CobolPropertiesDialog;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.tree.BaseNode;
import com.selverix.transform.gui.tree.DragTree;
import com.selverix.transform.gui.tree.LinkDef;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.gui.tree.UndoableTreeModel;

import java.awt.dnd.DnDConstants;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * The source structure tree of a project: shows the loaded source structure, from which nodes
 * are dragged onto the target's MappingTree. It is the project's mapping view.
 */
public class SourceTree extends DragTree implements TreeActions {

	private SourceTreePanel panel;

	public SourceTree(SourceTreePanel panel) {
		super(Designer.getMainFrame());
		this.panel = panel;
		// An empty root until a structure is loaded.
		setModel(new UndoableTreeModel(this, new DefaultMutableTreeNode()));
		panel.getProject().mappingView = this;
	}

	public Designer getDesigner() {
		return Designer.getInstance();
	}

	/**
	 * The source format this tree shows.
	 */
	public DataFormat getSourceFormat() {
		return panel.getStructure();
	}

	/**
	 * Returns the root of the loaded structure, or null while none is loaded.
	 */
	public SourceNode getRootNode() {
		Object root = getModel().getRoot();
		return root instanceof SourceNode ? (SourceNode) root : null;
	}

	/**
	 * Replaces the shown structure with the one read from structure; editable tells whether its
	 * nodes may be edited. Returns the new root, which the target trees are remapped to.
	 */
	public SourceNode loadTree(Element structure, boolean editable) {
		SourceNode root = SourceNode.fromElement(structure, false);
		clearHistory();
		((DefaultTreeModel) getModel()).setRoot(root);
		setEditable(editable);
		expandNode(new TreePath(root));
		return root;
	}

	/**
	 * Source nodes are copied or linked into a target, never moved out of the source.
	 */
	public boolean acceptDrop(DropTarget dropTarget, int operation) {
		return operation != DnDConstants.ACTION_MOVE && super.acceptDrop(dropTarget, operation);
	}

	protected Object cloneUserObject(Object oldObject) {
		if (oldObject instanceof LinkDef)
			return new LinkDef((LinkDef) oldObject);
		return super.cloneUserObject(oldObject);
	}

	/**
	 * Commits a description being typed into a node, before the project is written.
	 */
	public void applyDescriptions() {
		if (isEditing())
			stopEditing();
	}

	/**
	 * Brings the mapping display options back in line with the settings.
	 */
	public void applyDisplayToggles() {
		DisplayOptionsMediator.getInstance().refresh();
	}

	/**
	 * The nodes of a COBOL source have properties: a condition, and the occurs count or the
	 * group comparator.
	 */
	public boolean canActivate(TreePath path) {
		return path != null && path.getLastPathComponent() instanceof SourceNode
				&& getSourceFormat().getFormat() == DataFormat.FORMAT_COBOL;
	}

	/**
	 * Opens the COBOL properties of the source node and keeps them when the dialog is accepted.
	 */
	public void activate(TreePath path) {
		SourceNode node = (SourceNode) path.getLastPathComponent();
		LinkDef object = (LinkDef) node.getUserObject();
		int properties = CobolPropertiesDialog.PROPERTIES_NONE;
		if (object.getOccurs() != null)
			properties = CobolPropertiesDialog.PROPERTIES_OCCURS;
		else if (node.getNodeType() == BaseNode.PARENT_TYPE)
			properties = CobolPropertiesDialog.PROPERTIES_GROUP;
		CobolPropertiesDialog dialog = new CobolPropertiesDialog(Designer.getMainFrame(), this, getRootNode(), node, properties);
		dialog.show();
		if (dialog.isAccepted()) {
			object = new LinkDef(object);
			object.setCondition(dialog.getConditionField().getText());
			if (properties == CobolPropertiesDialog.PROPERTIES_OCCURS)
				object.setOccurs(dialog.getOccursField().getText());
			else if (properties == CobolPropertiesDialog.PROPERTIES_GROUP)
				object.setGroupType(dialog.getGroupType());
			((UndoableTreeModel) getModel()).applyValueWithKey(path, object, "undoTreePathValueProperties");
		}
	}

	public int getPathDepthLimit(TreePath path) {
		return super.getPathDepthLimit(path);
	}

	/**
	 * For a source path, the paths of the target nodes of tree that are mapped from it.
	 */
	public TreePath[] getCorrespondingPaths(TreePath path, TreeActions tree) {
		List list = new ArrayList();
		if (path != null && tree instanceof JTree) {
			Object node = path.getLastPathComponent();
			Object root = ((JTree) tree).getModel().getRoot();
			if (root instanceof DefaultMutableTreeNode) {
				Enumeration enumeration = ((DefaultMutableTreeNode) root).breadthFirstEnumeration();
				while (enumeration.hasMoreElements()) {
					Object next = enumeration.nextElement();
					if (next instanceof TargetNode) {
						Collection sources = ((TargetNode) next).getMappedSources();
						if (sources != null && sources.contains(node))
							list.add(new TreePath(((TargetNode) next).getPath()));
					}
				}
			}
		}
		return (TreePath[]) list.toArray(new TreePath[list.size()]);
	}
}
