/*
 * Read-only text pane that paints its selection into the styled document as character colours.
 * Each caret move queues a task that first resets every character to the pane's own foreground and
 * background. It then colours only the range between dot and mark with the selection colours.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.cutter.TextPopupListener;

import java.awt.Cursor;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * This class holds a JTextPane with highlight modifications.
 *
 */
public class HighlightTextPane extends JTextPane 
{
	
	public HighlightTextPane()	
	{
		super();
		setEditable(false);
		setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.TEXT_CURSOR));
		// Keeps the caret shown even though the pane is not editable, so the user can still see
		// where a selection starts.
		getCaret().setVisible(true);
		addFocusListener(new TextPopupListener(this));
				
		addCaretListener(new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				// Dot and mark are copied now because the task reads them later, after the caret
				// may have moved again.
				final int dot = e.getDot();
				final int mark = e.getMark();
				JTextPane editor = (JTextPane)e.getSource();
				// re-highlight the selection later on the event queue
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						StyledDocument doc= editor.getStyledDocument();
						MutableAttributeSet attr = new SimpleAttributeSet();
						StyleConstants.setBackground(attr, editor.getBackground());
						StyleConstants.setForeground(attr, editor.getForeground());
						// The replace flag set to true wipes the previous highlight over the whole
						// document before the new one is applied.
						doc.setCharacterAttributes(0, doc.getLength(), attr, true);
						attr = new SimpleAttributeSet();
						StyleConstants.setBackground(attr, editor.getSelectionColor());
						StyleConstants.setForeground(attr, editor.getSelectedTextColor());
						if (mark != dot)
						{
							// The start is the smaller end and the length is the distance between
							// the two ends. For example, dot 10 and mark 4 colour 6 characters
							// starting at offset 4.
							doc.setCharacterAttributes(Math.min(dot, mark), Math.abs(mark - dot), attr, true);
						}
					}
				});
			}
		});
	}
}
