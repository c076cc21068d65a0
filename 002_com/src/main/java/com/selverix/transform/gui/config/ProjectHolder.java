package com.selverix.transform.gui.config;

import com.selverix.transform.gui.model.ProjectModel;

/**
 * Implemented by objects which hold the project config data.
 */
public interface ProjectHolder
{
  /**
   * GET.
   * @return Config data.
   */
  ProjectModel getConfig();
  /**
   * Sets the tab names. 
   */
  void setTabNames(String[] names);
}
