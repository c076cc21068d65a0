/*
 * Shows one tab per find-and-replace function of the project, each in a LoadToolbarPanel, and
 * keeps project.replaceFunctions ordered like the tabs. Existing functions become tabs in the
 * constructor, and an empty list gets one default tab. A property listener mirrors later renames,
 * inserts, removals and swaps into the list and marks the project dirty. Names for new tabs come
 * from createTabContent and are checked against every id in the project.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.ReplaceFunction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

/**
    The find & replace config panel, multiple tabs. 
 */
public class FindReplaceTabs extends TabbedPanel 
{
  private PageFindReplacePanel owner;
  ProjectModel project;

  public FindReplaceTabs(PageFindReplacePanel owner)
  {
    super(3);
    this.owner = owner;
    project = owner.getProject();

    int size = project.replaceFunctions.size(); 
    for (int n=0;n<size;n++)
    {
      ReplaceFunction replaceFunction = (ReplaceFunction)project.replaceFunctions.get(n);
      insertTabAt(n,replaceFunction.getName(),new LoadToolbarPanel(this,replaceFunction));
    }
    // The default function is added to the list by hand because the listener is registered only
    // afterwards.
    if (size==0)
    {
      insertNewTab(0);
      LoadToolbarPanel elementPane = (LoadToolbarPanel)getComponentAt(0);
      // The tab's function is reached through the panel's controller, not through the panel
      // itself.
      ReplaceFunction replaceFunction = elementPane.getController().getFindReplaceList();
      project.replaceFunctions.add(0,replaceFunction);
    }

    // Respond for adding, deleting, restoring title and swapping tabs.
    addPropertyChangeListener("DYNAMIC_PROPERTY", new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent e)
        {
          // The old value is the affected index; the new value is a change-kind string, or the
          // other index when two tabs swap.
          int index = (Integer)e.getOldValue();
          Object newValue = e.getNewValue();
          if ("DYNAMIC_PROPERTY_TITLE".equals(newValue))
          {
            ReplaceFunction replaceFunction = (ReplaceFunction)project.replaceFunctions.get(index);
            replaceFunction.setName(getTitleAt(index));
          } else
          if ("DYNAMIC_PROPERTY_INSERT".equals(newValue))
          {
            LoadToolbarPanel elementPane = (LoadToolbarPanel)getComponentAt(index);
            ReplaceFunction replaceFunction = elementPane.getController().getFindReplaceList();
            project.replaceFunctions.add(index,replaceFunction);
          } else
          if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue))
          {
            project.replaceFunctions.remove(index);
          } else
          if (newValue instanceof Integer)
          {
            int newIndex = (Integer)newValue;
            Object o = project.replaceFunctions.get(index);
            Object no = project.replaceFunctions.get(newIndex);
            project.replaceFunctions.set(index,no);
            project.replaceFunctions.set(newIndex,o);
          }
          // Reached for every event, including one that matches no branch.
          project.setDirty(true);
        }
      });
  }

  /**
     This method creates content (one tab) for a new tab in relation to this
     dynamic tablehost.
     @return Object[] (tab title, Component)
   */
  public Object[] createTabContent()
  {
    String tab = GuiResources.getDefaultString("findReplaceTabDefaultName");
    // The first free title wins: with _1 and _2 already in use as ids, the new tab is named with
    // _3. The loop ends only when a free title is found.
    for (int n = 1;; n++)
    {
      final String _tab = tab + "_" + n;
      if (isTitleAvailable(_tab))
      {
        tab = _tab;
        ReplaceFunction replaceFunction = new ReplaceFunction(getProject(),tab);
        return new Object[] {tab, new LoadToolbarPanel(this,replaceFunction)};
      }
    }
  }

  protected boolean isTitleAvailable(String name)
  {
    // Checks the project's whole id set, so a title that clashes with any project id, and not only
    // with a tab title, is rejected.
    Set ids = project.getAllIds();
    return ! ids.contains(name); // return false if not available
  }

  /**
   * GET.
   * @return Project which holds this config list
   */
  public ProjectModel getProject()
  {
    return project;
  }

  public PageFindReplacePanel getOwner()
  {
    return owner;
  }

}
