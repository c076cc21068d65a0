/*
 * Undoable plain document that keeps only one line of each inserted string.
 */
package com.selverix.framework.gui.cutter;

import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class SingleLineDocument extends UndoDocument
   {
      public void insertString(final int offs, String str, final AttributeSet attributes) throws BadLocationException
         {
            // Keeps the first run of characters free of CR and LF, skipping leading line breaks,
            // so "\nab\ncd" inserts "ab".
            final StringTokenizer st = new StringTokenizer(str, "\r\n");
            if (st.hasMoreTokens())
               str = st.nextToken();
            super.insertString(offs, str, attributes);
         }
   }
