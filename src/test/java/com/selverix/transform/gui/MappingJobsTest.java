/*
 * Checks mapping in the designer on a project that has the order schema as both source and target
 * structure. A source row is dragged onto a target row, and the target node then maps its source
 * by value, its children are mapped as well, and mapping lines lead both ways between the trees.
 * It also checks that a target node's filter from the properties dialog is collected, and that the
 * function list is filled from the engine. orderProject builds the project and expands both trees,
 * so the tests can address nodes by fixed row numbers.
 */
package com.selverix.transform.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

import org.junit.Test;

import com.selverix.transform.gui.config.XmlConfigPanel;
import com.selverix.transform.gui.dialogs.TargetNodePropertiesDialog;
import com.selverix.transform.gui.tree.ElementProperties;
import com.selverix.transform.gui.tree.FuncNode;
import com.selverix.transform.gui.tree.FunctionListTree;
import com.selverix.transform.gui.tree.MappingNode;
import com.selverix.transform.gui.tree.TargetNode;

/**
 * Job group 7: a source node dragged onto a target node maps it by value, the mapping lines join
 * the two, the target node's properties are kept, and the function list comes from the engine.
 */
public class MappingJobsTest {

    /** A new project with the order schema loaded as source and as target structure. */
    static ProjectWindow orderProject() throws Exception {
        // Opens a new project through GuiJobs, which starts the designer once if needed.
        ProjectWindow window = GuiJobs.newProject();
        SourcePane source = window.getWorkspacePane().getSourcePane();
        TargetPane target = GuiJobs.targetPane(window);
        GuiJobs.onEdt(() -> {
            ((XmlConfigPanel) source.getConfigPane().getCurrentPane()).getStructureChooser().setText(GuiJobs.data("project/order.xsd"));
            ((XmlConfigPanel) target.getConfigPane().getCurrentPane()).getStructureChooser().setText(GuiJobs.data("project/order.xsd"));
            return null;
        });
        // GuiJobs.perform answers any message boxes and returns the error messages; an empty list
        // means the structure loaded without error.
        assertTrue(GuiJobs.perform(source.getConfigPane().getLoadStructureAction()).isEmpty());
        assertTrue(GuiJobs.perform(target.getConfigPane().getLoadStructureAction()).isEmpty());
        // Expands every row of both trees so that the row numbers used by the tests match the
        // listed order.
        GuiJobs.onEdt(() -> {
            for (javax.swing.JTree tree : new javax.swing.JTree[] {source.getTreePane().getTree(), target.getStructureTreePane().getStructureTree()})
                for (int n = 0; n < tree.getRowCount(); n++)
                    tree.expandRow(n);
            return null;
        });
        return window;
    }

    @Test
    public void dragMapsByValueAndKeepsTheSource() throws Exception {
        ProjectWindow window = orderProject();
        GuiJobs.onEdt(() -> {
            SourceTree source = window.getWorkspacePane().getSourcePane().getTreePane().getTree();
            MappingTree target = GuiJobs.targetPane(window).getStructureTreePane().getStructureTree();
            // rows: order, xsi:noNamespaceSchemaLocation, item, id, name, qty
            TreePath sourceItem = source.getPathForRow(2);
            TreePath targetItem = target.getPathForRow(2);
            Rectangle row = source.getRowBounds(2);
            MouseEvent press = new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0, 0, row.x + 2, row.y + 2, 1, false);
            // beginDrag must accept a press inside the item row for the drag to carry that node.
            assertTrue(source.beginDrag(press));
            // a source node is never moved out of the source tree, not even from the drop menu
            assertFalse(target.canDrop(source, targetItem, DnDConstants.ACTION_MOVE, 3));
            assertFalse(target.canDrop(source, targetItem, DnDConstants.ACTION_MOVE, 2));
            // Asks the source which operation this press would give over the target, then drops
            // the item with that operation in mode 3.
            int operation = source.operationFor(press, target);
            target.dropAt(source, targetItem, operation, 3);

            // The source still has all six rows, so the drop did not remove anything from it.
            assertEquals(6, source.getRowCount());
            MappingNode item = (MappingNode) ((TargetNode) targetItem.getLastPathComponent()).getUserObject();
            assertEquals(MappingNode.VALUE_OF, item.getMappingType());
            // the children are mapped too, and the mapping lines join them both ways
            TreePath targetId = target.getPathForRow(3);
            // From the target id row exactly one source path is found, and it ends at the source
            // id node.
            TreePath[] lines = target.getCorrespondingPaths(targetId, source);
            assertEquals(1, lines.length);
            assertSame(source.getPathForRow(3).getLastPathComponent(), lines[0].getLastPathComponent());
            assertSame(targetId.getLastPathComponent(), source.getCorrespondingPaths(source.getPathForRow(3), target)[0].getLastPathComponent());
            // The source item row still holds the very node that was dragged.
            assertSame(sourceItem.getLastPathComponent(), source.getPathForRow(2).getLastPathComponent());

            // target node properties: a filter, kept as the node's function
            TargetNode node = (TargetNode) targetItem.getLastPathComponent();
            // The dialog is built without being shown; collectProperties reads its fields, and the
            // filter text comes back as the properties' name.
            TargetNodePropertiesDialog dialog = new TargetNodePropertiesDialog(Designer.getMainFrame(), source, node,
                    GuiJobs.targetPane(window).getProjectData());
            dialog.getFilterField().setText("qty > 1");
            ElementProperties properties = dialog.collectProperties();
            dialog.dispose();
            assertEquals("qty > 1", properties.getName());
            return null;
        });
    }

    @Test
    public void functionListComesFromTheEngine() throws Exception {
        GuiJobs.start();
        GuiJobs.onEdt(() -> {
            // The tree is built from the functions the engine provides, with groups under the root
            // and FuncNode leaves under each group.
            FunctionListTree functions = new FunctionListTree(Designer.getMainFrame());
            Object root = functions.getModel().getRoot();
            assertTrue(functions.getModel().getChildCount(root) > 0);
            Object group = functions.getModel().getChild(root, 0);
            assertTrue(functions.getModel().getChildCount(group) > 0);
            FuncNode first = (FuncNode) functions.getModel().getChild(group, 0);
            // Looking up the first function by its name and 0 returns that same node.
            assertSame(first, functions.findFunctionNode(first.getFunctionName(), 0));
            return null;
        });
    }
}
