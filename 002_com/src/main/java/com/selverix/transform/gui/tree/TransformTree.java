package com.selverix.transform.gui.tree;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.dnd.DropTarget;

/**
 * Tree that supports drag and drop operations.
 */
public class TransformTree extends DragTree implements DropTarget {

    /**
     * Creates a new drag tree.
     */
    public TransformTree(RootPaneContainer rootContainer) {
        super(rootContainer);
    }

    /**
     * Handles mouse drop events.
     *
     * @param e the drop event
     */
    @Override
    public void drop(MouseEvent e) {
        DragController source = (DragController) e.getSource();
        TreePath path = getPathAt(e);
        // A popup trigger lets the user pick from a menu. Any other drop uses the mode from
        // dropOperation, and -1 is ignored by dropAt.
        if (e.isPopupTrigger() && isPopupEnabled()) {
            JPopupMenu popup = createPopupMenu(source, path);
            Point point = GuiUtils.convertMousePoint(e, this);
            popup.show(this, point.x, point.y);
        } else {
            int operation = source.operationFor(e, this);
            int dropMode = dropOperation(e);
            dropAt(source, path, operation, dropMode);
        }
    }

    @Override
    public boolean canDrop(MouseEvent e) {
        TreePath path = getPathAt(e);
        DragController source = (DragController) e.getSource();
        int operation = source.operationFor(e, this);
        if (!canDropAny(source, path, operation)) {
            return false;
        }
        // select the drop target path
        setSelectionPath(path);
        return true;
    }

    @Override
    public int dropOperation(MouseEvent e) {
        // Returns -1 when no mode at all is accepted.
        boolean droppable = canDrop(e);
        if (!droppable) {
            return -1;
        }
        DragController source = (DragController) e.getSource();
        TreePath path = getPathAt(e);
        int operation = source.operationFor(e, this);
        // Modes are tried in the order 3, 0, 2, 1, so the variants that include the subtree win.
        // canDrop in this class rejects 2 and 3, so only 0 or 1 can come out unless a subclass
        // accepts more.
        if (canDrop(source, path, operation, 3)) {
            return 3;
        } else if (canDrop(source, path, operation, 0)) {
            return 0;
        } else if (canDrop(source, path, operation, 2)) {
            return 2;
        } else if (canDrop(source, path, operation, 1)) {
            return 1;
        }
        return -1;
    }

    @Override
    public void clearHover() {
        // Do nothing
    }

    /**
     * Indicates whether the drop popup is to be displayed on a popup trigger.
     *
     * @return true if popup is enabled; false if disabled
     */
    public boolean isPopupEnabled() {
        return true;
    }

    /**
     * Creates the drop popup menu.
     *
     * @param path the drop target tree path
     * @return the created popup menu
     */
    protected JPopupMenu createPopupMenu(DragController source, TreePath path) {
        return new DropMenu(this, source, path, true);
    }

    public boolean canDrop(DragController source, TreePath path, int operation, int dropMode) {
        // Only the insertion modes 0 and 1 are accepted here. Modes 2 and 3, the value mapping,
        // are refused.
        if (dropMode != 0 && dropMode != 1) {
            return false;
        }
        if (!acceptsChildren(path)) {
            return false;
        }
        if (!source.acceptDrop(this, operation)) {
            return false;
        }
        // Avoid intra-tree move to itself or to descendant
        if (source == this && operation == 2) {
            TreePath dragPath = getDragPath();
            if (path == dragPath || dragPath.isDescendant(path)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates a new instance of the drop node corresponding to the specified drag
     * source node. The default implementation creates a RootNode with the same
     * user object as the specified drag source node.
     *
     * @param sourceTree
     * @param sourceNode
     * @param forCopy
     * @return the created node
     */
    protected DefaultMutableTreeNode createDropNode(DragTree sourceTree, DefaultMutableTreeNode sourceNode, boolean forCopy) {
        return new RootNode(sourceNode.getUserObject());
    }

    /**
     * Handles a child node added to a copied node. This method is called once
     * per child node from copySubtree.
     *
     * @param parent      the new parent node
     * @param child       one of its children
     * @param formerChild the corresponding child of the drag source node
     */
    protected void onChildReplaced(DefaultMutableTreeNode parent, DefaultMutableTreeNode child, DefaultMutableTreeNode formerChild) {
        // Do nothing
    }

    /**
     * Returns the user object to be assigned to the drop node. The default
     * implementation returns <code>null</code>.
     *
     * @param dropNode   the node at the drop destination
     * @param sourceNode the drag source node
     * @return the user object for the drop node
     */
    protected Object getDroppedUserObject(DefaultMutableTreeNode dropNode, DefaultMutableTreeNode sourceNode) {
        return null;
    }

    protected boolean canDropAny(DragController source, TreePath path, int operation) {
        // Any single accepted mode from 0 to 3 is enough.
        for (int dropMode = 0; dropMode < 4; dropMode++) {
            if (canDrop(source, path, operation, dropMode)) {
                return true;
            }
        }
        return false;
    }

    public void performDrop(DragController source, TreePath path, int operation, int dropMode) {
        // Modes 0 and 1 insert a node, and mode 0 takes the subtree. Modes 2 and 3 map values onto
        // existing nodes, and mode 3 includes the children. Other values do nothing.
        if (dropMode == 0 || dropMode == 1) {
            dropIntoTree(source, path, operation, dropMode == 0);
        } else if (dropMode == 2 || dropMode == 3) {
            dropStructure(source, path, operation, dropMode == 3);
        }
    }

    public void dropAt(DragController source, TreePath path, int operation, int dropMode) {
        // The check is repeated so a direct call with a rejected mode, including -1, does nothing.
        if (canDrop(source, path, operation, dropMode)) {
            performDrop(source, path, operation, dropMode);
        }
    }

    /**
     * Creates a copy of the drag source node, including its subtree if
     * <code>dropTree</code> is set.
     *
     * @param sourceTree the drag source tree
     * @param path       the target drop path
     * @param dropTree   whether the subtree is to be copied
     * @return the created node
     */
    protected DefaultMutableTreeNode createMovedNode(DragTree sourceTree, TreePath path, boolean dropTree) {
        TreePath sourcePath = sourceTree.getDragPath();
        DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) sourcePath.getLastPathComponent();
        return copySubtree(sourceTree, sourceNode, dropTree, true);
    }

    /**
     * Creates a copy of the drag source node without its children.
     * 
     * @param sourceTree the drag source tree
     * @param path       the target drop path
     * @param dropTree
     * @return the created node
     */
    protected DefaultMutableTreeNode createCopiedNode(DragTree sourceTree, TreePath path, boolean dropTree) {
        TreePath sourcePath = sourceTree.getDragPath();
        DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) sourcePath.getLastPathComponent();
        // dropTree is ignored, so this copy never has children. It passes forCopy false, whereas
        // createMovedNode passes true.
        return copySubtree(sourceTree, sourceNode, false, false);
    }

    /**
     * Returns the drag source node itself. For a drop without subtree, its
     * children are removed.
     * 
     * @param sourceTree the drag source tree
     * @param path       the target drop path
     * @param dropTree   whether the subtree is kept
     * @return the drag source node
     */
    protected DefaultMutableTreeNode prepareTargetNode(DragTree sourceTree, TreePath path, boolean dropTree) {
        TreePath sourcePath = sourceTree.getDragPath();
        DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) sourcePath.getLastPathComponent();
        DefaultMutableTreeNode targetNode = sourceNode;
        if (!dropTree) {
            // This edits the dragged node in place, so its children are removed from the source
            // tree as well.
            targetNode.removeAllChildren();
        }
        return targetNode;
    }

    /**
     * Copies/moves subtree.
     *
     * @param source
     * @param path
     * @param operation
     * @param dropTree
     */
    private void dropIntoTree(DragController source, TreePath path, int operation, boolean dropTree) {

        source.setDropOperation(operation);

        boolean pathNull = false;
        // pathNull is recorded so that onBeforeInsert runs only for drops onto the root.
        if (path == null) {
            pathNull = true;
            // Drop into the root when no path is given
            path = new TreePath(getModel().getRoot());
        }

        // The dragged tree can be this one or any other drag tree.
        if (source instanceof DragTree) {
            DragTree sourceTree = (DragTree) source;

            TreeNode targetNode = insertDroppedNode(sourceTree, pathNull ? null : path, operation, dropTree);

            if (targetNode != null) {
                PathTree session = sourceTree.getDragSession();
                TreePath targetPath = path.pathByAddingChild(targetNode);
                // The expansion state is captured from the first row of the drag session and
                // replayed on the inserted node.
                restoreExpansion(targetPath, session.captureExpansionState(session.getPathForRow(0)));
                setSelectionPath(targetPath);
            }
        }
        // The drag always ends here, even when nothing was inserted or the source is not a
        // DragTree.
        source.cancelDrag();
        requestFocus();
    }

    private TreeNode insertDroppedNode(DragTree sourceTree, TreePath path, int operation, boolean dropTree) {
        DefaultMutableTreeNode targetNode = null;
        boolean pathNull = path == null;
        if (pathNull) {
            path = new TreePath(getModel().getRoot());
        }

        // Any operation other than 0, 1 or 2 leaves targetNode null, and nothing is inserted.
        switch (operation) {
            case 0:
                targetNode = createCopiedNode(sourceTree, path, dropTree);
                break;
            case 1:
                targetNode = createMovedNode(sourceTree, path, dropTree);
                break;
            case 2:
                targetNode = prepareTargetNode(sourceTree, path, dropTree);
                break;
        }

        if (targetNode != null) {
            if (pathNull) {
                onBeforeInsert(targetNode);
            }

            MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
            int insertingPoint = getInsertionIndex(node, targetNode);

            DefaultTreeModel model = (DefaultTreeModel) getModel();
            if (model instanceof UndoableTreeModel) {
                UndoableTreeModel undoableModel = (UndoableTreeModel) model;
                // Only operation 2, which reinserts the dragged node itself, is marked chained and
                // given its own undo label.
                boolean chained = (operation == 2);
                String keyUndo = chained ? "undoTreeNodeMoving" : null;
                undoableModel.insertChildFull(this, path, targetNode, insertingPoint, chained, keyUndo);
            } else {
                model.insertNodeInto(targetNode, node, insertingPoint);
            }
        }

        return targetNode;
    }

    /**
     * Creates a drop node for the source node and, if specified, for all its
     * descendants.
     *
     * @param sourceTree
     * @param sourceNode
     * @param dropTree
     * @param forCopy
     * @return the created node
     */
    private DefaultMutableTreeNode copySubtree(DragTree sourceTree, DefaultMutableTreeNode sourceNode, boolean dropTree, boolean forCopy) {
        // A null from createDropNode drops that node together with its whole subtree. Recursion
        // depth equals the subtree's depth.
        DefaultMutableTreeNode targetNode = createDropNode(sourceTree, sourceNode, forCopy);
        if (targetNode != null && dropTree) {
            for (Enumeration children = sourceNode.children(); children.hasMoreElements();) {
                DefaultMutableTreeNode next = (DefaultMutableTreeNode) children.nextElement();
                DefaultMutableTreeNode child = copySubtree(sourceTree, next, dropTree, forCopy);
                if (child != null) {
                    targetNode.add(child);
                    // Allow subclasses to handle the added node.
                    onChildReplaced(targetNode, child, next);
                }
            }
        }
        return targetNode;
    }

    /**
     * Maps the values of the drag source node onto the node at the given path.
     *
     * @param source
     * @param path
     * @param operation
     * @param dropTree
     */
    private void dropStructure(DragController source, TreePath path, int operation, boolean dropTree) {

        source.setDropOperation(operation);

        // The dragged tree can be this one or any other drag tree.
        if (source instanceof DragTree) {
            DragTree sourceTree = (DragTree) source;
            applyStructuralDrop(sourceTree, path, dropTree);
        }
        source.cancelDrag();
        requestFocus();
    }

    private void applyStructuralDrop(DragTree sourceTree, TreePath path, boolean dropTree) {
        TreePath sourcePath = sourceTree.getDragPath();
        DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) sourcePath.getLastPathComponent();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // The top node starts a new undo step, while the recursive calls for children pass chained
        // as true.
        applyValueMapping(sourceTree, sourceNode, node, dropTree, false);
    }

    private void applyValueMapping(DragTree sourceTree, DefaultMutableTreeNode sourceNode, DefaultMutableTreeNode node, boolean dropTree, boolean chained) {
        // The default implementation returns null, so without a subclass override the mapped
        // values become null.
        Object userObject = getDroppedUserObject(node, sourceNode);
        TreePath path = new TreePath(node.getPath());
        TreeModel model = getModel();
        if (model instanceof UndoableTreeModel) {
            UndoableTreeModel undoableModel = (UndoableTreeModel) model;
            String keyUndo = dropTree ? "undoTreePathValueStructuralMapping" : "undoTreePathValueMapping";
            undoableModel.applyValue(path, userObject, chained, keyUndo);
        } else {
            model.valueForPathChanged(path, userObject);
        }
        if (dropTree) {
            Enumeration sourceChildren = sourceNode.children();
            Enumeration targetChildren = node.children();
            // Children are paired by position and pairing stops at the shorter list. For example,
            // with 3 source children and 2 target children, only the first 2 pairs are mapped.
            while (sourceChildren.hasMoreElements() && targetChildren.hasMoreElements()) {
                DefaultMutableTreeNode sourceNext = (DefaultMutableTreeNode) sourceChildren.nextElement();
                DefaultMutableTreeNode next = (DefaultMutableTreeNode) targetChildren.nextElement();
                applyValueMapping(sourceTree, sourceNext, next, dropTree, true);
            }
        }
    }

    /**
     * Returns the tree path at the specified event point.
     *
     * @param e the mouse event
     * @return the tree path at this point, or <code>null</code> if no path is at
     *         that point
     */
    public TreePath getPathAt(MouseEvent e) {
        Point point = GuiUtils.convertMousePoint(e, this);
        return getPathForLocation(point.x, point.y);
    }

    @Override
    public boolean canPaste() {
        // This is true only when a saved path exists and the current selection can take children.
        return getDragSourcePath() != null && acceptsChildren(getSelectionPath());
    }

    @Override
    public void paste() {
        TreePath sourcePath = getDragSourcePath();

        if (sourcePath != null) {
            TreePath path = getSelectionPath();
            DragTree sourceTree = getDragSourceTree();
            // Mode 0 being accepted decides whether the whole subtree is copied. Operation 1 is
            // passed, so the self-descendant check for operation 2 does not apply.
            boolean dropTree = canDrop(sourceTree, path, 1, 0);
            DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) sourcePath.getLastPathComponent();
            DefaultMutableTreeNode targetNode = copySubtree(sourceTree, sourceNode, dropTree, true);
            if (targetNode != null) {

                // With no selection the node goes under the root, and onBeforeInsert runs first.
                if (path == null) {
                    path = new TreePath(getModel().getRoot());
                    onBeforeInsert(targetNode);
                }

                MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
                int insertingPoint = getInsertionIndex(node, targetNode);

                DefaultTreeModel model = (DefaultTreeModel) getModel();
                if (model instanceof UndoableTreeModel) {
                    UndoableTreeModel undoableModel = (UndoableTreeModel) model;
                    undoableModel.insertChild(this, path, targetNode, insertingPoint);
                } else {
                    model.insertNodeInto(targetNode, node, insertingPoint);
                }

                expandPath(path);
                TreePath targetPath = path.pathByAddingChild(targetNode);
                expandSubtree(targetPath);
                setSelectionPath(targetPath);
                scrollPathToVisible(targetPath);
            }
        }
    }

    protected DragTree getDragSourceTree() {
        // By default the drag source for paste is this tree itself, and the path comes from
        // getSavedPath.
        return this;
    }

    protected TreePath getDragSourcePath() {
        return getSavedPath();
    }

    public boolean isDropEnabled() {
        return true;
    }
}
