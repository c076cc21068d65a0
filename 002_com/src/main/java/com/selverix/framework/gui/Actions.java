package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * A static class containing methods for common actions. For E.g. to get the clipboard cut action, call Actions.cutAction(l). All functions
 * in this class take an ActionListener that is called when the action is invoked.
 */
public final class Actions {
 
  /**
   * Only static factories; the class is never instantiated.
   */
  private Actions() { }
  
  /**
   * Creates an action from a resource key with ActionListener <code>listener</code> and attaches 
   * the icon loaded for this key. If no icon is available then an empty icon is used instead.
   * If <code>keyTooltip</code> is non-null then the string looked up for it is used as the tooltip.
   * @param acceleratorKey the accelerator key
   * @param acceleratorModifiers accelerator modifiers (e.g. InputEvent.CTRL_DOWN_MASK)
   */
  public static Action createActionWithIcon(ActionListener listener,
                                            String key,
                                            String keyTooltip,
                                            int acceleratorKey,
                                            int acceleratorModifiers) {
    // The icon may be null here. createNamedAction then substitutes the empty icon.
    Icon icon = GuiUtils.loadIcon(key);
    return createActionFromKey(listener, key, keyTooltip, acceleratorKey, acceleratorModifiers, icon);
  }

  /**
   * Creates an action using a key to obtain a button name from the resources.
   * @param listener invoked on completion of the action
   * @param key a resource key
   * @param keyTooltip if not null then this key is fetched for the tooltip
   * @param acceleratorKey if non zero then the accelerator key to use
   * @param acceleratorModifiers if non zero then accelerator modifiers (such as InputEvent.CTRL_DOWN_MASK)
   * @param icon if non-null then the icon to use
   */
  public static Action createActionFromKey(ActionListener listener,
                                           String key,
                                           String keyTooltip,
                                           int acceleratorKey,
                                           int acceleratorModifiers,
                                           Icon icon) {
    // The key is resolved to a command string first. Display text and mnemonic are both derived
    // from that command, not from the key.
    String command =  GuiResources.getDefaultString(key);
    String name = GuiResources.getDisplayText(command); 
    // Always non-null on this path, so MNEMONIC_KEY is always set for key-based actions.
    Integer mnemonic = new Integer(GuiResources.getMnemonic(command));
    String toolTip = null;
    // A null tooltip key leaves SHORT_DESCRIPTION null.
    if (keyTooltip != null) {
      toolTip = GuiResources.getDefaultString(keyTooltip);
    }
    
    return createNamedAction(listener, name, mnemonic, toolTip, acceleratorKey, acceleratorModifiers, icon);
  }
  
  /**
   * Create an action with the given attributes.
   * @param listener an action listener
   * @param name the action name
   * @param mnemonic if non-null then the mnemonic key
   * @param toolTip the action tool tip string
   * @param acceleratorKey if non-zero then an accelerator key
   * @param acceleratorModifiers if an accelerator key is defined then this may contain modifiers such as InputEvent.CTRL_DOWN_MASK
   * @param icon if non-null then the action icon, otherwise an empty icon is used
   * @return an Action
   */
  public static Action createNamedAction(ActionListener listener,
                                         String name,
                                         Integer mnemonic,
                                         String toolTip,
                                         int acceleratorKey,
                                         int acceleratorModifiers,
                                         Icon icon) {
    // ToggleAction's own handling runs first, then the caller's listener. The listener is not
    // checked for null and is called on every invocation.
    Action a = new ToggleAction() {
      public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        listener.actionPerformed(e);
      }          
    };

    a.putValue(Action.NAME, name);
    
    if (mnemonic != null)
      a.putValue(Action.MNEMONIC_KEY, mnemonic);
    
    // An acceleratorKey of 0 means no accelerator, and the modifiers are then ignored. The false
    // argument makes the stroke fire on key press.
    if (acceleratorKey != 0)
      a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(acceleratorKey, acceleratorModifiers, false));
    
    // SMALL_ICON is never null when this method returns. The NoIcon variants clear it afterwards.
    if (icon == null)
      icon = GuiUtils.getEmptyIcon();
    
    a.putValue(Action.SMALL_ICON, icon);
    a.putValue(Action.SHORT_DESCRIPTION, toolTip);
    
    return a;
  }

  /**
   * Creates an action from a resource key with ActionListener <code>l</code>. The action will be created without an
   * icon. 
   */
  public static Action createActionNoIcon(ActionListener l,
                                          String key,
                                          String keyTooltip,
                                          int acceleratorKey,
                                          int acceleratorModifiers) {
    Action a = createActionFromKey(l, key, keyTooltip, acceleratorKey, acceleratorModifiers, null);
    
    // Cleared after creation because createNamedAction always installs at least the empty icon.
    a.putValue(Action.SMALL_ICON, null);
    
    return a;
  }
  
  /**
   * Create an action with the given attributes and without an icon.
   * @param listener an action listener
   * @param name the action name
   * @param mnemonic if non-null then the mnemonic key
   * @param toolTip the action tool tip string
   * @param acceleratorKey if non-zero then an accelerator key
   * @param acceleratorModifiers if an accelerator key is defined then this may contain modifiers such as InputEvent.CTRL_DOWN_MASK
   * @return an Action
   */
  public static Action createNamedActionNoIcon(ActionListener listener,
                                               String name,
                                               Integer mnemonic,
                                               String toolTip,
                                               int acceleratorKey,
                                               int acceleratorModifiers) {
    Action a = createNamedAction(listener, name, mnemonic, toolTip, acceleratorKey, acceleratorModifiers, null);
    
    a.putValue(Action.SMALL_ICON, null);
    
    return a;
  }

  /**
   * Create a cut to clipboard action.
   */
  public static Action cutAction(ActionListener l) {
    // Numeric accelerator codes equal the KeyEvent.VK_ letter constants. 88 is VK_X, so this binds
    // Ctrl+X.
    return createActionWithIcon(l, "editCut", "editCutToolTip", KeyEvent.VK_X, InputEvent.CTRL_MASK);
  }

  /**
   * Create a copy to clipboard action
   */
  public static Action copyAction(ActionListener l) {
    return createActionWithIcon(l, "editCopy", "editCopyToolTip", KeyEvent.VK_C, InputEvent.CTRL_MASK);
  }
  
  /**
   * Create a paste from clipboard action
   */
  public static Action pasteAction(ActionListener l) {
    return createActionWithIcon(l, "editPaste", "editPasteToolTip", KeyEvent.VK_V, InputEvent.CTRL_MASK);
  }
  
  /**
   * Create a delete (selection) action
   */
  public static Action deleteAction(ActionListener l) {
    // Delete is bound without modifiers.
    return createActionWithIcon(l, "editDelete", "editDeleteToolTip", KeyEvent.VK_DELETE, 0);
  }
  
  /**
   * Create an undo action
   */
  public static Action undoAction(ActionListener l) {
    return createActionWithIcon(l, "editUndo", "editUndoToolTip", KeyEvent.VK_Z, InputEvent.CTRL_MASK);
  }

  /**
   * Create a redo action
   */
  public static Action redoAction(ActionListener l) {
    return createActionWithIcon(l, "editRedo", "editRedoToolTip", KeyEvent.VK_Y, InputEvent.CTRL_MASK);
  }
  
  /**
   * Create a find action
   */
  public static Action findAction(ActionListener l) {
    return createActionWithIcon(l, "editFind", "editFindToolTip", KeyEvent.VK_F, InputEvent.CTRL_MASK);
  }

  /**
   * Create a find next action
   */
  public static Action findNextAction(ActionListener l) {
    return createActionWithIcon(l, "editFindNext", "editFindNextToolTip", KeyEvent.VK_F3, 0);
  }

  /**
   * Create a replace action
   */
  public static Action replaceAction(ActionListener l) {
    return createActionWithIcon(l, "editReplace", "editReplaceToolTip", KeyEvent.VK_R, InputEvent.CTRL_MASK);
  }
  
  /**
   * Create a select all action
   */
  public static Action selectAllAction(ActionListener l) {
    // A null icon passed here still ends up as the empty icon, unlike createActionNoIcon, which
    // removes it.
    return createActionFromKey(l, "editSelectAll", "editSelectAllToolTip", KeyEvent.VK_A, InputEvent.CTRL_MASK, null);
  }
  
  /**
   * Create a New document action
   */
  public static Action newFileAction(ActionListener l) {
    return createActionWithIcon(l, "fileNew", "fileNewToolTip", KeyEvent.VK_N, InputEvent.CTRL_MASK);
  }

  /**
   * Create a open file action
   */
  public static Action openFileAction(ActionListener l) {
    return createActionWithIcon(l, "fileOpen", "fileOpenToolTip", KeyEvent.VK_O, InputEvent.CTRL_MASK);
  }

  /**
   * Create a save file action
   */
  public static Action saveFileAction(ActionListener l) {
    return createActionWithIcon(l, "fileSave", "fileSaveToolTip", KeyEvent.VK_S, InputEvent.CTRL_MASK);
  }

  /**
   * Create a save as file action
   */
  public static Action saveFileAsAction(ActionListener l) {
    // Zero key and modifiers give no accelerator.
    return createActionFromKey(l, "fileSaveAs", "fileSaveAsToolTip", 0, 0, null);
  }
  
  /**
   * Create a save all action
   */
  public static Action saveAllAction(ActionListener l) {
    return createActionFromKey(l, "fileSaveAll", "fileSaveAllToolTip", 0, 0, null);
  }
  
  /**
   * Create a print current document action
   */
  public static Action printAction(ActionListener l) {
    return createActionWithIcon(l, "filePrint", "filePrintToolTip", KeyEvent.VK_P, InputEvent.CTRL_MASK);
  }

  /**
   * Create a close file action
   */
  public static Action closeFileAction(ActionListener l) {
    // Gets a loaded icon but no accelerator.
    return createActionWithIcon(l, "fileClose", "fileCloseToolTip", 0, 0);
  }
  
  /**
   * Create a close all action
   */
  public static Action closeAllAction(ActionListener l) {
    return createActionFromKey(l, "fileCloseAll", "fileCloseAllToolTip", 0, 0, null);
  }

  /**
   * Create an exit application action
   */
  public static Action exitAction(ActionListener l) {
    return createActionFromKey(l, "fileExit", "fileExitToolTip", 0, 0, null);
  }
  
  /**
   * Create a help topics action
   */
  public static Action helpTopicsAction(ActionListener l) {
    return createActionWithIcon(l, "helpTopics", "helpTopicsToolTip", KeyEvent.VK_F1, 0);
  }
  
  /**
   * Create an about action
   */
  public static Action aboutAction(ActionListener l) {
    return createActionFromKey(l, "helpAbout", "helpAboutToolTip", 0, 0, null);
  }
}
