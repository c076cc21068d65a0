/*
 * Shows a connection combo box with Detail and New buttons, and keeps every panel open for a
 * project in step through two static maps registered with ProjectModel.registry. One map links a
 * project to its ConnectionTabbedPane, whose tab titles fill the combo. The other links it to weak
 * references of its panels. Choosing an entry loads that connection's table names into the parent
 * page, and refreshSelectors rebuilds each panel's combo after the tabs change. The static
 * suppressEvents flag is raised around selections made in code, so a failed table load then shows
 * no error dialog. With hasEmptyEntry, a blank first item makes each combo index one higher than
 * its connection index.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.gui.action.ViewProjectPaneAction;
import com.selverix.transform.gui.model.DbConnection;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * JDBC connection selector reused in multiple parts of the project config form.
 */
public class JdbcConnectionPanel extends PreferredHeightPanel
{
	//"connectionTabsByProject" maintains the TabbedPanes of connections, with one for each project
	static Map connectionTabsByProject = new HashMap(); 
	//"panelsByProject" consists of the JdbcConnectionPanels open for each project
	private static Map panelsByProject = new HashMap(); 
	/**
	 * Shared by all panels and all projects; while true, loadSelectedTables skips the error
	 * dialog.
	 */
	static boolean suppressEvents = false;
	
	private ProjectHolder parentPage;
	ProjectModel project;
	/**
	 * When true, combo index 0 is the blank entry and combo index i stands for connection i-1.
	 */
	boolean hasEmptyEntry = false;
	JComboBox connectionSelector;
	private JButton detailButton;
	private JButton newButton;
	private Action detailAction;
	private Action newAction;
	
	static {
		ProjectModel.registry.add(connectionTabsByProject);
		ProjectModel.registry.add(panelsByProject);
	}
	
	public JdbcConnectionPanel(ProjectHolder parentPage, ProjectModel project, boolean hasEmptyEntry)
	{
		super(new BorderLayout());
		setBorder(GuiUtils.createTitledBorder("projectConfigJDBCConnection"));//Translator resource
		this.parentPage = parentPage;
		this.project = project;
		this.hasEmptyEntry = hasEmptyEntry;
		
		Set setPanel = (Set) panelsByProject.get(project);
		if (setPanel == null) {
			setPanel = new HashSet();
			panelsByProject.put(project, setPanel);
		}
		// A weak reference keeps the static map from holding on to panels that are no longer used;
		// entries that are cleared or detached are removed later in refreshSelectors and
		// countPanelsAt.
		setPanel.add(new WeakReference(this));
		
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(Box.createVerticalGlue());
		p.add(getConnectionSelector());
		// Needs the connectionSelector field that getConnectionSelector filled one line above.
		selectFirstConnection();
		p.add(Box.createVerticalGlue());
		add(p, BorderLayout.CENTER);

		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(getDetailButton());
		p.add(Box.createHorizontalStrut(10));
		p.add(getNewButton());
		add(p, BorderLayout.EAST);
	}
	
	public void selectFirstConnection()
	{
		if (connectionSelector.getItemCount() > 0)
		{
			// setSelectedIndex fires the action listener, which calls loadSelectedTables, so the
			// flag keeps that first load from opening an error dialog.
			suppressEvents = true;
			connectionSelector.setSelectedIndex(0);
			suppressEvents = false;
		}
	}
	
	public JComboBox getConnectionSelector()
	{
		if (connectionSelector == null)
		{
			ConnectionTabbedPane connectionTabbedPane = 
				(ConnectionTabbedPane) connectionTabsByProject.get(project);
			String[] connectionIDs = null;
			if (connectionTabbedPane != null)
			{
				if (!hasEmptyEntry)
				{
					connectionIDs = connectionTabbedPane.getTitles();
				}
				else
				{
					connectionIDs = connectionTabbedPane.getTitlesWithEmptyFirst();
				}
			}
			else
			{
				// no connection tabs registered yet: offer the default first connection name
				String tab = GuiResources.getDefaultString("jdbcConnectionTabDefaultName");
				if (!hasEmptyEntry)
				{
					connectionIDs = new String[] {tab + "_1"};
				}
				else
				{
					connectionIDs = new String[] {"", tab + "_1"};
				}
			}
			connectionSelector = new JComboBox(new DefaultComboBoxModel(connectionIDs));
			connectionSelector.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e)
				{
					loadSelectedTables();
				}
			});
		}
		return connectionSelector;
	}
	
	/**
	 * @return false if the tables of the selected JDBC connection could not be loaded
	 */
	boolean loadSelectedTables()
	{
		// With no parent page there is nothing to fill, and the call counts as a success.
		if (parentPage == null)
		{
			return true;
		}

		int index = getConnectionSelector().getSelectedIndex();
		if (hasEmptyEntry)
		{
			// With the blank entry, combo index 0 becomes -1 (no connection, so tab names are
			// cleared) and combo index 2 becomes connection 1.
			index--;
		}
		if (index > -1)
		{
			DbConnection connection =
				(DbConnection) parentPage.getConfig().jdbcConnections.get(index);
			try {
				String[] tables = connection.getTableNames();
				parentPage.setTabNames(tables);
			}
			catch (ResourceException ex) {
				// When the load fails, the dialog is shown only if events are not suppressed, and
				// the connection's detail tab is opened when the helper returns true. The parent's
				// tab names are cleared and false is returned in either case.
				if (!suppressEvents && ExceptionHelper.showException(this, ex)) {
					getDetailButton().doClick();
				}
				parentPage.setTabNames(null);
				return false;
			}
		}
		else
		{
			parentPage.setTabNames(null);
		}
		return true;
	}
	
	public JButton getDetailButton()
	{
		if (detailButton == null)
		{
			detailButton = new HoverButton(getDetailAction());
		}
		return detailButton;
	}
	
	public Action getDetailAction()
	{
		if (detailAction == null)
		{
			ActionListener listener = new ActionListener()
			{
				public void actionPerformed(final ActionEvent ae)
				{
					int index = getConnectionSelector().getSelectedIndex();
					if (hasEmptyEntry)
					{
						index--;
					}
					if (index > -1)
					{
						// The project view is opened first so the connection tab pane exists on
						// screen before the tab for the shifted index is selected.
						openProjectView();
						ConnectionTabbedPane connectionTabbedPane =
							(ConnectionTabbedPane) connectionTabsByProject.get(project);
						connectionTabbedPane.setSelectedIndex(index);
					}
				}
			}; 
			detailAction = Actions.createActionNoIcon(listener,
				"configPanelDetail", null, 0, 0);
		}
		return detailAction;
	}
	
	public JButton getNewButton()
	{
		if (newButton == null)
		{
			newButton = new HoverButton(getNewAction());
		}
		return newButton;
	}
	
	public Action getNewAction()
	{
		if (newAction == null)
		{
			ActionListener listener = new ActionListener()
			{
				public void actionPerformed(final ActionEvent ae)
				{
					openProjectView();
					ConnectionTabbedPane connectionTabbedPane =
						(ConnectionTabbedPane) connectionTabsByProject.get(project);
					// The new tab is added at the end. With 3 tabs it gets index 3, and the combo
					// is set to 4 when there is a blank entry, or to 3 when there is not.
					int index = connectionTabbedPane.getTabCount();
					connectionTabbedPane.insertNewTab(index);
					suppressEvents = true;
					connectionSelector.setSelectedIndex(hasEmptyEntry ? index + 1 : index);
					suppressEvents = false;
				}
			}; 
			newAction = Actions.createActionNoIcon(listener, 
				"configPanelNew", null, 0, 0);
		}
		return newAction;
	}
	
	void openProjectView()
	{
		ToggleAction actionViewProjectPane =
			(ToggleAction) ViewProjectPaneAction.getAction();
		// The project pane is switched on only when its toggle is off; the fixed project tab is
		// selected in every case.
		if (!actionViewProjectPane.isSelected())
		{
			actionViewProjectPane.setSelected(true);
			ProjectWindow.setVisibleMask(1, true);
		}
		project.listener.getTabs().showTab(16);
	}
	
	/**
	 * @return true if open connection was verified for selection
	 */
	public boolean validateSelection()
	{
		if (parentPage == null)
		{
			return true;
		}

		// Same index shift as loadSelectedTables, but this checks that a connection can actually
		// be opened.
		int index = getConnectionSelector().getSelectedIndex();
		if (hasEmptyEntry)
		{
			index--;
		}
		if (index > -1)
		{
			DbConnection connection =
				(DbConnection) parentPage.getConfig().jdbcConnections.get(index);
			try {
				connection.connect();
			}
			catch (ResourceException ex) {
				// The detail tab is opened only when the helper returns true; a failed connect
				// returns false either way.
				if (ExceptionHelper.showException(this, ex)) {
					getDetailButton().doClick();
				}
				return false;
			}
		}
		else {
			// Reached when the blank entry or nothing is selected: an error is shown and the New
			// action runs, so the user is taken to a fresh connection tab.
			String error = GuiResources.getDefaultString("configJDBCConnectionNull");
			GuiUtils.showErrorMessage(this, error, true);
			getNewButton().doClick();
			return false;
		}
		return true;
	}
	
	public static void registerTabs(
		final ProjectModel project, 
		final ConnectionTabbedPane connectionTabbedPane)
	{
		// Replaces any tab pane stored earlier for the same project.
		connectionTabsByProject.put(project, connectionTabbedPane);
	}
	
	public static void refreshSelectors(final ProjectModel project)
	{
		ConnectionTabbedPane connectionTabbedPane = 
			(ConnectionTabbedPane) connectionTabsByProject.get(project);
		if (project == null || connectionTabbedPane == null)
		{
			return;
		}
		
		Set setPanel = (Set) panelsByProject.get(project);
		if (setPanel == null) {
			return;
		}
		
		// Raised for the whole loop, because both setModel and setSelectedIndex can fire action
		// events that would load tables and show errors.
		suppressEvents = true;
		for (Iterator iter = setPanel.iterator(); iter.hasNext();)
		{
			WeakReference wr = (WeakReference) iter.next();
			JdbcConnectionPanel panel = (JdbcConnectionPanel) wr.get();
			if (panel == null)
			{
				iter.remove();
				continue;
			}
			// Panels no longer in any component tree are removed from the set.
			if (SwingUtilities.getRoot(panel) == null)
			{
				iter.remove();
				continue;
			}

			// The new model is reselected by position, not by name: a panel on index 2 stays on
			// index 2 after the titles change, and a panel with no selection (-1) is set to 0.
			int index = panel.getConnectionSelector().getSelectedIndex();

			String[] connectionIDs = null;
			if (!panel.hasEmptyEntry)
			{
				connectionIDs = connectionTabbedPane.getTitles();
			}
			else
			{
				connectionIDs = connectionTabbedPane.getTitlesWithEmptyFirst();
			}
			panel.getConnectionSelector().setModel(new DefaultComboBoxModel(connectionIDs));
			if (index <= -1)
			{
				index = 0;
			}
			try
			{
				panel.getConnectionSelector().setSelectedIndex(index);
			}
			catch (Exception ex) {
				// the previous index may not exist in the new model
			}
		}
		suppressEvents = false;
	}
	
	/**
	 * @return number of visible panels selecting the connection at index,
	 * or -1 if one of them failed to load its tables
	 */
	public static int countPanelsAt(
		final ProjectModel project, final int index)
	{ 
		// Counts panels in a visible window that select connection index, after the same
		// blank-entry shift. Each match reloads its tables, and the first failed load stops the
		// count with -1. Panels whose root is missing or hidden are removed from the set, so later
		// refreshes skip them as well.
		int count = 0;
		Set setPanel = (Set) panelsByProject.get(project);
		if (setPanel == null) {
			return count;
		}
		for (Iterator iter = setPanel.iterator(); iter.hasNext();)
		{
			WeakReference wr = (WeakReference) iter.next();
			JdbcConnectionPanel panel = (JdbcConnectionPanel) wr.get();
			if (panel == null) {
				iter.remove();
			}
			else {
				Component root = SwingUtilities.getRoot(panel);
				if (root == null || !root.isVisible()) {
					iter.remove();
				}
				else {
					int _index = panel.getConnectionSelector().getSelectedIndex();
					if (panel.hasEmptyEntry) {
						_index--;
					}
					if (index == _index) {
						if (!panel.loadSelectedTables()) {
							return -1;
						}
						count++;
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * Passes the enabled state on to the combo and both buttons, which the base call does not
	 * reach.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		getConnectionSelector().setEnabled(enabled);
		getDetailButton().setEnabled(enabled);
		getNewButton().setEnabled(enabled);
	}
}
