package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.TrackedPasswordField;
import com.selverix.framework.gui.cutter.TextPopupListener;

import javax.swing.text.Document;

public class ValueField extends TrackedPasswordField
{
    public ValueField()
    {
    }

    public ValueField(int columns)
    {
        super(columns);
    }

    public ValueField(String text)
    {
        super(text);
    }

    public ValueField(String text, int columns)
    {
        super(text, columns);
    }

    public ValueField(Document doc, String text, int columns)
    {
        super(doc, text, columns);
    }

    /**
     * Replaces the inherited popup with one that also lists project variables for insertion.
     */
    protected TextPopupListener createPopupListener()
    {
        return new VariablePopupMenu(this);
    }
}
