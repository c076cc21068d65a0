package com.selverix.transform.gui;

import com.selverix.transform.gui.model.ProjectModel;

/**
 * Content pane displaying the configuration data.
 */

public class ConfigPane extends com.selverix.transform.gui.config.DataFormatPanel {

    // the configuration
    private TargetPane configuration;

    /**
     * Constructs a new ConfigPane.
     * 
     * @param configuration the configuration
     */
    public ConfigPane(TargetPane configuration) {

        super(false);

        this.configuration = configuration;

        // Assigned before the content is built, so anything buildContent() reads from model is
        // already set.
        model = configuration.getProjectData();

        add(buildContent(), java.awt.BorderLayout.CENTER);

        // Help for the target configuration appears when this panel or any descendant gains focus
        // or is clicked.
        PagePanel.registerPage(this, "pageTargetConfig");
    }

    /**
     * Return the current project.
     * 
     * @return the current project
     */
    public ProjectModel getProject() {
        return configuration.getProject();
    }

    /**
     * Return the parent configuration.
     * 
     * @return the configuration
     */
    public TargetPane getConfiguration() {
        return configuration;
    }

    protected boolean allowFormatChange() {
        // The format may only change while the root node has at least one child.
        return getConfiguration().getRootNode().getChildCount() > 0;
    }

    protected void refreshDocument() {

        // Runs first, so the schema state checked below reflects the refreshed document.
        super.refreshDocument();

        // tabs 2 and 3 depend on the loaded schema
        configuration.getTabbedPane().setEnabledAt(
                2,
                model.getFormatData().isLoaded());
        // Tab positions 2 and 3 are fixed here, so reordering the TargetPane tabs means updating
        // these indices.
        configuration.getTabbedPane().setEnabledAt(
                3,
                model.getFormatData().isStructured());

        configuration.getStructureTreePane().updateFormat();

        configuration.getStructureTextPane().refreshCombo();

        configuration.getDataPane().refreshCombo();

        // The target tabs are laid out again for the refreshed panes.
        configuration.getWorkspace().revalidate();

    }

    /**
     * Loading a structure or an instance triggers no extra work in this pane.
     */
    protected void onStructureLoaded() {
    }

    protected void onInstanceLoaded() {
    }

}
