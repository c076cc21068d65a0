package com.selverix.framework.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.Document;

/**
 * <p>Description: A text field which produces an ActionEvent when it loses focus
 * and the current value of the text does not equal the value on focus gained </p>
 */

public class CommitTextField
		extends UndoTextField
		implements FocusListener
{

	/**
	 * Snapshot taken on focus gain; null until focus has been gained once.
	 */
	private String textOnFocus;

	public CommitTextField()
	{
		super();
		installFocusListener();
	}

	public CommitTextField(int columns)
	{
		super(columns);
		installFocusListener();
	}

	public CommitTextField(String text)
	{
		super(text);
		installFocusListener();
	}

	public CommitTextField(String text, int columns)
	{
		super(text, columns);
		installFocusListener();
	}

	public CommitTextField(Document doc, String text, int columns)
	{
		super(doc, text, columns);
		installFocusListener();
	}

	private void installFocusListener()
	{
		// The field is its own focus listener, so every constructor has to call this.
		addFocusListener(this);
	}

	// FocusListener implementation --------------------------------------------

	/**
	 * Record text
	 * Invoked when a component gains the keyboard focus.
	 */
	public void focusGained(FocusEvent e)
	{
		// Each focus gain replaces the snapshot, so only edits made since the last focus gain
		// count.
		textOnFocus = getText();
	}

	/**
	 * Fire a ActionEvent if text is different than it was when it gained focus
	 * Invoked when a component loses the keyboard focus.
	 */
	public void focusLost(FocusEvent e)
	{
		// If focus is lost without having been gained first, the snapshot is null, equals fails
		// and the action fires.
		if (!getText().equals(textOnFocus))
			fireActionPerformed();
	}

}
