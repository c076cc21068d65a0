/*
 * Modal dialog that edits the namespace declarations of the tree node at the end of a given path.
 * Both constructors set it up through initDialog, which builds a NamespaceTable for that node,
 * wraps it in a list edit panel and adds a button row. After the dialog closes, getDeclarations
 * reads the namespaces from the table. validateInput first stops any cell edit in progress, so the
 * edited value is part of the table when it is read.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.table.ListEditPanel;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * The dialog describing the namespaces for this format.
 *
 */
public class NamespaceDeclarationDialog extends SelverixDialog {

    /**
     * Path to the node whose namespaces are edited.
     */
    private TreePath rootPath;
    /**
     * Built once, on the first getTreePanel call, which initDialog makes; getDeclarations and
     * validateInput then use it directly.
     */
    private NamespaceTable treePanel;

    /**
     * Constructor.
     */
    public NamespaceDeclarationDialog(Frame parent, XmlTree tree, TreePath rootPath) {
        super(parent, true);

        initDialog(tree, rootPath);
    }

    /**
     * Constructor.
     */
    public NamespaceDeclarationDialog(Dialog parent, XmlTree tree, TreePath rootPath) {
        super(parent, true);

        initDialog(tree, rootPath);
    }

    private void initDialog(XmlTree tree, TreePath rootPath) {
        // rootPath must be set before getTreePanel runs below, because the table is built from the
        // path's last component, and that component must be an XmlTreeNode or the cast fails.
        this.rootPath = rootPath;

        String title = GuiResources.getDefaultString("namespaceDeclarationDialog");
        setTitle(title);

        // Assembling.
        Container contentPane = getContentPane();

        ListEditPanel container = new ListEditPanel(getTreePanel()) {
            public Dimension getPreferredSize() {
                // The preferred size is one third of the default size in each dimension.
                Dimension size = GuiUtils.defaultSize;
                return new Dimension(size.width / 3, size.height / 3);
            }
        };
        contentPane.add(container, BorderLayout.CENTER);

        JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
        south = wrapWithSeparators((Component) south, HORIZONTAL);
        contentPane.add(south, BorderLayout.SOUTH);

        // Cshelp.
        setHelpPage("pageNamespaceDeclarationDialog");
    }

    public NamespaceTable getTreePanel() {
        if (treePanel == null) {
            XmlTreeNode node = (XmlTreeNode) rootPath.getLastPathComponent();
            treePanel = createTreePanel(node);
            // Pressing Escape while the table has focus runs the dialog's cancel action.
            treePanel.registerKeyboardAction(getCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
        }
        return treePanel;
    }

    protected NamespaceTable createTreePanel(XmlTreeNode node) {
        return new NamespaceTable(node);
    }

    public List getDeclarations() {
        return treePanel.getNamespaces();
    }

    protected boolean validateInput() {
        if (treePanel.isEditing()) {
            treePanel.editingStopped(null);
        }
        return true;
    }




}
