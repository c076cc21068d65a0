package com.selverix.framework.gui;

import com.selverix.framework.gui.cutter.SingleLineDocument;
import com.selverix.framework.gui.cutter.TextPopupListener;

import java.awt.Component;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class SelverixComboBox extends JComboBox {

	/**
	 * Default constructor
	 */
	public SelverixComboBox() {
		super();
	}

	/**
	 * Constructor
	 * @param model
	 */
	public SelverixComboBox(ComboBoxModel model) {
		super(model);
	}

	/**
	 * Constructor
	 * @param items
	 */
	public SelverixComboBox(Object[] items) {
		super(items);
	}

	/**
	 * Constructor
	 * @param items
	 */
	public SelverixComboBox(Vector items) {
		super(items);
	}

	//****************************** mainCode ***********************************************
	
	/**
	 * Sets the editor used to paint and edit the selected item in the JComboBox field. 
	 * The editor is used only if the receiving JComboBox is editable. 
	 * @see javax.swing.JComboBox#setEditor
	 */
	public void setEditor(ComboBoxEditor anEditor)
	{
        // A null editor goes straight to super.
        if (anEditor != null)
        {
            Component editorComponent = anEditor.getEditorComponent();
    		if (editorComponent instanceof JTextField)
    		{
    			JTextField tf = (JTextField)editorComponent;
    			// The text is read first because the new document starts empty; it is then put
    			// back.
    			String text = tf.getText();
    			tf.setDocument(new SingleLineDocument());
    
                tf.setText(text);
                // Listeners are installed only if the field is editable at this moment. A field
                // made editable later gets none.
                if (tf.isEditable())
                {
                    TextPopupListener listener = createEditorListener(tf);
                    UndoTextField.installListeners(tf, listener);
                }
            }
        }
		super.setEditor(anEditor);
	}

	/**
	 * @param tf
	 */
	protected TextPopupListener createEditorListener(JTextComponent tf) {
		// Subclasses override this to supply a different popup listener.
		return new TextPopupListener(tf);
	}

	/**
	 * Always focus traversable.
	 * 
	 * @see java.awt.Component#isFocusTraversable()
	 */
	public boolean isFocusTraversable()
	{
		// This returns true even when the combo box is not editable.
		return true;
	}
	
}
