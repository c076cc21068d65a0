/*
 * Hosts the COBOL formatter tabbed pane inside a TabEditorPanel and registers itself under the
 * "pageCOBOLFormatter" key. It passes itself to the pane. getConfig reads the project from the
 * owning config panel on every call, without caching it.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

public class FormatPage extends javax.swing.JPanel {

	private ProjectConfigPanel owner;

	private CobolFormatterTabbedPane formatPanel;


	public FormatPage(ProjectConfigPanel owner) {

		super(new java.awt.BorderLayout());

		this.owner = owner;

		formatPanel = new CobolFormatterTabbedPane(this);

		TabEditorPanel container = new TabEditorPanel(formatPanel);

		add(container, java.awt.BorderLayout.CENTER);

		PagePanel.registerPage(this, "pageCOBOLFormatter");
	}



	public ProjectModel getConfig() {

		return owner.getProject();
	}



	public ProjectConfigPanel getOwner() {

		return owner;
	}



	public CobolFormatterTabbedPane getFormatPanel() {

		return formatPanel;
	}

}
