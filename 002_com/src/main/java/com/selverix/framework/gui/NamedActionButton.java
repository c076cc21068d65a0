package com.selverix.framework.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;

public class NamedActionButton extends HoverButton {
  public NamedActionButton() {
    setHoverBorderOnly(true);
  }
  
  /**
   * super(action) copies the action's NAME into the text. It is cleared here, and again whenever
   * NAME changes, so the button shows no text.
   */
  public NamedActionButton(Action action) {
    super(action);
    setText(null);
    
    action.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(Action.NAME))
          setText(null);
      }
    });
    
    setHoverBorderOnly(true);
  }

  public NamedActionButton(Icon icon) {
    super(icon);

    setHoverBorderOnly(true);
  }

  /**
   * The text argument is ignored; the button is created without text.
   */
  public NamedActionButton(String text) {
    super((String) null);

    setHoverBorderOnly(true);
  }

  public NamedActionButton(String text, Icon icon) {
    super(null, icon);

    setHoverBorderOnly(true);
  }
}
