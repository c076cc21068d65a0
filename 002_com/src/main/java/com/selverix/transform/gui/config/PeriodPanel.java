package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.busy.GuiResources;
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
 * Titled panel with a period combo, a button that jumps to the selected period tab and a button
 * that adds a new period.
 */
public class PeriodPanel extends PreferredHeightPanel {

	/*
	 * The period tab pane by project data model.
	 */
	private static Map<ProjectModel, PeriodTabbedPane> tabsByModel = new HashMap<ProjectModel, PeriodTabbedPane>();

	/*
	 * A map of all period panels by project data model.
	 */
	private static Map<ProjectModel, Set<WeakReference<PeriodPanel>>> panelsByModel = new HashMap<ProjectModel, Set<WeakReference<PeriodPanel>>>();

	JComboBox periodCombo;

	private JButton detailButton;

	private JButton newButton;

	private Action detailAction;
	
	private Action newAction;
	
	ProjectModel model;
	
	static {
		// Both static maps are handed to ProjectModel.registry when the class loads.
		ProjectModel.registry.add(tabsByModel);
		ProjectModel.registry.add(panelsByModel);
	}
	
	/**
	 * Create the panel and initialise the combo content.
	 * @param period  the value to set in the combo.
	 * @param model   the data model.
	 */
	public PeriodPanel(String period, ProjectModel model) {
		
		super(new BorderLayout());
		setBorder(GuiUtils.createTitledBorder("xbrlPeriod"));
		this.model = model;
		 
		// Register panel with project.
		Set<WeakReference<PeriodPanel>> setPanel = panelsByModel.get(model);
		if (setPanel == null) {
			setPanel = new HashSet<WeakReference<PeriodPanel>>();
			panelsByModel.put(model, setPanel);
		}
		// Panels are held through weak references so the static map does not keep them alive.
		// refreshPeriods prunes dead and detached entries.
		setPanel.add(new WeakReference<PeriodPanel>(this));
		
		JPanel p;
		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(Box.createVerticalGlue());
		p.add(getPeriodCombo());
		// If period is not among the titles, the non-editable combo keeps its current selection.
		periodCombo.setSelectedItem(period);
		p.add(Box.createVerticalGlue());	
		add(p, BorderLayout.CENTER);
		
		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(getDetailButton());
		p.add(Box.createHorizontalStrut(10));
		p.add(getNewButton());
		add(p, BorderLayout.EAST);
	}
	
	/**
	 * Returns the combo box that holds the period tab names 
	 * for the xbrl report.
	 * @return  the combo box.
	 */
	public JComboBox getPeriodCombo() {
		
		if (periodCombo == null) {
			periodCombo = new JComboBox();
			// Until a tab pane is registered for the model, the combo holds one default name with
			// "_1" appended.
			PeriodTabbedPane periodTabbedPane = getTabs(model);
			String[] periodIDs = null;
			if (periodTabbedPane != null) {
				periodIDs = periodTabbedPane.getTitles();
			}
			else {
				String tab = GuiResources.getDefaultString("xbrlPeriodTabDefaultName");
				periodIDs = new String[] { tab + "_1"};
			}
			periodCombo.setModel(new DefaultComboBoxModel(periodIDs));

		}
		return periodCombo;
	}
	
	/**
	 * Returns the button used to navigate directly to the period 
	 * tab panel specified in the combo box.
	 * @return  the button.
	 */
	public JButton getDetailButton() {
		if (detailButton == null) {
			detailButton = new HoverButton(getDetailAction());
		}
		return detailButton;
	}
	
	/**
	 * Returns the navigation action. 
	 * @return  the action.
	 */
	public Action getDetailAction() {
		if (detailAction == null) {
			
			ActionListener listener = new ActionListener() {

				public void actionPerformed(ActionEvent ae) {

					int index = periodCombo.getSelectedIndex();
					// -1 means nothing is selected. A tab pane must be registered, the tab order
					// must match the combo order, and each tab must be an XbrlPeriodPanel.
					if (index >= 0) {
						markModified();
						PeriodTabbedPane periodTabbedPane = getTabs(model);
						periodTabbedPane.setSelectedIndex(index);
						((XbrlPeriodPanel) periodTabbedPane.getComponentAt(index)).getPeriodTypeCombo().requestFocus();
					}
				}
			};
			detailAction = Actions.createActionNoIcon(listener, "configPanelDetail", null, 0, 0);
		}
		return detailAction;
	}
	
	/**
	 * Returns the button used to create a new period and then
	 * navigating directly to the new period tab panel. 
	 * @return  the button.
	 */
	public JButton getNewButton() {
		if (newButton == null) {
			newButton = new HoverButton(getNewAction());
		}
		return newButton;
	}
	
	/**
	 * Returns the new period action. 
	 * @return  the action.
	 */
	public Action getNewAction() {
		if (newAction == null) {
			
			ActionListener listener = new ActionListener() {

				public void actionPerformed(ActionEvent ae) {

					markModified();
					PeriodTabbedPane periodTabbedPane = getTabs(model);
					// The new period tab is always appended after the last existing tab.
					int index = periodTabbedPane.getTabCount();
					periodTabbedPane.insertNewTab(index);
					getPeriodCombo().setSelectedIndex(index);
					((XbrlPeriodPanel) periodTabbedPane.getComponentAt(index)).getPeriodTypeCombo().requestFocus();
				}
			};
			newAction = Actions.createActionNoIcon(listener, "configPanelNew", null, 0, 0);
		}
		return newAction;
	}
	
	/**
	 * Mark the config model for the panel as modified.
	 */
	void markModified() {
		// If the project pane is hidden, it is shown before the modified flag is added to the
		// model listener.
		ToggleAction actionViewProjectPane = (ToggleAction) ViewProjectPaneAction.getAction();
		if (!actionViewProjectPane.isSelected()) {
			actionViewProjectPane.setSelected(true);
			ProjectWindow.setVisibleMask(1, true);
		}
		model.listener.getTabs().showTab(32768);            
	}
	
	/**
	 * The tab panel for each period created by the user for the
	 * xbrl report.
	 * @param periodTabbedPane the tab panel.
	 * @param model associated xbrl project.
	 */
	public static void registerTabs(PeriodTabbedPane periodTabbedPane, ProjectModel model) {
		// Only one tab pane is kept per model; a later registration replaces the earlier one.
		tabsByModel.put(model, periodTabbedPane);
	}
	
	/**
	 * Returns the tab panel created for an xbrl project.
	 * @param model associated xbrl project.
	 * @return the tab panel
	 */
	static PeriodTabbedPane getTabs(ProjectModel model) {
		return tabsByModel.get(model);
	}

	/**
	 * Refresh all registered period panels with the current period tab titles.
	 * @param model associated xbrl project.
	 */
	public static void refreshPeriods(ProjectModel model) {
		
		PeriodTabbedPane periodTabbedPane = getTabs(model);
		if (periodTabbedPane == null) {
			return;
		}
		
		Set<WeakReference<PeriodPanel>> setPanel = panelsByModel.get(model);
		if (setPanel == null) {
			return;
		}
		// Get the latest period IDs from the tab titles.
		String[] periodIDs = periodTabbedPane.getTitles();
		
		// Populate each period combo using IDs.
		for (Iterator iter = setPanel.iterator(); iter.hasNext();) {
			WeakReference wr = (WeakReference) iter.next();
			PeriodPanel panel = (PeriodPanel) wr.get();
			if (panel == null) {
				iter.remove();
			}
			else if (SwingUtilities.getRoot(panel) == null) { // Panel no longer in a window.
				iter.remove();
			}
			else {
				
				// The selected index is kept, not the item. With no selection it falls back to 0,
				// and an empty title list clears the selection.
				int index = panel.periodCombo.getSelectedIndex();
				panel.periodCombo.setModel(new DefaultComboBoxModel(periodIDs));
				if (periodIDs.length == 0) {
					panel.periodCombo.setSelectedIndex(-1);
				}
				else {
					if (index == -1) {
						index = 0;
					}
					// An index past the end of a shorter list throws and is ignored. The new model
					// then keeps its first title selected: for example, index 3 with 2 titles
					// leaves title 0 selected.
					try {
						panel.periodCombo.setSelectedIndex(index);
					}
					catch (Exception ex) {
						
					}
				}
			}
		}
	}	
}
