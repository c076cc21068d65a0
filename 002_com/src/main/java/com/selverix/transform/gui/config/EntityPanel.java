/*
 * Small panel with a combo of XBRL entity tab names for one project, a button that jumps to the
 * chosen entity's tab and a button that adds a new entity tab. Two static maps keyed by
 * ProjectModel link the parts. One holds the EntityTabbedPane registered for each project, and the
 * other weakly tracks every EntityPanel built for that project. Tab panes call registerEntityTabs,
 * and refreshEntityCombos rebuilds the combo of each live panel from the tab titles. Combo index 0
 * is an empty entry, so combo index i maps to tab i-1.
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
 * A panel for xbrlEntity tab controls. 
 */
public class EntityPanel extends PreferredHeightPanel
{
	private static Map<ProjectModel,EntityTabbedPane> entityTabsByProject = new HashMap<ProjectModel,EntityTabbedPane>();
	
	/**
	 * Weak references let panels be garbage collected while still listed here; refreshEntityCombos
	 * prunes the collected ones.
	 */
	private static Map<ProjectModel,Set<WeakReference<EntityPanel>>> entityPanelsByProject = new HashMap<ProjectModel,Set<WeakReference<EntityPanel>>>();
	
	/**
	 * Both maps are handed to ProjectModel.registry when the class loads, before any panel exists.
	 */
	static
	{
		ProjectModel.registry.add(entityTabsByProject);
		ProjectModel.registry.add(entityPanelsByProject);
	}
	
	JComboBox entityCombo;
	
	private JButton previousButton, newButton;
	private Action previousAction, newAction;
	ProjectModel project;
	
	/**
	 * Constructor
	 */
	public EntityPanel(String entity, ProjectModel project)
	{
		super(new BorderLayout());
		this.setBorder(GuiUtils.createTitledBorder("xbrlEntity"));
		this.project = project;
		
		// The first panel for a project creates that project's set; each panel then adds itself so
		// later refreshes reach it.
		Set<WeakReference<EntityPanel>> setPanel = entityPanelsByProject.get(project);
		if (setPanel == null)
		{
			setPanel = new HashSet<WeakReference<EntityPanel>>();
			entityPanelsByProject.put(project, setPanel);
		}
		setPanel.add(new WeakReference<EntityPanel>(this));
		
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		
		p.add(Box.createVerticalGlue());
		p.add(getEntityCombo());
		// The combo is not editable, so a name missing from the list leaves the model's default
		// selection, the leading empty entry.
		entityCombo.setSelectedItem(entity);
		p.add(Box.createVerticalGlue());
		
		this.add(p, BorderLayout.CENTER);
		
		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(getPreviousButton());
		
		p.add(Box.createHorizontalStrut(10));
		p.add(getNewButton());
		
		this.add(p, BorderLayout.EAST);
	}
	
	public JComboBox getEntityCombo()
	{
		if (entityCombo == null)
		{
			entityCombo = new JComboBox();
			
			EntityTabbedPane entityTabbedPane = getEntityTabs(project);
			// With no tab pane registered yet, the combo falls back to an empty entry plus the
			// default tab name with the suffix "_1".
			String[] entityIDs = null;
			if (entityTabbedPane != null)
			{
				entityIDs = entityTabbedPane.getTitlesWithEmptyFirst();
			}
			else
			{
				String tab = com.selverix.framework.gui.busy.GuiResources.getDefaultString("xbrlEntityTabDefaultName");				
				entityIDs = new String[]{ "", tab + "_1" };
			}
			entityCombo.setModel(new javax.swing.DefaultComboBoxModel(entityIDs));
		}
		return entityCombo;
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
					int index = entityCombo.getSelectedIndex();
					// Index 0 is the empty entry and -1 means nothing is selected, and neither has
					// a tab. For example, combo index 2 selects tab 1 and focuses its identifier
					// field.
					if (index > 0)
					{
						enableEditing();
						EntityTabbedPane entityTabbedPane = getEntityTabs(project);
						entityTabbedPane.setSelectedIndex(index-1);
						((EntityPane)entityTabbedPane.getComponentAt(index-1)).getIdentifierField().requestFocus();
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
					EntityTabbedPane entityTabbedPane = getEntityTabs(project);
					// The new tab goes after the last one, and the combo index is one higher
					// because of the empty entry: with 2 tabs, the new tab sits at 2 and combo
					// index 3 is selected.
					int index = entityTabbedPane.getTabCount();
					entityTabbedPane.insertNewTab(index);
					getEntityCombo().setSelectedIndex(index + 1);
					((EntityPane)entityTabbedPane.getComponentAt(index)).getIdentifierField().requestFocus();
				}
			};
			newAction = Actions.createActionNoIcon(listener, "configPanelNew", null, 0, 0);
		}
		return newAction;
	}
	
	/**
	 * Shows the project pane if it is hidden, then shows the settings tab of flag 16384 on the project's
	 * listener.
	 */
	void enableEditing()
	{
		ToggleAction actionViewProjectPane = (ToggleAction)ViewProjectPaneAction.getAction();
		if (!actionViewProjectPane.isSelected()) 
		{
			actionViewProjectPane.setSelected(true);
			ProjectWindow.setVisibleMask(1, true);
		}
		project.listener.getTabs().showTab(16384);
	}
	
	/**
	 * Register an entityTabbedPane with a project
	 */
	public static void registerEntityTabs(EntityTabbedPane entityTabbedPane, ProjectModel project)
	{
		entityTabsByProject.put(project, entityTabbedPane);
	}
	
	static EntityTabbedPane getEntityTabs(ProjectModel project)
	{
		return entityTabsByProject.get(project);
	}

	/**
	 * Redraw all entityPanel entityCombos associated with specified project
	 */
	public static void refreshEntityCombos(ProjectModel project)
	{
		EntityTabbedPane entityTabbedPane = getEntityTabs(project);
		// Nothing is refreshed until a tab pane has been registered for the project.
		if (entityTabbedPane == null) return;
			
		Set<WeakReference<EntityPanel>> setPanel = entityPanelsByProject.get(project);
		if (setPanel == null) return;
		
		String[] entityIDs = entityTabbedPane.getTitlesWithEmptyFirst();
		// Removing through the iterator avoids a ConcurrentModificationException while pruning
		// panels that were collected or are no longer inside any window.
		for (Iterator<WeakReference<EntityPanel>> iter = setPanel.iterator(); iter.hasNext();)
		{
			WeakReference<EntityPanel> wr = iter.next();
			EntityPanel panel = wr.get();
			if (panel == null)				//already GC'd
			{
				iter.remove();
				continue;
			}
			if (SwingUtilities.getRoot(panel) == null)
			{
				//this entityPanel is no longer attached to a window
				iter.remove();
				continue;
			}
						
			// The old selected index is reapplied to the new model, so a panel keeps its position
			// rather than its name when titles change.
			int index = panel.entityCombo.getSelectedIndex();
			panel.entityCombo.setModel(new DefaultComboBoxModel(entityIDs));
			
			if (entityIDs.length == 0)
			{
				panel.entityCombo.setSelectedIndex(-1);
			}
			else
			{
				// A missing selection falls back to 0, the empty entry.
				if (index == -1) index = 0;
				// An index past the end of the new list makes JComboBox throw. The exception is
				// swallowed, and the new model's default, its first entry, stays selected.
				try
				{ panel.entityCombo.setSelectedIndex(index); }
				catch (Exception ex) {}
			}
		}
	}
}
