/*
 * Splits a project window horizontally into a source pane and a target panel, and manages the
 * divider between them. The starting divider position is stored so that restoreDivider can undo
 * hideDivider, which sets the divider width to zero. restoreDivider moves back to whatever
 * saveDividerLocation last recorded, or to the start position if it was never called. refreshPanes
 * refreshes the source side and resets the target side.
 */
package com.selverix.transform.gui;

import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class SplitWorkspacePane extends JPanel {
    private ProjectWindow workspace;

    private SourcePane sourcePane;
    private TargetPanel targetPane;

    private JSplitPane splitPane;
    private int savedDividerLocation;

    public SplitWorkspacePane(ProjectWindow workspace) {
        super(new BorderLayout());
        this.workspace = workspace;
        sourcePane = new SourcePane(this);
        targetPane = new TargetPanel(this);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sourcePane, targetPane);
        splitPane.setContinuousLayout(true);
        // Extra space on resize is shared equally between the two sides.
        splitPane.setResizeWeight(0.5);

        // Without an editor the divider starts at the source pane's preferred width. Otherwise it
        // adds half the editor's width, e.g. 300 + 400/2 = 500.
        if (workspace.getEditor() == null)
            splitPane.setDividerLocation(sourcePane.getPreferredSize().width);
        else
            splitPane.setDividerLocation(sourcePane.getPreferredSize().width + ((java.awt.Component)workspace.getEditor()).getPreferredSize().width/2);

        // Keeps the start position so restoreDivider has a value even if saveDividerLocation was
        // never called.
        savedDividerLocation = splitPane.getDividerLocation();
        add(splitPane, BorderLayout.CENTER);
    }

    public Dimension getMinimumSize() {
        Dimension size = getPreferredSize();
        return new Dimension(size.width/2, size.height/2);
    }

    /**
     * 3/5 of the workspace width and 3/4 of its height: a 1000x800 workspace gives 600x600, and
     * the minimum is half of that, 300x300.
     */
    public Dimension getPreferredSize() {
        Dimension size = workspace.getPreferredSize();
        return new Dimension(size.width * 3/5, size.height * 3/4);
    }

    public void refreshPanes() {
        sourcePane.refresh();
        targetPane.reset();
    }

	/**
	 * The divider is hidden by shrinking it to zero width; its location is left unchanged.
	 */
	public void hideDivider() {
		splitPane.setDividerSize(0);
    }

	public void restoreDivider() {
		// The divider gets back the size of the project window's dividers, and the current
		// location is set to the saved value.
		splitPane.setDividerSize(ProjectWindow.getDividerSize());
		splitPane.setDividerLocation(savedDividerLocation);
    }

	public void saveDividerLocation() {
		savedDividerLocation = splitPane.getDividerLocation();
    }

    public ProjectModel getProject() {
        return workspace.getProjectModel();
    }

    public ProjectWindow getWorkspace() {
        return workspace;
    }

    public SourcePane getSourcePane() {
        return sourcePane;
    }

    public TargetPanel getTargetPane() {
        return targetPane;
    }
}
