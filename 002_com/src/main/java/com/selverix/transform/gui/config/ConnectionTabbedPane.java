/*
 * Keeps the project's list of JDBC connections in step with the tabs of this pane. The constructor
 * builds one ConnectionPane tab per list entry, or seeds one new tab and list entry when the list
 * is empty. It then listens for "DYNAMIC_PROPERTY" changes, whose old value is a tab index and
 * whose new value names the edit, and applies each rename, insert, removal or swap to the list at
 * the same index. After every such event the connection selectors are refreshed and the project is
 * marked dirty.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.DbConnection;
import com.selverix.transform.gui.model.ProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Tabbed pane holding one tab per JDBC connection of the project.
 */
public class ConnectionTabbedPane extends TabbedPanel {
	private JdbcConnectionPage model;

	ProjectModel project;

	/**
	 * Creates a new instance of ConnectionTabbedPane
	 * 
	 * @param model
	 *            the page that hosts this pane
	 */
	public ConnectionTabbedPane(JdbcConnectionPage model) {
		super(3);
		this.model = model;
		this.project = model.getProject();

		JdbcConnectionPanel.registerTabs(project, this);
		int size = project.jdbcConnections.size();

		for (int n = 0; n < size; n++) {
			DbConnection connection = (DbConnection) project.jdbcConnections.get(n);

			insertTabAt(n, connection.getName(), new ConnectionPane(this,
					connection));
		}

		// With no stored connections, one default tab is created and its connection is stored at
		// index 0, so tab index n and list index n still name the same connection.
		if (size == 0) {
			insertNewTab(0);

			ConnectionPane elementPane = (ConnectionPane) getComponentAt(0);
			DbConnection connection = elementPane.getConnection();

			project.jdbcConnections.add(0, connection);
		}

		addPropertyChangeListener("DYNAMIC_PROPERTY",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						// The old value is always the affected tab index; the new value is a
						// marker string, or, for a move, the Integer index of the other tab.
						int index = ((Integer) e.getOldValue()).intValue();
						Object newValue = e.getNewValue();

						if ("DYNAMIC_PROPERTY_TITLE".equals(newValue)) {
							DbConnection connection = (DbConnection) project.jdbcConnections
									.get(index);

							connection.setName(getTitleAt(index));
						} else if ("DYNAMIC_PROPERTY_INSERT".equals(newValue)) {
							ConnectionPane elementPane = (ConnectionPane) getComponentAt(index);
							DbConnection connection = elementPane.getConnection();

							project.jdbcConnections
									.add(index, connection);
						} else if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue)) {
							project.jdbcConnections.remove(index);
						} else if (newValue instanceof Integer) {
							int newIndex = ((Integer) newValue).intValue();

							Object o = project.jdbcConnections.get(index);
							Object no = project.jdbcConnections
									.get(newIndex);

							project.jdbcConnections.set(index, no);
							project.jdbcConnections.set(newIndex, o);
						}

						JdbcConnectionPanel.refreshSelectors(project);
						getProject().setDirty(true);
					}
				});
	}

	/**
	 * Creates the title and content of a new connection tab, using the first
	 * free numbered default name.
	 * 
	 * @return the tab title and its content pane
	 */
	public Object[] createTabContent() {
		String tab = GuiResources
				.getDefaultString("jdbcConnectionTabDefaultName");

		// The loop has no upper bound and stops at the first free numbered title: if the default
		// name with suffix _1 and _2 is taken, _3 is used for both the tab title and the new
		// DbConnection.
		for (int n = 1; true; n++) {
			String candidate = tab + "_" + n;

			if (isTitleAvailable(candidate)) {
				tab = candidate;

				DbConnection connection = new DbConnection(getProject(), tab);

				return new Object[] { tab, new ConnectionPane(this, connection) };
			}
		}
	}

	public ProjectModel getProject() {
		return project;
	}

	public JdbcConnectionPage getOwner() {
		return model;
	}
}
