/*
 * Hosts the XBRL entity tabs: an EntityTabbedPane wrapped in a TabEditorPanel fills the panel,
 * which registers itself as the "pageXbrlEntity" page. The tabs are given this panel, whose
 * getProject delegates to the ProjectConfigPanel passed at construction.
 */
package com.selverix.transform.gui.config;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

public class XbrlEntityConfig extends JPanel {
   private ProjectConfigPanel projectConfig;
   private EntityTabbedPane entityTabs;
   
   
   public XbrlEntityConfig(ProjectConfigPanel config) {
      super(new BorderLayout());
      projectConfig = config;
      entityTabs = new EntityTabbedPane(this);

      TabEditorPanel container = new TabEditorPanel(entityTabs);
      add(container, BorderLayout.CENTER);
      PagePanel.registerPage(this, "pageXbrlEntity");
   }
   
   public ProjectModel getProject() {
      return projectConfig.getProject();
   }
   
   public ProjectConfigPanel getProjectConfig() {
      return projectConfig;
   }
   
   public EntityTabbedPane getEntityTabs() {
      return entityTabs;
   }
}
