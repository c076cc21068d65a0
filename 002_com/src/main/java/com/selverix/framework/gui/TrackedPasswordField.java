package com.selverix.framework.gui;

import com.selverix.framework.gui.cutter.SingleLineDocument;
import com.selverix.framework.gui.cutter.TextPopupListener;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

/**
 * TrackedPasswordField is a JPasswordField that, when editable, installs a
 * TextPopupListener as mouse and caret listener and uses a SingleLineDocument
 * as its default model.
 */
public class TrackedPasswordField extends JPasswordField {
  /**
   * constructs a TrackedPasswordField
   */
  public TrackedPasswordField() {
    super();
    
    // Every constructor must call this after super, so the text component is fully built before
    // listeners are added.
    installListeners();
  }

  /**
   * constructs a TrackedPasswordField with <code>length</code> columns
   * @param length
   */
  public TrackedPasswordField(int length) {
    super(length);
    
    installListeners();
  }

  /**
   * constructs a TrackedPasswordField with the initial string <code>text</code>.
   * @param text
   */
  public TrackedPasswordField(String text) {
    super(text);

    installListeners();
  }

  /**
   * constructs a TrackedPasswordField with <code>length</code> columns and initialised with 
   * <code>text</code>
   * @param text
   * @param length
   */
  public TrackedPasswordField(String text, int length) {
    super(text, length);
    
    installListeners();
  }

  /**
   * constructs a TrackedPasswordField using the specified document with <code>text</code> and <code>length</code>
   * @param doc
   * @param text
   * @param length
   */
  public TrackedPasswordField(Document doc, String text, int length) {
    super(doc, text, length);
    
    installListeners();
  }
  
  private void installListeners() {
    // Editability is checked once, at construction. A field made editable later gets no popup or
    // caret listener.
    if (isEditable()) {
      TextPopupListener l = createListener();
      addMouseListener(l);
      addCaretListener(l);
    }
  }
  
  /**
   * The default implementation creates a TextPopupListener. Sub-classes may create a different popup listener.
   * @return the TextPopupListener
   */
  protected TextPopupListener createListener() {
    // This runs from the constructor, so an override executes before the subclass's own fields are
    // initialised.
    return new TextPopupListener(this);
  }
  
  /*
   * (non-Javadoc)
   * @see javax.swing.text.JTextComponent#createDefaultModel()
   */
  protected Document createDefaultModel() {
    // JTextComponent uses this model only when no Document is supplied. The Document constructor
    // keeps a non-null doc it is given.
    return new SingleLineDocument();
  }
}
