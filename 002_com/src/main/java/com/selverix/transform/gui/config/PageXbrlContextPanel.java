/*
 * Hosts the XBRL context tabs as a registered configuration page: the constructor wraps an
 * XbrlContextTabs in a TabEditorPanel that fills the centre, and the tabs reach the project
 * through this page's owner.
 */
package com.selverix.transform.gui.config;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

public class PageXbrlContextPanel extends JPanel {
	
	/*
	 * The root panel. 
	 */
	private ProjectConfigPanel owner;

	private XbrlContextTabs contentPanel;
	
	public PageXbrlContextPanel(ProjectConfigPanel owner) {
		super(new BorderLayout());
		// Set before the tabs are built, so getOwner and getDataModel already work if the tabs
		// call back during construction, while getContentPanel still returns null then.
		this.owner = owner;
		contentPanel = new XbrlContextTabs(this);
		TabEditorPanel container = new TabEditorPanel(contentPanel);
		add(container, BorderLayout.CENTER);
		PagePanel.registerPage(this, "pageXbrlContext");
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
	
	public XbrlContextTabs getContentPanel() {
		return contentPanel;
	}
	
}
