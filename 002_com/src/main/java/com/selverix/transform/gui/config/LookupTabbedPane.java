/*
 * Shows the project's JDBC lookups as tabs, one LookupPage per lookup, and keeps
 * project.jdbcLookups in the same order as the tabs, so a tab index is also a list index. The
 * constructor opens a tab for each stored lookup and creates one if the list is empty. A
 * "DYNAMIC_PROPERTY" listener then mirrors each rename, insert, remove and move of a tab onto the
 * list and marks the project dirty. createTabContent supplies the unique title and the page for
 * each new tab.
 */
package com.selverix.transform.gui.config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.JdbcLookup;
import com.selverix.transform.gui.model.ProjectModel;

public class LookupTabbedPane extends TabbedPanel {
	private JdbcLookupPanel model;
	ProjectModel project;
	
	public LookupTabbedPane(JdbcLookupPanel model) {
		super(3);
		this.model = model;
		this.project = model.getProject();
		int size = project.jdbcLookups.size();
		for (int n = 0 ; n < size ; n++) {
			JdbcLookup lookup = (JdbcLookup) project.jdbcLookups.get(n);
			this.insertTabAt(n, lookup.getId(), new LookupPage(this, lookup));
		}
		
		// Must have at least one lookup. So create one.
		if (size == 0) {
			// The listener below is not registered yet, so the new tab's lookup has to be added to
			// the list by hand here.
			this.insertNewTab(0);
			LookupPage elementPane = (LookupPage)this.getComponentAt(0);
			JdbcLookup lookup = elementPane.getLookup();
			project.jdbcLookups.add(0, lookup);
		}
		
		addPropertyChangeListener("DYNAMIC_PROPERTY", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// The old value carries the affected tab index. The new value names the operation,
				// or for a move it is the destination index.
				int index = ((Integer) e.getOldValue()).intValue();
				Object newValue = e.getNewValue();
				if ("DYNAMIC_PROPERTY_TITLE".equals(newValue)) {
					JdbcLookup lookup = (JdbcLookup) project.jdbcLookups.get(index);
					lookup.setId(getTitleAt(index));
				} else if ("DYNAMIC_PROPERTY_INSERT".equals(newValue)) {
					LookupPage elementPane = (LookupPage)LookupTabbedPane.this.getComponentAt(index);
					JdbcLookup lookup = elementPane.getLookup();
					project.jdbcLookups.add(index, lookup);
				} else if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue)) {
					project.jdbcLookups.remove(index);
				} else if (newValue instanceof Integer) {
					// A move. (from index).
					int newIndex = ((Integer) newValue).intValue();
					// A move swaps two entries. Moving index 0 to 2 exchanges entries 0 and 2 and
					// leaves entry 1 where it is.
					Object o = project.jdbcLookups.get(index);
					Object no = project.jdbcLookups.get(newIndex);
					project.jdbcLookups.set(index, no);
					project.jdbcLookups.set(newIndex, o);
				}
		    // Mark the project changed.
		    project.setDirty(true);
			}
		});
	}

	public Object[] createTabContent() {
		// Create a container for a new group of elements.
		String tab = GuiResources.getDefaultString("jdbcLookupTableTabDefaultName");
		// Tries the base name with "_1", "_2" and so on, and keeps the first title no tab uses. If
		// "_1" is taken, "_2" is used. The loop has no upper bound.
		for (int n = 1 ; ; n++) {
			String _tab = tab + "_" + n;
			if (isTitleAvailable(_tab)) {
				tab = _tab;
				break;
			}
		}
		JdbcLookup lookup = new JdbcLookup(getProject(), tab);
  	return new Object[] {tab, new LookupPage(this, lookup)};
  }

	public ProjectModel getProject() {
		return project;
	}
	
	public JdbcLookupPanel getOwner() {
		return model;
	}

}
