package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.tree.TreeActions;
import com.selverix.framework.gui.action.PasteAction;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.dnd.DropTarget;
import com.selverix.transform.gui.action.MappingsShowAction;
import com.selverix.transform.gui.dialogs.EditorDialog;
import com.selverix.transform.gui.dialogs.FlatDataDefDialog;
import com.selverix.transform.gui.dialogs.FlattextRecordSetDialog;
import com.selverix.transform.gui.dialogs.RecordRefDialog;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.RecordDef;
import com.selverix.transform.gui.model.RecordReference;
import com.selverix.transform.gui.model.RecordSet;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * UI tree component to manage/display/edit FlatDataDef flat record
 * hierarchy.
 */
public class FlatDataTree extends TransformTree implements TreeActions {
    /** our parent dialog */
    private EditorDialog dialog;

    /**
     * Create the tree.
     *
     * @param dialog the editor dialog
     * @param flatDataDef the flat record definition to edit
     */
    public FlatDataTree(EditorDialog dialog, FlatDataDef flatDataDef) {
        super(dialog);
        this.dialog = dialog;
        FlatDataTreeModel model = new FlatDataTreeModel(this, flatDataDef);
        setModel(model);

        DataNode node = (DataNode)model.getRoot();
        // Seeded before the nodes are built so there is always one record set to drop definition
        // records into, since canDrop accepts them only on RecordSetNode.
        if (flatDataDef.recordSets.size() == 0) {
            // seed it
            flatDataDef.recordSets.add(new RecordSet(flatDataDef));
        }
        // Nodes are built through addNode, which leaves the data alone; insertNodeInto would add
        // every existing record set a second time.
        buildNodes(model, node, flatDataDef.recordSets);
        // Expanded once after building so the whole loaded hierarchy shows at first.
        expandSubtree(new TreePath(node.getPath()));

        addKeyListener(new KeyHandler(this));
    }

    ///////////////////////////////////////////////
    // TreeActions API
    ///////////////////////////////////////////////

    /**
     * Find existing paths for the given source node.
     * <p>
     * This is used to check for targeted record definitions that already
     * exist as records in our hierarchy.
     *
     * @param path the path to the source node
     * @param defTree the definition tree
     * @return list of paths to existing nodes that link to the given
     *         definition; never null, but if empty, no link exists
     */
    public TreePath[] getCorrespondingPaths(TreePath path, TreeActions defTree) { 
        // Only record nodes can have a match; any other path gives the empty array.
        Object o = path.getLastPathComponent();
        if (o instanceof RecordNode) {
            RecordNode node = (RecordNode)o;
            // defTree must be a FlatDefinitionTree, and every child of its root must be a
            // FlatDefinitionTree.RecordNode, or the casts throw.
            FlatDefinitionTree tree = (FlatDefinitionTree)defTree;
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();

            for (Enumeration children = root.children(); children.hasMoreElements();) {
                FlatDefinitionTree.RecordNode recordNode =
                        (FlatDefinitionTree.RecordNode)children.nextElement();
                RecordReference record = (RecordReference)node.getUserObject();
                // Matched by identity against the referenced definition, and only among the root's
                // direct children, so at most one path comes back.
                if (recordNode.getUserObject() == record.definition) {
                    return new TreePath[] { new TreePath(recordNode.getPath()) };
                }
            }
        }
        return new TreePath[0];
    }

    /**
     * Show the context menu for the selected node.
     *
     * @param path the path to the node selected
     * @param point the x/y coordinates of the mouse location
     */
    public void showContextMenuAt(TreePath path, Point point) {
        JPopupMenu popup = new TreeNodePopupMenu(this, path);
        // A null path is a click on empty space; only then is the mappings item added.
        if (path == null) {
            MappingsShowAction.addMenuItem(popup);
        }
        popup.show(this, point.x, point.y);
    }

    ///////////////////////////////////////////////
    // XmlTree overrides
    ///////////////////////////////////////////////

    /**
     * Determine if in-place editing of tree elements is enabled.
     *
     * @return <code>true</code>
     */
    @Override
    public boolean isEditingEnabled() {
        return true;
    }

    /**
     * Determine if removal of the root node from this tree should be
     * allowed.
     *
     * @return <code>true</code>
     */
    @Override
    public boolean allowsRootRemoval() {
        return true;
    }

    /**
     * Determine if the path specified is a container node that can
     * accept data.
     *
     * @param path the path to check
     * @return <code>true</code> for RecordSet and root nodes,
     *         <code>false</code> for all others
     * @see #isValidPath
     */
    @Override
    public boolean acceptsChildren(TreePath path) {
        // The base check runs first; beyond it only the root and record sets take children, never
        // record nodes.
        if (!super.acceptsChildren(path)) {
            return false;
        }
        Object o = path.getLastPathComponent();
        return o instanceof DataNode || o instanceof RecordSetNode;
    }

    /**
     * Determine if the selected node can be moved down one position.
     *
     * @param path the path to the selected node
     * @return returns <code>true</code> if the node can be moved
     *         down, <code>false</code> if not
     */
    @Override
    public boolean canMoveDown(TreePath path) {
        // Reordering also needs a parent that accepts children, as in canMoveUp.
        return parentAcceptsChildren(path) && super.canMoveDown(path);
    }

    /**
     * Determine if the selected node can be moved up one position.
     *
     * @param path the path to the selected node
     * @return returns <code>true</code> if the node can be moved
     *         up, <code>false</code> if not
     */
    @Override
    public boolean canMoveUp(TreePath path) {
        return parentAcceptsChildren(path) && super.canMoveUp(path);
    }

    /**
     * Create an empty node for the given parent.
     *
     * @param path the path to the parent that will contain the new node
     * @return the new node; never null
     */
    protected MutableTreeNode createBlankNode(TreePath path) {
        // Whatever the path, the blank node is a new record set that belongs to the root's
        // definition.
        FlatDataDef def = (FlatDataDef)((DataNode)getModel().getRoot()).getUserObject();
        return new RecordSetNode(new RecordSet(def));
    }

    /**
     * Remove the node at the given path.
     *
     * @param path the path to the node to be removed
     */
    @Override
    public void removeNode(TreePath path) {
        removeNodeWithConfirm(path, null);
    }

    /**
     * Determine if the tree element at the specified tree path can be
     * activated.
     *
     * @param path the path to check
     * @return <code>true</code> if the path is not null
     */
    public boolean canActivate(TreePath path) {
        return path != null;
    }

    /**
     * Invoked when a tree node has been activated such as by double-clicking
     * or selecting and choosing the menu option.
     *
     * @param path the tree path to be activated
     */
    public void activate(TreePath path) {
        Object o = path.getLastPathComponent();
        // A path that is neither a record set nor a record is taken to be the root; any other node
        // type would fail the cast below.
        if (o instanceof RecordSetNode) {
            RecordSet recordSet = (RecordSet)((RecordSetNode)path.getLastPathComponent()).getUserObject();
            FlattextRecordSetDialog dlg = new FlattextRecordSetDialog(dialog, recordSet);
            dlg.show();
            if (dlg.isAccepted()) {
                // do nothing yet
            }
        }
        else if (o instanceof RecordNode) {
            RecordReference recordRef = (RecordReference)((RecordNode)path.getLastPathComponent()).getUserObject();
            RecordRefDialog dlg = new RecordRefDialog(dialog, recordRef);
            dlg.show();
            if (dlg.isAccepted()) {
                // do nothing yet
            }
        }
        else {
            FlatDataDef def = (FlatDataDef)((DataNode)path.getLastPathComponent()).getUserObject();
            FlatDataDefDialog dlg = new FlatDataDefDialog(dialog, def);
            dlg.show();
            if (dlg.isAccepted()) {
                // do nothing yet
            }
        }
    }

    ///////////////////////////////////////////////
    // DragTree overrides
    ///////////////////////////////////////////////

    /**
     * This is overridden because we do not want to allow dragging of
     * the root tag (although we allow its children to be moved).
     *
     * @param path the tree path to check
     * @return calls super only if not the root node
     */
    public boolean isValidPath(TreePath path) {
        if (!super.isValidPath(path)) {
            return false;
        }
        Object o = path.getLastPathComponent();
        // The root may not be dragged, though its children may.
        return !(o instanceof DataNode);
    }

    /**
     * Determine the type of drag-n-drop operation the drop target (i.e.,
     * us) will accept.  By default, we force it to move/cut.
     *
     * @param e the mouse event that triggered the operation
     * @param path the drop target's path
     * @return the operation supported (move unless modifier keys are
     *         held down to copy)
     */
    public int operationFor(MouseEvent e, DropTarget path) {
        // Holding any of Alt, Ctrl or Shift makes the drop a copy; with no modifier it is a move.
        // A Shift-drag, for example, copies.
        int mod = e.getModifiers();
        boolean alt = (mod & MouseEvent.ALT_MASK) == MouseEvent.ALT_MASK;
        boolean ctrl = (mod & MouseEvent.CTRL_MASK) == MouseEvent.CTRL_MASK;
        boolean shift = (mod & MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK;
        return !(alt || ctrl || shift) ? DnDConstants.ACTION_MOVE : DnDConstants.ACTION_COPY;
    }

    /**
     * Determine if the popup menu should appear for a right-mouse click.
     *
     * @return always <code>false</code>
     */
    public boolean isPopupEnabled() {
        return false;
    }

    /**
     * Create a new tree node to use as our drop target.
     *
     * @param sourceTree the tree the node is dragged from
     * @param source the node being dragged.
     * @param forCopy <code>true</code> if a copy is being dropped
     * @return the new tree node; may be null
     */
    protected DefaultMutableTreeNode createDropNode(DragTree sourceTree, DefaultMutableTreeNode source, boolean forCopy) {
        DefaultMutableTreeNode target = null;
        // A record from the definition tree becomes a new reference to that RecordDef; the
        // definition itself is not placed in this tree.
        if (source instanceof FlatDefinitionTree.RecordNode) {
            target = new RecordNode(new RecordReference((RecordDef)((FlatDefinitionTree.RecordNode)source).getUserObject()));
        }
        else if (source instanceof RecordNode) {
            if (forCopy) {
                // Copying a record wraps a new RecordReference built from the old one, so the two
                // nodes hold different references.
                target = new RecordNode(new RecordReference((RecordReference)((RecordNode)source).getUserObject()));
            }
            else {
                // A move hands back the dragged node itself, so it is re-parented rather than
                // rebuilt.
                target = source;
            }
        }
        else if (source instanceof RecordSetNode) {
            if (forCopy) {
                // Copying a record set builds a new RecordSet with the same settings and a name of
                // its own; the copied children join it through onChildReplaced.
                RecordSet recordSet = (RecordSet)((RecordSetNode)source).getUserObject();
                RecordSet copy = new RecordSet(recordSet.context);
                copy.name = recordSet.context.uniqueName(recordSet.name, false);
                copy.description = recordSet.description;
                copy.sequenced = recordSet.sequenced;
                copy.required = recordSet.required;
                copy.maxUse = recordSet.maxUse;
                target = new RecordSetNode(copy);
            }
            else {
                target = source;
            }
        }
        // if we ever fall here, we don't support this kind
        return target;
    }

    /**
     * Add the object of a copied child to the copied record set's children.
     *
     * @param parent the copied record set node
     * @param child the copy of one of its children
     * @param formerChild the child it was copied from
     */
    @Override
    protected void onChildReplaced(DefaultMutableTreeNode parent, DefaultMutableTreeNode child, DefaultMutableTreeNode formerChild) {
        ((RecordSet)parent.getUserObject()).children.add(child.getUserObject());
    }

    /**
     * Determine if we can actually drop the object being dragged.
     * <p>
     * Nodes from the definition tree and record nodes may only be
     * dropped onto RecordSet nodes.
     *
     * @param source the drag tree originating the drag event
     * @param path the path of the node being checked for dropping
     * @param operation the type of operation - DnDConstants
     * @param sourceKind the kind of the source tree
     * @return <code>true</code> if the operation is legal;
     *         <code>false</code> if not
     */
    public boolean canDrop(DragController source, TreePath path, int operation, int sourceKind) {
        // A null target path never accepts a drop.
        if (path == null || !super.canDrop(source, path, operation, sourceKind)) {
            return false;
        }
        Object o = path.getLastPathComponent();
        // Definition records may land only on record sets, not on the root.
        if (source instanceof FlatDefinitionTree) {
            // from definitions tree we accept containers
            return o instanceof RecordSetNode;
        }
        // Within this tree a drag path is assumed to exist; a dragged record also goes only into a
        // record set.
        Object dragged = getDragPath().getLastPathComponent();
        if (dragged instanceof RecordNode) {
            // only RecordSets
            return o instanceof RecordSetNode;
        }
        // RecordSet and Root nodes will be sufficient
        return true;
    }

    /**
     * Get the kind of the source of the drop.
     *
     * @param e the event that triggered the drop operation
     * @return 1 if the source is the definition tree, 0 otherwise
     */
    public int dropOperation(MouseEvent e) {
        Object o = e.getSource();
        return getSourceKind(o);
    }

    /**
     * Get the kind of the given source.
     *
     * @param o the source
     * @return 1 if the source is the definition tree, 0 otherwise
    */
    private int getSourceKind(Object o) {
        // This kind is what canDrop receives as sourceKind.
        return (o instanceof FlatDefinitionTree) ? 1 : 0;
    }

    ///////////////////////////////////////////////
    // Misc overrides
    ///////////////////////////////////////////////

    /**
     * Determine if deletion of the root node from this tree should be
     * allowed.
     *
     * @return <code>true</code>
     */
    @Override
    public boolean allowsRootDeletion() {
        return true;
    }

    /**
     * Get the name of the action as it would appear in the edit menu.
     *
     * @return the action name, followed by the copied node when a paste
     *         is available
     */
    @Override
    public String getPasteName() {
        String s = PasteAction.getName();
        // The copied node's text is added only when a paste is possible, giving, for example, the
        // action name followed by a space and that node's label.
        if (canPaste()) {
            TreePath sourcePath = getDragSourcePath();
            s = s + " " + sourcePath.getLastPathComponent();
        }
        return s;
    }

    /**
     * Indicates whether or not the Paste operation is available.
     * <p>
     * The most recently copied path, from this tree or the definitions
     * tree, must be droppable at the selected path.
     *
     * @return <code>true</code> if a paste is possible; otherwise
     *         <code>false</code>
     */
    @Override
    public boolean canPaste() {
        if (!super.canPaste()) {
            return false;
        }
        // A paste is checked as a copy drop of the most recent copied path onto the selection.
        DragTree dragTree = getDragSourceTree();
        TreePath selPath = getSelectionPath();
        return canDrop(dragTree, selPath, DnDConstants.ACTION_COPY, getSourceKind(dragTree));
    }

    /**
     * Get the path we're to paste.
     *
     * @return the copied path; null if none
     */
    @Override
    protected TreePath getDragSourcePath() {
        // The copy sources are kept in the EditorDialog; in any other container nothing can be
        // pasted.
        if (!(rootContainer instanceof EditorDialog)) {
            return null;
        }
        return (TreePath)(resolveSource())[1];
    }

    /**
     * Get the tree we're to paste from.
     *
     * @return the copied source tree; null if none
     */
    @Override
    protected DragTree getDragSourceTree() {
        if (!(rootContainer instanceof EditorDialog)) {
            return null;
        }
        return (DragTree)(resolveSource())[0];
    }

    /**
     * Resolve which of the two trees holds the most recent copy and
     * return it with its copied path.
     *
     * @return 0=the tree to store; 1=the tree path to store
     */
    private Object[] resolveSource() {
        // Picks the later of the two saved copies. A missing time counts as 0. With the definition
        // tree copied at 2000 ms and this tree at 1500 ms, the definition tree wins; equal times
        // go to this tree.
        EditorDialog dialog = (EditorDialog)rootContainer;
        FlatDefinitionTree definitionTree = dialog.getDefinitionTree();
        TreePath defPathCopied = definitionTree.getSavedPath();
        Date defTimeCopied = definitionTree.getSavedTime();
        long defTime = (defTimeCopied == null ? 0 : defTimeCopied.getTime());
        long time = (savedTime == null ? 0 : savedTime.getTime());
        // the more recent copy wins
        DragTree dragTree = null;
        TreePath dragPath = null;
        long timeToCompare = 0;
        if (defTime > time) {
            dragTree = definitionTree;
            dragPath = defPathCopied;
            timeToCompare = defTime;
        }
        else {
            dragTree = this;
            dragPath = savedPath;
            timeToCompare = time;
        }
        // no save, make no paste possible
        if (timeToCompare == 0) {
            dragTree = null;
            dragPath = null;
        }
        // 0=the tree to store; 1=the tree path to store
        return new Object[] {dragTree,  dragPath};
    }

    /**
     * Recursively build the internal structure from the record hierarchy.
     *
     * @param model the tree model
     * @param node the parent node to add onto
     * @param children the list of children to add
     */
    private void buildNodes(FlatDataTreeModel model, DefaultMutableTreeNode node, List children) {
        DefaultMutableTreeNode newNode;
        Object o;
        RecordSet recordSet;

        // idx follows the list position, so the tree order matches the data order.
        int idx = 0;
        for (Iterator iter = children.iterator(); iter.hasNext(); ++idx) {
            newNode = null;
            o = iter.next();

            // Anything that is not a RecordReference is taken to be a RecordSet; another type
            // would fail the cast.
            if (o instanceof RecordReference) {
                // write record reference
                newNode = new RecordNode((RecordReference)o);
                model.addNode(newNode, node, idx);
            }
            else {
                // write record set
                recordSet = (RecordSet)o;
                newNode = new RecordSetNode(recordSet);
                model.addNode(newNode, node, idx);
                // write all children of record set
                buildNodes(model, newNode, recordSet.children);
            }
        }
    }

    /**
     * Remove all record references from the tree and its data.
     */
    public void clearRecords() {
        // Every record reference at any depth is removed; the root and all record sets remain.
        FlatDataTreeModel model = (FlatDataTreeModel)getModel();
        MutableTreeNode root = (MutableTreeNode)model.getRoot();
        removeRecords(model, root);
        clearHistory();
    }

    /**
     * Recursively remove the record references.
     *
     * @param model the tree model
     * @param root the parent node to search
     */
    private void removeRecords(FlatDataTreeModel model, MutableTreeNode root) {
        // Walks backwards so removing a child does not shift the indexes still to be visited.
        // Record nodes are removed whole without visiting their children.
        for (int i = root.getChildCount() - 1; i >= 0; --i) {
            MutableTreeNode node = (MutableTreeNode)root.getChildAt(i);
            if (node instanceof RecordNode) {
                // Removed through the model so the data lists lose the reference too.
                model.removeNodeFromParent(node);
            }
            else {
                removeRecords(model, node);
            }
        }
    }

    ///////////////////////////////////////////////
    // custom model
    ///////////////////////////////////////////////

    /**
     * Model used by the tree to keep data and the tree in sync.
     */
    public static class FlatDataTreeModel extends UndoableTreeModel {
        /** the owning tree */
        private final FlatDataTree owner;

        /**
         * Create the model.
         *
         * @param owner our owner
         * @param def the definition we're representing in the tree as our root
         */
        public FlatDataTreeModel(FlatDataTree owner, FlatDataDef def) {
            super(owner, new DataNode(def));
            this.owner = owner;
        }

        /**
         * Tunnel straight through to super to add the node.
         *
         * @param newChild the child node to add
         * @param parent the parent of the node to add
         * @param index the position to add the node into
         */
        public void addNode(MutableTreeNode newChild, MutableTreeNode parent, int index) {
            // Changes only the tree, never the data; used when the nodes mirror data that already
            // exists.
            super.insertNodeInto(newChild, parent, index);
        }

        /**
         * Insert the node and its object into the real data hierarchy at
         * the location in the model.
         *
         * @param newChild the child node to add
         * @param parent the parent of the node to add
         * @param index the position to add the node into
         */
        public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
            // The node goes into the tree first, then its object goes into the matching data list
            // at the same index, keeping tree and list positions aligned.
            addNode(newChild, parent, index);

            Object data = null;
            if (newChild instanceof RecordNode) {
                data = (RecordReference)((RecordNode)newChild).getUserObject();
            }
            else if (newChild instanceof RecordSetNode) {
                data = (RecordSet)((RecordSetNode)newChild).getUserObject();
            }
            // Only the root and record sets have data lists; under any other parent the data is
            // left unchanged.
            if (parent instanceof DataNode) {
                ((FlatDataDef)((DataNode)parent).getUserObject()).recordSets.add(index, data);
            }
            else if (parent instanceof RecordSetNode) {
                ((RecordSet)((RecordSetNode)parent).getUserObject()).children.add(index, data);
            }
        }

        /**
         * Remove the node and its object from the real data hierarchy.
         *
         * @param node the node to remove
         */
        public void removeNodeFromParent(MutableTreeNode node) {
            // The data object is taken out by List.remove(Object), which removes the first element
            // equal to it.
            Object data = null;
            if (node instanceof RecordNode) {
                data = (RecordReference)((RecordNode)node).getUserObject();
            }
            else if (node instanceof RecordSetNode) {
                data = (RecordSet)((RecordSetNode)node).getUserObject();
            }
            // The parent is read before the node is detached; after the super call getParent would
            // give null and the data would be left behind.
            TreeNode parent = node.getParent();
            if (parent instanceof DataNode) {
                ((FlatDataDef)((DataNode)parent).getUserObject()).recordSets.remove(data);
            }
            else if (parent instanceof RecordSetNode) {
                ((RecordSet)((RecordSetNode)parent).getUserObject()).children.remove(data);
            }
            // The tree node is detached last, after its data is gone.
            super.removeNodeFromParent(node);
        }
    }

    ///////////////////////////////////////////////
    // custom Nodes
    ///////////////////////////////////////////////

    /**
     * Root node holding the flat data definition.
     */
    public static class DataNode extends RootNode {
        /**
         * Create the node.
         *
         * @param def the data source object
         */
        public DataNode(FlatDataDef def) {
            super(def);
        }

        /**
         * Get the tree label that is displayed to the UI.
         *
         * @return the string settings
         */
        @Override
        public String getLabel() {
            // The root label is the definition's display name.
            FlatDataDef data = (FlatDataDef)getUserObject();
            return data.getDisplayName();
        }

        /**
         * Get the tree icon that is displayed to the UI.
         *
         * @return the icon to display
         */
        @Override
        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return GuiUtils.loadIcon("fxd"); 
        }
    }

    /**
     * Node holding a record reference in the hierarchy.
     */
    public static class RecordNode extends RootNode {
        /**
         * Create the node.
         *
         * @param record the data source object
         */
        public RecordNode(RecordReference record) {
            super(record);
        }

        /**
         * Get the tree label that is displayed to the UI.
         *
         * @return the string settings
         */
        @Override
        public String getLabel() {
            RecordReference data = (RecordReference)getUserObject();
            // The label is the reference's tooltip text.
            return data.getTooltip();
        }

        /**
         * Get the tree icon that is displayed to the UI.
         *
         * @return the icon to display
         */
        @Override
        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return GuiUtils.loadIcon("treeNodeRecord");
        }
    }

    /**
     * Node holding a RecordSet.
     */
    public static class RecordSetNode extends RootNode {
        /**
         * Create the node.
         *
         * @param recordSet the data source object
         */
        public RecordSetNode(RecordSet recordSet) {
            super(recordSet);
        }

        /**
         * Get the tree label that is displayed to the UI.
         *
         * @return the string settings
         */
        @Override
        public String getLabel() {
            RecordSet data = (RecordSet)getUserObject();
            return data.getTooltip();
        }

        /**
         * Get the tree icon that is displayed to the UI.
         *
         * @return the icon to display
         */
        @Override
        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return GuiUtils.loadIcon("treeNodeRecordSet");
        }
    }

    ///////////////////////////////////////////////
    // custom KeyAdapter
    ///////////////////////////////////////////////

    /**
     * Handle keyboard events for this tree.
     */
    protected static class KeyHandler extends KeyAdapter {
        /** the tree to act on */
        private final FlatDataTree owner;

        /**
         * Create the key handler.
         *
         * @param owner the tree to act on
         */
        protected KeyHandler(FlatDataTree owner) {
            this.owner = owner;
        }

        /**
         * Capture Delete (remove node), CTRL-Z (undo), CTRL-Y (redo),
         * CTRL-F and F3.
         *
         * @param e the KeyEvent that was generated
         */
        public void keyReleased(KeyEvent e) {
            // Handled on release. The selection is read for every key, but only Delete uses it.
            int key = e.getKeyCode();
            TreePath path = owner.getSelectionPath();
            switch (key) {
                case KeyEvent.VK_Z:
                    // Undo and redo run only with Ctrl held and only when there is something to
                    // undo or redo.
                    if (e.isControlDown() && owner.hasUndo()) {
                        owner.undo();
                    }
                    break;
                case KeyEvent.VK_Y:
                    if (e.isControlDown() && owner.hasRedo()) {
                        owner.redo();
                    }
                    break;
                case KeyEvent.VK_F3:
                    if (owner.canReplace()) {
                        owner.findNext();
                    }
                    break;
                case KeyEvent.VK_F:
                    if (e.isControlDown() && owner.canFindNext()) {
                        owner.clearSearch();
                    }
                    break;
                case KeyEvent.VK_DELETE:
                    // The root is never removed from the keyboard.
                    if (owner.isNonRoot(path)) {
                        owner.removeNode(path);
                    }
                    break;
            }
        }
    }
}
