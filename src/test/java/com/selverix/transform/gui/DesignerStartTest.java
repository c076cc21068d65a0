/*
 * Checks that the designer starts with its menu bar, tool bar, centre pane and status bar, and
 * that a project saved and named in the settings file is shown again when the settings are
 * reloaded. Both tests share the one designer started through DesignerFixture.
 */
package com.selverix.transform.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selverix.transform.gui.action.NewProjectAction;
import com.selverix.transform.gui.action.FileMediator;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.DesignerConfigStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenuBar;

import org.junit.Test;

/**
 * Job 1: the designer starts with its menus, tool bar, project deck and status bar, and reopens
 * the projects its settings name.
 */
public class DesignerStartTest {

    @Test
    public void mainWindow() throws Exception {
        Designer designer = DesignerFixture.start();
        assertTrue(designer.isShowing());
        assertTrue(designer.getTitle().startsWith("Designer title"));
        JMenuBar bar = designer.getJMenuBar();
        assertSame(designer.getMainMenuBar(), bar);
        String[] menus = {"File", "Edit", "View", "Run", "Window", "Help"};
        // Exactly six menus, checked in order by their titles.
        assertEquals(menus.length, bar.getMenuCount());
        for (int n = 0; n < menus.length; n++)
            assertEquals(menus[n], bar.getMenu(n).getText());
        assertTrue(designer.getToolBarPane().isShowing());
        assertTrue(designer.getCenterPane().isShowing());
        assertNotNull(designer.getStatusPane());
    }

    @Test
    public void reopensProjectsOfTheSettings() throws Exception {
        final Designer designer = DesignerFixture.start();
        // A temporary file for the project to be saved to; it is removed when the JVM exits.
        final File file = File.createTempFile("reopen", ".xml");
        file.deleteOnExit();
        DesignerFixture.perform(NewProjectAction.getAction());
        DesignerFixture.onEdt(new Callable() {
            public Object call() throws Exception {
                // Saves the project under the temporary path first, so that the settings saved
                // next record that path among the open projects.
                FileMediator.getInstance().saveProjectAs(file.getPath());
                designer.getSettings().save();
                return null;
            }
        });
        // the saved settings name the project as open and current
        DesignerConfigStore stored = new DesignerConfigStore("DesignerConfig.xml");
        List open = stored.getOpenProjects();
        assertEquals(file.getPath(), ((ProjectModel) open.get(stored.getCurrentProject())).getFilePath());
        // loading them again shows that project
        String error = (String) DesignerFixture.onEdt(new Callable() {
            public Object call() {
                // loadConfig returns an error message, and null means the settings loaded without
                // error.
                return FileMediator.getInstance().loadConfig();
            }
        });
        assertEquals(null, error);
        assertEquals(file.getPath(), FileMediator.getInstance().getCurrentProject().getFilePath());
        assertEquals(file.getPath(), DesignerFixture.currentWindow().getProjectModel().getFilePath());
    }
}
