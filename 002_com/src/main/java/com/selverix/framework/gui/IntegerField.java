/*
 * Text field whose document rejects any edit that would leave text that does not parse as an int.
 * Rejected edits are dropped silently, and the only non-numeric state allowed is empty text.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.cutter.SingleLineDocument;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * A standard JTextField enhanced for handling integer values.
 * The text is aligned along the right margin.  Access is provided
 * to get and set the value as <CODE>int</CODE>.
 *
 */

public class IntegerField
extends UndoTextField
{
    /**
     * Default constructor
     */
    public IntegerField()
    {
        super();
        initValue(0);
    }

    public IntegerField(int i)
    {
        super(i);
        initValue(0);
    }

    /**
     * The first argument is the starting value; the second goes to the UndoTextField constructor.
     */
    public IntegerField(int value, int i)
    {
        super(i);
        initValue(value);
    }
    
    private void initValue(int value)
    {
        setValue(value);
        setHorizontalAlignment(JTextField.RIGHT);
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
            	String text = IntegerField.this.getText();
            	// Builds the text as it would look after the insert. For example, inserting "x" at
            	// offset 1 of "12" gives "1x2", which fails to parse, so nothing is inserted.
            	text = text.substring(0, offs).concat(string).concat(text.substring(offs));
            	try
            	{
                    // The parse also rejects values outside int range, so typing a 0 after
                    // 2147483647 is refused.
                    Integer.parseInt(text);
                    super.insertString(offs, string, attributes);
            	}
            	catch(NumberFormatException e){}
            }

            public void remove(int offs, int len)
            	throws BadLocationException
            {
            	String text = IntegerField.this.getText();
            	// Removing the 5 from "-5" leaves "-", which fails to parse, so that removal is
            	// refused.
            	text = text.substring(0, offs).concat(text.substring(offs+len));
            	try
            	{
                    Integer.parseInt(text);
                    super.remove(offs, len);
            	}
            	catch(NumberFormatException e)
            	{
                    // Empty text is the one unparseable result let through, so the user can clear
                    // the field.
                    if (text.length() == 0)
                    	super.remove(offs, len);
            	}
            }
        };
    }

    public int getIntValue()
    {
        int retVal = 0;
        try
        {
            retVal = Integer.parseInt(getText());
        }
        catch (NumberFormatException e){}
        // Empty or otherwise unparseable text yields 0.
        return retVal;
    }
    
    public void setValue(int value)
    {
        // setText goes through the document: it removes the whole old text, which is allowed
        // because it leaves the field empty, then inserts the decimal string, which parses.
        setText(Integer.toString(value));
    }
}
