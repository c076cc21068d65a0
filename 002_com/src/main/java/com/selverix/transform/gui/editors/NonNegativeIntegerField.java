/*
 * Variant of the local IntegerField that keeps numeric text at zero or above while still allowing
 * variable references. Its document repeats the parent's build-then-check approach on each insert
 * and removal. setValue refuses negative ints before passing the value on.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.cutter.SingleLineDocument;
import com.selverix.transform.gui.model.Variable;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class NonNegativeIntegerField extends IntegerField
{
    public NonNegativeIntegerField()
    {
    }

    public NonNegativeIntegerField(int columns)
    {
        super(columns);
    }

    public NonNegativeIntegerField(int value, int columns)
    {
        super(value, columns);
    }

    // Accepts only edits that leave a non-negative integer, a variable reference or (on removal) empty text.
    protected Document createDefaultModel()
    {
        return new SingleLineDocument()
        {
            public void insertString(int offs, String insertion, AttributeSet attributes) throws BadLocationException
            {
                String text = NonNegativeIntegerField.this.getText();
                text = text.substring(0, offs).concat(insertion).concat(text.substring(offs));
                try
                {
                    // "-5" parses, but the sign test drops it; text that fails to parse falls
                    // through to the variable-reference check instead.
                    if (Integer.parseInt(text) >= 0)
                    {
                        super.insertString(offs, insertion, attributes);
                    }
                }
                catch (NumberFormatException e)
                {
                    if (Variable.isVariableReference(text))
                    {
                        super.insertString(offs, insertion, attributes);
                    }
                }
            }

            public void remove(int offs, int len) throws BadLocationException
            {
                // Unlike insertion, removal only checks that the result parses, with no sign test;
                // for example, removing the "0" from "105" leaves "15", which is allowed.
                String text = NonNegativeIntegerField.this.getText();
                text = text.substring(0, offs).concat(text.substring(offs + len));
                try
                {
                    Integer.parseInt(text);
                    super.remove(offs, len);
                }
                catch (NumberFormatException e)
                {
                    // Empty text is allowed here so the field can be cleared; for example,
                    // deleting the only digit of "7" leaves "".
                    if (text.length() == 0 || Variable.isVariableReference(text))
                    {
                        super.remove(offs, len);
                    }
                }
            }
        };
    }

    public void setValue(int value)
    {
        // Negative values throw IllegalArgumentException before reaching the base class; 0 and
        // above pass through unchanged.
        if (value < 0)
            throw new IllegalArgumentException("value should be non-negative");
        super.setValue(value);
    }
}
