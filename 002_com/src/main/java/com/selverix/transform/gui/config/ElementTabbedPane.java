/*
 * Keeps a row of processing-instruction editor tabs in step with the project's
 * processingInstructions list and with the XML formatter tabs. The constructor opens one XmlPiPane
 * per stored definition; when the list is empty, it inserts one new tab and adds that tab's
 * definition to the list. A listener on DYNAMIC_PROPERTY then repeats each tab rename, insert,
 * remove or move in the list at the same index, passes it to the formatter tabs and marks the
 * project dirty.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.ProcessingInstructionDef;
import com.selverix.transform.gui.model.ProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ElementTabbedPane extends TabbedPanel {
  private PiPagePanel editorHost;
  ProjectModel configData;

  public ElementTabbedPane(PiPagePanel host) {
    super(3);
    this.editorHost = host;
    configData = host.getProject();
    
    int count = configData.processingInstructions.size();
    for (int i = 0; i < count; i++) {
      ProcessingInstructionDef pi = (ProcessingInstructionDef) configData.processingInstructions.get(i);
      insertTabAt(i, pi.getName(), new XmlPiPane(this, pi));
    }
    // With no stored definitions, one tab is still opened, and its pane's definition is put at
    // index 0 so that the tab and list indexes match.
    if (count == 0) {
    	insertNewTab(0);
    	XmlPiPane pane = (XmlPiPane) getComponentAt(0);
        ProcessingInstructionDef pi = pane.getContainer().getParameters();
    	configData.processingInstructions.add(0, pi);
    }

    // The old value holds the tab index, and the new value names the change: a title, insert or
    // remove marker, or an Integer giving the other index of a move. Each branch addresses the
    // list with the tab index, so the tab order and the list order must stay the same.
    addPropertyChangeListener("DYNAMIC_PROPERTY", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event) {
        FormatterTabs xmlFormatter = getEditorHost().getOwner().getXmlFormatterConfig().getTabs();
        
        int index = ((Integer) event.getOldValue()).intValue();
        Object data = event.getNewValue();
        
        if ("DYNAMIC_PROPERTY_TITLE".equals(data)) {
          ProcessingInstructionDef node = (ProcessingInstructionDef) configData.processingInstructions.get(index);
          node.setName(getTitleAt(index));
          xmlFormatter.applyProperty(node.getName(), index);
        }
        else if ("DYNAMIC_PROPERTY_INSERT".equals(data)) {
          XmlPiPane pane = (XmlPiPane) getComponentAt(index);
          ProcessingInstructionDef pi = pane.getContainer().getParameters();
          configData.processingInstructions.add(index, pi);
          xmlFormatter.applyPropertyToAll(pi.getName(), index);
        }
        else if ("DYNAMIC_PROPERTY_REMOVE".equals(data)) {
          configData.processingInstructions.remove(index);
          xmlFormatter.applyIndex(index);
        }
        else if (data instanceof Integer) {
          int err = ((Integer) data).intValue();
          Object o = configData.processingInstructions.get(index);
          Object n = configData.processingInstructions.get(err);
          configData.processingInstructions.set(index, n);
          configData.processingInstructions.set(err, o);
          xmlFormatter.moveFormatter(err, index);
        }
        configData.setDirty(true);
      }
    });
  }

  public Object[] createTabContent() {
  	// Tries the default name with suffixes _1, _2 and so on until isTitleAvailable accepts one; if
  	// _1 is taken and _2 is free, the new tab and its definition get the _2 name.
  	String defTitle = GuiResources.getDefaultString("piTabDefaultName");
    for (int i = 1; ; ++i) {
      String title = defTitle + "_" + i;
      if (isTitleAvailable(title)) {
        defTitle = title;
        break;
      }
    }
    ProcessingInstructionDef pi = new ProcessingInstructionDef(getConfigData(), defTitle);
    return new Object[] { 
        defTitle,
        new XmlPiPane(this, pi)};
  }

  protected boolean isTitleAvailable(String title) {
    // Titles containing a comma are refused, in addition to any the base class rejects.
    return super.isTitleAvailable(title) && title.indexOf(',') == -1;
  }

  public ProjectModel getConfigData() {
    return configData;
  }

  public PiPagePanel getEditorHost() {
    return editorHost;
  }

}
