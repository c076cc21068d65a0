/*
 * Tree node for one function argument, whose user object decides its label, description and icon.
 * A null user object is an unset slot shown by its constant name. A String is a constant value
 * shown as it is. A SourceNode is a reference to a source field, shown by its short path and
 * described by that node's tooltip. Any other user object gives a null label and a null icon.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.busy.GuiUtils;

import javax.swing.Icon;

/**
 * The node that represents a function argument.
 *
 */
public class ArgumentNode extends RootNode {

    /**
     * Name of constant argument of function.
     */
    private String constantName;

    /**
     * Construct argument with given name and source.
     */
    public ArgumentNode(String constantName, Object source) {
        super(source);
        // A null name leaves constantName null, so toString on an unset slot then returns null.
        if (constantName != null) {
            this.constantName = constantName;
        }
    }

    /**
     * Copying constructor.
     */
    public ArgumentNode(ArgumentNode another) {
        // Copies the name and the user object only; no children of the other node are added.
        constantName = another.constantName;
        setUserObject(another.getUserObject());
    }

    /**
     * Convert argument to presentation string.
     */
    public String toString() {
        Object source = getUserObject();
        if (source == null) {
            return constantName;
        }
        else if (source instanceof String) {
            return (String) source;
        }
        else if (source instanceof SourceNode) {
            SourceNode sourceNode = (SourceNode) source;
            return sourceNode.getShortPath();
        }
        else {
            return null;
        }
    }

    /**
     * Get longer description string for this node.
     */
    public String getDescription() {
        Object source = getUserObject();
        if (source instanceof SourceNode) {
            SourceNode sourceNode = (SourceNode) source;
            return sourceNode.getToolTip();
        }
        else {
            return null;
        }
    }

    /**
     * The icon follows the same three user-object cases as toString, and the selection, expansion,
     * row and focus arguments are ignored.
     */
    public Icon getIcon(boolean sel, boolean expanded, boolean leaf,
                        int row, boolean hasFocus) {
        Object source = getUserObject();
        if (source == null) {
            return GuiUtils.loadIcon("treeNodeArgument");
        }
        else if (source instanceof String) {
            return GuiUtils.loadIcon("treeNodeArgumentConstant");
        }
        else if (source instanceof SourceNode) {
            return GuiUtils.loadIcon("treeNodeArgumentValueOf");
        }
        else {
            return null;
        }
    }

}
