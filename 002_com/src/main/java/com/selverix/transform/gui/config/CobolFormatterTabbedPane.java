/*
 * Builds one editor tab per COBOL formatter in the project and mirrors later tab edits back into
 * project.cobolFormatters by index. The pane registers itself with CobolFormatterPanel so chooser
 * panels can read its titles. After each edit event it refreshes those panels and marks the
 * project dirty.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.CobolFormatter;
import com.selverix.transform.gui.model.ProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * One CobolFormatterEditor tab per entry of the project's cobolFormatters. Tab order must match
 * list order, because the listener below addresses both by the same index.
 */
public class CobolFormatterTabbedPane extends TabbedPanel {
	private FormatPage owner;
	ProjectModel project;

	public CobolFormatterTabbedPane(FormatPage owner) {
		super(3);
		
		this.owner = owner;

		project = owner.getConfig();
		// Registration comes before any tab is built, so from here on getTabbedPane returns this
		// pane for the project.
		CobolFormatterPanel.registerTabbedPane(this, project);

		int size = project.cobolFormatters.size();
		for (int n = 0; n < size; n++) {
			CobolFormatter cobolFormatter = (CobolFormatter)project.cobolFormatters.get(n);
			insertTabAt(n, cobolFormatter.getName(), new CobolFormatterEditor(this, cobolFormatter));
		}
		// A project with no formatters gets one default tab. Its formatter is added to the list by
		// hand because the listener below is not attached yet.
		if (size == 0) {
			insertNewTab(0);
			CobolFormatterEditor elementPane = (CobolFormatterEditor)getComponentAt(0);
			CobolFormatter cobolFormatter = elementPane.getData();
			project.cobolFormatters.add(0, cobolFormatter);
		}
		
		// keeps the model's formatter list in sync with tab edits
		addPropertyChangeListener("DYNAMIC_PROPERTY",	new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// The old value carries the tab index. The new value names the kind of edit, or,
				// for a move, is the target index; then the two list entries swap, so moving tab 0
				// to 2 swaps entries 0 and 2.
				int index = (Integer)e.getOldValue();
				Object newValue = e.getNewValue();
				if ("DYNAMIC_PROPERTY_TITLE".equals(newValue)) {
					CobolFormatter cobolFormatter = (CobolFormatter)project.cobolFormatters.get(index);
					cobolFormatter.setName(getTitleAt(index));
				} else if ("DYNAMIC_PROPERTY_INSERT".equals(newValue)) {
					CobolFormatterEditor elementPane = (CobolFormatterEditor)getComponentAt(index);
					CobolFormatter cobolFormatter = elementPane.getData();
					project.cobolFormatters.add(index, cobolFormatter);
				} else if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue)) {
					project.cobolFormatters.remove(index);
				} else if (newValue instanceof Integer) {
					int newIndex = ((Integer)newValue).intValue();
					Object o = project.cobolFormatters.get(index);
					Object no = project.cobolFormatters.get(newIndex);
					project.cobolFormatters.set(index, no);
					project.cobolFormatters.set(newIndex, o);
				}
				// Runs after every event on this property, whether or not a branch above matched.
				CobolFormatterPanel.refreshPanels(project);
				getProject().setDirty(true);
			}
		});
	}
	
	public Object[] createTabContent() {
		String tab = GuiResources.getDefaultString("cobolFormatterTabDefaultName");
		// Tries suffixes from 1 upward and takes the first free title: with _1 and _2 in use it
		// picks _3. The loop ends only when a free title is found. The title and a fresh editor
		// are returned together as a pair.
		int n = 1;
		while (true) {
			String _tab = tab + "_" + n;
			if (isTitleAvailable(_tab)) {
				tab = _tab;
				CobolFormatter cobolFormatter = new CobolFormatter(getProject(), tab);
				return new Object[] {tab, new CobolFormatterEditor(this, cobolFormatter)};
			} else {
				n++;
			}
		}
	}
	
	public ProjectModel getProject() {
		return project;
	}
	
	public FormatPage getOwner() {
		return owner;
	}
	
}
