/*
 * Base for format nodes that support only FormatNode.TYPE_DEFAULT and never let a tree path be
 * selected, whatever the path, type or root level; both constructors pass their arguments to
 * TreePathFilter unchanged.
 */
package com.selverix.transform.gui.model;

import javax.swing.tree.TreePath;

public abstract class AbstractFormatNode extends TreePathFilter
{
    protected AbstractFormatNode(ProjectModel project, DataFormat dataFormat)
    {
        super(project, dataFormat);
    }

    protected AbstractFormatNode(ProjectModel project, DataFormat dataFormat, FormatNode anotherOne)
    {
        super(project, dataFormat, anotherOne);
    }

    public boolean isSupportedType(int type)
    {
        switch (type)
        {
            case FormatNode.TYPE_DEFAULT:
                return true;
            default:
                return false;
        }
    }

    public boolean isSelectable(TreePath path, int type, int rootLevel)
    {
        return false;
    }
}
