/*
 * Hosts the XBRL unit tabs as a registered configuration page: the constructor wraps an
 * XbrlUnitTabbedPane in a TabEditorPanel filling the centre, with the project reached through the
 * owner.
 */
package com.selverix.transform.gui.config;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

public class PageXbrlUnitPanel extends JPanel {
	
	/*
	 * The root panel. 
	 */
	private ProjectConfigPanel owner;

	private XbrlUnitTabbedPane contentPanel;
	
	public PageXbrlUnitPanel(ProjectConfigPanel owner) {
		super(new BorderLayout());
		// Assigned ahead of creating the tabbed pane, which receives this page and may ask it for
		// the owner or project; the content panel field is null until that constructor returns.
		this.owner = owner;
		contentPanel = new XbrlUnitTabbedPane(this);
		TabEditorPanel container = new TabEditorPanel(contentPanel);
		add(container, BorderLayout.CENTER);
		PagePanel.registerPage(this, "pageXbrlUnit");
	}
	
	/**
	 * Returns the project being configured.
	 * @return the project.
	 */
	public ProjectModel getDataModel() {
		return owner.getProject();
	}
	
	public ProjectConfigPanel getOwner() {
		return owner;
	}
	
	public XbrlUnitTabbedPane getContentPanel() {
		return contentPanel;
	}
	
}
