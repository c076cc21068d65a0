/*
 * Overlay text field that edits one value checked by the given ValueChecker. It uses an InputField
 * as its editor, so the variable popup menu is available there.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.OverlayTextField;
import com.selverix.framework.gui.ValueChecker;

import javax.swing.JLayeredPane;
import javax.swing.JTextField;

public class FieldRow extends OverlayTextField
{
    public FieldRow(JLayeredPane pane, ValueChecker checker)
    {
        super(pane, checker);
    }

    public FieldRow(JLayeredPane pane, String text, ValueChecker checker)
    {
        super(pane, text, checker);
    }

    public FieldRow(JLayeredPane pane, String labelKey, String text, ValueChecker checker)
    {
        super(pane, labelKey, text, checker);
    }

    /**
     * The editor is built on createDocument(); null text and 0 columns give it no initial text and
     * no fixed column count.
     */
    protected JTextField createEditorField()
    {
        return new InputField(createDocument(), null, 0);
    }
}
