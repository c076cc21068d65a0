/*
 * Modal dialog for picking a column by choosing a node in a tree built from a JDOM element. Each
 * time the dialog is shown, the current column name, if it matches a node, is selected and
 * scrolled into view. On acceptance checkInput turns the selected node into a Field and then into
 * a string. That string replaces columnName and is what getColumnName returns.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.gui.tree.XmlTree;
import com.selverix.transform.tree.Field;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdom.Element;

public class TreeNodeDialog extends SelverixDialog {
    SourceNode rootNode;
    String columnName;
    XmlTree tree;

    /**
     * Chooses the constructor by the owner's type, so a Frame or Dialog becomes the owner; any
     * other component gives a dialog with no owner.
     */
    public static TreeNodeDialog createDialog(Component topContainer, Element elementRoot, String columnName) {
        TreeNodeDialog dialog = null;
        if (topContainer instanceof Frame) {
            dialog = new TreeNodeDialog((Frame) topContainer, elementRoot, columnName);
        } else if (topContainer instanceof Dialog) {
            dialog = new TreeNodeDialog((Dialog) topContainer, elementRoot, columnName);
        } else {
            dialog = new TreeNodeDialog(elementRoot, columnName);
        }
        return dialog;
    }

    public TreeNodeDialog(Element elementRoot, String columnName) {
        super((Frame) null, true);
        initialize(elementRoot, columnName);
    }

    public TreeNodeDialog(Frame frame, Element elementRoot, String columnName) {
        super(frame, true);
        initialize(elementRoot, columnName);
    }

    public TreeNodeDialog(Dialog dialog, Element elementRoot, String columnName) {
        super(dialog, true);
        initialize(elementRoot, columnName);
    }

    private void initialize(Element elementRoot, String columnName) {
        String title = GuiResources.getDefaultString("treeNodeDialogTitle");
        setTitle(title);

        setHelpPage("pageTreeNodeDialog");

        rootNode = SourceNode.fromElement(elementRoot, false);
        this.columnName = columnName;

        Container contentPane = getContentPane();

        contentPane.add(buildContentPanel(), BorderLayout.CENTER);

        contentPane.add(createButtonPanel(true, true, true, HORIZONTAL), BorderLayout.SOUTH);
    }

    private JPanel buildContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(GuiUtils.createTitledBorder("treeNodeDialogBorder"));
        // Preferred size is one third of the default size each way; a 900 by 600 default gives 300
        // by 200.
        panel.setPreferredSize(new Dimension(GuiUtils.defaultSize.width / 3, GuiUtils.defaultSize.height / 3));

        panel.add(new JScrollPane(getTree()), BorderLayout.CENTER);
        return panel;
    }

    public XmlTree getTree() {
        if (tree == null) {
            tree = new XmlTree();
            tree.setModel(new DefaultTreeModel(rootNode));
            // Expands from row 0, the root, so its children show when the dialog opens.
            tree.expandNode(tree.getPathForRow(0));

            tree.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    tree.showPopupIfTrigger(e);
                }
            });

            // Registered on the dialog and run on every showing, so reopening reselects the node
            // for the current columnName, including one accepted earlier. A name with no matching
            // node leaves the selection unchanged.
            addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent e) {
                    if (columnName != null && columnName.length() > 0) {
                        Field column = new Field(columnName);
                        SourceNode match = TargetNode.findSourceNode(column, rootNode);
                        if (match != null) {
                            TreePath treePath = new TreePath(match.getPath());
                            tree.setSelectionPath(treePath);
                            tree.scrollPathToVisible(treePath);
                        }
                    }
                }
            });
        }
        return tree;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Shows an error when nothing is selected. columnName changes only if the conversion to a
     * string succeeds; on an exception the error is shown and the previous name is kept.
     */
    protected boolean checkInput() {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            String error = GuiResources.getDefaultString("treeNodeDialogError");
            GuiUtils.showErrorMessage(this, error);
            return false;
        }
        SourceNode selectedNode = (SourceNode) path.getLastPathComponent();
        Field field = TargetNode.toField(selectedNode);
        try {
            columnName = TargetNode.fieldToString(field);
            return true;
        } catch (Exception ex) {
            GuiUtils.showException(this, ex);
            return false;
        }
    }
}
