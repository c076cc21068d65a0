package com.selverix.transform.gui;

import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A bordered panel which holds the project configuration panel.
 */
public class ProjectPanel extends JPanel {
	private ProjectWindow project;
	private ProjectConfigPanel config;

	/**
	 * Constructor for ProjectPanel.
	 */
	public ProjectPanel(ProjectWindow project) {
		super(new BorderLayout());
		this.project = project;
		setBorder(GuiUtils.createTitledBorder("projectPaneConfig"));
		config = new ProjectConfigPanel(this);
		add(config, BorderLayout.CENTER);
		PagePanel.registerPage(this, "pageProject");
	}

	/**
	 * Returns the minimum size definition of this panel.
	 */
	public Dimension getMinimumSize() {
		Dimension size = getPreferredSize();
		// The minimum is half the preferred size in each direction.
		return new Dimension(size.width / 2, size.height / 2);
	}

	/**
	 * Returns the size definition of this pane based on that of its desktop.
	 */
	public Dimension getPreferredSize() {
		Dimension size = project.getPreferredSize();
		// A third of the width and three quarters of the height, using integer division: 1000x800
		// gives 333x600, with a minimum of 166x300.
		return new Dimension(size.width / 3, size.height * 3 / 4);
	}

	/**
	 * Does nothing.
	 */
	public void refresh() {
	}

	/**
	 * Convenience method to return the project model associated with the pane.
	 */
	public ProjectModel getProject() {
		return project.getProjectModel();
	}

	/**
	 * Returns the desktop panel to which this pane is attached.
	 */
	public ProjectWindow getWindow() {
		return project;
	}

	/**
	 * Returns the configuration panel.
	 */
	public ProjectConfigPanel getConfigPane() {
		return config;
	}
}
