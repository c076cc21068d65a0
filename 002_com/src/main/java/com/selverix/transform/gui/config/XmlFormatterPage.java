/*
 * Page that holds the XML formatter tabs. It puts a FormatterTabs inside a TabEditorPanel that
 * fills the page, registers itself under the key "pageXMLFormatter", and gets its project from the
 * host config panel.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class XmlFormatterPage 
	extends JPanel
{
	private ProjectConfigPanel host;
	private FormatterTabs tabs;
	
	public XmlFormatterPage(ProjectConfigPanel host) 
	{
		super(new BorderLayout());
		this.host = host;
		tabs = new FormatterTabs(this);
		TabEditorPanel container = new TabEditorPanel(tabs);
		add (container, BorderLayout.CENTER);
		PagePanel.registerPage(this, "pageXMLFormatter");
	}
	
	public ProjectModel getProject() 
	{
		return host.getProject();
	}
	
	public ProjectConfigPanel getHost() 
	{
		return host;
	}

	public FormatterTabs getTabs() 
	{
		return tabs;
	}	
}
