/*
 * File selector field that uses an InputField for its text, which gives it the variable popup
 * menu. The constructors chain to the five-argument form, defaulting browseKey to null and
 * mustExist to true.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.FileSelectorField;

import javax.swing.JTextField;

public class LabeledTextField extends FileSelectorField
{
    public LabeledTextField(String keyLabel, String[][] extensions, boolean openMode)
    {
        this(keyLabel, extensions, openMode, true);
    }

    public LabeledTextField(String keyLabel, String[][] extensions, boolean openMode, boolean mustExist)
    {
        this(keyLabel, null, extensions, openMode, mustExist);
    }

    public LabeledTextField(String keyLabel, String browseKey, String[][] extensions, boolean openMode)
    {
        this(keyLabel, browseKey, extensions, openMode, true);
    }

    public LabeledTextField(String keyLabel, String browseKey, String[][] extensions, boolean openMode, boolean mustExist)
    {
        super(keyLabel, browseKey, extensions, openMode, mustExist);
    }

    /**
     * Returns a new InputField on each call, with no initial text or column count.
     */
    protected JTextField createTextField()
    {
        return new InputField();
    }
}
