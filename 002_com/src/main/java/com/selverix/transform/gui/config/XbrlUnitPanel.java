/*
 * Lets a settings page pick an XBRL unit by name from a combo of the project's unit tab titles,
 * listed after an empty first entry, and open or add that unit's tab. It follows the same design
 * as the COBOL formatter chooser. A unit tabbed pane is registered per project through
 * registerTabbedPane, each panel records a weak reference to itself, and refreshPanels rebuilds
 * the combos of panels still inside a window. Unlike that chooser, a refresh keeps the selection
 * by position only.
 */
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

public class XbrlUnitPanel extends PreferredHeightPanel {

	/**
	 * Holds one XbrlUnitTabbedPane per project; registering again for a project replaces the old
	 * pane.
	 */
	private static Map tabbedPanes = new HashMap();
	/**
	 * Maps each project to a Set of WeakReferences to its unit panels.
	 */
	private static Map panelsByFormatter = new HashMap();
	
	static {
		ProjectModel.registry.add(tabbedPanes);
		ProjectModel.registry.add(panelsByFormatter);
	}
	
	JComboBox unitCombo;
	private JButton detailButton;
	private JButton newButton;

	private Action detailAction;
    private Action newAction;
    
	ProjectModel project;
	
	public XbrlUnitPanel(String unit, ProjectModel project) {
		super(new BorderLayout());
		setBorder(GuiUtils.createTitledBorder("xbrlUnit"));

		this.project = project;
		// panels are tracked weakly so that discarded ones can be pruned on refresh
		Set setPanel = (Set)panelsByFormatter.get(project);
		if (setPanel == null) {
			setPanel = new HashSet();
			panelsByFormatter.put(project, setPanel);
		}
		setPanel.add(new WeakReference(this));
				
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(Box.createVerticalGlue());
		p.add(getUnitCombo());
		// An unknown unit name leaves the first, empty entry selected.
		unitCombo.setSelectedItem(unit);
		p.add(Box.createVerticalGlue());
		add(p, BorderLayout.CENTER);

		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(getDetailButton());
		p.add(Box.createHorizontalStrut(10));
		p.add(getNewButton());
		add(p, BorderLayout.EAST);
	}
	
	public JComboBox getUnitCombo() {
		// If no pane is registered, the combo shows the empty entry and the default unit name with
		// suffix _1.
		if (unitCombo == null) {
			unitCombo = new JComboBox();
			XbrlUnitTabbedPane unitTabbedPane = getTabbedPane(project);
			String[] unitIDs = null;
			if (unitTabbedPane != null) {
				unitIDs = unitTabbedPane.getTitlesWithEmptyFirst();
			} else {
				String tab = GuiResources.getDefaultString("xbrlUnitTabDefaultName");
				unitIDs = new String[] {"", tab + "_1"};
			}
			unitCombo.setModel(new DefaultComboBoxModel(unitIDs));
		}
		return unitCombo;
	}
	
	public JButton getDetailButton() {
		if (detailButton == null) {
			detailButton = new HoverButton(getDetailAction());
		}
		return detailButton;
	}

	public Action getDetailAction() {
		if (detailAction == null) {
			ActionListener listener = new ActionListener() {
	            public void actionPerformed(ActionEvent event) {
	            	int index = unitCombo.getSelectedIndex();
	            	if (index > 0) { // first item is empty
		            	// Combo index 1 maps to tab 0, and that unit's ID field gets focus.
		            	ensureProjectVisible();
						XbrlUnitTabbedPane unitTabbedPane = getTabbedPane(project);
		            	unitTabbedPane.setSelectedIndex(index - 1);
		            	((XbrlUnitPane)unitTabbedPane.getComponentAt(index - 1)).getIdField().requestFocus();
	            	}
	            }
	        };
			detailAction = Actions.createActionNoIcon(listener, "configPanelDetail", null, 0, 0);
		}
		return detailAction;
	}	
	
	public JButton getNewButton() {
		if (newButton == null) {
			newButton = new HoverButton(getNewAction());
		}
		return newButton;
	}

	public Action getNewAction() {
		if (newAction == null) {
			ActionListener listener = new ActionListener() {
	            public void actionPerformed(ActionEvent event) {
	            	ensureProjectVisible();
					XbrlUnitTabbedPane unitTabbedPane = getTabbedPane(project);
	            	// Appends after the last tab: with 2 units the new tab is at index 2 and its
	            	// combo entry at 3.
	            	int index = unitTabbedPane.getTabCount();
	            	unitTabbedPane.insertNewTab(index);
	            	getUnitCombo().setSelectedIndex(index + 1); // adjust with 1
	            	((XbrlUnitPane)unitTabbedPane.getComponentAt(index)).getIdField().requestFocus();
	            }
	        };
			newAction = Actions.createActionNoIcon(listener, "configPanelNew", null, 0, 0);
		}
		return newAction;
	}	
	
	void ensureProjectVisible() {
		ToggleAction actionViewProjectPane = (ToggleAction)ViewProjectPaneAction.getAction();
		if (!actionViewProjectPane.isSelected()) {
			actionViewProjectPane.setSelected(true);
			ProjectWindow.setVisibleMask(1, true);
		}
		project.listener.getTabs().showTab(131072);
	}
	
	public static void registerTabbedPane(XbrlUnitTabbedPane unitTabbedPane, ProjectModel project) {
		tabbedPanes.put(project, unitTabbedPane);
	}

	static XbrlUnitTabbedPane getTabbedPane(ProjectModel project) {
		return (XbrlUnitTabbedPane)tabbedPanes.get(project);
	}
	
	public static void refreshPanels(ProjectModel project) {
		XbrlUnitTabbedPane unitTabbedPane = getTabbedPane(project);
		if (unitTabbedPane == null)
			return;
		Set setPanel = (Set) panelsByFormatter.get(project);
		if (setPanel == null)
			return;
		
		String[] unitIDs = unitTabbedPane.getTitlesWithEmptyFirst();
		
		for (Iterator iter = setPanel.iterator(); iter.hasNext();) {
			WeakReference wr = (WeakReference)iter.next();
			XbrlUnitPanel panel = (XbrlUnitPanel)wr.get();
			// Collected panels and panels with no window root are dropped from the set and are
			// never refreshed again.
			if (panel == null) {
				iter.remove();
				continue;
			}
			if (SwingUtilities.getRoot(panel) == null) {
				iter.remove();
				continue;
			}

			// Only the position is kept. With A, B and C listed after the empty entry and B
			// selected at index 2, removing B leaves index 2 pointing at C.
			int index = panel.unitCombo.getSelectedIndex();
			panel.unitCombo.setModel(new DefaultComboBoxModel(unitIDs));
			if (unitIDs.length == 0)
				panel.unitCombo.setSelectedIndex(-1);
			else {
				if (index == -1)
					index = 0;
				// If the old index is past the new end, such as 3 after the list shrank to 3
				// entries, setSelectedIndex throws and the exception is ignored. The empty first
				// entry that setModel selected then stays selected.
				try {
					panel.unitCombo.setSelectedIndex(index);
				} catch (Exception ex){
				}
			}
		}
	}


}
