/*
 * A HoverButton that starts without text: every constructor turns on setHoverBorderOnly, and the
 * String constructors pass null text to the superclass.
 */
package com.selverix.framework.gui;

import javax.swing.Action;
import javax.swing.Icon;

public class NamedActionButton extends HoverButton {
  public NamedActionButton() {
    setHoverBorderOnly(true);
  }
  
  public NamedActionButton(Action action) {
    super(action);
    // Clears the text that assigning the action copied from its name.
    setText(null);
    
    // as in ToggleButton, the shared action holds the button only weakly
    action.addPropertyChangeListener(ToggleButton.clearTextOnRename(action, this));
    
    setHoverBorderOnly(true);
  }

  public NamedActionButton(Icon icon) {
    super(icon);

    setHoverBorderOnly(true);
  }

  public NamedActionButton(String text) {
    super((String) null);

    setHoverBorderOnly(true);
  }

  public NamedActionButton(String text, Icon icon) {
    super(null, icon);

    setHoverBorderOnly(true);
  }
}
