/*
 * A toggle action that switches mapping coloring. A single shared listener reads the selected
 * state of the button that fired the event and passes it to DisplayOptionsMediator.setColored.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.busy.GuiResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Action used to toggle whether mappings are colored.
 */
public class MappingsColoredAction implements ActionListener {

  private static Action colorAction;

  private static MappingsColoredAction instance;


  private MappingsColoredAction() {}

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent e) {
    // When the event source is not a button, coloring is switched on.
    boolean colored = true;
    Object source = e.getSource();
    if(source instanceof AbstractButton) {
      AbstractButton btn = (AbstractButton)source;
      colored = btn.isSelected();
    }
    DisplayOptionsMediator mediator = DisplayOptionsMediator.getInstance();
    mediator.setColored(colored);
  }

  public static Action getAction() {
    if(colorAction == null) {
      // Built once, then given two sets of texts. While selected, the action shows the
      // mappingsNotColored name and tooltip; while unselected, it shows the mappingsColored ones.
      colorAction = Actions.createActionWithIcon(getInstance(),
          "mappingsColored", "mappingsColoredToolTip",
          0, 0);
      ToggleAction ma = (ToggleAction)colorAction;
      ma.setSelectedName(GuiResources.getDefaultString("mappingsNotColored"));
      ma.setSelectedTooltip(GuiResources.getDefaultString("mappingsNotColoredToolTip"));
      ma.setUnselectedName(GuiResources.getDefaultString("mappingsColored"));
      ma.setUnselectedTooltip(GuiResources.getDefaultString("mappingsColoredToolTip"));
    }

    return colorAction;
  }

  protected static MappingsColoredAction getInstance() {
    if(instance == null) {
      instance = new MappingsColoredAction();
    }

    return instance;
  }
}
