/*
 * Hosts the XBRL scenario tabs as a registered configuration page: a ScenarioTabs is wrapped in a
 * TabEditorPanel filling the centre and registered under the "pageXbrlScenario" key.
 */
package com.selverix.transform.gui.config;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

public class PageXbrlScenarioPanel extends JPanel {
	
	/*
	 * The root panel. 
	 */
	private ProjectConfigPanel owner;

	private ScenarioTabs contentPanel;
	
	public PageXbrlScenarioPanel(ProjectConfigPanel owner) {
		super(new BorderLayout());
		this.owner = owner;
		contentPanel = new ScenarioTabs(this);
		TabEditorPanel container = new TabEditorPanel(contentPanel);
		add(container, BorderLayout.CENTER);
		PagePanel.registerPage(this, "pageXbrlScenario");
	}
	
	/**
	 * Returns the project being configured.
	 * @return the project.
	 */
	public ProjectModel getDataModel() {
		// Looked up on every call rather than cached, so callers always get the owner's current
		// project.
		return owner.getProject();
	}
	
	public ProjectConfigPanel getOwner() {
		return owner;
	}
	
	public ScenarioTabs getContentPanel() {
		return contentPanel;
	}
	
}
