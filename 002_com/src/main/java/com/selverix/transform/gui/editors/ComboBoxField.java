/*
 * Combo box whose editable text component offers the project's variables in its popup menu; the
 * constructors only pass their arguments to the base class.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.SelverixComboBox;
import com.selverix.framework.gui.cutter.TextPopupListener;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.text.JTextComponent;

public class ComboBoxField extends SelverixComboBox
{
    public ComboBoxField()
    {
    }

    public ComboBoxField(ComboBoxModel model)
    {
        super(model);
    }

    public ComboBoxField(final Object items[])
    {
        super(items);
    }

    public ComboBoxField(Vector items)
    {
        super(items);
    }

    /**
     * Binds the popup to component c, so a picked variable's reference replaces c's selection.
     */
    protected TextPopupListener createEditorListener(JTextComponent c)
    {
        return new VariablePopupMenu(c);
    }
}
