/*
 * Undo-capable text field whose popup menu also lists the project's variables; all five
 * constructors pass their arguments unchanged to UndoTextField.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.cutter.TextPopupListener;

import javax.swing.text.Document;

public class InputField extends UndoTextField
{
    public InputField()
    {
        super();
    }

    public InputField(int columns)
    {
        super(columns);
    }

    public InputField(String text)
    {
        super(text);
    }

    public InputField(String text, int columns)
    {
        super(text, columns);
    }

    public InputField(Document doc, String text, int columns)
    {
        super(doc, text, columns);
    }

    /**
     * Supplies a VariablePopupMenu bound to this field in place of the base listener.
     */
    protected TextPopupListener createListener()
    {
        return new VariablePopupMenu(this);
    }
}
