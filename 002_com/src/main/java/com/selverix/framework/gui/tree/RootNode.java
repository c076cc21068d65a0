package com.selverix.framework.gui.tree;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base node of the designer's trees. The tree renderers ask the node for its label, icon, colours
 * and tooltip; null leaves the renderer's default.
 */
public class RootNode extends DefaultMutableTreeNode {

    public RootNode() {
        super();
    }

    public RootNode(Object userObject) {
        super(userObject);
    }

    public RootNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    /**
     * The text the tree shows for this node; the user object's text by default.
     */
    public String getLabel() {
        return super.toString();
    }

    public String toString() {
        return getLabel();
    }

    public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return null;
    }

    public Color getForeground(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return null;
    }

    public Color getBackground(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        return null;
    }

    public String getToolTip() {
        return null;
    }
}
