package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.tree.TreeActions;
import com.selverix.framework.gui.action.PasteAction;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.dnd.DropTarget;
import com.selverix.transform.gui.action.MappingsShowAction;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.RecordDef;
import com.selverix.transform.gui.model.RecordSet;
import com.selverix.transform.gui.tree.DragTree;
import com.selverix.transform.gui.tree.TransformTree;
import com.selverix.transform.gui.tree.TreeNodePopupMenu;
import com.selverix.transform.gui.tree.UndoableTreeModel;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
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
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree that displays and organizes record sets and records in a flat text file.
 */
public class RecordTree extends TransformTree implements TreeActions
{
    private FlatTextConfigWizard owner;

    /**
     * Creates a new tree.
     *
     * @param owner        the parent dialog
     * @param flatDataDef  the flat text data definition
     */
    public RecordTree(FlatTextConfigWizard owner, FlatDataDef flatDataDef)
    {
        super(owner);
        this.owner = owner;
        RecordTreeModel model = new RecordTreeModel(this, flatDataDef);
        setModel(model);

        RootNode root = (RootNode) model.getRoot();

        // Create the nodes of the record sets and records
        populateNodes(model, root, root.flatDef.recordSets);

        // Expand all the rows
        expandSubtree(new TreePath(root.getPath()));

        // The key handler provides the tree's shortcuts: F3, Delete, Ctrl+Z, Ctrl+Y and Ctrl+F.
        addKeyListener(new RecordTreeKeyHandler(this));
    }

    // javadoc inherited
    public TreePath[] getCorrespondingPaths(TreePath path, TreeActions tree)
    {
        Object node = path.getLastPathComponent();
        if (node instanceof RecordNode) {
            // The selected node is a record node: search the type tree for a
            // node referring to the same record
            RecordNode recordNode = (RecordNode) node;

            // The other tree must be a StructureEditor, or this cast fails. Its root's direct
            // children are matched by RecordDef identity (==), not by equality.
            StructureEditor defTree = (StructureEditor) tree;
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) defTree.getModel().getRoot();
            // Note that we are going only one level down; we are assuming
            // that the type tree is flat (no folders)
            Enumeration enumeration = root.children();
            StructureEditor.RecordTreeNode sourceNode;
            while (enumeration.hasMoreElements()) {
                sourceNode = (StructureEditor.RecordTreeNode) enumeration.nextElement();
                if (sourceNode.record == recordNode.record) return new TreePath[]{new TreePath(sourceNode.getPath())};
            }
        }
        // An empty array means no matching source node was found.
        return new TreePath[0];
    }

    // javadoc inherited
    public void showContextMenuAt(TreePath path, Point point)
    {
        JPopupMenu popup = new TreeNodePopupMenu(this, path);
        // The mappings item is added only for a click outside any node (null path).
        if (path == null) MappingsShowAction.addMenuItem(popup);
        popup.show(this, point.x, point.y);
    }

    // javadoc inherited
    public boolean isEditingEnabled()
    {
        return true;
    }

    // javadoc inherited
    public boolean allowsRootRemoval()
    {
        return true;
    }

    // javadoc inherited
    public boolean acceptsChildren(TreePath path)
    {
        if (!super.acceptsChildren(path)) return false;
        Object node = path.getLastPathComponent();
        // Only the root and record sets can hold children, so records are always leaves.
        return node instanceof RootNode || node instanceof RecordSetNode;
    }

    // javadoc inherited
    public boolean canMoveDown(TreePath path)
    {
        // A node can move only within a parent that accepts children.
        return parentAcceptsChildren(path) && super.canMoveDown(path);
    }

    // javadoc inherited
    public boolean canMoveUp(TreePath path)
    {
        return parentAcceptsChildren(path) && super.canMoveUp(path);
    }

    // javadoc inherited
    protected MutableTreeNode createBlankNode(TreePath path)
    {
        // Whatever the path, a blank node is always a new empty record set bound to the root's
        // flat data definition.
        return new RecordSetNode(new RecordSet(((RootNode)getModel().getRoot()).flatDef));
    }

    // javadoc inherited
    public void removeNode(TreePath path)
    {
        removeNodeWithConfirm(path, null);
    }

    // javadoc inherited
    public boolean canActivate(TreePath path)
    {
        return path != null && path.getLastPathComponent() instanceof RecordSetNode;
    }

    // javadoc inherited
    public void activate(TreePath path)
    {
        RecordSet recordSet = ((RecordSetNode) path.getLastPathComponent()).recordSet;
        FlattextRecordSetDialog dialog = new FlattextRecordSetDialog(owner, recordSet);
        dialog.show();
        if (dialog.isAccepted()) {
        }
    }

    // javadoc inherited
    public boolean isValidPath(TreePath path)
    {
        if (!super.isValidPath(path)) return false;
        Object node = path.getLastPathComponent();
        // The root itself is never a valid path for actions.
        return !(node instanceof RootNode);
    }

    // javadoc inherited
    public int operationFor(MouseEvent e, DropTarget target)
    {
        int modifier = e.getModifiers();
        boolean alt = (modifier & InputEvent.ALT_MASK) == InputEvent.ALT_MASK;
        boolean ctrl = (modifier & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK;
        boolean shift = (modifier & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK;
        // Any of Alt, Ctrl or Shift turns a drag into a copy; with no modifier it is a move.
        return (alt || ctrl || shift) ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE;
    }

    // javadoc inherited
    public boolean isPopupEnabled()
    {
        return false;
    }

    // javadoc inherited
    protected DefaultMutableTreeNode createDropNode(DragTree sourceTree, DefaultMutableTreeNode sourceNode, boolean forCopy)
    {
        DefaultMutableTreeNode targetNode = null;

        // Dropping from the structure tree always creates a new node for that record. A copy wraps
        // the same RecordDef or RecordSet object in a new node; a move reuses the dragged node
        // itself. Any other node type yields null.
        if (sourceNode instanceof StructureEditor.RecordTreeNode) {
            // Note that any copy or drop from the structure tree creates a new
            // node
            targetNode = new RecordNode(((StructureEditor.RecordTreeNode)sourceNode).record);
        }
        else if (sourceNode instanceof RecordNode) {
            if (forCopy)
                targetNode = new RecordNode(((RecordNode)sourceNode).record);
            else
                targetNode = sourceNode;
        }
        else if (sourceNode instanceof RecordSetNode) {
            if (forCopy)
                targetNode = new RecordSetNode(((RecordSetNode)sourceNode).recordSet);
            else
                targetNode = sourceNode;
        }
        return targetNode;
    }

    // javadoc inherited
    public int dropOperation(MouseEvent e)
    {
        Object source = e.getSource();
        // Returns 1 for drags that start in the structure tree and 0 for everything else.
        if (source instanceof StructureEditor) {
            // From the structure tree
            return 1;
        }
        return 0;
    }

    // javadoc inherited
    public boolean allowsRootDeletion()
    {
        return true;
    }

    // javadoc inherited
    public String getPasteName()
    {
        String pasteName = PasteAction.getName();
        if (canPaste()) {
            // Add the name of the source node
            TreePath path = getDragSourcePath();
            return path == null ? pasteName : pasteName + " " + path.getLastPathComponent();
        }
        else
            return pasteName;
    }

    // javadoc inherited
    protected TreePath getDragSourcePath()
    {
        // Without the wizard as root container there is no clipboard source, so null is returned.
        if (!(rootContainer instanceof FlatTextConfigWizard)) return null;
        else
            return (TreePath) findLatestClipboard()[1];
    }

    // javadoc inherited
    protected DragTree getDragSourceTree()
    {
        if (!(rootContainer instanceof FlatTextConfigWizard)) return null;
        else
            return (DragTree) findLatestClipboard()[0];
    }

    /**
     * Returns the tree whose path was copied the latest.
     *
     * @return  the tree whose path was copied the latest
     */
    private Object[] findLatestClipboard()
    {
        FlatTextConfigWizard wizard = (FlatTextConfigWizard) rootContainer;
        StructureEditor defTree = wizard.structureEditor();
        TreePath defPathCopied = defTree.getSavedPath();
        Date defTimeCopied = defTree.getSavedTime();
        // A missing copy time counts as 0, which can never win the comparison below.
        long defTime = defTimeCopied == null ? 0 : defTimeCopied.getTime();

        long time = savedTime == null ? 0 : savedTime.getTime();
        DragTree tree = null;
        TreePath sourcePath = null;
        long time1 = 0;
        // The tree copied from most recently wins, and ties go to this tree. Example: a structure
        // copy at 5000 and a local copy at 3000 selects the structure tree. Element 0 of the
        // result is the tree and element 1 is the path.
        if (defTime > time) {
            tree = defTree;
            sourcePath = defPathCopied;
            time1 = defTime;
        }
        else {
            tree = this;
            sourcePath = savedPath;
            time1 = time;
        }
        // If neither tree was selected, return null
        if (time1 == 0) {
            tree = null;
            sourcePath = null;
        }
        return new Object[]{tree, sourcePath};
    }

    /**
     * Recursively creates the subtree.
     *
     * @param model    the model in which new nodes will be inserted
     * @param parent   the parent of the nodes to create
     * @param children the list of children of <code>parent</code>
     */
    private void populateNodes(final DefaultTreeModel model, DefaultMutableTreeNode parent, List children)
    {
        DefaultMutableTreeNode node;
        int index = 0;
        // index follows each child's position in the definition list, so every node is inserted at
        // the same position as its object.
        for (Iterator iter = children.iterator(); iter.hasNext(); index++) {
            node = null;
            Object child = iter.next();
            if (child instanceof RecordDef) {
                node = new RecordNode((RecordDef) child);
                parent.insert(node, index);
                model.nodesWereInserted(parent, new int[]{index});
            }
            else {
                RecordSet recordSet = (RecordSet) child;
                node = new RecordSetNode(recordSet);
                parent.insert(node, index);
                model.nodesWereInserted(parent, new int[]{index});
                populateNodes(model, node, recordSet.children);
            }
        }
    }

    /**
     * Model that syncs automatically with the flat data definition.
     */
    public static class RecordTreeModel extends UndoableTreeModel
    {
        private final RecordTree tree;

        /**
         * Creates a new empty model.
         *
         * @param tree         the tree for which this model works
         * @param flatDataDef  the flat data definition
         */
        public RecordTreeModel(RecordTree tree, FlatDataDef flatDataDef)
        {
            super(tree, new RootNode(flatDataDef));
            this.tree = tree;
        }

        // javadoc inherited
        public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index)
        {
            // After the tree insert, the wrapped record or record set is inserted at the same
            // index in the parent's definition list. This keeps the list in the same order as the
            // tree.
            super.insertNodeInto(newChild, parent, index);
            Object o = null;
            if (newChild instanceof RecordNode)
                o = ((RecordNode) newChild).record;
            else if (newChild instanceof RecordSetNode)
                o = ((RecordSetNode) newChild).recordSet;

            if (parent instanceof RootNode)
                ((RootNode)parent).flatDef.recordSets.add(index, o);
            else if (parent instanceof RecordSetNode)
                ((RecordSetNode)parent).recordSet.children.add(index, o);
        }

        // javadoc inherited
        public void removeNodeFromParent(MutableTreeNode node)
        {
            Object o = null;
            if (node instanceof RecordNode)
                o = ((RecordNode) node).record;
            else if (node instanceof RecordSetNode)
                o = ((RecordSetNode) node).recordSet;

            // The parent is read before super.removeNodeFromParent, which detaches the node and
            // clears its parent.
            TreeNode parent = node.getParent();
            if (parent instanceof RootNode)
                ((RootNode) parent).flatDef.recordSets.remove(o);
            else if (parent instanceof RecordSetNode)
                ((RecordSetNode) parent).recordSet.children.remove(o);

            super.removeNodeFromParent(node);
        }
    }

    /**
     * Node representing the root of a format's tree.
     */
    public static class RootNode extends com.selverix.framework.gui.tree.RootNode
    {
        // The data definition being viewed/edited
        public FlatDataDef flatDef;

        public RootNode(FlatDataDef flatDef)
        {
            super(flatDef);
            this.flatDef = flatDef;
        }
        
        // javadoc inherited
        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            return GuiUtils.loadIcon("fxd");
        }
    }

    public static class RecordNode extends com.selverix.framework.gui.tree.RootNode
    {
        // The wrapped record
        public RecordDef record;

        public RecordNode(RecordDef record)
        {
            super(record);
            this.record = record;
        }

        // javadoc inherited
        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            return GuiUtils.loadIcon("treeNodeRecord");
        }
    }

    public static class RecordSetNode extends com.selverix.framework.gui.tree.RootNode
    {
        // The wrapped record set
        public RecordSet recordSet;

        public RecordSetNode(RecordSet recordSet)
        {
            super(recordSet);
            this.recordSet = recordSet;
        }

        // javadoc inherited
        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            return GuiUtils.loadIcon("treeNodeRecordSet");
        }
    }

    /**
     * Actions on key pressed for the record tree.
     */
    protected static class RecordTreeKeyHandler extends KeyAdapter
    {
        private final RecordTree tree;

        protected RecordTreeKeyHandler(RecordTree tree)
        {
            this.tree = tree;
        }

        // javadoc inherited
        public void keyReleased(KeyEvent e)
        {
            TreePath path = tree.getSelectionPath();
            int key = e.getKeyCode();
            // Runs on key release. Delete never removes the root, and the Z, Y and F shortcuts act
            // only with Ctrl held.
            switch (key) {
                case KeyEvent.VK_F3:
                    if (tree.canFindNext()) tree.findNext();
                    break;
                case KeyEvent.VK_DELETE:
                    if (tree.isNonRoot(path)) tree.removeNode(path);
                    break;
                case KeyEvent.VK_Z:
                    if ((e.isControlDown()) && tree.hasUndo()) tree.undo();
                    break;
                case KeyEvent.VK_Y:
                    if ((e.isControlDown()) && tree.hasRedo()) tree.redo();
                    break;
                case KeyEvent.VK_F:
                    if ((e.isControlDown()) && tree.canFindNext()) tree.clearSearch();
                    break;
                default:
                    break;
            }
        }
    }
}
