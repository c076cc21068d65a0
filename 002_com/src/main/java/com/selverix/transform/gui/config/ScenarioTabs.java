/*
 * Shows one XbrlScenarioPanel tab per XbrlScenario in the project's xbrlScenarios list, registers
 * itself with ScenarioPanel, and keeps the list in tab order. An empty list gets one default tab
 * whose scenario is added by hand, because the DYNAMIC_PROPERTY listener is only attached
 * afterwards. That listener copies renames, inserts, removals and moves into the list, then
 * refreshes the scenario boxes and marks the project dirty.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XbrlScenario;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ScenarioTabs extends TabbedPanel {

	private PageXbrlScenarioPanel owner;
	ProjectModel project;

	public ScenarioTabs(PageXbrlScenarioPanel owner) {
		super(3);
		this.owner = owner;
		project = owner.getDataModel();

		ScenarioPanel.registerTabs(this, project);

		int size = project.xbrlScenarios.size();
		for (int n = 0; n < size; ++n) {
			XbrlScenario xbrlScenario = (XbrlScenario) project.xbrlScenarios.get(n);
			insertTabAt(n, xbrlScenario.getName(), new XbrlScenarioPanel(this, xbrlScenario));
		}
		if (size == 0) {
			insertNewTab(0);
			XbrlScenarioPanel elementPane = (XbrlScenarioPanel) getComponentAt(0);
			XbrlScenario xbrlScenario = elementPane.getScenario();
			project.xbrlScenarios.add(0, xbrlScenario);
		}

		addPropertyChangeListener("DYNAMIC_PROPERTY", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				// The old value is the tab index. The new value is a marker string, or an Integer
				// target index for a move.
				int index = (Integer) e.getOldValue();
				Object newValue = e.getNewValue();
				if ("DYNAMIC_PROPERTY_TITLE".equals(newValue)) {
					XbrlScenario xbrlScenario = (XbrlScenario) project.xbrlScenarios.get(index);
					xbrlScenario.setName(getTitleAt(index));
				} else if ("DYNAMIC_PROPERTY_INSERT".equals(newValue)) {
					XbrlScenarioPanel elementPane = (XbrlScenarioPanel) getComponentAt(index);
					XbrlScenario xbrlScenario = elementPane.getScenario();
					project.xbrlScenarios.add(index, xbrlScenario);
				} else if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue)) {
					project.xbrlScenarios.remove(index);
				} else if (newValue instanceof Integer) {
					// A move swaps two entries: index 0 and newIndex 2 exchange the scenarios at
					// positions 0 and 2.
					int newIndex = (Integer) newValue;
					Object o1 = project.xbrlScenarios.get(index);
					Object o2 = project.xbrlScenarios.get(newIndex);
					project.xbrlScenarios.set(index, o2);
					project.xbrlScenarios.set(newIndex, o1);
				}
				ScenarioPanel.refreshScenarioBoxes(project);
				getProject().setDirty(true);
			}
		});
	}

	@Override
	public Object[] createTabContent() {
		String tab = GuiResources.getDefaultString("xbrlScenarioTabDefaultName");
		// Takes the first unused title from name_1 upward; for example, with name_1 taken the new
		// tab becomes name_2.
		int n = 1;
		while (true) {
			String tabNew = tab + '_' + n;
			if (isTitleAvailable(tabNew)) {
				tab = tabNew;
				break;
			}
			++n;
		}
		XbrlScenario xbrlScenario = new XbrlScenario(getProject(), tab);
		return new Object[] { tab, new XbrlScenarioPanel(this, xbrlScenario) };
	}

	public ProjectModel getProject() {
		return project;
	}

	public PageXbrlScenarioPanel getOwner() {
		return owner;
	}

}
