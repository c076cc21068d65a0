/*
 * Settings page that shows the project's global variables in a VariableTable wrapped in a
 * ListEditPanel and registers itself under "pageVariable". The table is created through a lazy
 * getter that passes this panel in, and getConfig reads the project from the owner on every call.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.table.ListEditPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.border.EmptyBorder;

/**
 * A panel for global variables
 */
public class VariablePanel extends AbstractSettingsPanel 
{
	private ProjectConfigPanel owner;
	private VariableTable variablePane;

	/**
	 * Constructor
	 */
	public VariablePanel(ProjectConfigPanel owner) 
	{
		// The BorderLayout given to the superclass is replaced below by a vertical BoxLayout.
		super(new BorderLayout());
		this.owner = owner;
		this.setBorder(new EmptyBorder(3, 3, 3, 3));
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		ListEditPanel container = new ListEditPanel(getVariablePane());
		this.add(container);
		
		PagePanel.registerPage(this, "pageVariable");
	}

	public ProjectModel getConfig()
	{
		return owner.getProject();
	}
	
	public ProjectConfigPanel getOwner()
	{
		return owner;
	}
		
	/**
	 * Get the variable table
	 */
	public VariableTable getVariablePane()
	{
		// Created on first call and then reused, so the constructor and later callers share one
		// table.
		if (variablePane == null)
			variablePane = new VariableTable(this);
		return variablePane;
	}

	/**
	 * Left empty, so change notifications have no effect on this page.
	 */
	public void onChange(Object obj)
	{
	}
}
