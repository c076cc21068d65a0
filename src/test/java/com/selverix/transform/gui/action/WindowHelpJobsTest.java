/*
 * Checks three Window and Help menu jobs: switching the current project through its Window menu
 * entry, entering a licence as pasted text, and showing the About box. Each test starts the
 * designer through the fixture. Dialogs are obtained with performModal and filled in on the event
 * dispatch thread. A recursive walk over the component tree finds the licence dialog's radio
 * buttons.
 */
package com.selverix.transform.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selverix.framework.gui.AboutDialog;
import com.selverix.framework.gui.HelpLicenseDialog;
import com.selverix.transform.gui.DesignerFixture;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Job 9: the Window menu switches between open projects; Help shows the licence entry dialog,
 * which writes the licence file it is given, and the About box.
 */
public class WindowHelpJobsTest {

    @Test
    public void windowMenuSwitchesProjects() throws Exception {
        DesignerFixture.start();
        DesignerFixture.closeAll();
        DesignerFixture.perform(NewProjectAction.getAction());
        ProjectModel first = FileMediator.getInstance().getCurrentProject();
        DesignerFixture.perform(NewProjectAction.getAction());
        ProjectModel second = FileMediator.getInstance().getCurrentProject();
        assertTrue(first != second);
        // the newest project is listed first
        DesignerFixture.perform(WindowProjectAction.getAction(1));
        assertSame(first, FileMediator.getInstance().getCurrentProject());
        // The current window's model must switch along with the mediator's current project.
        assertSame(first, DesignerFixture.currentWindow().getProjectModel());
        DesignerFixture.perform(WindowProjectAction.getAction(0));
        assertSame(second, FileMediator.getInstance().getCurrentProject());
        DesignerFixture.closeAll();
    }

    @Test
    public void licenceDialogWritesTheLicenceFile() throws Exception {
        DesignerFixture.start();
        final File licence = new File("license.txt");
        // Only a licence file that the test itself creates is marked for deletion at JVM exit.
        final boolean existed = licence.exists();
        if (!existed)
            licence.deleteOnExit();
        final Window dialog = DesignerFixture.performModal(ShowLicenseAction.getAction());
        assertTrue(dialog instanceof HelpLicenseDialog);
        DesignerFixture.onEdt(new Callable() {
            public Object call() {
                HelpLicenseDialog help = (HelpLicenseDialog) dialog;
                // paste the text instead of choosing a file
                javax.swing.AbstractButton paste = null;
                // The last radio button found unselected is taken as the paste choice.
                for (java.awt.Component c : allOf(help.getContentPane()))
                    if (c instanceof javax.swing.JRadioButton && !((javax.swing.JRadioButton) c).isSelected())
                        paste = (javax.swing.AbstractButton) c;
                paste.doClick();
                help.getLicenseText().setText("licence text for the test");
                help.getOkAction().actionPerformed(new java.awt.event.ActionEvent(help, 0, ""));
                return null;
            }
        });
        // trim drops any line end the dialog adds when it writes the file.
        assertEquals("licence text for the test", new String(java.nio.file.Files.readAllBytes(licence.toPath()), "UTF-8").trim());
    }

    @Test
    public void aboutBox() throws Exception {
        DesignerFixture.start();
        Window dialog = DesignerFixture.performModal(AboutAction.getAction());
        assertTrue(dialog instanceof AboutDialog);
        assertTrue(DesignerFixture.textOf(((AboutDialog) dialog).getContentPane()).contains("6.1"));
        // Answering with option 0 closes the About box.
        DesignerFixture.answer(dialog, 0);
    }

    /**
     * Collects every component below the container, depth first, with each component listed before
     * its own descendants.
     */
    static java.util.List<java.awt.Component> allOf(java.awt.Container container) {
        java.util.List<java.awt.Component> list = new java.util.ArrayList<java.awt.Component>();
        for (java.awt.Component c : container.getComponents()) {
            list.add(c);
            if (c instanceof java.awt.Container)
                list.addAll(allOf((java.awt.Container) c));
        }
        return list;
    }
}
