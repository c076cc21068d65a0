/*
 * Shows, for one project, a titled combo box for picking a COBOL I/O directive by title, plus a
 * detail button and a new button that open the project pane on the directive tabs. Two static maps
 * keyed by ProjectModel link each project to the CobolIoDirectiveTabs set through registerTabs and
 * to weak references of every panel built for it; both maps are added to ProjectModel.registry.
 * The combo lists the tab titles with an empty entry first, so combo index i stands for tab index
 * i - 1. The buttons use the registered tabs, and refreshPanels rebuilds every live panel's combo
 * after the titles change.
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
import java.awt.event.KeyEvent;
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

public class CobolIoDirectivePanel extends PreferredHeightPanel {

    /**
     * Per project, the directive tabs stored by registerTabs and read back by getTabbedPane.
     */
    private static Map directiveTabsByProject = new HashMap();
	/**
	 * Per project, a set of WeakReference to the panels built for it, so refreshPanels can reach
	 * them without keeping discarded panels alive.
	 */
	private static Map panelsByProject = new HashMap();
	
	static {
		ProjectModel.registry.add(directiveTabsByProject);
		ProjectModel.registry.add(panelsByProject);
	}
    
    JComboBox directiveCombo;
    private JButton detailButton, newButton;
    private Action detailAction, newAction;
    ProjectModel project;
    
    public CobolIoDirectivePanel(String directive, ProjectModel project) {
        super(new BorderLayout());
        setBorder(GuiUtils.createTitledBorder("projectConfigCOBOLIODirective"));
        this.project = project;
		// The first panel built for a project creates that project's set.
		Set setPanel = (Set) panelsByProject.get(project);
		if (setPanel == null) {
			setPanel = new HashSet();
			panelsByProject.put(project, setPanel);
		}
		// Entries whose panel has been collected are removed by refreshPanels.
		setPanel.add(new WeakReference(this));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createVerticalGlue());
        // getDirectiveCombo creates the combo lazily, so directiveCombo is only non-null after
        // this call, which the next line relies on.
        panel.add(getDirectiveCombo());
        // A title that is not in the list leaves the leading empty entry selected, since the combo
        // is not editable.
        directiveCombo.setSelectedItem(directive);
        panel.add(Box.createVerticalGlue());
        add(panel, BorderLayout.CENTER);
        
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getDetailButton());
        panel.add(Box.createHorizontalStrut(10));
        panel.add(getNewButton());
        add(panel, BorderLayout.EAST);
    }
    
    public JComboBox getDirectiveCombo() {
    	if (directiveCombo == null) {
	        directiveCombo = new JComboBox();
	        // Without registered tabs the combo gets a placeholder list: the empty entry and the
	        // default tab name with "_1" appended.
	        CobolIoDirectiveTabs directiveTabbedPane = getTabbedPane(project);
	        String[] directiveIDs = null;
	        if (directiveTabbedPane != null)
	        	directiveIDs = directiveTabbedPane.getTitlesWithEmptyFirst();
	        else {
	        	String tab = GuiResources.getDefaultString("cobolIoDirectiveTabDefaultName");
	        	directiveIDs = new String[] {"", tab + "_1"};
	        }
	        directiveCombo.setModel(new DefaultComboBoxModel(directiveIDs));
    	}
        return directiveCombo;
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
                    int index = directiveCombo.getSelectedIndex();
                    // Combo index 0 is the empty entry and -1 means no selection, so for example
                    // combo index 1 opens tab 0.
                    if (index > 0) { // Skip the first entry and no selection.
                    	openProjectView();
                        // The project pane is opened first so that the selected tab is the one
                        // showing.
                        CobolIoDirectiveTabs directiveTabbedPane = getTabbedPane(project);
                        directiveTabbedPane.setSelectedIndex(index - 1);
                    }
                }
            };
            detailAction = Actions.createActionNoIcon(listener, "configPanelDetail", null,
                    KeyEvent.VK_UNDEFINED, 0);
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
                	openProjectView();
                    CobolIoDirectiveTabs directiveTabbedPane = getTabbedPane(project);
                    // The new tab goes after the last one: with 3 tabs it gets tab index 3, which
                    // is combo index 4 because of the leading empty entry.
                    int index = directiveTabbedPane.getTabCount();
                    directiveTabbedPane.insertNewTab(index);
                    getDirectiveCombo().setSelectedIndex(index + 1);
                }
            };
            newAction = Actions.createActionNoIcon(listener, "configPanelNew", null,
                    KeyEvent.VK_UNDEFINED, 0);
        }
        return newAction;
    }
    
    /**
     * Turns on the project-pane toggle action and the window mask when the pane is hidden, then
     * asks the project tabs to show tab 2048.
     */
    void openProjectView() {
        // Open project pane if not open
        ToggleAction actionViewProjectPane = (ToggleAction)ViewProjectPaneAction.getAction();
        if (!actionViewProjectPane.isSelected()) {
            actionViewProjectPane.setSelected(true);
            ProjectWindow.setVisibleMask(1, true);
        }
        project.listener.getTabs().showTab(2048);
    }
    
    public static void registerTabs(CobolIoDirectiveTabs directiveTabbedPane, ProjectModel project) {
    	directiveTabsByProject.put(project, directiveTabbedPane);
    }
    
    static CobolIoDirectiveTabs getTabbedPane(ProjectModel project) {
    	return (CobolIoDirectiveTabs) directiveTabsByProject.get(project);
    }
    
    /**
     * Rebuilds the combo of every registered panel that is still in a window from the current tab
     * titles, keeping each selection where it can; returns at once when the project has no
     * registered tabs or no panels.
     */
    public static void refreshPanels(ProjectModel project) {
        CobolIoDirectiveTabs directiveTabbedPane = getTabbedPane(project);
        if (directiveTabbedPane == null) return;
        Set setPanel = (Set) panelsByProject.get(project);
        if (setPanel == null) return;
        String[] directiveIDs = directiveTabbedPane.getTitlesWithEmptyFirst();
        Iterator iter = setPanel.iterator();
        while (iter.hasNext()) {
        	WeakReference wr =  (WeakReference) iter.next();
        	CobolIoDirectivePanel panel = (CobolIoDirectivePanel) wr.get();
    		if (panel == null) {
    			iter.remove();
    			continue;
    		}
    		// A panel with no root is not in any window; it is dropped from the set and is not
    		// refreshed again, even if it is shown later.
    		if (SwingUtilities.getRoot(panel) == null) {
    			iter.remove();
    			continue;
    		}
    		
            // Selection is carried over by title. When the title is gone, for example after a
            // rename, it is carried over by position.
            Object selected = panel.directiveCombo.getSelectedItem();
            int index = panel.directiveCombo.getSelectedIndex();
            DefaultComboBoxModel newModel = new DefaultComboBoxModel(directiveIDs);
            // Example: with "Dir_2" selected at index 2 and new titles "", "Dir_1", "Renamed",
            // getIndexOf returns -1, so index stays 2 and "Renamed" is selected.
            int found = newModel.getIndexOf(selected);
            if (found != -1) index = found;
            panel.directiveCombo.setModel(newModel);
            if (directiveIDs.length == 0)
                panel.directiveCombo.setSelectedIndex(-1); // Nothing to select.
            else {
                // A combo that had no selection gets the empty entry.
                if (index == -1) index = 0; // Default to the first entry
                // When the old position lies past the end of a shorter list, setSelectedIndex
                // throws IllegalArgumentException; it is swallowed, and the new model's first
                // entry stays selected.
                try {
                    panel.directiveCombo.setSelectedIndex(index);
                } catch (Exception ex) {}
            }
    	}
    }
    
}
