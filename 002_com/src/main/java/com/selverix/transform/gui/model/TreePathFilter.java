package com.selverix.transform.gui.model;

import com.selverix.transform.gui.tree.BaseNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.gui.tree.XmlTreeNode;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A base for format sources that keep their structure in a tree.
 */
public abstract class TreePathFilter extends BaseStructure
{
    protected TreePathFilter(ProjectModel project, DataFormat format)
    {
        super(project, format);
    }

    protected TreePathFilter(ProjectModel project, DataFormat format,
            FormatNode anotherOne)
    {
        super(project, format, anotherOne);
    }

    // ************** TREE SUPPORT *****************************************

    /**
     * Checks if a selection is allowed at a given tree path.
     * 
     * @param rootLevel
     *            at which selectable nodes begin
     */
    public boolean isPathAllowed(TreePath path, int rootLevel)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
                .getLastPathComponent();
        int nodeLevel = node.getLevel();
        // A node exactly at rootLevel counts as allowed.
        return (nodeLevel >= rootLevel);
    }

    /**
     * Checks if the tree node of the given type can be used in the selections
     * at this types tree.
     */
    public boolean isSupportedType(int type)
    {
        return true;
    }

    /**
     * Unified call that checks if the node can be shown and selected at the
     * given path.
     */
    public boolean isVisibleAt(TreePath path, int type, int rootLevel)
    {
        return (isPathAllowed(path, rootLevel) && isSupportedType(type));
    }

    public boolean isSelectable(TreePath path, int type, int rootLevel)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
                .getLastPathComponent();
        int nodeLevel = node.getLevel();
        // Strictly greater, unlike isPathAllowed, so the node at rootLevel can be shown and
        // dropped onto but not selected.
        return (nodeLevel > rootLevel);
    }

    public boolean canDrop(TreePath path, XmlTreeNode root, int operation,
            int rootLevel)
    {
        // allow only drops onto nodes to be edited
        if (path != null && operation != 0)
            return isPathAllowed(path, rootLevel);

        // drop to the empty tree
        BaseNode rootObject = (BaseNode) root.getUserObject();
        // Otherwise a drop is accepted only when the root's node type is 0. The root's user object
        // must be a BaseNode, or the cast throws.
        return (rootObject.getNodeType() == BaseNode.ELEMENT_TYPE);
    }

    /**
     * Empty hooks by default; XmlSourceDef overrides refresh.
     */
    public void refreshModel(TargetNode root, DefaultTreeModel model)
    {
    }

    public void refresh(TargetNode root)
    {
    }

    public boolean isEnabledFor(int operation)
    {
        return true;
    }
}
