/*
 * Keeps one lazily created Swing action and listener per recent-file slot, so each slot has its
 * own index. Choosing slot n asks FileMediator to open the n-th history entry, and any exception
 * from that is shown in a dialog instead of being passed on.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Action used to open a recently modified project file.  There are currently
 * 9 of these actions, each has an index.
 */
public class FileHistoryAction implements ActionListener {

  /**
   * Indexed by history slot, so valid indexes run from 0 to MAX_HISTORY-1; a larger index throws
   * ArrayIndexOutOfBoundsException here and in instances.
   */
  private static Action[] actions = new Action[FileMediator.MAX_HISTORY];

  private static FileHistoryAction[] instances =
      new FileHistoryAction[FileMediator.MAX_HISTORY];


  private int index;

  private FileHistoryAction(int index) {
    this.index = index;
  }

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent e) {
    try {
      FileMediator fileMediator = FileMediator.getInstance();
      // An index past the end of the history list does nothing, because openHistoryProject
      // swallows IndexOutOfBoundsException.
      fileMediator.openHistoryProject(index);
    } catch(Exception ex) {
      ExceptionHelper.showException(Designer.getInstance(), ex);
    }
  }

  public static Action getAction(int index) {
    if(actions[index] == null) {
      String toolTip = GuiResources.getDefaultString("fileHistoryToolTip");

      // Only the tooltip is supplied; the name, icon and the other settings are passed as null or
      // zero.
      actions[index] = Actions.createNamedAction(getInstance(index), null, null,
          toolTip, 0, 0, null);
    }

    return actions[index];
  }

  protected static FileHistoryAction getInstance(int index) {
    if(instances[index] == null) {
      instances[index] = new FileHistoryAction(index);
    }

    return instances[index];
  }

}
