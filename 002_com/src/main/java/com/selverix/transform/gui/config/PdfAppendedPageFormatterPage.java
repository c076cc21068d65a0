/*
 * Page that holds the PDF appended-page formatter tabs. It puts a FormatterTabbedPane inside a
 * TabEditorPanel that fills the page, registers itself under the key
 * "pagePDFAppendedPageFormatter", and gets the project from the host config panel.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class PdfAppendedPageFormatterPage
	extends JPanel
{
	private ProjectConfigPanel host;
	private FormatterTabbedPane tabs;
	
	public PdfAppendedPageFormatterPage(ProjectConfigPanel host) 
	{
		super(new BorderLayout());
		this.host = host;
		tabs = new FormatterTabbedPane(this);
		TabEditorPanel container = new TabEditorPanel(tabs);
		add (container, BorderLayout.CENTER);
		PagePanel.registerPage(this, "pagePDFAppendedPageFormatter");
	}
	
	public ProjectModel getProject() 
	{
		return host.getProject();
	}
	
	public ProjectConfigPanel getHost() 
	{
		return host;
	}

	public FormatterTabbedPane getTabs() 
	{
		return tabs;
	}	
}
