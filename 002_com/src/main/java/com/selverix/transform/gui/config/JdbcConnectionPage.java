/*
 * Page that holds the project's JDBC connection tabs. It puts a ConnectionTabbedPane inside a
 * TabEditorPanel that fills the page, registers itself under the key "pageJDBCConnection", and
 * gets its project from the host config panel.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JdbcConnectionPage extends JPanel {
	private ProjectConfigPanel host;
	private ConnectionTabbedPane tabs;
	
	public JdbcConnectionPage(ProjectConfigPanel host) {
		super(new BorderLayout());
		this.host = host;
		tabs = new ConnectionTabbedPane(this);
		TabEditorPanel container = new TabEditorPanel(tabs);
		add (container, BorderLayout.CENTER);
		PagePanel.registerPage(this, "pageJDBCConnection");
	}
	
	public ProjectModel getProject() {
		return host.getProject();
	}
	
	public ProjectConfigPanel getHost() {
		return host;
	}

	public ConnectionTabbedPane getTabs() {
		return tabs;
	}	
}
