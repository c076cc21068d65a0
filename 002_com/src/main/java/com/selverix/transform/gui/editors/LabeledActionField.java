/*
 * File selector field whose text component reports every programmatic setText as an action, so
 * action listeners see text set by code as well as typed text. The shorter constructors default
 * browseKey to null and mustExist to true before reaching the base class.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.CommitTextField;
import com.selverix.framework.gui.FileSelectorField;

import javax.swing.JTextField;

public class LabeledActionField extends FileSelectorField
{
    public LabeledActionField(String keyLabel, String[][] extensions, boolean openMode)
    {
        this(keyLabel, extensions, openMode, true);
    }

    public LabeledActionField(String keyLabel, String[][] extensions, boolean openMode, boolean mustExist)
    {
        this(keyLabel, null, extensions, openMode, mustExist);
    }

    public LabeledActionField(String keyLabel, String browseKey, String[][] extensions, boolean openMode)
    {
        this(keyLabel, browseKey, extensions, openMode, true);
    }

    public LabeledActionField(String keyLabel, String browseKey, String[][] extensions, boolean openMode, boolean mustExist)
    {
        super(keyLabel, browseKey, extensions, openMode, mustExist);
    }

    protected JTextField createTextField()
    {
        // Fires an action event whenever the text is set programmatically.
        return new CommitTextField()
        {
            public void setText(String text)
            {
                // The text is stored first, so listeners that read the field during the action see
                // the new value.
                super.setText(text);
                fireActionPerformed();
            }
        };
    }
}
