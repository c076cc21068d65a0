/*
 * Draws a transparent, gray copy of part of another DragTree as a floating overlay. The
 * constructor roots a new model at the last node of a path in that tree and copies that tree's
 * expansion state. showAt places this tree in the window's layered pane at a point given in
 * another component's coordinates, and dismiss removes it. The renderer reads the display mode
 * that showAt stores. Modes 1 and 2 cut the height to one row, and modes 2 and 3 replace node
 * labels with path text and a path icon.
 */
package com.selverix.transform.gui.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JLayeredPane;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.selverix.framework.gui.busy.GuiUtils;

public class PathTree extends XmlTree {
    DragTree nodeTree;
    private TreePath rootPath;
    private RootPaneContainer container;
    private Integer layer;
    private int layerIndex;
    int displayMode;

    public PathTree(DragTree nodeTree, TreePath rootPath, RootPaneContainer container) {
        this(nodeTree, rootPath, container, JLayeredPane.DRAG_LAYER);
    }

    public PathTree(DragTree nodeTree, TreePath rootPath, RootPaneContainer container, Integer layer) {
        this(nodeTree, rootPath, container, layer, 0);
    }

    public PathTree(DragTree nodeTree, TreePath rootPath, RootPaneContainer container, Integer layer, int layerIndex) {
        this.nodeTree = nodeTree;
        this.rootPath = rootPath;
        this.container = container;
        this.layer = layer;
        this.layerIndex = layerIndex;

        // The root node object is shared with nodeTree's model, not copied, so both trees show the
        // same nodes.
        TreeNode root = (TreeNode) rootPath.getLastPathComponent();
        TreeModel model = new DefaultTreeModel(root);
        setModel(model);
        setShowsRootHandles(false);
        putClientProperty("JTree.lineStyle", null);

        setOpaque(false);

        // The state is captured relative to rootPath in nodeTree and replayed onto a path holding
        // just the shared root, which is this tree's own root path.
        TreePath xrootPath = new TreePath(root);
        java.util.List xexpandPath = nodeTree.captureExpansionState(rootPath);
        restoreExpansion(xrootPath, xexpandPath);
    }

    protected void installRenderer() {
        setCellRenderer(new PathCellRenderer(this));
    }

    public void showAt(int displayMode, Point point, Component component) {
        this.displayMode = displayMode;

        JLayeredPane layeredPane = container.getLayeredPane();
        // Adding the tree only when it is absent lets showAt be called again to move or resize the
        // overlay without inserting it twice.
        int index = layeredPane.getIndexOf(this);
        if (index == -1) {
            layeredPane.add(this, layer, layerIndex);
        }

        Dimension size = getPreferredSize();
        // In these modes the height is that of nodeTree's first row, so only one row of the
        // overlay is visible.
        if (displayMode == 1 || displayMode == 2) {
            size.height = nodeTree.getRowBounds(0).height;
        }

        point = SwingUtilities.convertPoint(component, point, layeredPane);
        setBounds(point.x, point.y, size.width, size.height);
    }

    public void dismiss() {
        setBounds(0, 0, 0, 0);
        JLayeredPane layeredPane = container.getLayeredPane();
        layeredPane.remove(this);

        // clear JLayeredPane's damage region
        container.getContentPane().repaint();
    }

    /**
     * Returns null for any other value, which makes the renderer keep the value itself.
     */
    String getDisplayText(Object value) {
        if (value instanceof XmlTreeNode) {
            XmlTreeNode xmlNode = (XmlTreeNode) value;
            return xmlNode.getPathFromLevel(64, nodeTree.getPathDepthLimit(rootPath));
        } else {
            return null;
        }
    }

    private static class PathCellRenderer extends PathFontCellRenderer {
        private final PathTree tree;

        public PathCellRenderer(PathTree tree) {
            this.tree = tree;
        }

        public Color getForeground() {
            return Color.gray;
        }

        public Color getBackgroundNonSelectionColor() {
            return null;
        }

        public Color getBackgroundSelectionColor() {
            return null;
        }

        public Color getBackground() {
            return null;
        }

        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            if (size != null) {
                // Fixes the width at 64 widths of a bold 'w', the same character count that
                // getDisplayText passes when building paths.
                size.width = this.getFontMetrics(getBoldFont()).charWidth('w') * 64;
            }
            return size;
        }

        public Component getTreeCellRendererComponent(JTree tree,
                Object value,
                boolean sel,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {
            // This is decided before value may be replaced by a String below, because the string
            // would no longer match the root.
            boolean isRoot = value == this.tree.getModel().getRoot();

            if (this.tree.displayMode == 2
                    || this.tree.displayMode == 3) {
                String valueString = this.tree.getDisplayText(value);
                if (valueString != null) value = valueString;
            }

            Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            if (getPlainFont() != null && getBoldFont() != null) {
                if (isRoot) {
                    setFont(boldFont);
                } else {
                    setFont(plainFont);
                }
            }

            if (this.tree.nodeTree != null) {
                // In modes 2 and 3 value is already the path String here, and the icon chosen
                // below replaces this one anyway.
                Icon nodeIcon = this.tree.nodeTree.getNodeIcon(value, sel, expanded, leaf, row, hasFocus);
                if (nodeIcon != null) setIcon(nodeIcon);
            }

            if (this.tree.displayMode == 2
                    || this.tree.displayMode == 3) {
                if (value instanceof String && ((String) value).length() == 0) {
                    setIcon(GuiUtils.getEmptyIcon());
                } else {
                    setIcon(GuiUtils.loadIcon("treeNodePath"));
                }
            }

            return c;
        }
    }

}
