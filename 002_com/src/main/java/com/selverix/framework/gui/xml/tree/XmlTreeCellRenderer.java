/*
 * Tree cell renderer that drops all icons and colours unselected element and comment nodes of
 * XmlTreeNode.
 */
package com.selverix.framework.gui.xml.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of an XML document view without icons, elements in blue, comments in grey.
 */
public class XmlTreeCellRenderer extends DefaultTreeCellRenderer
{
    private static final Color ELEMENT_COLOR = new Color(0, 0, 160);
    private static final Color COMMENT_COLOR = new Color(110, 110, 110);

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
        boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // The default renderer sets the text and the selection colours first, and the icon it
        // chose is then cleared.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        setIcon(null);
        // Selected cells keep the selection foreground, and values other than XmlTreeNode keep the
        // default colours.
        if (!sel && value instanceof XmlTreeNode)
        {
            XmlTreeNode node = (XmlTreeNode) value;
            if (node.isElement())
                setForeground(ELEMENT_COLOR);
            else if (node.isComment())
                setForeground(COMMENT_COLOR);
        }
        return this;
    }
}
