package com.selverix.transform.dictionary;

import java.util.List;

/**
 * Read-only view of the current position in a dictionary.
 */
public interface DictionaryView {
  /**
   * @return the depth of the current position in the dictionary
   */
  int getDepth();
  /**
   * @return the name of the current group
   */
  String getGroupName();
  /**
   * @return the current repeat of the current group
   */
  long getPosition();
  /**
   * Get the stack of groups to the current element.
   * @return the stack of groups to the current element.
   */
  List getStackNames();
}
