package com.selverix.transform.gui.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree cell renderer that shows the selected node and the nodes on its path in
 * a bold font. For an XmlTree the displayed value, icon and colors are taken
 * from the tree.
 */
public class PathFontCellRenderer extends DefaultTreeCellRenderer {

    protected Font plainFont = null;
    protected Font boldFont = null;

    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // let the tree supply the displayed value
        Object _value = value;
        if (tree instanceof XmlTree) {
            XmlTree mTree = (XmlTree) tree;
            _value = mTree.getDisplayValue(value, sel, expanded, leaf, row, hasFocus);
        }
        Component c = super.getTreeCellRendererComponent(
                tree, _value, sel, expanded, leaf, row, hasFocus);
        TreePath tp = tree.getSelectionPath();
        TreePath tpThis = tree.getPathForRow(row);
        // Bold is applied only when both fonts could be obtained. isDescendant is true when the
        // selection lies at or below this row's path, so the selected node and all its ancestors
        // are bold.
        if (getPlainFont() != null && getBoldFont() != null) {
            if (tp != null && tpThis != null && tpThis.isDescendant(tp)) {
                setFont(boldFont);
            } else {
                setFont(plainFont);
            }
        }

        if (tree instanceof XmlTree) {
            XmlTree mTree = (XmlTree) tree;
            // standard icon determination
            Icon icon = mTree.getNodeIcon(value, sel, expanded, leaf, row, hasFocus);
            if (tree.isEnabled()) {
                setIcon(icon);
            } else {
                // With the tree disabled, an ImageIcon is greyed. Any other Icon type is used
                // unchanged as the disabled icon.
                if (icon instanceof ImageIcon) {
                    Image grayImage = GrayFilter.createDisabledImage(((ImageIcon) icon).getImage());
                    icon = new ImageIcon(grayImage);
                }
                setDisabledIcon(icon);
            }
            // node colors when not selected
            if (!sel) {
                Color color = mTree.getNodeBackground(value, sel, expanded, leaf, row, hasFocus);
                setBackgroundNonSelectionColor(color);
                color = mTree.getNodeForeground(value, sel, expanded, leaf, row, hasFocus);
                setForeground(color);
            }
        }

        return c;
    }

    /**
     * Returns the renderer's default font.
     */
    public Font getPlainFont() {
        // Cached from the first getFont call. Later font changes are not picked up.
        if (plainFont == null) {
            plainFont = getFont();
        }
        return plainFont;
    }

    /**
     * Returns the bold variant of the plain font.
     */
    public Font getBoldFont() {
        if (boldFont == null) {
            Font font = getPlainFont();
            if (font != null) {
                boldFont = font.deriveFont(Font.BOLD);
            }
        }
        return boldFont;
    }

    /**
     * Widens the preferred size by the difference of the text width in the bold
     * and the plain font, so the text fits in either font.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension retDimension = super.getPreferredSize();
        String text = getText();
        if (retDimension != null && text != null && getPlainFont() != null && getBoldFont() != null) {
            // For example, if the text is 58 px wide in bold and 52 px in plain, the width grows
            // by 6.
            retDimension.width += Math.abs(getFontMetrics(boldFont).stringWidth(text)
                    - getFontMetrics(plainFont).stringWidth(text));
        }
        return retDimension;
    }
}
