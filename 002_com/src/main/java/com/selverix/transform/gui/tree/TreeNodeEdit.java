/*
 * Records one insertion or removal of a single child node and replays it through the
 * UndoableTreeModel, with the insert flag choosing which private operation undo and redo each run.
 * Before the node is removed, its subtree's expansion state is saved in children; when the node is
 * reinserted, that state is restored and the node is selected.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.undo.AbstractUndoable;

import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeNodeEdit
    extends AbstractUndoable
{
    private XmlTree tree;
    private List children;
    private TreePath path;
    /**
     * Model that does the actual structural change, so both directions go through the same model
     * calls.
     */
    private UndoableTreeModel model;
    private MutableTreeNode node;
    /**
     * Child position under the parent at path's last component where insertNode puts the node
     * back.
     */
    private int index;
    private boolean insert;
    private String presentationName;

    public TreeNodeEdit(XmlTree tree, List children, TreePath path, UndoableTreeModel model,
        MutableTreeNode node, int index, boolean insert) {
        this.tree = tree;
        this.children = children;
        this.path = path;
        this.model = model;
        this.node = node;
        this.index = index;
        this.insert = insert;
    }

    public void undo() {
        if (insert) {
            removeNode();
        } else {
            insertNode();
        }
    }

    public void redo() {
        if (insert) {
            insertNode();
        } else {
            removeNode();
        }
    }

    private void insertNode() {
        MutableTreeNode parent = (MutableTreeNode)path.getLastPathComponent();

        model.insertNodeInto(node, parent, index);
        TreePath newPath = path.pathByAddingChild(node);
        tree.restoreExpansion(newPath, children);
        tree.setSelectionPath(newPath);
    }

    private void removeNode() {
        // Expansion is captured at most once; a list given to the constructor or saved by an
        // earlier removal is kept, so repeated undo/redo restores that same state.
        if (children == null) {
            TreePath newPath = path.pathByAddingChild(node);
            children = tree.captureExpansionState(newPath);
        }

        model.removeNodeFromParent(node);
    }

    public String getPresentationName() {
        String key = presentationName;

        // A name given to setPresentationName replaces the default keys but is still looked up
        // through GuiResources as a key.
        if (key == null) {
            if (insert) {
                key = "undoTreeNodeInsertion";
            } else {
                key = "undoTreeNodeRemoval";
            }
        }

        String name = GuiResources.getDefaultString(key);

        return name;
    }

    public void setPresentationName(String presentationName) {
        this.presentationName = presentationName;
    }
}
