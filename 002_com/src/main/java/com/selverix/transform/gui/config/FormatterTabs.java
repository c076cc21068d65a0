/*
 * Shows one XmlFormatterPanel tab per XmlFormatter in the project's xmlFormatters list and keeps
 * that list in tab order. On construction it registers itself with FormatterPanel and builds one
 * tab per list entry. If the list is empty, it creates one default tab and stores its settings. A
 * DYNAMIC_PROPERTY listener copies tab renames, inserts, removals and moves into the list, then
 * refreshes the formatter combos and marks the project dirty. The public apply methods pass each
 * processing-instruction edit on to every panel.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XmlFormatter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class FormatterTabs extends TabbedPanel {

	private XmlFormatterPage owner;
	ProjectModel project;

	public FormatterTabs(XmlFormatterPage owner) {
		super(3);
		this.owner = owner;
		project = owner.getProject();

		FormatterPanel.registerFormatterTabs(FormatterTabs.this, project);

		int size = project.xmlFormatters.size();
		for (int n = 0; n < size; ++n) {
			XmlFormatter elementScheme = (XmlFormatter) project.xmlFormatters.get(n);
			insertTabAt(n, elementScheme.getName(), new XmlFormatterPanel(this, elementScheme));
		}
		if (size == 0) {
			// The listener is only added below, so this first insert is not reported to it. That
			// is why the new panel's settings are added to the list here by hand.
			insertNewTab(0);
			XmlFormatterPanel elementPane = (XmlFormatterPanel) getComponentAt(0);
			XmlFormatter elementScheme = elementPane.getSettings();
			project.xmlFormatters.add(0, elementScheme);
		}

		addPropertyChangeListener("DYNAMIC_PROPERTY", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				// The old value carries the tab index. The new value is either a marker string or
				// an Integer giving the target index of a move.
				int index = (Integer) e.getOldValue();
				Object newValue = e.getNewValue();
				if ("DYNAMIC_PROPERTY_TITLE".equals(newValue)) {
					XmlFormatter elementScheme = (XmlFormatter) project.xmlFormatters.get(index);
					elementScheme.setName(getTitleAt(index));
				} else if ("DYNAMIC_PROPERTY_INSERT".equals(newValue)) {
					XmlFormatterPanel elementPane = (XmlFormatterPanel) getComponentAt(index);
					XmlFormatter elementScheme = elementPane.getSettings();
					project.xmlFormatters.add(index, elementScheme);
				} else if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue)) {
					project.xmlFormatters.remove(index);
				} else if (newValue instanceof Integer) {
					// A move swaps the two list entries: index 1 and newIndex 3 exchange the
					// formatters at positions 1 and 3.
					int newIndex = (Integer) newValue;
					Object o1 = project.xmlFormatters.get(index);
					Object o2 = project.xmlFormatters.get(newIndex);
					project.xmlFormatters.set(index, o2);
					project.xmlFormatters.set(newIndex, o1);
				}
				FormatterPanel.refreshFormatterCombos(project);
				getProject().setDirty(true);
			}
		});
	}

	@Override
	public Object[] createTabContent() {
		String tab = GuiResources.getDefaultString("xmlFormatterTabDefaultName");
		// Tries suffixes starting at 1 and takes the first free title: if name_1 and name_2 are in
		// use, the new tab gets name_3.
		int n = 1;
		while (true) {
			String tabNew = tab + '_' + n;
			if (isTitleAvailable(tabNew)) {
				tab = tabNew;
				break;
			}
			++n;
		}
		XmlFormatter elementScheme = new XmlFormatter(getProject(), tab);
		return new Object[] { tab, new XmlFormatterPanel(this, elementScheme) };
	}

	public ProjectModel getProject() {
		return project;
	}

	public XmlFormatterPage getOwner() {
		return owner;
	}

	/**
	 * Inserts the input PI at the input index in all formatter panels.
	 */
	public void applyProperty(String pi, int index) {
		// Each component is cast to XmlFormatterPanel, so every child of this pane must be one.
		int count = getComponentCount();
		for (int n = 0; n < count; ++n) {
			XmlFormatterPanel ep = (XmlFormatterPanel) getComponentAt(n);
			ep.insertPi(pi, index);
		}
	}

	/**
	 * Sets value of the input PI value element to the input string for all panels.
	 */
	public void applyPropertyToAll(String pi, int index) {
		int count = getComponentCount();
		for (int n = 0; n < count; ++n) {
			XmlFormatterPanel ep = (XmlFormatterPanel) getComponentAt(n);
			ep.setPi(pi, index);
		}
	}

	/**
	 * Removes PI at input index for all panels.
	 */
	public void applyIndex(int index) {
		int count = getComponentCount();
		for (int n = 0; n < count; ++n) {
			XmlFormatterPanel ep = (XmlFormatterPanel) getComponentAt(n);
			ep.removePi(index);
		}
	}

	/**
	 * Moves PI at input index to input new index for all panels.
	 */
	public void moveFormatter (int newIndex, int index) {
		int count = getComponentCount();
		for (int n = 0; n < count; ++n) {
			XmlFormatterPanel ep = (XmlFormatterPanel) getComponentAt(n);
			ep.movePi(newIndex, index);
		}
	}

}
