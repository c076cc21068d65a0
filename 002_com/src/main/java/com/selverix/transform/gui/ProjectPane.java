package com.selverix.transform.gui;

import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.ExceptionHelper;

/**
 * Content pane showing the current project.
 */

public class ProjectPane extends ContentPanel {

    // the designer main frame and menu bar
    private MainTabPane frame;

    /**
     * Constructs a new ProjectPane.
     * 
     * @param frame the designer's main tab pane
     */
    public ProjectPane(MainTabPane frame) {

        super();

        this.frame = frame;

        // The toolbar is laid out vertically along the east edge.
        add(buildToolBar(javax.swing.SwingConstants.VERTICAL),
                java.awt.BorderLayout.EAST);

        tree.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseEntered(java.awt.event.MouseEvent e) {

                // getProject() fills the project field, so the field is set before setChanged is
                // called on it.
                if (getProject() != null && project.isChanged()) {

                    // The flag is cleared before the click, so each change triggers one refresh,
                    // not one per mouse entry.
                    project.setChanged(false);
                    getOpenButton().doClick();

                }

            }

        });

    }

    // the local project
    ProjectModel project = null;

    /**
     * Return the current project.
     * 
     * @return the current ProjectModel
     */
    public ProjectModel getProject() {

        // fetch the project from the frame on first use

        if (project == null) {
            // The first non-null project is kept, and later calls do not ask the frame again. A
            // null result is retried on the next call.
            project = frame.getProject();
        }

        return project;

    }

    /**
     * Return the main tab pane.
     * 
     * @return the MainTabPane
     */
    public MainTabPane getFrame() {
        return frame;
    }

    /**
     * Return the editor pane's refresh action.
     * 
     * @return the refresh action
     */
    public javax.swing.Action getOpenAction() {
        // The action is built on the first call and the same one is returned afterwards.
        if (openAction == null) {

            java.awt.event.ActionListener listener = new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent ae) {

                    try {

                        // read the local project
                        ProjectModel project = getProject();

                        // The project is shown as its XML element, titled with its preference
                        // title. Any failure appears in an error dialog instead of propagating.
                        org.jdom.Document doc = new org.jdom.Document(
                                project.toElement());

                        showDocument(doc, null, project.getPreference()
                                .getTitle());

                    } catch (Exception ex) {
                        ExceptionHelper.showException(ProjectPane.this, ex);
                    }

                }
            };

            openAction = com.selverix.framework.gui.Actions.createActionWithIcon(
                    listener, "refreshIt", "projectPaneTextRefreshToolTip", 0,
                    0);

        }
        return openAction;
    }

    /**
     * Return the names of the displayed items.
     * 
     * @return an array holding the current project's name
     */
    public String[] getItems() {

        // Always holds exactly one item: the current project's name.
        String[] items = new String[1];

        items[0] = getProject().getName();

        return items;

    }

}
