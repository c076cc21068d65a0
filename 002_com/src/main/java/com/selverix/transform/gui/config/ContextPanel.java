/*
 * Lets the user pick an XBRL context ID from a combo box listing the titles of the context tabs
 * registered for the same project, with an empty entry first. Each panel adds a weak reference to
 * itself to a per-project static set, so refreshContexts can rebuild the combos of every live
 * panel when names change. The detail button opens the project pane and selects the tab matching
 * the chosen entry. The new button appends a tab and selects it. Both buttons call methods on the
 * tabs directly, so register must have been called for the project before either is pressed.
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

/**
 * Selects a context.
 */
public class ContextPanel extends PreferredHeightPanel {

	/**
	 * Maps each project to the XbrlContextTabs passed to register; a later register call for the
	 * same project replaces the earlier tabs.
	 */
	private static Map contextsByProject = new HashMap();
	/**
	 * Maps each project to a Set of WeakReference objects, one for each ContextPanel built for
	 * that project.
	 */
	private static Map panelsByProject = new HashMap();

	JComboBox contextCombo;
	private JButton detailButton;
	private JButton newButton;
	private Action detailAction;
	private Action newAction;

	ProjectModel project;

	static {
		// Both static maps are handed to the project model's registry once, when the class is
		// loaded.
		ProjectModel.registry.add(contextsByProject);
		ProjectModel.registry.add(panelsByProject);
	}

	/**
	 * Ctor.
	 */
	public ContextPanel(String context, ProjectModel project) {
		super(new BorderLayout());
		setBorder(GuiUtils.createTitledBorder("xbrlContext"));
		this.project = project;
		// add this panel to the "multicast" collection
		Set panels = (Set) panelsByProject.get(project);
		if (panels == null) {
			panels = new HashSet();
			panelsByProject.put(project, panels);
		}
		// A weak reference keeps the set from holding the panel alive; refreshContexts drops
		// entries whose panel has been collected.
		panels.add(new WeakReference(this));

		// context selection panel
		JPanel p1 = new JPanel();
		p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
		p1.add(Box.createVerticalGlue());
		p1.add(getContextCombo());
		// For a non-editable combo, JComboBox ignores an item that is not in its model, so an
		// unknown context leaves the model's default selection, the empty first entry.
		contextCombo.setSelectedItem(context);
		p1.add(Box.createVerticalGlue());
		add(p1, BorderLayout.CENTER);

		// button panel
		p1 = new JPanel();
		p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
		p1.add(getDetailButton());
		p1.add(Box.createHorizontalStrut(10));
		p1.add(getNewButton());
		add(p1, BorderLayout.EAST);
	}

	public JComboBox getContextCombo() {
		// Built lazily; refreshContexts later replaces only the model, not the combo itself.
		if (contextCombo == null) {
			contextCombo = new JComboBox();
			XbrlContextTabs contextTabbedPane = getContextTabs(project);
			String[] contextIDs = null;
			if (contextTabbedPane != null) {
				contextIDs = contextTabbedPane.getTitlesWithEmptyFirst();
			} else {
				// With no tabs registered, the list is just the empty entry and the default tab
				// name with "_1" appended.
				String tab = GuiResources.getDefaultString("xbrlContextTabDefaultName");
				contextIDs = new String[] { "", tab + "_1" };
			}
			contextCombo.setModel(new DefaultComboBoxModel(contextIDs));
		}
		return contextCombo;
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
				@Override
				public void actionPerformed(ActionEvent e) {
					int index = contextCombo.getSelectedIndex();
					// Index 0 is the empty entry and -1 means nothing is selected, so only real
					// contexts lead anywhere. Combo index i maps to tab i - 1; for example, combo
					// index 3 selects tab 2.
					if (index > 0) {
						ensureProjectOpen();
						XbrlContextTabs contextTabbedPane = getContextTabs(project);
						contextTabbedPane.setSelectedIndex(index - 1);
						((XbrlContextForm) contextTabbedPane.getComponentAt(index - 1)).getIdField().requestFocus();
					}
				}
			};
			detailAction = Actions.createActionNoIcon(listener, "configPanelDetail",
				null, 0, 0);
		}
		return detailAction;
	}

	/**
	 * Button that adds a new item to the list and makes it current
	 * so that its detail can be edited.
	 */
	public JButton getNewButton() {
		if (newButton == null) {
			newButton = new HoverButton(getNewAction());
		}
		return newButton;
	}

	public Action getNewAction() {
		if (newAction == null) {
			ActionListener listener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ensureProjectOpen();
					XbrlContextTabs contextTabbedPane = getContextTabs(project);
					// The new tab goes after the last one, so with 4 tabs it is inserted at index
					// 4, which is combo index 5 because of the empty first entry.
					int index = contextTabbedPane.getTabCount();
					contextTabbedPane.insertNewTab(index);
					getContextCombo().setSelectedIndex(index + 1);
					((XbrlContextForm) contextTabbedPane.getComponentAt(index)).getIdField().requestFocus();
				}
			};
			newAction = Actions.createActionNoIcon(listener, "configPanelNew",
				null, 0, 0);
		}
		return newAction;
	}

	/**
	 * Make sure target is visible before transferring control.
	 */
	void ensureProjectOpen() {
		ToggleAction openProject =
			(ToggleAction) ViewProjectPaneAction.getAction();
		// The pane is switched on only if its toggle is off, so a pane that is already visible is
		// left as it is.
		if (!openProject.isSelected()) {
			openProject.setSelected(true);
			ProjectWindow.setVisibleMask(1, true);
		}
		project.listener.getTabs().showTab(8192);
	}

	/**
	 * Registers the XbrlContextTabs that displays the XBRL contexts of the
	 * project. Content changes in it will be made to appear in the panels of
	 * that project as appropriate.
	 */
	public static void register(XbrlContextTabs contextTabbedPane,
		ProjectModel project) {
		contextsByProject.put(project, contextTabbedPane);
	}

	/**
	 * Gets the tabs registered for the project, whose titles fill the
	 * JComboBoxes of the panels of that project.
	 */
	static XbrlContextTabs getContextTabs(ProjectModel project) {
		return (XbrlContextTabs) contextsByProject.get(project);
	}

	/**
	 * Static entry point to refresh all visible elements. To be called when
	 * context names change.
	 */
	public static void refreshContexts(ProjectModel project) {
		XbrlContextTabs contextTabbedPane = getContextTabs(project);
		if (contextTabbedPane == null) {
			return;
		}
		Set panels = (Set) panelsByProject.get(project);
		if (panels == null) {
			return;
		}

		// All panels of the project share one title array, but each panel gets its own model.
		String[] contextIDs = contextTabbedPane.getTitlesWithEmptyFirst();
		Iterator iter = panels.iterator();
		while (iter.hasNext()) {
			WeakReference wr = (WeakReference) iter.next();
			ContextPanel panel = (ContextPanel) wr.get();
			if (panel == null) {
				iter.remove();
				continue;
			}
			// A panel with no root is not inside a window; it is dropped from the set and is not
			// refreshed again.
			if (SwingUtilities.getRoot(panel) == null) {
				iter.remove();
				continue;
			}
			// The selection is kept by position, not by value: after a rename, the same slot stays
			// selected under its new title.
			int index = panel.contextCombo.getSelectedIndex();
			panel.contextCombo.setModel(new DefaultComboBoxModel(contextIDs));
			if (contextIDs.length == 0) {
				panel.contextCombo.setSelectedIndex(-1);
			} else {
				if (index == -1) {
					// If nothing was selected, the empty first entry is selected.
					index = 0;
				}
				try {
					// If the old index is past the end of a shorter list, JComboBox throws
					// IllegalArgumentException. It is swallowed, so the first item, which the new
					// DefaultComboBoxModel selects by default, stays selected.
					panel.contextCombo.setSelectedIndex(index);
				} catch (Exception ex) { // just in case
				}
			}
		}
	}

}
