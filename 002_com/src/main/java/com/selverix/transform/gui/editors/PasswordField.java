/*
 * Password input that mirrors the five constructors of TrackedPasswordField, each passing its
 * arguments straight up, and swaps in a VariablePopupMenu as its popup listener.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.TrackedPasswordField;
import com.selverix.framework.gui.cutter.TextPopupListener;

import javax.swing.text.Document;

public class PasswordField extends TrackedPasswordField
{
    /**
     * Relies on the implicit no-argument superclass constructor.
     */
    public PasswordField()
    {
    }

    public PasswordField(int columns)
    {
        super(columns);
    }

    public PasswordField(String text)
    {
        super(text);
    }

    public PasswordField(String text, int columns)
    {
        super(text, columns);
    }

    public PasswordField(Document doc, String text, int columns)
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
