/*
 * A JToggleButton that tracks whether the mouse is over it and, when hover-border mode is on,
 * paints its border only while hovered or selected. Every constructor installs the mouse listener,
 * and assigning a ToggleAction registers the button with it.
 */
package com.selverix.framework.gui;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

public class HoverToggleButton extends JToggleButton {
  boolean hovered = false;
  private boolean hoverBorder = false;

  public HoverToggleButton() {
    super();
    
    initListeners();
  }

  public HoverToggleButton(Action action) {
    super(action);
    
    initListeners();
  }

  public HoverToggleButton(Icon icon) {
    super(icon);
    
    initListeners();
  }

  public HoverToggleButton(Icon icon, boolean selected) {
    super(icon, selected);
    
    initListeners();
  }

  public HoverToggleButton(String text) {
    super(text);
    
    initListeners();
  }

  public HoverToggleButton(String text, boolean selected) {
    super(text, selected);
    
    initListeners();
  }

  public HoverToggleButton(String text, Icon icon) {
    super(text, icon);
    
    initListeners();
  }

  public HoverToggleButton(String text, Icon icon, boolean selected) {
    super(text, icon, selected);
    
    initListeners();
  }

  public void setHoverBorder(boolean hoverBorder) {
    this.hoverBorder = hoverBorder;
  }
  
  /**
   * Updates hovered on enter and exit and repaints so paintBorder reflects the change at once.
   */
  private void initListeners() {
    addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
        
        hovered = true;
        repaint();
      }
      
      public void mouseExited(MouseEvent e) {
        super.mouseExited(e);
        
        hovered = false;
        repaint();
      }
    });
  }
  
  /**
   * JToggleButton(Action) calls setAction itself, so the Action constructor also registers with a
   * ToggleAction.
   */
  public void setAction(Action a) {
    super.setAction(a);

    if (a instanceof ToggleAction)
      ((ToggleAction) a).registerButton(this);
  }

  /**
   * With hoverBorder false the border is always painted; with it true, an idle unselected button
   * draws none.
   */
  protected void paintBorder(Graphics g) {
    if (!hoverBorder || hovered || isSelected())
      super.paintBorder(g);
  }
}
