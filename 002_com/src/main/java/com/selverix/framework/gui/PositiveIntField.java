/*
 * Text field for positive ints built on NonNegativeTextField. Its document accepts an insertion
 * only if the resulting text parses to a number above zero. Deletions are not checked in this
 * class, so when focus is lost, empty, non-numeric or non-positive text is reset to 1. setValue
 * refuses non-positive values outright.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.cutter.SingleLineDocument;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class PositiveIntField 
extends NonNegativeTextField
{
    /**
     * Default constructor
     */
    public PositiveIntField()
    {
        // Starts at 1, since 0 would not be positive.
        super(1, 4);
        installFocusListener();
    }

    public PositiveIntField(int column)
    {
        super(1, column);
        installFocusListener();
    }

    public PositiveIntField(int value, int column)
    {
        super(value, column);
        installFocusListener();
    }
    
    private void installFocusListener()
    {
        addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                String text = getText();
                //
                // set edited value to one if nonpositive or nonnumeric
                //
                try
                {
                    // Deleting digits can leave text that is empty or not above zero. Empty text
                    // throws here and is reset to 1 in the catch.
                    int value = Integer.parseInt(text);
                    if (value <= 0)
                        setValue(1);
                }
                catch(NumberFormatException ex)
                {
                    setValue(1);
                }
            }
        });
    }
    
    /**
     * Create the document model used.
     *
     * @return Document for <CODE>JTextField</CODE>
     */
    protected javax.swing.text.Document createDefaultModel()
    {
        return new SingleLineDocument()
        {
            public void insertString(int offs, String string,
                AttributeSet attributes)
            	throws BadLocationException
            {
            	String text = PositiveIntField.this.getText();
            	// Leading zeros pass. For example, inserting "0" at offset 0 of "5" gives "05",
            	// which parses to 5 and is accepted, while "0" into empty text is refused.
            	text = text.substring(0, offs).concat(string).concat(text.substring(offs));
            	try
            	{
                    if (Integer.parseInt(text) > 0)
                    	super.insertString(offs, string, attributes);
            	}
            	catch(NumberFormatException ignore){};
            }
        };
    }
    
    public void setValue(int value)
    {
        // Passing 0 or less throws here, instead of letting the document's insert filter drop the
        // text without any sign.
        if (value <= 0)
            throw new IllegalArgumentException("value should be positive");
        super.setValue(value);
    }
}
