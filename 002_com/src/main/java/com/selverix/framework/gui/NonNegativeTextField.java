package com.selverix.framework.gui;

import com.selverix.framework.gui.cutter.SingleLineDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A custom text field for non-negative numbers.
 */
public class NonNegativeTextField extends IntegerField {

    /**
     * Constructs a NonNegativeTextField object.
     */
    public NonNegativeTextField() {
        super();
    }

    /**
     * Constructs a NonNegativeTextField object.
     *
     * @param columns the number of columns.
     */
    public NonNegativeTextField(int columns) {
        super(columns);
    }

    /**
     * Constructs a NonNegativeTextField object.
     *
     * @param value the current value.
     * @param columns the number of columns.
     */
    public NonNegativeTextField(int value, int columns) {
        super(value, columns);
    }

    /**
     * Create the default <code>Document</code> model for this text field.
     *
     * @return the document desired.
     */
    protected Document createDefaultModel() {
        return new SingleLineDocument() {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                String text = NonNegativeTextField.this.getText();
                // Checks the text as it would read after the insert. In "12", inserting "-" at 0
                // gives "-12" and is refused, while inserting "3" at 2 gives "123" and is
                // accepted.
                text =
                    text.substring(0, offs)
                    .concat(str)
                    .concat(text.substring(offs));

                // Text that is not a number, an empty result, and anything above Integer.MAX_VALUE
                // all throw here and are refused. Removals are not checked, so the field can
                // become empty.
                try {
                    if (Integer.parseInt(text) >= 0) {
                        super.insertString(offs, str, a);
                    }
                }
                catch (NumberFormatException ex) {
                    // invalid on non-number
                }
            }
        };
    }

    /**
     * Sets the value attribute of the IntegerField object
     *
     * @param value the new value
     */
    public void setValue(int value) {

        // Negative values are rejected before IntegerField stores them.
        if (value < 0) {
            throw new IllegalArgumentException("value should be non-negative");
        }

        super.setValue(value);
    }
}
