/*
 * Small panel with a combo of XML formatter tab names for one project, a button that opens the
 * chosen formatter's tab and focuses its indent field, and a button that appends a new formatter
 * tab. Static maps keyed by ProjectModel hold the one FormatterTabs pane registered per project
 * and weak references to every FormatterPanel built for it. Both maps are handed to
 * ProjectModel.registry when the class loads. registerFormatterTabs must run before the combos can
 * list real titles. refreshFormatterCombos rebuilds each live panel's combo after tab changes. The
 * combo always starts with an empty entry, so combo index i maps to tab i-1.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.gui.action.ViewProjectPaneAction;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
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
 * A panel for formatter tab controls. 
 */
public class FormatterPanel extends PreferredHeightPanel
{
	private static Map<ProjectModel,FormatterTabs> formatterTabsByProject = new HashMap<ProjectModel,FormatterTabs>();
	
	/**
	 * Weak references keep this registry from holding panels in memory; dead or detached entries
	 * are dropped during refreshFormatterCombos.
	 */
	private static Map<ProjectModel,Set<WeakReference<FormatterPanel>>> formatterPanelsByProject = new HashMap<ProjectModel,Set<WeakReference<FormatterPanel>>>();
	
	static
	{
		ProjectModel.registry.add(formatterTabsByProject);
		ProjectModel.registry.add(formatterPanelsByProject);
	}
	
	JComboBox formatterCombo;
	
	private JButton previousButton, newButton;
	private Action previousAction, newAction;
	ProjectModel project;
	
	/**
	 * Constructor
	 */
	public FormatterPanel(String formatter, ProjectModel project)
	{
		super(new BorderLayout());
		this.setBorder(GuiUtils.createTitledBorder("projectConfigXMLFormatter"));
		this.project = project;
		
		// Each panel registers itself in its project's set, creating the set on first use, so a
		// later refresh rebuilds its combo.
		Set<WeakReference<FormatterPanel>> setPanel = formatterPanelsByProject.get(project);
		if (setPanel == null)
		{
			setPanel = new HashSet<WeakReference<FormatterPanel>>();
			formatterPanelsByProject.put(project, setPanel);
		}
		setPanel.add(new WeakReference<FormatterPanel>(this));
		
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		
		p.add(Box.createVerticalGlue());
		p.add(getFormatterCombo());
		// The combo is not editable, so an unknown formatter name is ignored and the leading empty
		// entry stays selected.
		formatterCombo.setSelectedItem(formatter);
		p.add(Box.createVerticalGlue());
		
		this.add(p, BorderLayout.CENTER);
		
		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(getPreviousButton());
		
		p.add(Box.createHorizontalStrut(10));
		p.add(getNewButton());
		
		this.add(p, BorderLayout.EAST);
	}
	
	public JComboBox getFormatterCombo()
	{
		if (formatterCombo == null)
		{
			formatterCombo = new JComboBox();
			
			FormatterTabs formatterTabbedPane = getFormatterTabs(project);
			// Before FormatterTabs is registered, the list is an empty entry plus the default
			// formatter tab name with "_1", which is the first title FormatterTabbedPane-style
			// panes generate.
			String[] formatterIDs = null;
			if (formatterTabbedPane != null)
			{
				formatterIDs = formatterTabbedPane.getTitlesWithEmptyFirst();
			}
			else
			{
				String tab = com.selverix.framework.gui.busy.GuiResources.getDefaultString("xmlFormatterTabDefaultName");				
				formatterIDs = new String[]{ "", tab + "_1" };
			}
			formatterCombo.setModel(new javax.swing.DefaultComboBoxModel(formatterIDs));
		}
		return formatterCombo;
	}
	
	public JButton getPreviousButton()
	{
		if (previousButton == null)
			previousButton = new HoverButton(getPreviousAction());
		return previousButton;
	}
	
	public Action getPreviousAction()
	{
		if (previousAction == null)
		{
		ActionListener listener = new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					int index = formatterCombo.getSelectedIndex();
					// Only entries after the empty one map to tabs: combo index 1 opens tab 0, and
					// index 0 or -1 does nothing.
					if (index > 0)
					{
						enableEditing();
						FormatterTabs formatterTabbedPane = getFormatterTabs(project);
						formatterTabbedPane.setSelectedIndex(index-1);
						((XmlFormatterPanel)formatterTabbedPane.getComponentAt(index-1)).getIndentField().requestFocus();
					}
				}
			};
			previousAction = Actions.createActionNoIcon(listener, "configPanelDetail", null, 0, 0);
		}
		return previousAction;
	}
	
	public JButton getNewButton()
	{
		if (newButton == null)
			newButton = new HoverButton(getNewAction());
		return newButton;
	}
	
	public Action getNewAction()
	{
		if (newAction == null)
		{
		ActionListener listener = new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					enableEditing();
					FormatterTabs formatterTabbedPane = getFormatterTabs(project);
					// Appends after the last tab, so the new tab index equals the old tab count,
					// and the combo index adds one for the empty entry: with 3 tabs, the new tab
					// is 3 and the combo index is 4.
					int index = formatterTabbedPane.getTabCount();
					formatterTabbedPane.insertNewTab(index);
					getFormatterCombo().setSelectedIndex(index + 1);
					((XmlFormatterPanel)formatterTabbedPane.getComponentAt(index)).getIndentField().requestFocus();
				}
			};
			newAction = Actions.createActionNoIcon(listener, "configPanelNew", null, 0, 0);
		}
		return newAction;
	}
	
	/**
	 * Shows the project pane if it is hidden, then shows the settings tab of flag 128, which differs from
	 * the entity panel's flag.
	 */
	void enableEditing()
	{
		ToggleAction actionViewProjectPane = (ToggleAction)ViewProjectPaneAction.getAction();
		// The toggle and the visibility mask are set only when the project pane is hidden; the tab
		// switch below happens in both cases.
		if (!actionViewProjectPane.isSelected()) 
		{
			actionViewProjectPane.setSelected(true);
			ProjectWindow.setVisibleMask(1, true);
		}
		project.listener.getTabs().showTab(128);
	}
	
	/**
	 * Register a formatterTabbedPane with a project
	 */
	public static void registerFormatterTabs(FormatterTabs formatterTabbedPane, ProjectModel project)
	{
		formatterTabsByProject.put(project, formatterTabbedPane);
	}
	
	static FormatterTabs getFormatterTabs(ProjectModel project)
	{
		return formatterTabsByProject.get(project);
	}

	/**
	 * Redraw all formatterCombos associated with specified project
	 */
	public static void refreshFormatterCombos(ProjectModel project)
	{
		FormatterTabs formatterTabbedPane = getFormatterTabs(project);
		// Without a registered tab pane there are no titles to show, so the combos are left as
		// they are.
		if (formatterTabbedPane == null) return;
			
		Set<WeakReference<FormatterPanel>> setPanel = formatterPanelsByProject.get(project);
		if (setPanel == null) return;
		
		String[] formatterIDs = formatterTabbedPane.getTitlesWithEmptyFirst();
		// Iterator removal lets dead and window-less panels be dropped during the loop without a
		// ConcurrentModificationException.
		for (Iterator<WeakReference<FormatterPanel>> iter = setPanel.iterator(); iter.hasNext();)
		{
			WeakReference<FormatterPanel> wr = iter.next();
			FormatterPanel panel = wr.get();
			if (panel == null)				//already GC'd
			{
				iter.remove();
				continue;
			}
			if (SwingUtilities.getRoot(panel) == null)
			{
				//this formatterPanel is no longer attached to a window
				iter.remove();
				continue;
			}
						
			// The previous index, not the previous name, is restored, so renaming a tab keeps each
			// combo on the same position.
			int index = panel.formatterCombo.getSelectedIndex();
			panel.formatterCombo.setModel(new DefaultComboBoxModel(formatterIDs));
			
			if (formatterIDs.length == 0)
			{
				panel.formatterCombo.setSelectedIndex(-1);
			}
			else
			{
				// No previous selection maps to index 0, the empty entry.
				if (index == -1) index = 0;
				// If the list shrank below the old index, JComboBox throws; the exception is
				// ignored, leaving the new model's first entry selected.
				try
				{ panel.formatterCombo.setSelectedIndex(index); }
				catch (Exception ex) {}
			}
		}
	}
}
