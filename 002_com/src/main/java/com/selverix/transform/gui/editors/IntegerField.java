/*
 * Integer entry field that also lets the user type a variable reference instead of a number. Its
 * document checks each insert or removal by building the text that the edit would produce. It
 * applies the edit only when that text parses as an int or passes Variable.isVariableReference;
 * any other edit is dropped silently.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.cutter.SingleLineDocument;
import com.selverix.framework.gui.cutter.TextPopupListener;
import com.selverix.transform.gui.model.Variable;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class IntegerField extends com.selverix.framework.gui.IntegerField
{
    public IntegerField()
    {
        super();
    }

    public IntegerField(int columns)
    {
        super(columns);
    }

    public IntegerField(int value, int columns)
    {
        super(value, columns);
    }

    // Accepts only edits that leave an integer, a variable reference or (on removal) empty text.
    protected Document createDefaultModel()
    {
        return new SingleLineDocument()
        {
            public void insertString(int offs, String insertion, AttributeSet attributes) throws BadLocationException
            {
                // Builds the would-be text from the current content; for example, "12" with "3"
                // inserted at offset 1 gives "132", which parses, so the insert goes through.
                String text = IntegerField.this.getText();
                text = text.substring(0, offs).concat(insertion).concat(text.substring(offs));
                try
                {
                    Integer.parseInt(text);
                    super.insertString(offs, insertion, attributes);
                }
                catch (NumberFormatException e)
                {
                    // Out-of-range text such as "2147483648" also fails parseInt, so it is refused
                    // unless it counts as a variable reference; "1a" is dropped the same way,
                    // without an exception.
                    if (Variable.isVariableReference(text))
                    {
                        super.insertString(offs, insertion, attributes);
                    }
                }
            }

            public void remove(int offs, int len) throws BadLocationException
            {
                String text = IntegerField.this.getText();
                text = text.substring(0, offs).concat(text.substring(offs + len));
                try
                {
                    Integer.parseInt(text);
                    super.remove(offs, len);
                }
                catch (NumberFormatException e)
                {
                    // Empty text is allowed only here, so the field can be cleared even though ""
                    // never parses.
                    if (text.length() == 0 || Variable.isVariableReference(text))
                    {
                        super.remove(offs, len);
                    }
                }
            }
        };
    }

    protected TextPopupListener createListener()
    {
        return new VariablePopupMenu(this);
    }
}
