package com.selverix.framework.gui;

/**
 * A ValueSource is a component whose selection the edit actions cut, copy, paste and delete.
 */
public interface ValueSource {
  public boolean canCut();
  
  public void cut();

  /**
   * is the underlying value valid
   */
  public boolean isValid();
  
  /**
   * copy the selection to the clipboard.
   */
  public void copy();
  
  /**
   * Check if a paste is possible at the selection.
   * @return true if a paste is possible, false otherwise
   */
  public boolean canPaste();
  
  /**
   * paste the copied value at the selection.
   */
  public void paste();
  
  /**
   * Is the GUI element associated with this value visible
   */
  public boolean isVisible();
  
  /**
   * delete the selection.
   */
  public void delete();
  
  /**
   * Get the name of the paste action for the current value.
   * 
   * @return the paste action name
   */
  public String getPasteName();
}
