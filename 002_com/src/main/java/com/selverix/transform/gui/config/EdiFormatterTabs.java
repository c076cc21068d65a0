/*
 * Shows one tab per EDI formatter of the project and keeps project.ediFormatters in the same order
 * as the tabs. The constructor builds tabs from the list, or creates a default tab when the list
 * is empty. A property listener then mirrors each rename, insert, removal and swap into the list,
 * refreshes the formatter panels and marks the project dirty.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.EDIFormatter;
import com.selverix.transform.gui.model.ProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Tabs of the project's EDI formatters.
 */
public class EdiFormatterTabs extends TabbedPanel
{
  private EdiPagePanel owner;
  ProjectModel project;

  public EdiFormatterTabs(final EdiPagePanel owner)
  {
    super(3);
    this.owner = owner;
    project = owner.getProject();

    EdiFormatterPanel.registerTabs(this,project);
    int size = project.ediFormatters.size(); 
    for (int n=0;n<size;n++)
    {
      EDIFormatter formatter = (EDIFormatter)project.ediFormatters.get(n);
      insertTabAt(n,formatter.getName(),new EdiFormatterPane(this,formatter));
    }
    // With no formatters, one default tab is created and its model is added by hand. The listener
    // below is not registered yet, so it cannot add the same formatter a second time.
    if (size==0)
    {
      insertNewTab(0);
      EdiFormatterPane elementPane = (EdiFormatterPane)getComponentAt(0);
      EDIFormatter formatter = elementPane.getModel();
      project.ediFormatters.add(0,formatter);
    }

    // Respond for adding, deleting, restoring title and swapping tabs.
    addPropertyChangeListener("DYNAMIC_PROPERTY", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        // The old value carries the tab index; the new value names the kind of change, or gives
        // the other index for a swap.
        int index = (Integer)e.getOldValue();
        Object newValue = e.getNewValue();
        if ("DYNAMIC_PROPERTY_TITLE".equals(newValue))
        {
          EDIFormatter formatter = (EDIFormatter)project.ediFormatters.get(index);
          formatter.setName(getTitleAt(index));
        } else
        if ("DYNAMIC_PROPERTY_INSERT".equals(newValue))
        {
          EdiFormatterPane elementPane = (EdiFormatterPane)getComponentAt(index);
          EDIFormatter formatter = elementPane.getModel();
          project.ediFormatters.add(index,formatter);
        } else
        if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue))
        {
          project.ediFormatters.remove(index);
        } else
        if (newValue instanceof Integer)
        {
          // Swap example: index 0 with new index 2 turns [A, B, C] into [C, B, A].
          int newIndex = (Integer)newValue;
          Object o = project.ediFormatters.get(index);
          Object no = project.ediFormatters.get(newIndex);
          project.ediFormatters.set(index,no);
          project.ediFormatters.set(newIndex,o);
        }
        EdiFormatterPanel.refreshPanels(project);
        getProject().setDirty(true);
      }
    });
  }

  public Object[] createTabContent()
  {
    String tab = GuiResources.getDefaultString("ediFormatterTabDefaultName");
    // Tries the default name with the suffixes _1, _2 and so on, and returns at the first free
    // title; if _1 is taken, the new formatter is named with _2.
    for (int n = 1;; n++)
    {
      final String _tab = tab+"_"+n;
      if (isTitleAvailable(_tab))
      {
        tab = _tab;
        EDIFormatter formatter = new EDIFormatter(getProject(),tab);
        return new Object[] {tab, new EdiFormatterPane(this,formatter)};
      }
    }
  }

  public ProjectModel getProject()
  {
    return project;
  }

  public EdiPagePanel getOwner()
  {
    return owner;
  }
}
