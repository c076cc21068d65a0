/*
 * Tab pane whose tabs mirror project.xbrlPeriods one to one, each tab holding an XbrlPeriodPanel
 * for one XbrlPeriod. The constructor registers the pane with PeriodPanel, then builds a tab for
 * each period in list order. If there are no periods, it creates one default period. A
 * "DYNAMIC_PROPERTY" listener applies tab renames, inserts, removals and moves to the list. After
 * each event it calls PeriodPanel.refreshPeriods and marks the project dirty.
 */
package com.selverix.transform.gui.config;

import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XbrlPeriod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTabbedPane;

/** 
 * Tabbed pane control to hold instances of XbrlPeriodPanel.
 */
public class PeriodTabbedPane extends com.selverix.transform.gui.editors.TabbedPanel
{
	private XbrlPeriodPane owner;
	ProjectModel project;
	
	public PeriodTabbedPane(XbrlPeriodPane owner)
	{
		super(JTabbedPane.BOTTOM);
		this.owner = owner;
		
		project = owner.getProject();
		PeriodPanel.registerTabs(this, project);

		int size = project.xbrlPeriods.size();
		for (int n=0; n < size; n++)
		{
			XbrlPeriod period = (XbrlPeriod)project.xbrlPeriods.get(n);
			insertTabAt(n, period.getId(), new XbrlPeriodPanel(this, period));
		}
		
		// Registration of the listener comes later, so the default tab's period must be added to
		// the list here or the tabs and the list would disagree.
		if (size == 0)
		{
			insertNewTab(0);
			XbrlPeriodPanel elementPane = (XbrlPeriodPanel)getComponentAt(0);
			XbrlPeriod period = elementPane.getPeriod();
			project.xbrlPeriods.add(0, period);
		}
		
		addPropertyChangeListener("DYNAMIC_PROPERTY",	new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				// The tab index arrives as the old value; the new value is either a change label
				// or, for a move, the destination index.
				int index = ((Integer)e.getOldValue()).intValue();
				Object newValue = e.getNewValue();
				
				//update model on tab title changes
				if ("DYNAMIC_PROPERTY_TITLE".equals(newValue))
				{
					XbrlPeriod period = (XbrlPeriod)project.xbrlPeriods.get(index);
					period.setId(getTitleAt(index));
				}
				
				//updates model on tab insertion
				else if ("DYNAMIC_PROPERTY_INSERT".equals(newValue))
				{
					XbrlPeriodPanel elementPane = (XbrlPeriodPanel)getComponentAt(index);
					XbrlPeriod period = elementPane.getPeriod();
					project.xbrlPeriods.add(index, period);
				}
				
				//updates model on tab deletion
				else if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue))
				{
					project.xbrlPeriods.remove(index);
				}
				
				//updates model on tab move
				else if (newValue instanceof Integer)
				{
					// A move is applied as a swap of two entries, e.g. from 1 to 3 exchanges
					// periods 1 and 3.
					int newIndex = ((Integer)newValue).intValue();
					Object o = project.xbrlPeriods.get(index);
					Object no = project.xbrlPeriods.get(newIndex);
					project.xbrlPeriods.set(index, no);
					project.xbrlPeriods.set(newIndex, o);
				}
				
				PeriodPanel.refreshPeriods(project);
				getProject().setDirty(true);
			}
		});
	}
	
	/**
	 * Returns tab title and content to be created
	 */
	public Object[] createTabContent()
	{
		String tab = com.selverix.framework.gui.busy.GuiResources.getDefaultString("xbrlPeriodTabDefaultName");
		// Counts up from 1 until "_n" appended to the default name is not used by an existing tab,
		// then uses that as the new period's id.
		int n = 1;
		while (true)
		{
			String _tab = tab + "_" + n;
			if (isTitleAvailable(_tab))
			{
				tab = _tab;
				break;
			}
			n++;
		}
		
		XbrlPeriod period = new XbrlPeriod(getProject(), tab);		
		return new Object[]{tab, new XbrlPeriodPanel(this, period)};
	}
	
	public ProjectModel getProject()
	{
		return project;
	}
	
	public XbrlPeriodPane getOwner()
	{
		return owner;
	}
}
