package com.selverix.transform.gui.config;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The page that holds the editor of the COBOL I/O directives.
 */
public class CobolIoPagePanel extends JPanel {

    /**
     * The page configuration (host)
     */
    private ProjectConfigPanel pageConfig;

    /**
     * The body panel
     */
    private CobolIoDirectiveTabs body;
  
// METHODS START HERE

    /**
     * Create the CobolIoPagePanel
     * @param pageConfig the page configuration (host)
     */
    public CobolIoPagePanel(ProjectConfigPanel pageConfig) {
        super(new BorderLayout());

        this.pageConfig = pageConfig;

        // Add the tabs
        body = new CobolIoDirectiveTabs(this);
        TabEditorPanel container = new TabEditorPanel(body);
        add(container, BorderLayout.CENTER);

        // Register the pane
        PagePanel.registerPage(this, "pageCOBOLIODirective");
    }

    /**
     * Get the shared model
     * @return the shared configuration model
     */
    public ProjectModel getDataConfig() {
        // Read from the host on each call rather than kept in this panel.
        return pageConfig.getProject();
    }

    /**
     * Get the page configuration (host)
     * @return the page configuration
     */
    public ProjectConfigPanel getPageConfig() {
        return pageConfig;
    }

    /**
     * Get the body of the editor that contains the editing tabs
     * @return the editing tab editor
     */
    public CobolIoDirectiveTabs getBody() {
        return body;
    }
}
