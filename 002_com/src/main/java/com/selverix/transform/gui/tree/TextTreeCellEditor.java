package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.cutter.SingleLineDocument;
import com.selverix.framework.gui.cutter.TextPopupListener;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

/**
 * Overrides DefaultTreeCellEditor so its text field uses a
 * SingleLineDocument and, when editable, gets the text listeners
 * installed.
 */
public class TextTreeCellEditor extends DefaultTreeCellEditor {
    /**
     * Creates a basic cell editor.
     * 
     * @param tree the JTree that is asking the editor if it can start editing
     * @param renderer the DefaultTreeCellRenderer used to draw the icons and text
     */
    public TextTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
        super(tree, renderer);
    }

    /**
     * Initializes the DefaultTreeCellEditor with the given editor.
     *
     * @param tree the JTree that is asking the editor if it can start editing
     * @param renderer the DefaultTreeCellRenderer used to draw the icons and text
     * @param editor the TreeCellEditor to be used for editing
     */
    public TextTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor editor) {
        super(tree, renderer, editor);
    }

    /**
     * Prepares the editing text field and installs the TextPopupListener
     * when it is editable.
     *
     * @param tree the tree that the editor value is being requested for
     * @param value the value of the cell to be edited
     * @param sel true if the cell is to be rendered with selection highlighting
     * @param expanded true if the node is expanded
     * @param leaf true if the node is a leaf node
     * @param row the row index of the node being edited
     *
     * @return the Component that the user can use to edit the value
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf, int row) {
        // The super call must come first; it sets up editingComponent, which is taken to be a
        // JTextField.
        Component comp = super.getTreeCellEditorComponent(tree, value, sel, expanded, leaf, row);
        JTextField tf = (JTextField)editingComponent;
        // The text is read before the document is replaced, since the new SingleLineDocument
        // starts empty, and then put back.
        String text = tf.getText();  
        tf.setDocument(new SingleLineDocument());
        tf.setText(text);

        // check to see if node is editable
        if (tree instanceof XmlTree) {
            XmlTree mTree = (XmlTree)tree;
            Icon icon = mTree.getNodeIcon(value, sel, expanded, leaf, row, true);
            // A null icon keeps the one the editor already has.
            if (icon != null) {
                editingIcon = icon;
            }

            boolean editable = mTree.canEditPath(mTree.getPathForRow(row));
            tf.setEditable(editable);
        }

        // install undo manager and other listeners
        if (tf.isEditable()) {
            TextPopupListener editor = createTextEditor(tf);
            UndoTextField.installListeners(tf, editor);
            tf.selectAll();
        }

        return comp;
    }

    /**
     * Creates and returns the appropriate TextPopupListener for the
     * metadata being edited.
     * <p>
     * This can be overridden for custom editors.
     *
     * @param comp the component that will receive the edits
     *
     * @return the new listener for the editor
     */
    protected TextPopupListener createTextEditor(JTextComponent comp) {
        // Subclasses override this to give a different listener per kind of metadata.
        return new TextPopupListener(comp);
    }
}
