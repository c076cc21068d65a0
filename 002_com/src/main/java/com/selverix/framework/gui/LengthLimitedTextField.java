/*
 * A single-line undoable text field whose document trims or drops inserts so the text never
 * exceeds maxLength characters.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.cutter.SingleLineDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class LengthLimitedTextField extends UndoTextField {

    int maxLength;

    public LengthLimitedTextField(int _maxLength) {
        super(_maxLength);
        maxLength = _maxLength;
    }

    public LengthLimitedTextField(String _text) {
        super(_text, _text.length());
        maxLength = _text.length();
        // The insert made inside the super constructor runs while maxLength is still 0 and is
        // dropped, so the text is set again here.
        setText(_text);
    }

    public LengthLimitedTextField(String _text, int _maxLength) {
        super(_text, _maxLength);
        maxLength = _maxLength;
        setText(_text);
    }

    protected Document createDefaultModel() {
        return new SingleLineDocument() {

            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

                String text = LengthLimitedTextField.this.getText();
                int textLength = text.length();

                // With maxLength 5 and text "abc", inserting "defg" is cut to "de". Once the text
                // is full, every insert is ignored.
                if (textLength < maxLength) {
                    if (textLength + str.length() > maxLength) {
                        str = str.substring(0, maxLength - textLength);
                    }

                    super.insertString(offs, str, a);
                }
            }
        };
    }
}
