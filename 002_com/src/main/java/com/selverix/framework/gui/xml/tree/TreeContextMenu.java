/*
 * Builds a popup for a SearchTree whose items act on the node under the mouse or on the whole
 * tree. Each item's enabled state is fixed when the menu is built, from the path and the tree's
 * current state. The Find item has no condition and stays enabled.
 */
package com.selverix.framework.gui.xml.tree;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.SearchTree;
import com.selverix.framework.gui.find.FindDialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * Context menu of an XML document view: expand, collapse, copy, find and find next.
 */
public class TreeContextMenu extends JPopupMenu
{
    /**
     * @param tree the tree the menu works on
     * @param path the node under the mouse, or null
     */
    public TreeContextMenu(final SearchTree tree, final TreePath path)
    {
        JMenuItem expand = add(Actions.createActionNoIcon(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tree.expandToLimit(path);
            }
        }, "magicTreeExpand", "magicTreeExpandToolTip", 0, 0));
        // A null path disables the item, so the handler never runs expandToLimit with null.
        // Collapse and copy follow the same rule.
        expand.setEnabled(path != null && tree.isPathCollapsed(path));
        JMenuItem collapse = add(Actions.createActionNoIcon(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tree.collapseNode(path);
            }
        }, "magicTreeCollapse", "magicTreeCollapseToolTip", 0, 0));
        collapse.setEnabled(path != null && tree.isPathExpanded(path));
        addSeparator();
        JMenuItem copy = add(Actions.createActionNoIcon(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tree.copy();
            }
        }, "editCopy", "editCopyToolTip", 0, 0));
        // Copy needs both a node under the mouse and canCopyToClipboard returning true.
        copy.setEnabled(path != null && tree.canCopyToClipboard());
        addSeparator();
        add(Actions.createActionNoIcon(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FindDialogs.showFindDialogFor(tree);
            }
        }, "editFind", "editFindToolTip", 0, 0));
        JMenuItem findNext = add(Actions.createActionNoIcon(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tree.findNext();
            }
        }, "editFindNext", "editFindNextToolTip", 0, 0));
        // Find next is enabled only once FindDialogs holds a search text, whichever node was
        // clicked.
        findNext.setEnabled(FindDialogs.hasSearchText());
    }
}
