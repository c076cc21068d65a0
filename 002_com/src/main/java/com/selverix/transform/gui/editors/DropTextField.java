/*
 * Text field that takes drops from a DragTree or a DragTable and offers the variable popup menu.
 * getDropText turns the drag source into the text to drop: a leaf XML node gives its path, a
 * pressed table cell gives its value's string form, and anything else gives null.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.cutter.GestureTextField;
import com.selverix.framework.gui.cutter.TextPopupListener;
import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.table.DragTable;
import com.selverix.transform.gui.tree.DragTree;
import com.selverix.transform.gui.tree.XmlTreeNode;

import javax.swing.text.Document;
import javax.swing.tree.TreePath;

public class DropTextField extends GestureTextField
{
    public DropTextField()
    {
        super();
    }

    public DropTextField(int columns)
    {
        super(columns);
    }

    public DropTextField(String text)
    {
        super(text);
    }

    public DropTextField(String text, int columns)
    {
        super(text, columns);
    }

    public DropTextField(Document doc, String text, int columns)
    {
        super(doc, text, columns);
    }

    protected TextPopupListener createListener()
    {
        return new VariablePopupMenu(this);
    }

    /**
     * Only leaf nodes give text: a node with child elements, a missing drag path or a node that is
     * not an XmlTreeNode falls through to null.
     */
    protected String getDropText(DragController source)
    {
        if (source instanceof DragTree)
        {
            DragTree tree = (DragTree) source;
            TreePath path = tree.getDragPath();
            if (path != null)
            {
                Object node = path.getLastPathComponent();
                if (node instanceof XmlTreeNode)
                {
                    XmlTreeNode xnode = (XmlTreeNode) node;
                    if (!xnode.hasChildElements())
                    {
                        // Integer.MAX_VALUE is passed as the level argument, together with the
                        // tree's depth limit for this path.
                        return xnode.getPathFromLevel(Integer.MAX_VALUE,
                            tree.getPathDepthLimit(path));
                    }
                }
            }
        }
        else if (source instanceof DragTable)
        {
            DragTable table = (DragTable) source;
            // A null pressed value also ends in null, not in a string form of null.
            Object value = table.getPressedValue();
            if (value != null)
                return value.toString();
        }
        return null;
    }
}
