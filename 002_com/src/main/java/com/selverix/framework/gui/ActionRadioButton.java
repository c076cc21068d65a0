/*
 * A JRadioButton that, each time an action is assigned, registers itself with that action when it
 * is a ToggleAction; otherwise it acts as a plain radio button.
 */
package com.selverix.framework.gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class ActionRadioButton extends JRadioButton {

  public ActionRadioButton() {
  }

  public ActionRadioButton(Action a) {
    super(a);
  }

  public ActionRadioButton(Icon icon) {
    super(icon);
  }

  public ActionRadioButton(Icon icon, boolean selected) {
    super(icon, selected);
  }

  public ActionRadioButton(String text) {
    super(text);
  }

  public ActionRadioButton(String text, boolean selected) {
    super(text, selected);
  }

  public ActionRadioButton(String text, Icon icon) {
    super(text, icon);
  }

  public ActionRadioButton(String text, Icon icon, boolean selected) {
    super(text, icon, selected);
  }

  /**
   * JRadioButton(Action) calls setAction itself, so this override also covers the Action
   * constructor.
   */
  public void setAction(Action a) {
    super.setAction(a);
    
    if (a instanceof ToggleAction)
      ((ToggleAction) a).registerButton(this);
  }
}
