/*
 * Addable combo box whose editor text component uses the variable popup menu; the constructors
 * only pass their arguments to AddableComboBox.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.AddableComboBox;
import com.selverix.framework.gui.cutter.TextPopupListener;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.text.JTextComponent;

public class ItemComboBox extends AddableComboBox
{
    public ItemComboBox()
    {
    }

    public ItemComboBox(ComboBoxModel model)
    {
        super(model);
    }

    public ItemComboBox(final Object items[])
    {
        super(items);
    }

    public ItemComboBox(Vector items)
    {
        super(items);
    }

    /**
     * Binds the popup to component c, so a chosen variable's reference replaces c's selection.
     */
    protected TextPopupListener createEditorListener(JTextComponent c)
    {
        return new VariablePopupMenu(c);
    }
}
