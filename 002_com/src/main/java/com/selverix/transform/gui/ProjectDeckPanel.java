package com.selverix.transform.gui;

import com.selverix.framework.gui.TrackingLayer;
import com.selverix.framework.gui.ValueLabelPanel;
import com.selverix.framework.gui.action.EditManager;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.action.FileMediator;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;

/**
 * An assembly of JPanels containing the associated forms for all open projects.
 * <p>
 * The name 'Deck' reflects the idea that several containers may lie atop one
 * another in an arrangement known as a <i>card layout</i>.
 */
public class ProjectDeckPanel extends JPanel {
	private ProjectWindow defaultWindow;
	/**
	 * The keys are project instance ids; the map is created on the first addProject.
	 */
	private Map windows;
	private CardLayout cards = new CardLayout();

	/**
	 * Constructor for the panel.
	 */
	public ProjectDeckPanel() {
		super();
		setLayout(cards);
		setBorder(new EtchedBorder());
	}

	public Dimension getPreferredSize() {
		return GuiUtils.defaultSize;
	}

	/**
	 * Returns the window corresponding to the specified project.
	 */
	private ProjectWindow windowFor(ProjectModel project) {
		// With no map yet or a null project, the default window is returned; it may be null and it
		// is not in the deck.
		if (windows == null || project == null) {
			return defaultWindow;
		}
		// A project never added gives null.
		return (ProjectWindow)windows.get(project.getInstanceId());
	}

	/**
	 * Sets the default project by which a window is found.  Note that the panel is
	 * not added to the deck container.
	 */
	public void setDefaultWindow(ProjectWindow projectWindow) {
		defaultWindow = projectWindow;
	}

	/**
	 * The current window depends on which project is being viewed.
	 */
	public ProjectWindow getCurrentWindow() {
		FileMediator fileMediator = FileMediator.getInstance();
		ProjectModel project = fileMediator.getCurrentProject();
		return windowFor(project);
	}

	/**
	 * Adds a container panel for the project.
	 */
	public void addProject(ProjectModel project) {
		if (project == null) {
			return;
		}

		if (windows == null) {
			windows = new HashMap();
		}
		String key = project.getInstanceId();
		// An existing window for the same instance id is reused rather than replaced.
		ProjectWindow projectWindow = (ProjectWindow)windows.get(key);
		if (projectWindow == null) {
			projectWindow = new ProjectWindow(project);
			windows.put(key, projectWindow);
		}
		add(key, projectWindow);
		TrackingLayer.attachAll();
	}

	/**
	 * Brings the project panel to the front.
	 */
	public void showProject(ProjectModel project) {
		if (project == null) {
			return;
		}

		// The card name is the instance id, so only projects added through addProject can be
		// shown.
		cards.show(this, project.getInstanceId());
		updateStatus(project);
		EditManager.getInstance().updateActions();
	}

	/**
	 * Reloads the entire project pane.
	 */
	public void refreshProject(ProjectModel project) {
		ProjectWindow projectWindow = windowFor(project);
		if (projectWindow != null) {
			updateStatus(project);
			projectWindow.refreshAll();
		}
	}

	/**
	 * Sets the 'titleBar' and 'statusPane'.
	 */
	private void updateStatus(ProjectModel project) {
		Designer designer = Designer.getInstance();
		designer.updateTitle(project);
		ValueLabelPanel statusBar = designer.getStatusPane();
		statusBar.setTitle(project.toString());
		// Status value 0 holds the project's dirty message.
		statusBar.setValue(0, project.getDirtyMessage());
	}

	/**
	 * Removes the window of the closing project and shows the other project, if
	 * any.
	 */
	public void switchProject(ProjectModel projectClosing, ProjectModel projectShowing) {
		ProjectWindow projectWindow = windowFor(projectClosing);
		if (projectWindow != null) {
			JTabbedPane tabbedPane = projectWindow.getWorkspacePane().getTargetPane()
				.getEditor();
			// The count is taken once and index 0 is always removed, because the indexes shift;
			// with 3 tabs, tab 0 is removed three times.
			int count = tabbedPane.getTabCount();
			for (int n = 0; n < count; n++) {
				tabbedPane.removeTabAt(0);
			}
			remove(projectWindow);
			String key = projectClosing.getInstanceId();
			windows.remove(key);
		}

		if (projectShowing != null) {
			showProject(projectShowing);
		} else {
			// With no project left to show, the title and status bar are cleared.
			Designer designer = Designer.getInstance();
			designer.updateTitle((ProjectModel)null);
			ValueLabelPanel statusBar = designer.getStatusPane();
			statusBar.setTitle("");
			statusBar.setValue(0, "");
			repaint();
			EditManager.getInstance().updateActions();
		}
	}

	/**
	 * Returns all windows currently loaded, whether visible or not.
	 */
	public Collection getWindows() {
		if (windows != null) {
			return windows.values();
		}
		// Null, not an empty collection, until a project has been added.
		return null;
	}

}
