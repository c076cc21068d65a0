/*
 * Shows one tab per XBRL entity of the project, titled with the entity's context id, and keeps
 * project.xbrlEntities in step with edits to the tabs. The constructor builds tabs from the list,
 * adds a default tab when the list is empty, then listens for "DYNAMIC_PROPERTY" events. Each
 * event's old value is a tab index and its new value names the edit: title change, insert, remove,
 * or an Integer target index for a move. After every event the entity combos are refreshed and the
 * project is marked dirty. createTabContent supplies the title and pane for each new tab.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.editors.TabbedPanel;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XbrlEntity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class EntityTabbedPane extends TabbedPanel {
	private XbrlEntityConfig parentPage;
	ProjectModel project;

	public EntityTabbedPane(XbrlEntityConfig parentPage) {
		super(3 /*JTabbedPane.BOTTOM*/);
		this.parentPage = parentPage;
		project = parentPage.getProject();
		EntityPanel.registerEntityTabs(this, project);
		int size = project.xbrlEntities.size();
		for (int n = 0; n < size; n++) {
			XbrlEntity entity = (XbrlEntity) project.xbrlEntities.get(n);
			insertTabAt(n, entity.getContextId(), new EntityPane(this, entity));
		}
		if (size == 0) {
			// The property listener is only attached further down, so the entity of this first
			// default tab is added to the project list by hand.
			insertNewTab(0);
			EntityPane elementPane = (EntityPane) getComponentAt(0);
			XbrlEntity entity = elementPane.getEntity();
			project.xbrlEntities.add(0, entity);
		}
		addPropertyChangeListener("DYNAMIC_PROPERTY", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				int index = ((Integer) e.getOldValue()).intValue();
				Object newValue = e.getNewValue();
				if ("DYNAMIC_PROPERTY_TITLE".equals(newValue)) {
					XbrlEntity entity = (XbrlEntity) project.xbrlEntities.get(index);
					entity.setContextId(getTitleAt(index));
				}
				else if ("DYNAMIC_PROPERTY_INSERT".equals(newValue)) {
					EntityPane elementPane = (EntityPane) getComponentAt(index);
					XbrlEntity entity = elementPane.getEntity();
					project.xbrlEntities.add(index, entity);
				}
				else if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue)) {
					project.xbrlEntities.remove(index);
				}
				else if (newValue instanceof Integer) {
					// A move swaps the two list entries, for example moving index 0 to 2 exchanges
					// entities 0 and 2 and leaves entity 1 in place.
					int newIndex = ((Integer) newValue).intValue();
					Object o = project.xbrlEntities.get(index);
					Object no = project.xbrlEntities.get(newIndex);
					project.xbrlEntities.set(index, no);
					project.xbrlEntities.set(newIndex, o);
				}
				EntityPanel.refreshEntityCombos(project);
				getProject().setDirty(true);
			}
		});
	}

	public Object[] createTabContent() {
		String tab = GuiResources.getDefaultString("xbrlEntityTabDefaultName");
		// Tries name_1, name_2 and so on, and returns the first title not already in use: with
		// name_1 and name_2 taken it returns name_3. The loop only ends by returning.
		for (int n = 1;; n++) {
			String _tab = tab + "_" + n;
			if (isTitleAvailable(_tab)) {
				tab = _tab;
				XbrlEntity entity = new XbrlEntity(getProject(), tab);
				return new Object[] { tab, new EntityPane(this, entity) };
			}
		}
	}

	public ProjectModel getProject() {
		return project;
	}
	
	public XbrlEntityConfig getParentPage() {
		return parentPage;
	}
}
