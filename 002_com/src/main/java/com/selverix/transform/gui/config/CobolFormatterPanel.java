/*
 * Shows a titled chooser for COBOL formatters: a combo lists the project's formatter tab titles
 * after an empty first entry, and two buttons open the chosen tab or add a new one. Two static
 * maps keyed by ProjectModel tie the parts together. The tabbed pane registers itself through
 * registerTabbedPane, and each panel records a weak reference to itself in its constructor. When
 * the formatter list changes, refreshPanels rebuilds the combo of every live panel. Because of the
 * empty entry, combo index i stands for tab i - 1 in both button actions.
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

public class CobolFormatterPanel extends PreferredHeightPanel {

	/**
	 * Maps each project to its one registered CobolFormatterTabbedPane; registering again for the
	 * same project replaces the earlier pane.
	 */
	private static Map tabbedPanes = new HashMap();
	/**
	 * Maps each project to a Set of WeakReferences to its panels, so this map alone does not keep
	 * a panel alive.
	 */
	private static Map panelsByFormatter = new HashMap();
	
	static {
		ProjectModel.registry.add(tabbedPanes);
		ProjectModel.registry.add(panelsByFormatter);
	}
	
	JComboBox formatterCombo;
	private JButton detailButton;
	private JButton newButton;

	private Action detailAction;
    private Action newAction;
    
	ProjectModel project;
	
	public CobolFormatterPanel(String selectedFormatter, ProjectModel project) {
		super(new BorderLayout());
		setBorder(GuiUtils.createTitledBorder("projectConfigCOBOLFormatter"));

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
		p.add(getFormatterCombo());
		// setSelectedItem leaves the selection unchanged when the name is not in this non-editable
		// combo, so an unknown name keeps the model's first entry, the empty one, selected.
		formatterCombo.setSelectedItem(selectedFormatter);
		p.add(Box.createVerticalGlue());
		add(p, BorderLayout.CENTER);

		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(getDetailButton());
		p.add(Box.createHorizontalStrut(10));
		p.add(getNewButton());
		add(p, BorderLayout.EAST);
	}
	
	public JComboBox getFormatterCombo() {
		// Built once. If no tabbed pane is registered yet, the list falls back to the empty entry
		// plus the default name with suffix _1, which is the title
		// CobolFormatterTabbedPane.createTabContent gives a first tab.
		if (formatterCombo == null) {
			formatterCombo = new JComboBox();
			CobolFormatterTabbedPane formatterTabbedPane = getTabbedPane(project);
			String[] formatterIDs = null;
			if (formatterTabbedPane != null) {
				formatterIDs = formatterTabbedPane.getTitlesWithEmptyFirst();
			} else {
				String tab = GuiResources.getDefaultString("cobolFormatterTabDefaultName");
				formatterIDs = new String[] {"", tab + "_1"};
			}
			formatterCombo.setModel(new DefaultComboBoxModel(formatterIDs));
		}
		return formatterCombo;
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
	            	int index = formatterCombo.getSelectedIndex();
	            	if (index > 0) { // first item is empty
		            	// The project pane and its formatter tab are made visible before the tab
		            	// is chosen. Combo index 2 selects tab 1, and that editor's
		            	// padding-character field gets focus.
		            	ensureProjectVisible();
						CobolFormatterTabbedPane formatterTabbedPane = getTabbedPane(project);
		            	formatterTabbedPane.setSelectedIndex(index - 1);
		            	((CobolFormatterEditor)formatterTabbedPane.getComponentAt(index - 1)).getPaddingCharText().requestFocus();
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
					CobolFormatterTabbedPane formatterTabbedPane = getTabbedPane(project);
	            	// The new tab is appended after the last one. With 3 tabs it lands at index 3
	            	// and its combo entry at 4, one further on because of the empty first entry.
	            	int index = formatterTabbedPane.getTabCount();
	            	formatterTabbedPane.insertNewTab(index);
	            	getFormatterCombo().setSelectedIndex(index + 1); // adjust with 1
	            	((CobolFormatterEditor)formatterTabbedPane.getComponentAt(index)).getPaddingCharText().requestFocus();
	            }
	        };
			newAction = Actions.createActionNoIcon(listener, "configPanelNew", null, 0, 0);
		}
		return newAction;
	}	
	
	void ensureProjectVisible() {
		// Turns the project pane on only when it is off, but switches the project's tabs to tab
		// 1024 on every call.
		ToggleAction actionViewProjectPane = (ToggleAction)ViewProjectPaneAction.getAction();
		if (!actionViewProjectPane.isSelected()) {
			actionViewProjectPane.setSelected(true);
			ProjectWindow.setVisibleMask(1, true);
		}
		project.listener.getTabs().showTab(1024);
	}
	
	/**
	 * Called from the CobolFormatterTabbedPane constructor. Panels built before that call show the
	 * fallback list from getFormatterCombo until refreshPanels runs.
	 */
	public static void registerTabbedPane(CobolFormatterTabbedPane formatterTabbedPane, ProjectModel project) {
		tabbedPanes.put(project, formatterTabbedPane);
	}

	static CobolFormatterTabbedPane getTabbedPane(ProjectModel project) {
		return (CobolFormatterTabbedPane)tabbedPanes.get(project);
	}
	
	/**
	 * Returns at once unless both a tabbed pane and a panel set exist for the project. Each live
	 * panel gets its own new model, built from one shared title array.
	 */
	public static void refreshPanels(ProjectModel project) {
		CobolFormatterTabbedPane formatterTabbedPane = getTabbedPane(project);
		if (formatterTabbedPane == null)
			return;
		Set setPanel = (Set) panelsByFormatter.get(project);
		if (setPanel == null)
			return;
		
		String[] formatterIDs = formatterTabbedPane.getTitlesWithEmptyFirst();
		
		for (Iterator iter = setPanel.iterator(); iter.hasNext();) {
			WeakReference wr = (WeakReference)iter.next();
			CobolFormatterPanel panel = (CobolFormatterPanel)wr.get();
			// A collected panel, or one no longer inside any window hierarchy, is removed from the
			// set for good, so a detached panel that is shown again later is not refreshed.
			if (panel == null) {
				iter.remove();
				continue;
			}
			if (SwingUtilities.getRoot(panel) == null) {
				iter.remove();
				continue;
			}

			// The selection is kept by name. When the name is gone, for example after a rename,
			// it is kept by position.
			Object selected = panel.formatterCombo.getSelectedItem();
			// Example: Fmt_2 is selected at index 2 and then renamed to X. The old name is not
			// found, so index 2 is kept and X is selected.
			int index = panel.formatterCombo.getSelectedIndex();
			DefaultComboBoxModel newModel = new DefaultComboBoxModel(formatterIDs);
			int found = newModel.getIndexOf(selected);
			if (found != -1)
				index = found;
			// setModel selects the new model's first entry, so if setSelectedIndex below fails,
			// the empty entry stays selected.
			panel.formatterCombo.setModel(newModel);
			if (formatterIDs.length == 0)
				panel.formatterCombo.setSelectedIndex(-1);
			else {
				if (index == -1)
					index = 0;
				// An index past the end, such as 3 after the list shrank to 3 entries, makes
				// setSelectedIndex throw IllegalArgumentException, which is ignored here.
				try {
					panel.formatterCombo.setSelectedIndex(index);
				} catch (Exception ex){
				}
			}
		}
	}


}
