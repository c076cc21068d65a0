package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XbrlUnit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 *
 * Tabbed Pane
 * encapsulating tabs with XbrlUnitPane's
 *
 */
public class XbrlUnitTabbedPane extends TabbedPanel {

  private PageXbrlUnitPanel model;
  ProjectModel projectConfig;

  public XbrlUnitTabbedPane(PageXbrlUnitPanel model) {
    super(3);
    this.model = model;
    projectConfig = model.getDataModel();

    // Registered before any tab exists.
    XbrlUnitPanel.registerTabbedPane(this, projectConfig);

    // add existing data
    int size = projectConfig.xbrlUnits.size();
    for (int i = 0; i < size; i++) {
      XbrlUnit unit = (XbrlUnit) projectConfig.xbrlUnits.get(i);
      // Tabs are inserted in list order, so tab index equals list index. The listener below relies
      // on that.
      insertTabAt(i, unit.getUnitKey(), new XbrlUnitPane(this, unit));
    }

    // add a pane if no one
    if (size == 0) {
      // The listener is not registered yet, so the unit of this initial tab must be added to the
      // model by hand.
      insertNewTab(0);
      // update transient to model
      XbrlUnitPane currPane = (XbrlUnitPane) getComponentAt(0);
      XbrlUnit unit = currPane.getUnitModel();
      projectConfig.xbrlUnits.add(0, unit);
    }

    // register listener for dynamically adding and removing tabs
    addPropertyChangeListener("DYNAMIC_PROPERTY",
        new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        // The old value always carries the tab index. The new value is either an event kind string
        // or, for a drag, the target index as an Integer.
        int idx = ((Integer) evt.getOldValue()).intValue();
        Object newVal = evt.getNewValue();
        if ("DYNAMIC_PROPERTY_TITLE".equals(newVal)) {
          XbrlUnit unit = (XbrlUnit) projectConfig.xbrlUnits.get(idx);
          unit.setUnitKey(getTitleAt(idx));
        } else if ("DYNAMIC_PROPERTY_INSERT".equals(newVal)) {

          XbrlUnitPane currPane = (XbrlUnitPane) getComponentAt(idx);
          XbrlUnit unit = currPane.getUnitModel();
          projectConfig.xbrlUnits.add(idx, unit);

        } else if ("DYNAMIC_PROPERTY_REMOVE".equals(newVal)) {
          projectConfig.xbrlUnits.remove(idx);

        } else if (newVal instanceof Integer) {
          // dragged and dropped
          int idx2 = ((Integer) newVal).intValue();
          // A drag swaps the two entries, keeping the list in the same order as the tabs.
          Object entry1 = projectConfig.xbrlUnits.get(idx);
          Object entry2 = projectConfig.xbrlUnits.get(idx2);
          projectConfig.xbrlUnits.set(idx, entry2);
          projectConfig.xbrlUnits.set(idx2, entry1);
        }
        // refresh all registered unit panels
        XbrlUnitPanel.refreshPanels(projectConfig);

        // mark dirty
        getProjectConfig().setDirty(true);
      }
    });
  }

  /**
   * Creates the pair of tab title and content
   * @return an Object array with two elements: the title and the content
   */
  public Object[] createTabContent() {
    // find a free default title
    String titleKey = GuiResources.getDefaultString("xbrlUnitTabDefaultName");
    // Picks the lowest free suffix from 1 upward. For example, with "_1" and "_2" taken, the title
    // gets "_3".
    for (int idx = 1;;) {
      String newTitle = titleKey + "_" + idx;
      if (isTitleAvailable(newTitle)) {
        titleKey = newTitle;
        break;
      }
      idx++;
    }

    XbrlUnit unit = new XbrlUnit(getProjectConfig(), titleKey);
    return new Object[] {titleKey, new XbrlUnitPane(this, unit)};
  }

  /**
   * Gets the ProjectModel that this tabbed pane refers to
   */
  public ProjectModel getProjectConfig() {
    return projectConfig;
  }

  /**
   * Gets the PageXbrlUnitPanel this tabbed pane is assigned to
   */
  public PageXbrlUnitPanel getOwner() {
    return model;
  }
}
