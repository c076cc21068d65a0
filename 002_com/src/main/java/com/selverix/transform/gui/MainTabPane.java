/*
 * Panel with bottom tabs for the project, help and logger views of one project window. The tab
 * constants equal the order in which the tabs are added (0, 1, 2), and the project tab is selected
 * at start. Each tab gets this panel and reaches the project model through getProject, which asks
 * the workspace.
 */
package com.selverix.transform.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MainTabPane extends JPanel {
    public static final int PROJECT_TAB = 0;
    public static final int HELP_TAB    = 1;
    public static final int LOGGER_TAB  = 2;

    private ProjectWindow workspace;

    private JTabbedPane tabbedPane;
    private ProjectPane projectPane;
    private PagePanel helpPane;
    private LoggerPane loggerPane;

    public MainTabPane(ProjectWindow workspace) {
        super(new BorderLayout());
        this.workspace = workspace;
        // workspace must already be set here, because LoggerPane asks this panel for the project
        // in its own constructor.
        tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);

        projectPane = new ProjectPane(this);
        String tree = GuiResources.getDefaultString("projectPaneText");
        tabbedPane.add(tree, projectPane);

        helpPane = new PagePanel(this);
        String help = GuiResources.getDefaultString("helpPane");
        tabbedPane.add(help, helpPane);

        loggerPane = new LoggerPane(this);
        String logger = GuiResources.getDefaultString("loggerPane");
        tabbedPane.add(logger, loggerPane);

        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.setSelectedIndex(PROJECT_TAB);
    }

    /**
     * Half the preferred size in each direction, e.g. 450x100 for a 900x200 preference.
     */
    public Dimension getMinimumSize() {
        Dimension size = getPreferredSize();
        return new Dimension(size.width/2, size.height/2);
    }

    /**
     * 9/10 of the workspace width and 1/4 of its height, using integer division: a 1000x800
     * workspace gives 900x200.
     */
    public Dimension getPreferredSize() {
        Dimension size = workspace.getPreferredSize();
        return new Dimension(size.width *9/10, size.height/4);
    }

    public void refresh() {
    }

    public ProjectModel getProject() {
        return workspace.getProjectModel();
    }

    public ProjectWindow getWorkspace() {
        return workspace;
    }

    public ProjectPane getProjectPane() {
        return projectPane;
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public PagePanel getHelpPane() {
        return helpPane;
    }

    public LoggerPane getLoggerPane() {
        return loggerPane;
    }
}
