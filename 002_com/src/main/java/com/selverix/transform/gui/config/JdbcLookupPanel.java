/*
 * Settings page that wraps a LookupTabbedPane in a TabEditorPanel filling the center and registers
 * itself under "pageJDBCLookup". The owner is stored before the tab pane is built, and getProject
 * reads the project from the owner on each call.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JdbcLookupPanel extends JPanel 
{
	private ProjectConfigPanel owner;
	private LookupTabbedPane tabs;
	
	/**
	 * Constructor
	 */
	public JdbcLookupPanel(ProjectConfigPanel owner) 
	{
		super(new BorderLayout());
		this.owner = owner;
		
		this.tabs = new LookupTabbedPane(this);
		TabEditorPanel container = new TabEditorPanel(tabs);
		this.add(container, BorderLayout.CENTER);
		PagePanel.registerPage(this, "pageJDBCLookup");
	}
	
	public ProjectModel getProject()
	{
		return owner.getProject();
	}
	
	public ProjectConfigPanel getOwner()
	{
		return owner;
	}
	
	public LookupTabbedPane getTabs()
	{
		return tabs;
	}
}
