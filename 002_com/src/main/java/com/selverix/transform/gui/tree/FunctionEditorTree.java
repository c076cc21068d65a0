package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HighlightMenuItem;
import com.selverix.framework.gui.OverlayTextField;
import com.selverix.framework.gui.ValueChecker;
import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.tree.TreeActions;
import com.selverix.framework.gui.action.PasteAction;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.dnd.DropTarget;
import com.selverix.framework.gui.laf.SelverixMenuBar;
import com.selverix.transform.gui.action.MappingsShowAction;
import com.selverix.transform.gui.dialogs.FunctionEditorDialog;
import com.selverix.transform.gui.editors.FieldRow;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.kernel.function.FuncInfo;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree representing a function being created
 */
public class FunctionEditorTree extends TransformTree implements ValueChecker, TreeActions {

	// path being edited as a constant
	private transient TreePath editingPath;

	/**
	 * Creates tree used in the editor
	 * @param container container
	 * @param function optional function node to set
	 */
	public FunctionEditorTree(RootPaneContainer container, FunctionNode function) {
		super(container);

		FunctionTreeModel model = new FunctionTreeModel(this);
		setModel(model);

		if (function != null) {
			MutableTreeNode rootNode = (MutableTreeNode) model.getRoot();
			model.insertNodeInto(function, rootNode, 0);
			expandNode(getPathForRow(0));
		}

		setRootVisible(false);
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
					if (e.getClickCount() == 2) {
						// The path can be null for a click outside any row; canMapConstant rejects
						// it.
						TreePath path = getPathForLocation(e.getX(), e.getY());
						if (canMapConstant(path)) {
							showConstantEditor(path);
						}
					}
				}
			}
		});
		addKeyListener(new KeyHandler(this));
	}

	/**
	 * Returns first function node found in an editor tree
	 * @return function node or null
	 */
	public FunctionNode getFirstFunction() {
		TreeModel model = getModel();
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
		if (rootNode.getChildCount() > 0) {
			// The first child of the root is assumed to be a function node.
			return (FunctionNode) model.getChild(rootNode, 0);
		}
		return null;
	}

	public TreePath[] getCorrespondingPaths(TreePath path, TreeActions tree) {
		Object node = path.getLastPathComponent();
		if (node instanceof FunctionNode && tree instanceof FunctionListTree) {
			FunctionNode fNode = (FunctionNode) node;
			FunctionListTree listTree = (FunctionListTree) tree;
			// A function node maps to its own entry in the function list tree, if one is found.
			FuncNode listNode = fNode.findListNode(listTree);
			if (listNode != null) {
				return new TreePath[] { new TreePath(listNode.getPath()) };
			}
		} else if (node instanceof ArgumentNode) {
			ArgumentNode aNode = (ArgumentNode) node;
			Object source = aNode.getUserObject();
			// Only an argument bound to a source node has a transfer path; a constant argument has
			// none.
			if (source instanceof SourceNode) {
				SourceNode sourceNode = (SourceNode) source;
				return new TreePath[] { new TreePath(sourceNode.getPath()) };
			}
		}
		// Returns an empty array rather than null when there is no matching node.
		return new TreePath[] {};
	}

	/**
	 * Only function nodes are valid paths
	 * @param path path to test
	 * @return true if this is a function node
	 */
	public boolean isValidPath(TreePath path) {
		if (!super.isValidPath(path)) {
			return false;
		}
		return path.getLastPathComponent() instanceof FunctionNode;
	}

	/**
	 * @return always 1
	 */
	public int getPathDepthLimit(TreePath path) {
		return 1;
	}

	/**
	 * Own DnD
	 * @return operation
	 */
	public int operationFor(MouseEvent e, DropTarget dt) {
		return DnDConstants.ACTION_COPY;
	}

	/**
	 * Always copy
	 * @return operation
	 */
	public int defaultOperation() {
		return DnDConstants.ACTION_COPY;
	}

	/**
	 * No menu here
	 * @return false
	 */
	public boolean isPopupEnabled() {
		return false;
	}

	/**
	 * The first row accepts only nodes from the function list or from this tree. Arguments of functions other than
	 * the node and XPath ones accept only leaf nodes (or xml nodes without child elements) from the source tree.
	 * @param source drag source
	 * @param path current target path
	 * @param operation drop operation
	 * @param dropFlags drop flags
	 * @return true if the drop is allowed
	 */
	public boolean canDrop(DragController source, TreePath path, int operation, int dropFlags) {
		// The first row, or no row at all, takes only whole functions, from the function list or
		// from this tree.
		if (path == null || getRowForPath(path) == 0) {
			return source instanceof FunctionListTree || source instanceof FunctionEditorTree;
		}
		if (source instanceof ContextTree) {
			Object functionNode = path.getParentPath().getLastPathComponent();
			if (functionNode instanceof FunctionNode) {
				String name = (String) ((FunctionNode) functionNode).getUserObject();
				// Node and XPath functions accept any context node. Other functions accept only
				// leaf nodes, or xml nodes without child elements.
				if (!name.equals("NODE") && !name.equals("NODES") &&
					!name.equals("XPath") && !name.equals("XPathEval")) {
					DefaultMutableTreeNode dragNode = (DefaultMutableTreeNode) ((ContextTree) source).getDragPath().getLastPathComponent();
					if (dragNode instanceof XmlTreeNode) {
						// only an xml node without child elements
						return !((XmlTreeNode) dragNode).hasChildElements();
					} else {
						// only leaf nodes
						return dragNode.isLeaf();
					}
				}
			}
		}
		// Any drop not ruled out above is allowed.
		return true;
	}

	/**
	 * Performs the drop
	 * @param source drag source
	 * @param path target path
	 * @param operation operation to perform
	 * @param dropFlags drop flags
	 */
	public void performDrop(DragController source, TreePath path, int operation, int dropFlags) {
		// The operation is set before pasting, and the drag is cancelled afterwards, whether or
		// not the source was a DragTree.
		source.setDropOperation(operation);
		if (source instanceof DragTree) {
			DragTree sourceTree = (DragTree) source;
			TreePath sourcePath = sourceTree.getDragPath();
			pasteNode(sourceTree, path, sourcePath);
		}
		source.cancelDrag();
		// Focus returns here so the pasted selection can be used from the keyboard.
		requestFocus();
	}

	/**
	 * A node from the context tree creates an argument node, a FuncNode creates a full function, a function node is
	 * cloned.
	 * @param sourceTree drag source
	 * @param sourceNode source node being dropped
	 * @param forCopy copy flag
	 * @return created node
	 */
	protected DefaultMutableTreeNode createDropNode(DragTree sourceTree, DefaultMutableTreeNode sourceNode,
													boolean forCopy)
	{
		if (sourceTree instanceof ContextTree) {
			// A context node is not copied; it becomes an argument that refers to the source node.
			return new ArgumentNode(null, sourceNode);
		}
		if (sourceNode instanceof FuncNode) {
			try {
				// Building a function from a list entry can fail on resources. The error is shown
				// and null is returned, and pasteNode then inserts nothing.
				return new FunctionNode((FuncNode) sourceNode);
			} catch (ResourceException ex) {
				ExceptionHelper.showException(this, ex);
				return null;
			}
		} else if (sourceNode instanceof FunctionNode) {
			// A function node from this tree is duplicated, not moved.
			return new FunctionNode((FunctionNode) sourceNode);
		}
		return null;
	}

	/**
	 * Operation depends on source
	 * @param e event
	 * @return operation to perform currently
	 */
	public int dropOperation(MouseEvent e) {
		Object source = e.getSource();
		if (source instanceof ContextTree) {
			// Nodes dragged from the context tree report a move; all other sources report a copy.
			return DnDConstants.ACTION_MOVE;
		}
		return DnDConstants.ACTION_COPY;
	}

	/**
	 * Allow root deletion
	 * @return true
	 */
	public boolean allowsRootDeletion() {
		return true;
	}

	/**
	 * True if the latest copied node can be pasted at the selection
	 * @return boolean
	 */
	public boolean canPaste() {
		DragTree source = getDragSourceTree();
		if (source == null) {
			return false;
		}
		TreePath path = getSelectionPath();
		// Operation and flags are passed as -1 because canDrop does not look at them.
		return canDrop(source, path, -1, -1);
	}

	/**
	 * Pastes the latest copied node at the selection
	 */
	public void paste() {
		TreePath sourcePath = getDragSourcePath();
		if (sourcePath != null) {
			DragTree sourceTree = getDragSourceTree();
			TreePath path = getSelectionPath();
			pasteNode(sourceTree, path, sourcePath);
		}
	}

	/**
	 * Returns the paste text, naming the node to be pasted and its tree
	 * @return text
	 */
	public String getPasteName() {
		String pasteName = PasteAction.getName();
		if (canPaste()) {
			TreePath path = getDragSourcePath();
			String nodeName = path.getLastPathComponent().toString();
			DragTree tree = getDragSourceTree();
			String treeName = null;
			if (tree instanceof ContextTree) {
				treeName = GuiResources.getDefaultString("functionEditorSourceTree");
			} else if (tree instanceof FunctionListTree) {
				treeName = GuiResources.getDefaultString("functionEditorFunctionListTree");
			} else {
				treeName = GuiResources.getDefaultString("functionEditorFunctionTree");
			}
			// The label reads as the paste name, the source tree name and the quoted node name.
			return pasteName + " " + treeName + " \"" + nodeName + "\"";
		} else {
			return pasteName;
		}
	}

	/**
	 * Path of the last copied source node
	 * @return paste tree path
	 */
	protected TreePath getDragSourcePath() {
		// getLatestClipboard casts the container to FunctionEditorDialog, so any other container
		// yields no paste source.
		if (!(rootContainer instanceof FunctionEditorDialog)) {
			return null;
		}
		return (TreePath) getLatestClipboard()[1];
	}

	/**
	 * Source tree from which paste is done
	 * @return tree
	 */
	protected DragTree getDragSourceTree() {
		if (!(rootContainer instanceof FunctionEditorDialog)) {
			return null;
		}
		return (DragTree) getLatestClipboard()[0];
	}

	/**
	 * Returns latest clipboard copied nodes in this editor, source tree from context, or function list tree
	 * @return tree obj, path
	 */
	private Object[] getLatestClipboard() {
		FunctionEditorDialog editor = (FunctionEditorDialog) rootContainer;
		ContextTree sourceTree = editor.getSourceTree();
		TreePath sourcePathCopied = sourceTree.getSavedPath();
		Date sourceTimeCopied = sourceTree.getSavedTime();
		long sourceTime = sourceTimeCopied == null ? 0 : sourceTimeCopied.getTime();

		FunctionListTree listTree = editor.getFunctionListTree();
		TreePath listPathCopied = listTree.getSavedPath();
		Date listTimeCopied = listTree.getSavedTime();
		long listTime = listTimeCopied == null ? 0 : listTimeCopied.getTime();

		TreePath instancePathCopied = getSavedPath();
		Date instanceTimeCopied = getSavedTime();
		long instanceTime = instanceTimeCopied == null ? 0 : instanceTimeCopied.getTime();
		DragTree tree = null;
		TreePath sourcePath = null;
		long time = 0;
		// The newest of the three saved copies wins: the source tree beats the function list only
		// when strictly later, so a tie goes to the list. A missing time counts as 0. For example,
		// source 100, list 200 and this tree 150 pick the list tree.
		if (sourceTime > listTime) {
			tree = sourceTree;
			sourcePath = sourcePathCopied;
			time = sourceTime;
		} else {
			tree = listTree;
			sourcePath = listPathCopied;
			time = listTime;
		}
		// This tree replaces the earlier pick only when its copy is strictly later.
		if (time < instanceTime) {
			tree = this;
			sourcePath = instancePathCopied;
			time = instanceTime;
		}
		// When no tree has a saved time, nothing is pasteable and both entries are null.
		if (time == 0) {
			tree = null;
			sourcePath = null;
		}

		return new Object[] { tree, sourcePath };
	}

	/**
	 * Allow root removal
	 * @return true
	 */
	public boolean allowsRootRemoval() {
		return true;
	}

	/**
	 * Returns true only when the parent is a function node with variable parameters and the path is a parameter
	 * with index at or above the function info param count.
	 * @param path path being removed
	 * @return true only for extra parameters
	 */
	public boolean isNonRoot(TreePath path) {
		if (path != null) {
			TreePath parentPath = path.getParentPath();
			if (parentPath != null) {
				Object parent = parentPath.getLastPathComponent();
				if (parent instanceof FunctionNode) {
					FunctionNode parentNode = (FunctionNode) parent;
					FuncInfo info = parentNode.getFuncInfo();
					// A function without info, or without variable parameters, has no removable
					// parameters.
					if (info != null) {
						if (info.isVarParam()) {
							int index = parentNode.getIndex((TreeNode) path.getLastPathComponent());
							// Only parameters beyond the declared count are removable. With a
							// param count of 2, the child at index 2 and later qualify.
							if (index >= info.getParamCount()) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Adds map constant and add parameter menu items
	 */
	public void showContextMenuAt(TreePath path, Point point) {
		JPopupMenu popup = new TreeNodePopupMenu(this, path);
		if (path == null) {
			// An empty spot offers only the mappings item.
			MappingsShowAction.addMenuItem(popup);
		} else {
			// The separator and the two items are appended after the existing popup items, and
			// their enabled state is fixed when the menu opens.
			int count = popup.getComponentCount();
			popup.insert(SelverixMenuBar.newSeparator(), count++);
			JMenuItem miMapConstant = new HighlightMenuItem(getMapConstantAction());
			miMapConstant.setEnabled(canMapConstant(path));
			popup.insert(miMapConstant, count++);
			JMenuItem miAddParameter = new HighlightMenuItem(getAddParameterAction());
			miAddParameter.setEnabled(canAddParameter(path));
			popup.insert(miAddParameter, count++);
		}
		popup.show(this, point.x, point.y);
	}

	/**
	 * Checks new argument value
	 * @param text entered value
	 * @param esc true if value was ESC-ed, false if OK-ed
	 * @return true
	 */
	public boolean check(String text, boolean esc) {
		if (!esc) {
			boolean usedToBeContant = false;
			// Relies on editingPath having been set by showConstantEditor.
			Object node = editingPath.getLastPathComponent();
			if (node instanceof ArgumentNode) {
				Object source = ((ArgumentNode) node).getUserObject();
				if (source instanceof String) {
					usedToBeContant = true;
				}
			}
			// An empty entry leaves a non-constant argument unchanged, but still overwrites a node
			// that already held a constant.
			if (usedToBeContant || text.length() > 0) {
				DefaultMutableTreeNode targetNode = new ArgumentNode(null, text);
				insertNode(true, editingPath, targetNode);
			}
		}
		// The editing path is cleared on both OK and ESC, so it must be set by showConstantEditor
		// before each edit.
		editingPath = null;
		return true;
	}

// =============================================== action handling ====================================================

	/**
	 * Keyboard shortcuts of the tree
	 */
	protected static class KeyHandler extends KeyAdapter {

		private final FunctionEditorTree tree;

		protected KeyHandler(FunctionEditorTree tree) {
			this.tree = tree;
		}

		public void keyReleased(KeyEvent e) {
			TreePath path = tree.getSelectionPath();
			int key = e.getKeyCode();
			switch (key) {
				case KeyEvent.VK_Z:
					if (e.isControlDown() && tree.hasUndo()) {
						tree.undo();
					}
					break;
				case KeyEvent.VK_Y:
					if (e.isControlDown() && tree.hasRedo()) {
						tree.redo();
					}
					break;
				case KeyEvent.VK_F:
					if (e.isControlDown() && tree.canFindNext()) {
						tree.clearSearch();
					}
					break;
				case KeyEvent.VK_F3:
					if (tree.canReplace()) {
						tree.findNext();
					}
					break;
				case KeyEvent.VK_F4:
					// F4 and F5 act on the current selection and repeat the menu checks.
					if (tree.canMapConstant(path)) {
						tree.showConstantEditor(path);
					}
					break;
				case KeyEvent.VK_F5:
					if (tree.canAddParameter(path)) {
						tree.addChild(path);
					}
			}
		}
	}

	/**
	 * Any node below the first row can be mapped to a constant
	 * @param path path
	 * @return true only if below the first row
	 */
	public boolean canMapConstant(TreePath path) {
		// Row 0 is the top function itself, so only its arguments can hold a constant.
		return path != null && getRowForPath(path) > 0;
	}

	/**
	 * Sets editing path and displays editor to selected node
	 * @param path path to edit
	 */
	public void showConstantEditor(TreePath path) {
		editingPath = path;

		JLayeredPane layeredPane = getRootPane().getLayeredPane();
		String constant = null;
		// The editor starts with the current constant, or empty when the argument is not a
		// constant.
		Object node = path.getLastPathComponent();
		if (node instanceof ArgumentNode) {
			Object userObject = ((ArgumentNode) node).getUserObject();
			if (userObject instanceof String) {
				constant = (String) userObject;
			}
		}
		OverlayTextField popup = new FieldRow(layeredPane, constant, this);
		Rectangle rect = getPathBounds(path);
		popup.placeRelativeTo(rect, this);
	}

	private Action mapConstantAction;

	/**
	 * Returns action for mapping a constant
	 * @return map constant action
	 */
	public Action getMapConstantAction() {
		// Created once and reused. F4 matches the key handler.
		if (mapConstantAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					TreePath path = getSelectionPath();
					showConstantEditor(path);
				}
			};
			mapConstantAction = Actions.createActionWithIcon(listener, "targetTreeMapConstant",
											"targetTreeMapConstantToolTip", KeyEvent.VK_F4, 0);
		}
		return mapConstantAction;
	}

	/**
	 * True only if current target path is function node that has defined variable parameters in function specs
	 * @param path path to test
	 * @return true if current path is function with var params
	 */
	boolean canAddParameter(TreePath path) {
		if (path == null) {
			return false;
		}
		Object o = path.getLastPathComponent();
		if (o instanceof FunctionNode) {
			// Only a function whose info allows variable parameters takes extra ones.
			FuncInfo info = ((FunctionNode) o).getFuncInfo();
			return info != null && info.isVarParam();
		} else {
			return false;
		}
	}

	/**
	 * Creates the placeholder node 'Extra_param' for an added parameter
	 * @param path path for which a child is added
	 * @return new mutable tree node
	 */
	protected MutableTreeNode createBlankNode(TreePath path) {
		// The placeholder carries the name Extra_param and no value, until a value is mapped to
		// it.
		return new ArgumentNode("Extra_param", null);
	}

	private Action addParameterAction;

	/**
	 * Returns action for adding extra parameter
	 * @return action for adding extra parameters
	 */
	public Action getAddParameterAction() {
		// Created once and reused. F5 matches the key handler.
		if (addParameterAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					TreePath path = getSelectionPath();
					addChild(path);
				}
			};
			addParameterAction = Actions.createActionWithIcon(listener, "functionAddParameter",
												"functionAddParameterToolTip", KeyEvent.VK_F5, 0);
		}
		return addParameterAction;
	}

	private void pasteNode(DragTree sourceTree, TreePath path, TreePath sourcePath) {
		boolean removeFirst = true;
		// With no selection the first function is replaced. With an empty root the node is
		// inserted at index 0 and nothing is removed.
		if (path == null) {
			// replace the first function, if any
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
			path = new TreePath(root);
			if (root.getChildCount() > 0) {
				path = path.pathByAddingChild(root.getChildAt(0));
			} else {
				removeFirst = false;
			}
		}
		DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) sourcePath.getLastPathComponent();

		DefaultMutableTreeNode targetNode = createDropNode(sourceTree, sourceNode, true);
		if (targetNode != null) {
			insertNode(removeFirst, path, targetNode);
		}
	}

	private void insertNode(boolean removeFirst, TreePath path, DefaultMutableTreeNode targetNode) {
		// remove first...
		int insertingPoint = 0;
		MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		if (removeFirst) {
			MutableTreeNode parent = (MutableTreeNode) node.getParent();
			// The index is read before removal, so the new node takes the replaced node's place
			// among its siblings.
			insertingPoint = parent.getIndex(node);
			if (model instanceof UndoableTreeModel) {
				((UndoableTreeModel) model).removeNodeWithKey(this, path, "undoTreeNodeReplacing");
			} else {
				model.removeNodeFromParent(node);
			}
			// After removal the insert goes into the old parent, so the parent becomes the target
			// node and path.
			node = parent;
			path = path.getParentPath();
		}
		// then insert
		if (model instanceof UndoableTreeModel) {
			UndoableTreeModel uModel = (UndoableTreeModel) model;
			// Both the removal and the insert pass the same undo key when replacing; a plain
			// insert passes none.
			String keyUndo = removeFirst ? "undoTreeNodeReplacing" : null;
			uModel.insertChildFull(this, path, targetNode, insertingPoint, removeFirst, keyUndo);
		} else {
			model.insertNodeInto(targetNode, node, insertingPoint);
		}

		expandNode(path);
		TreePath targetPath = path.pathByAddingChild(targetNode);
		setSelectionPath(targetPath);
	}

	// ================================================ INNER CLASSES ===================================================

	/**
	 * Undoable model of the function editor tree
	 */
	public static class FunctionTreeModel extends UndoableTreeModel {

		private final FunctionEditorTree tree;

		public FunctionTreeModel(FunctionEditorTree tree) {
			// The model starts with an empty RootNode. The root is hidden, so functions appear as
			// top-level rows.
			super(tree, new RootNode());
			this.tree = tree;
		}
	}

}
