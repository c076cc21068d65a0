package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HighlightMenuItem;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.dnd.DropTarget;
import com.selverix.framework.gui.laf.SelverixMenuBar;
import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.tree.TreeActions;
import com.selverix.transform.gui.action.MappingsShowAction;
import com.selverix.transform.gui.model.FieldDef;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.RecordDef;
import com.selverix.transform.gui.tree.DragTree;
import com.selverix.transform.gui.tree.TreeNodePopupMenu;
import com.selverix.transform.gui.tree.UndoableTreeModel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree of the records and fields of a flat data definition, used by
 * FlatTextConfigWizard.
 */
public class StructureEditor extends DragTree implements TreeActions {
    /**
     * the wizard backlink.
     */
    private FlatTextConfigWizard wizard;
    /**
     * backlink to the underlying structe.
     */
    private FlatDataDef flatDataDef;

    /**
     * Constructor for a new tree resulting from the data definition.
     */
    public StructureEditor(FlatTextConfigWizard wizard, FlatDataDef flatDataDef) {
        super(wizard);
        this.wizard = wizard;
        this.flatDataDef = flatDataDef;
        // Registers the delete, undo, redo and search keys of KeyHandler.
        addKeyListener(new KeyHandler(this));
    }

    /**
     * Always allows removal of the root.
     */
    public boolean allowsRootRemoval() {
        return true;
    }

    /**
     * Returns true only for record nodes allowed by the super class whose
     * underlying record is not in use.
     */
    public boolean isNonRoot(TreePath path) {
        // The delete key uses this check, so in-use records and all non-record nodes cannot be
        // deleted from the keyboard.
        if (!super.isNonRoot(path)) {
            return false;
        }
        Object o = path.getLastPathComponent();
        if (!(o instanceof RecordTreeNode)) {
            return false;
        }
        return !((RecordTreeNode) o).record.isInUse();
    }

    /**
     * equals {removeNodeWithConfirm(path, null)}.
     * @see TreeActions#removeNode(TreePath)
     * @see DragTree#removeNodeWithConfirm(TreePath, TreePath[])
     */
    public void removeNode(TreePath path) {
        removeNodeWithConfirm(path, null);
    }

    /**
     * Any record tree node can be searched for.
     */
    public boolean canActivate(TreePath path) {
        // Null-safe, and true only for record nodes, which activate relies on.
        return path != null && path.getLastPathComponent() instanceof RecordTreeNode;
    }

    /**
     * Shows the record of the given node in the wizard.
     */
    public void activate(TreePath path) {

        // The cast requires canActivate(path) to be true.
        RecordDef record = ((RecordTreeNode) path.getLastPathComponent()).record;
        wizard.showRecord(record, true);
    }

    /**
     * Only record nodes are valid paths.
     */
    public boolean isValidPath(TreePath path) {
        if (!super.isValidPath(path)) {
            return false;
        }
        return path.getLastPathComponent() instanceof RecordTreeNode;
    }

    /**
     * Always return one here.
     * @see TreeActions#operationFor(MouseEvent, DropTarget)
     */
    public int operationFor(MouseEvent e, DropTarget target) {
        return 1;
    }

    /**
     * Always return one here.
     * @see TreeActions#defaultOperation()
     */
    public int defaultOperation() {
        return 1;
    }

    /**
     * Always enabled.
     * @see TreeActions#isActionEnabled()
     */
    public boolean isActionEnabled() {
        return true;
    }

    /**
     * Rebuild the tree model from scratch.
     */
    public void rebuildTree() {
        // A fresh model is built from flatDataDef.records, so edits made directly to the
        // definition only show up after this call.
        RecordTreeModel model = new RecordTreeModel(this);
        setModel(model);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        // The tree is expanded completely after every rebuild.
        expandSubtree(new TreePath(root.getPath()));
    }

    /**
     * Returns the paths of all record nodes in the given record tree that
     * refer to the same record as the given path.
     * @param path the path to fetch.
     * @param tree the tree to search.
     * @return the matching paths, possibly empty.
     */
    public TreePath[] getCorrespondingPaths(TreePath path, TreeActions tree) {
        List list = new ArrayList();
        Object node = path.getLastPathComponent();
        if (node instanceof RecordTreeNode) {
            RecordTreeNode recordNode = (RecordTreeNode) node;
            // The cast requires the other tree to be a RecordTree. Nodes are matched by identity
            // of the record, not by equality.
            RecordTree recordTree = (RecordTree) tree;
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) recordTree.getModel().getRoot();
            // Breadth-first traversal, so shallower matches come first.
            Enumeration enumeration = root.breadthFirstEnumeration();
            while (enumeration.hasMoreElements()) {
                Object obj = enumeration.nextElement();
                if (obj instanceof RecordTree.RecordNode) {
                    RecordTree.RecordNode sourceNode = (RecordTree.RecordNode) obj;
                    if (sourceNode.record == recordNode.record) {
                        list.add(new TreePath(sourceNode.getPath()));
                    }
                }
            }
        }
        // Returns an empty array when the path does not end in a record node.
        return (TreePath[]) list.toArray(new TreePath[0]);
    }

    /**
     * Shows the context menu for the given path. Without a path or on the
     * records root, an item to add more records is appended.
     */
    public void showContextMenuAt(TreePath path, Point point) {
        JPopupMenu popup = new TreeNodePopupMenu(this, path);
        // The mappings item is offered only when no path is given.
        if (path == null) {
            MappingsShowAction.addMenuItem(popup);
        }
        // The "more records" item appears with no path or on the records root, after a separator.
        if (path == null || path.getLastPathComponent() instanceof RecordsRootNode) {
            popup.add(SelverixMenuBar.newSeparator());
            JMenuItem miMoreRecords = new HighlightMenuItem(createMoreRecordsAction());
            popup.add(miMoreRecords);
        }
        popup.show(this, point.x, point.y);
    }

    /**
     * Returns the action for show more records.
     */
    private Action createMoreRecordsAction() {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                wizard.showTextCard();
            }
        };
        return Actions.createActionWithIcon(listener, "flattextConfigWizardMoreRecords", "flattextConfigWizardMoreRecordsToolTip", 0, 0);
    }

    // ---- the tree model, records and fields
    /**
     * Records tree node branch root.
     */
    public static class RecordsRootNode extends RootNode {
        public RecordsRootNode() {
            super("Records");
        }

        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return GuiUtils.loadIcon("fxd");
        }
    }

    /**
     * Record node.
     */
    public static class RecordTreeNode extends RootNode {
        public RecordDef record;

        public RecordTreeNode(RecordDef record) {
            super(record);
            this.record = record;
        }

        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return GuiUtils.loadIcon("treeNodeRecord");
        }
    }

    /**
     * Field node.
     */
    public static class FieldTreeNode extends RootNode {
        public FieldDef field;

        public FieldTreeNode(FieldDef field) {
            super(field);
            this.field = field;
        }

        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return GuiUtils.loadIcon("treeNodeField");
        }
    }

    /**
     * Tree Model.
     */
    public static class RecordTreeModel extends UndoableTreeModel {
        private final StructureEditor structureEditor;

        public RecordTreeModel(StructureEditor structureEditor) {
            super(structureEditor, new RecordsRootNode());
            this.structureEditor = structureEditor;
            int index = 0;
            for (Iterator iter = structureEditor.flatDataDef.records.iterator(); iter.hasNext();) {
                RecordDef record = (RecordDef) iter.next();
                DefaultMutableTreeNode node = new RecordTreeNode(record);
                for (Iterator iter1 = record.fields.iterator(); iter1.hasNext();) {
                    FieldDef field = (FieldDef) iter1.next();
                    node.add(new FieldTreeNode(field));
                }
                // The super method is called here so the records list, which these nodes come
                // from, is not extended a second time while the model is built.
                super.insertNodeInto(node, (MutableTreeNode) root, index);
                ++index;
            }
        }

        public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
            super.insertNodeInto(newChild, parent, index);
            // Keeps flatDataDef.records in the same order as the root's children. The cast means
            // only record nodes can be inserted through this model.
            structureEditor.flatDataDef.records.add(index, ((RecordTreeNode) newChild).record);
        }

        public void removeNodeFromParent(MutableTreeNode node) {
            // The record is removed from the list before the node is removed. List.remove drops
            // the first equal element.
            structureEditor.flatDataDef.records.remove(((RecordTreeNode) node).record);
            super.removeNodeFromParent(node);
        }
    }

    /**
     * Structure editor specific key events.
     */
    protected static class KeyHandler extends KeyAdapter {
        private final StructureEditor structureEditor;

        protected KeyHandler(StructureEditor structureEditor) {
            this.structureEditor = structureEditor;
        }

        public void keyReleased(KeyEvent event) {
            TreePath path = structureEditor.getSelectionPath();
            switch (event.getKeyCode()) {
            case KeyEvent.VK_DELETE: {
                // Delete acts only on the selection paths allowed by isNonRoot.
                if (structureEditor.isNonRoot(path)) {
                    structureEditor.removeNode(path);
                }
                break;
            }
            case KeyEvent.VK_F: {
                if (event.isControlDown()) {
                    if (structureEditor.canFindNext()) {
                        structureEditor.clearSearch();
                    }
                }
                break;
            }
            case KeyEvent.VK_F3: {
                if (structureEditor.canReplace()) {
                    structureEditor.findNext();
                }
                break;
            }
            case KeyEvent.VK_Y:
                // Ctrl+Y redoes and Ctrl+Z undoes, each only when something is available to redo
                // or undo.
                if (event.isControlDown()) {
                    if (structureEditor.hasRedo()) {
                        structureEditor.redo();
                    }
                }
                break;
            case KeyEvent.VK_Z:
                if (event.isControlDown()) {
                    if (structureEditor.hasUndo()) {
                        structureEditor.undo();
                    }
                }
                break;
            }
        }
    }
}
