/*
 * Presents the records of a FlatDataDef as an editable tree: one records root, a RecordNode per
 * RecordDef and a FieldNode leaf per FieldDef under it. The nested DefinitionTreeModel copies
 * record insertions, removals and replacements into the definition's records list, and when a
 * record is replaced it repoints matching RecordReference objects in the editor's data tree at the
 * new record. Records are added through a repeating dialog from the context menu and edited
 * through a dialog on activation. A key listener maps Delete, Ctrl+Z/Ctrl+Y, F3 and Ctrl+F to
 * removal, undo/redo and search.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HighlightMenuItem;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.dnd.DropTarget;
import com.selverix.framework.gui.laf.SelverixMenuBar;
import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.tree.TreeActions;
import com.selverix.transform.gui.action.MappingsShowAction;
import com.selverix.transform.gui.dialogs.EditorDialog;
import com.selverix.transform.gui.dialogs.FlatTextRecordDialog;
import com.selverix.transform.gui.model.FieldDef;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.RecordDef;
import com.selverix.transform.gui.model.RecordReference;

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

public class FlatDefinitionTree extends DragTree implements TreeActions {

    /**
     * Owning dialog; supplies record keys for the record dialogs and the data tree whose
     * references must follow record edits.
     */
    private EditorDialog editor;
    /**
     * Definition whose records list the model reads at build time and then keeps in step with the
     * tree.
     */
    private FlatDataDef definition;

    /**
     * The definition must be assigned before initModel, because the DefinitionTreeModel
     * constructor reads tree.definition.records to build its nodes.
     */
    public FlatDefinitionTree(EditorDialog dialog, FlatDataDef flatDataDef) {
        super(dialog);
        editor = dialog;
        definition = flatDataDef;
        initModel();
        addKeyListener(new KeyHandler(this));
    }

    @Override
    public TreePath[] getCorrespondingPaths(TreePath path, TreeActions tree) {
        List list = new ArrayList();
        Object node = path.getLastPathComponent();
        if (node instanceof RecordNode) {
            RecordNode recordNode = (RecordNode) node;

            FlatDataTree setTree = (FlatDataTree) tree;
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) setTree.getModel().getRoot();
            for (Enumeration enumeration = root.breadthFirstEnumeration(); enumeration.hasMoreElements();) {
                Object obj = enumeration.nextElement();
                if (obj instanceof FlatDataTree.RecordNode) {
                    FlatDataTree.RecordNode sourceNode = (FlatDataTree.RecordNode) obj;
                    RecordReference ref = (RecordReference) sourceNode.getUserObject();
                    // compare the actual object identity!!
                    if (ref.definition == recordNode.getUserObject()) {
                        list.add(new TreePath(sourceNode.getPath()));
                    }
                }
            }
        }

        return (TreePath[]) list.toArray(new TreePath[0]);
    }

    @Override
    public void showContextMenuAt(TreePath path, Point point) {
        JPopupMenu popup = new TreeNodePopupMenu(this, path);
        if (path == null) {
            MappingsShowAction.addMenuItem(popup);
        }
        if (path == null || path.getLastPathComponent() instanceof RecordsRootNode) {
            popup.add(SelverixMenuBar.newSeparator());
            JMenuItem miMoreRecords = new HighlightMenuItem(createMoreRecordsAction());
            popup.add(miMoreRecords);
        }
        popup.show(this, point.x, point.y);
    }

    /**
     * Repeats until the dialog is cancelled or askYesNo returns something other than 0. Each pass
     * opens the record dialog with no record and the keys of the existing records, then builds a
     * RecordNode with one FieldNode per field. The node is inserted as the last child of the root,
     * then selected, expanded and scrolled into view.
     */
    public void addRecord() {
        String message;
        do {
            FlatTextRecordDialog dialog = new FlatTextRecordDialog(editor, null, editor.collectRecordKeys((RecordDef) null));
            dialog.show();
            if (!dialog.isAccepted()) {
                return;
            }
            DefinitionTreeModel model = (DefinitionTreeModel) getModel();
            MutableTreeNode root = (MutableTreeNode) model.getRoot();
            // Field children are attached before insertion so the record arrives in the model as a
            // complete subtree.
            RecordNode node = new RecordNode(dialog.applyRecord());
            RecordDef record = (RecordDef) node.getUserObject();
            for (Iterator iter = record.fields.iterator(); iter.hasNext();) {
                FieldDef field = (FieldDef) iter.next();
                node.add(new FieldNode(field));
            }
            TreePath rootPath = new TreePath(root);
            // add to end
            model.insertChild(this, rootPath, node, root.getChildCount());
            TreePath path = rootPath.pathByAddingChild(node);
            setSelectionPath(path);
            expandPath(path);
            scrollPathToVisible(path);
            message = GuiResources.getDefaultString("flattextConfigDialogMoreRecords");
        } while (0 == GuiUtils.askYesNo(this, message));
    }

    /**
     * Wraps addRecord in an icon action whose text and tooltip come from resource keys.
     */
    private Action createMoreRecordsAction() {
        ActionListener listener = new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                addRecord();
            }
        };
        return Actions.createActionWithIcon(listener,
                "flattextConfigWizardMoreRecords", "flattextConfigWizardMoreRecordsToolTip", 0, 0);
    }

    @Override
    public boolean allowsRootRemoval() {
        return true;
    }

    @Override
    public boolean isNonRoot(TreePath path) {
        if (!super.isNonRoot(path)) {
            return false;
        }
        Object o = path.getLastPathComponent();
        if (!(o instanceof RecordNode)) {
            return false;
        }
        return !((RecordDef) ((RecordNode) o).getUserObject()).isInUse();
    }

    @Override
    public void removeNode(TreePath path) {
        removeNodeWithConfirm(path, null);
    }

    @Override
    public boolean canActivate(TreePath path) {
        return path != null && path.getLastPathComponent() instanceof RecordNode;
    }

    @Override
    public void activate(TreePath path) {
        RecordDef record = (RecordDef) ((RecordNode) path.getLastPathComponent()).getUserObject();
        FlatTextRecordDialog dialog = new FlatTextRecordDialog(editor, record, editor.collectRecordKeys(record));
        dialog.show();
        if (dialog.isAccepted()) {
            DefinitionTreeModel model = (DefinitionTreeModel) getModel();
            model.applyValueWithKey(path, dialog.applyRecord(),
                    "flattextConfigDefinitionTreeUndoRecord");
        }
    }

    @Override
    public boolean isValidPath(TreePath path) {
        if (!super.isValidPath(path)) {
            return false;
        }
        return path.getLastPathComponent() instanceof RecordNode;
    }

    @Override
    public int operationFor(MouseEvent e, DropTarget target) {
        return 1;
    }

    @Override
    public int defaultOperation() {
        return 1;
    }

    @Override
    public boolean canDrag(MouseEvent e) {
        return true;
    }

    public void initModel() {
        // Rebuilds the model from the current definition and expands the whole tree from the root
        // down.
        DefinitionTreeModel model = new DefinitionTreeModel(this);
        setModel(model);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        expandSubtree(new TreePath(root.getPath()));
    }

    public void clearRecords() {
        // Removes children from last to first so the remaining indices stay valid. Each removal
        // runs through the model's override, which also drops the record from the definition. The
        // tree's own history is cleared afterwards.
        DefinitionTreeModel model = (DefinitionTreeModel) getModel();
        MutableTreeNode root = (MutableTreeNode) model.getRoot();
        for (int n = root.getChildCount() - 1; n >= 0; n--) {
            MutableTreeNode node = (MutableTreeNode) root.getChildAt(n);
            model.removeNodeFromParent(node);
        }
        clearHistory();
    }

    /**
     * Tree model that keeps definition.records in the same order as the root's RecordNode
     * children.
     */
    public static class DefinitionTreeModel extends UndoableTreeModel {

        private final FlatDefinitionTree tree;

        public DefinitionTreeModel(FlatDefinitionTree tree) {
            super(tree, new RecordsRootNode());
            this.tree = tree;
            int index = 0;
            for (Iterator iter = tree.definition.records.iterator(); iter.hasNext();) {
                RecordDef record = (RecordDef) iter.next();
                DefaultMutableTreeNode node = new RecordNode(record);
                for (Iterator iter1 = record.fields.iterator(); iter1.hasNext();) {
                    FieldDef field = (FieldDef) iter1.next();
                    node.add(new FieldNode(field));
                }
                // Calls the superclass insertion directly, because this model's override would add
                // the record to definition.records a second time when the list already holds it.
                super.insertNodeInto(node, (MutableTreeNode) root, index);
                index++;
            }
        }

        @Override
        public void applyValueDirect(TreePath path, Object newValue) {
            Object one = path.getLastPathComponent();
            if (one instanceof RecordNode && newValue instanceof RecordDef) {
                RecordNode node = (RecordNode) one;
                RecordDef record = (RecordDef) node.getUserObject();
                RecordDef newRecord = (RecordDef) newValue;
                // Removal runs backwards, so deleting child n never shifts a child still to be
                // visited.
                for (int n = node.getChildCount() - 1; n >= 0; n--) {
                    MutableTreeNode child = (MutableTreeNode) node.getChildAt(n);
                    removeNodeFromParent(child);
                }
                int index = 0;
                for (Iterator iter1 = newRecord.fields.iterator(); iter1.hasNext();) {
                    FieldDef field = (FieldDef) iter1.next();
                    FieldNode child = new FieldNode(field);
                    insertNodeInto(child, node, index);
                    index++;
                }
                // update links to record
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.editor.getDataTree().getModel().getRoot();
                for (Enumeration enumeration = root.breadthFirstEnumeration(); enumeration.hasMoreElements();) {
                    Object c1 = enumeration.nextElement();
                    if (c1 instanceof FlatDataTree.RecordNode) {
                        FlatDataTree.RecordNode cn = (FlatDataTree.RecordNode) c1;
                        RecordReference ref = (RecordReference) cn.getUserObject();
                        if (ref.definition == record) {
                            ref.definition = newRecord;
                        }
                    }
                }

                // update our own list
                index = tree.definition.records.indexOf(record);
                tree.definition.records.set(index, newRecord);
            }
            super.applyValueDirect(path, newValue);
        }

        @Override
        public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
            super.insertNodeInto(newChild, parent, index);
            if (newChild instanceof RecordNode) {
                tree.definition.records.add(index, ((RecordNode) newChild).getUserObject());
            }
        }

        @Override
        public void removeNodeFromParent(MutableTreeNode node) {
            if (node instanceof RecordNode) {
                tree.definition.records.remove(((RecordNode) node).getUserObject());
                tree.editor.getDataTree().clearHistory();
            }
            super.removeNodeFromParent(node);
        }
    }

    /**
     * Top node labelled from a resource string and shown with a fixed icon.
     */
    public static class RecordsRootNode extends RootNode {

        public RecordsRootNode() {
            super("Records");
        }

        @Override
        public String getLabel() {
            return GuiResources.getDefaultString("flattextWizardToolTipRecords");
        }

        @Override
        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return GuiUtils.loadIcon("fxd");
        }
    }

    public static class RecordNode extends RootNode {

        public RecordNode(RecordDef record) {
            super(record);
        }

        @Override
        public String getLabel() {
            // The label comes from the record's display name, so a record renamed in the dialog
            // shows its new name once its user object is updated.
            RecordDef data = (RecordDef) getUserObject();
            return data.getDisplayName();
        }

        @Override
        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return GuiUtils.loadIcon("treeNodeRecord");
        }
    }

    public static class FieldNode extends RootNode {

        public FieldNode(FieldDef field) {
            super(field);
        }

        @Override
        public String getLabel() {
            FieldDef data = (FieldDef) getUserObject();
            // Field nodes display the field's tooltip text as their label.
            return data.getTooltip();
        }

        @Override
        public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return GuiUtils.loadIcon("treeNodeField");
        }
    }

    protected static class KeyHandler extends KeyAdapter {

        private final FlatDefinitionTree tree;

        protected KeyHandler(FlatDefinitionTree tree) {
            this.tree = tree;
        }

        /**
         * Acts on key release using the current selection, which may be null. Delete removes the
         * node only if isNonRoot allows it. Ctrl+Z and Ctrl+Y run only when history exists. F3
         * continues the search only if canReplace holds. Ctrl+F clears the search when a next
         * match is available.
         */
        public void keyReleased(KeyEvent e1) {
            TreePath path = tree.getSelectionPath();
            int key = e1.getKeyCode();
            switch (key) {

                case KeyEvent.VK_F3:
                    if (tree.canReplace()) {
                        tree.findNext();
                    }
                    break;

                case KeyEvent.VK_DELETE:
                    if (tree.isNonRoot(path)) {
                        tree.removeNode(path);
                    }
                    break;

                case KeyEvent.VK_Z:
                    if (e1.isControlDown() && tree.hasUndo()) {
                        tree.undo();
                    }
                    break;

                case KeyEvent.VK_Y:
                    if (e1.isControlDown() && tree.hasRedo()) {
                        tree.redo();
                    }
                    break;

                case KeyEvent.VK_F:
                    if (e1.isControlDown() && tree.canFindNext()) {
                        tree.clearSearch();
                    }
                    break;
            }
        }
    }
}
