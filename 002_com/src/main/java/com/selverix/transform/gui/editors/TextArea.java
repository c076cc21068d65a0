/*
 * Editor text area whose popup menu offers variable insertion; the six constructors pass their
 * arguments unchanged to EditorTextArea.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.EditorTextArea;
import com.selverix.framework.gui.cutter.TextPopupListener;

import javax.swing.text.Document;

public class TextArea extends EditorTextArea
{
    public TextArea()
    {
    }

    public TextArea(int rows, int columns)
    {
        super(rows, columns);
    }

    public TextArea(String text)
    {
        super(text);
    }

    public TextArea(String text, int rows, int columns)
    {
        super(text, rows, columns);
    }

    public TextArea(Document doc)
    {
        super(doc);
    }

    public TextArea(Document doc, String text, int rows, int columns)
    {
        super(doc, text, rows, columns);
    }

    /**
     * Returns a VariablePopupMenu bound to this area, so a picked variable reference replaces the
     * area's selection.
     */
    protected TextPopupListener createUndoTracker()
    {
        return new VariablePopupMenu(this);
    }
}
