/*
 * Wraps a FindReplaceTabs view in a TabEditorPanel and registers itself with PagePanel as the
 * "pageFindReplace" page. The project is not stored but read from the owning ProjectConfigPanel on
 * each getProject call.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.TabEditorPanel;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class PageFindReplacePanel extends JPanel {

    private ProjectConfigPanel owner;
    private FindReplaceTabs findReplaceView;

    public PageFindReplacePanel(ProjectConfigPanel owner) {
        super(new BorderLayout());
        this.owner = owner;
        // The tabs are built with this panel, through which getProject and getOwner can be
        // reached.
        findReplaceView = new FindReplaceTabs(this);
        TabEditorPanel container = new TabEditorPanel(findReplaceView);
        add(container, BorderLayout.CENTER);
        PagePanel.registerPage(this, "pageFindReplace");
    }
    
    public ProjectModel getProject() {
        return owner.getProject();
    }

    public ProjectConfigPanel getOwner() {
        return owner;
    }
    
    public FindReplaceTabs getFindReplaceView() {
        return findReplaceView;
    }
    
}
