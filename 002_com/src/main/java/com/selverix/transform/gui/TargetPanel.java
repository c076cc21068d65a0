package com.selverix.transform.gui;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A bordered panel which holds the target tabbed pane.
 */
public class TargetPanel extends JPanel {
	private SplitWorkspacePane data;
	private TargetTabbedPane editor;

	/**
	 * Constructor for TargetPanel.
	 */
	public TargetPanel(SplitWorkspacePane data) {
		super(new BorderLayout());
		this.data = data;
		setBorder(GuiUtils.createTitledBorder("targetPaneBorder"));
		// The tabbed pane gets this panel before it is wrapped in the editor container.
		editor = new TargetTabbedPane(this);
		TabEditorPanel container = new TabEditorPanel(editor);
		add(container, BorderLayout.CENTER);
		PagePanel.registerPage(this, "pageTarget");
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
		Dimension size = data.getPreferredSize();
		// 45% of the width and 90% of the height, using integer arithmetic: 1000x800 gives
		// 450x720, with a minimum of 225x360.
		return new Dimension(size.width * 45 / 100, size.height * 9 / 10);
	}

	/**
	 * Does nothing.
	 */
	public void reset() {
	}

	/**
	 * Convenience method to return the project model associated with the pane.
	 */
	public ProjectModel getProject() {
		return data.getProject();
	}

	/**
	 * Returns the desktop panel to which this pane is attached.
	 */
	public SplitWorkspacePane getData() {
		return data;
	}

	/**
	 * Returns the tabbed pane container.
	 */
	public TargetTabbedPane getEditor() {
		return editor;
	}
}
