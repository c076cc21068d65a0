package com.selverix.transform.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.selverix.framework.gui.action.EditManager;
import com.selverix.transform.gui.tree.BaseNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.gui.tree.TreeNodePopupMenu;

/**
 * Job group 3: the tree context menu edits the target structure (add a child, name it, move it,
 * change its type), and the Edit menu, through EditManager, deletes a node and undoes and redoes
 * the edits of the tree that has the focus.
 */
public class EditJobsTest {

    private static String rows(MappingTree tree) {
        StringBuilder b = new StringBuilder();
        for (int n = 0; n < tree.getRowCount(); n++)
            b.append(tree.getPathForRow(n).getLastPathComponent()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void contextMenuAndEditMenuOnTheTargetTree() throws Exception {
        ProjectWindow window = MappingJobsTest.orderProject();
        MappingTree tree = (MappingTree) GuiJobs.onEdt(() -> GuiJobs.targetPane(window).getStructureTreePane().getStructureTree());
        EditManager edit = EditManager.getInstance();
        GuiJobs.onEdt(() -> {
            // rows: order, xsi:noNamespaceSchemaLocation, item, id, name, qty
            TreePath item = tree.getPathForRow(2);
            TreeNodePopupMenu menu = new TreeNodePopupMenu(tree, item);
            menu.getAddChildAction(BaseNode.ELEMENT_TYPE).actionPerformed(new ActionEvent(tree, 0, ""));
            // the new node is put into editing: its name is typed and committed
            assertTrue(tree.isEditing());
            JTextField field = GuiJobs.find((DefaultTreeCellEditor.EditorContainer) ((DefaultTreeCellEditor) tree.getCellEditor())
                    .getTreeCellEditorComponent(tree, null, true, true, true, 6), JTextField.class);
            field.setText("note");
            tree.stopEditing();
            assertEquals("order noNamespaceSchemaLocation item id name qty note", rows(tree));

            new TreeNodePopupMenu(tree, tree.getPathForRow(6)).getMoveUpAction().actionPerformed(new ActionEvent(tree, 0, ""));
            assertEquals("order noNamespaceSchemaLocation item id name note qty", rows(tree));
            TreePath note = tree.getPathForRow(5);
            new TreeNodePopupMenu(tree, note).getChangeTypeAction(BaseNode.ATTRIBUTE_TYPE).actionPerformed(new ActionEvent(tree, 0, ""));
            assertEquals(BaseNode.ATTRIBUTE_TYPE, ((TargetNode) tree.getPathForRow(5).getLastPathComponent()).getNodeType());

            // the Edit menu works on the tree that holds the focus
            edit.propertyChange(new PropertyChangeEvent(tree, "permanentFocusOwner", null, tree));
            tree.setSelectionPath(tree.getPathForRow(3));
            return null;
        });
        // Edit/Delete asks before it removes the node
        List errors = GuiJobs.perform(new javax.swing.AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                edit.delete();
            }
        });
        assertTrue(errors.toString(), errors.isEmpty());
        GuiJobs.onEdt(() -> {
            assertEquals("order noNamespaceSchemaLocation item name note qty", rows(tree));
            edit.propertyChange(new PropertyChangeEvent(tree, "permanentFocusOwner", null, tree));
            edit.undo();
            assertEquals("order noNamespaceSchemaLocation item id name note qty", rows(tree));
            edit.undo();
            assertEquals(BaseNode.ELEMENT_TYPE, ((TargetNode) tree.getPathForRow(5).getLastPathComponent()).getNodeType());
            edit.redo();
            assertEquals(BaseNode.ATTRIBUTE_TYPE, ((TargetNode) tree.getPathForRow(5).getLastPathComponent()).getNodeType());
            return null;
        });
    }
}
