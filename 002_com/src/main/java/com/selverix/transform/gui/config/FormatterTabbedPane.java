/*
 * Tab pane whose tabs mirror project.pdfFormatters one to one, each tab holding a
 * PdfAppendedPagePanel for one PageFormatter. The constructor registers the pane with
 * AppendedPageFormatterPanel and builds one tab per formatter in list order. If the list is empty,
 * it also creates a first tab. A property listener on "DYNAMIC_PROPERTY" then keeps the list in
 * step with tab renames, inserts, removals and moves. After each event it refreshes the formatter
 * views and marks the project dirty. createTabContent supplies the default title and panel for new
 * tabs.
 */
package com.selverix.transform.gui.config;

import com.selverix.transform.gui.model.PageFormatter;
import com.selverix.transform.gui.model.ProjectModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTabbedPane;

/** 
 * Tabbed pane control to hold instances of PdfAppendedPagePanel.
 */
public class FormatterTabbedPane extends com.selverix.transform.gui.editors.TabbedPanel
{
	private PdfAppendedPageFormatterPage owner;
	ProjectModel project;
	
	public FormatterTabbedPane(PdfAppendedPageFormatterPage owner)
	{
		super(JTabbedPane.BOTTOM);
		this.owner = owner;
		
		project = owner.getProject();
		AppendedPageFormatterPanel.registerTabbedPane(this, project);

		int size = project.pdfFormatters.size();
		for (int n=0; n < size; n++)
		{
			PageFormatter f = (PageFormatter)project.pdfFormatters.get(n);
			insertTabAt(n, f.getId(), new PdfAppendedPagePanel(this, f));
		}
		
		// The listener is added only below, so this first insertion is copied into the model by
		// hand to keep the tabs and the list aligned.
		if (size == 0)
		{
			insertNewTab(0);
			PdfAppendedPagePanel elementPane = (PdfAppendedPagePanel)getComponentAt(0);
			PageFormatter f = elementPane.getPdfFormatter();
			project.pdfFormatters.add(0, f);
		}
		
		addPropertyChangeListener("DYNAMIC_PROPERTY",	new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				// The old value carries the tab index, and the new value names the change, or
				// carries the target index for a move.
				int index = ((Integer)e.getOldValue()).intValue();
				Object newValue = e.getNewValue();
				
				//update model on tab title changes
				if ("DYNAMIC_PROPERTY_TITLE".equals(newValue))
				{
					PageFormatter f = (PageFormatter)project.pdfFormatters.get(index);
					f.setId(getTitleAt(index));
				}
				
				//updates model on tab insertion
				else if ("DYNAMIC_PROPERTY_INSERT".equals(newValue))
				{
					PdfAppendedPagePanel elementPane = (PdfAppendedPagePanel)getComponentAt(index);
					PageFormatter f = elementPane.getPdfFormatter();
					project.pdfFormatters.add(index, f);
				}
				
				//updates model on tab deletion
				else if ("DYNAMIC_PROPERTY_REMOVE".equals(newValue))
				{
					project.pdfFormatters.remove(index);
				}
				
				//updates model on tab move
				else if (newValue instanceof Integer)
				{
					// A move swaps the two list entries: moving tab 0 to position 2 exchanges
					// items 0 and 2.
					int newIndex = ((Integer)newValue).intValue();
					Object o = project.pdfFormatters.get(index);
					Object no = project.pdfFormatters.get(newIndex);
					project.pdfFormatters.set(index, no);
					project.pdfFormatters.set(newIndex, o);
				}
				
				AppendedPageFormatterPanel.refreshFormatters(project);
				getProject().setDirty(true);
			}
		});
	}
	
	/**
	 * Returns tab title and content to be created
	 */
	public Object[] createTabContent()
	{
		String tab = com.selverix.framework.gui.busy.GuiResources.getDefaultString("pdfAppendedPageFormatterTabDefaultName");
		// Tries suffixes from 1 upwards and takes the first free title: with "_1" and "_2" taken,
		// the new tab is named with "_3".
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
		PageFormatter f = new PageFormatter(getProject(), tab);		
		return new Object[]{tab, new PdfAppendedPagePanel(this, f)};
	}
		
	public ProjectModel getProject()
	{
		return project;
	}
	
	public PdfAppendedPageFormatterPage getOwner()
	{
		return owner;
	}
}
