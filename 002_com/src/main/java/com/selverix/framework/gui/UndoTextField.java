package com.selverix.framework.gui;

import com.selverix.framework.gui.cutter.SingleLineDocument;
import com.selverix.framework.gui.cutter.TextPopupListener;
import com.selverix.framework.gui.cutter.UndoDocument;

import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

/**
 * UndoTextField is a JTextField with undo/redo capabilities.
 *
 */
public class UndoTextField extends JTextField implements TextHolder
{
	protected boolean fixedHeight = false;

	/**
	 * Creates a new <code>UndoTextField</code>, with a
	 * <code>SingleLineDocument</code> as its default model,
	 * <code>null</code> as the initial string, and 0 for the number of
	 * columns.
	 */	
	public UndoTextField()
	{
		super();
		// Runs after the super constructor, so the document already exists; the undo listener is
		// attached to that document only, not to one set later.
		initListeners();
	}

	/**
	 * Creates a new empty <code>UndoTextField</code>
	 * with the specified number of columns.
	 * A default model is created, and the initial string is set to
	 * <code>null</code>.
	 *
	 * @param columns  The number of columns to use to calculate
	 *                  the preferred width.
	 */	
	public UndoTextField(int columns)
	{
		super(columns);
		initListeners();
	}

	/**
	 * Creates a new <code>UndoTextField</code> initialized with
	 * the specified text. A default model is created and the number
	 * of columns is 0.
	 *
	 * @param text  The text to be displayed, or <code>null</code>.
	 */	
	public UndoTextField(String text)
	{
		super(text);
		initListeners();
	}

	/**
	 * Creates a new <code>UndoTextField</code> initialized with
	 * the specified text and columns.
	 * A default model is created.
	 *
	 * @param text  The text to be displayed, or <code>null</code>
	 * @param columns  The number of columns to use to calculate
	 *   the preferred width &gt;= 0
	 */	
	public UndoTextField(String text, int columns)
	{
		super(text, columns);
		initListeners();
	}

	/**
	 * Creates a new <code>UndoTextField</code> initialized with the
	 * specified text, columns, and <code>Document</code>.
	 *
	 * @param doc  The text storage to use; if this is <code>null</code>,
	 *             a default will be provided by calling the
	 *             <code>createDefaultModel()</code> method.
	 * @param text  The initial string to display, or <code>null</code>
	 * @param columns  The number of columns to use to calculate
	 *   the preferred width &gt;= 0; if columns is set to zero, the
	 *   preferred width will be whatever naturally results from
	 *   the component implementation.
	 *
	 * @exception <code>IllegalArgumentException</code> if <code>columns</code>
	 *   is &lt; 0
	 */
	public UndoTextField(Document doc, String text, int columns)
	{
		super(doc, text, columns);
		initListeners();
	}

	private void initListeners()
	{
		TextPopupListener listener = createListener();
		installListeners(this, listener);
	}

	/**
	 * Sets the specified boolean to indicate whether or not this
	 * <code>UndoTextField</code> should be editable.
	 * A <code>PropertyChange</code> event ("editable") is fired when the
	 * state is changed.
	 */	
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);

		if(!editable)
		{
			// A read-only field keeps showing the text cursor.
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
	}

	/**
	 * Sets the caret and related stuff visible or invisible.
	 * @param show - whether to show the caret or not.
	 */
	protected void setCaretVisible(boolean show)
	{
		Caret c = getCaret();
		c.setVisible(show);
		c.setSelectionVisible(show);
	}

	/**
	 * Installs one listener for mouse, focus, caret and undoable edits; it works for any
	 * JTextField.
	 */
	public static void installListeners(JTextField tf, TextPopupListener listener)
	{
		tf.addMouseListener(listener);
		tf.addFocusListener(listener);
		tf.addCaretListener(listener);//Note that we watch the caret position in this one.
		tf.getDocument().addUndoableEditListener(listener);
	}

	protected TextPopupListener createListener()
	{
		return(new TextPopupListener(this));
	}

	/**
	 * Creates the default implementation of the model
	 * to be used at construction if one isn't explicitly
	 * given.  An instance of SingleLineDocument is returned.
	 *
	 * @return the default model implementation
	 */	
	protected Document createDefaultModel() 
	{
		// Called from the JTextField constructor before this class's field initializers run, so it
		// must not use instance fields.
		return new SingleLineDocument();
	}

	/**
	 * Sets the text of this textfield to the specified text,
	 * and also clears the undo history.
	 *
	 * @param text the text to be set
	 * @see #getText
	 */	
	public void setText(String text)
	{
		// The text is set first and the history cleared afterwards, so undo cannot step back over
		// a programmatic change. Only an UndoDocument with an undo manager has history to clear.
		super.setText(text);

		UndoManager undoManager = null;

		Document document = getDocument();
		if(document instanceof UndoDocument)
		{
			undoManager = ((UndoDocument)document).getUndoManager();
		}

		if(undoManager != null)
		{
			undoManager.discardAllEdits();
		}
	}

	/**
	 * Gets the maximum size of the component.
	 * @return the size.
	 */
	public Dimension getMaximumSize()
	{
		// Width stays free but height is capped at the preferred height, so stretching layouts do
		// not make the field taller; after lockHeight both dimensions are capped.
		Dimension pSize = getPreferredSize();

		if(fixedHeight)
		{
			return(pSize);
		}

		Dimension mSize = super.getMaximumSize();

		if(mSize != null && pSize != null)
		{
			mSize.height = pSize.height;
		}

		return(mSize);
	}

	public void lockHeight()
	{
		// This is one-way; nothing unlocks the height again.
		this.fixedHeight = true;
	}
}
