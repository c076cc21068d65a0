package com.selverix.framework.gui.cutter;

import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.dnd.DragController;
import com.selverix.framework.gui.dnd.DropTarget;

import java.awt.event.MouseEvent;

import javax.swing.text.Document;

/**
 * Text field that accepts drops from a drag controller: the text the subclass makes of the
 * dragged item replaces the selection, as GestureDynamicTable does for tables.
 */
public class GestureTextField extends UndoTextField implements DropTarget
{
    public GestureTextField()
    {
        super();
    }

    public GestureTextField(int columns)
    {
        super(columns);
    }

    public GestureTextField(String text)
    {
        super(text);
    }

    public GestureTextField(String text, int columns)
    {
        super(text, columns);
    }

    public GestureTextField(Document doc, String text, int columns)
    {
        super(doc, text, columns);
    }

    public void drop(MouseEvent e)
    {
        DragController source = (DragController) e.getSource();
        String text = getDropText(source);
        source.cancelDrag();
        if (text != null)
        {
            replaceSelection(text);
            requestFocus();
        }
    }

    public boolean canDrop(MouseEvent e)
    {
        return isEditable() && isEnabled() && getDropText((DragController) e.getSource()) != null;
    }

    public int dropOperation(MouseEvent e)
    {
        return canDrop(e) ? OP_COPY : OP_NONE;
    }

    public void clearHover()
    {
    }

    /**
     * The text to insert for a drop from source; null refuses the drop. Subclasses override it.
     */
    protected String getDropText(DragController source)
    {
        return null;
    }
}
