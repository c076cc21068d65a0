/*
 * Exercises the File menu actions against the FileMediator singleton, which holds the open
 * projects, the current one and the recent-file history. Each project test starts the designer and
 * closes every project first, because the singleton keeps its state between tests. Actions are
 * fired through DesignerFixture.perform, and direct mediator calls run on the event dispatch
 * thread. Dialogs raised by an action are caught with performModal and answered. The print test
 * needs no window: it puts text into the print action by reflection and renders pages into images.
 */
package com.selverix.transform.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.DesignerFixture;
import com.selverix.transform.gui.MainMenuBar;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Job 2: the File menu on projects made here: new, save as, close, open, reopen recent, save all,
 * close all, print, and the limit of four open projects.
 */
public class FileJobsTest {

    private static FileMediator files() {
        return FileMediator.getInstance();
    }

    private static void closeAll() throws Exception {
        DesignerFixture.closeAll();
    }

    @Test
    public void newSaveCloseOpenReopen() throws Exception {
        DesignerFixture.start();
        closeAll();
        // With no project open, the new project below becomes the only one, so later checks on the
        // current project refer to it.
        assertNull(files().getCurrentProject());
        DesignerFixture.perform(NewProjectAction.getAction());
        assertTrue(files().getCurrentProject().isUntitled());

        // The project is saved to a temporary file that is removed when the JVM exits, so runs
        // leave no files behind.
        final File file = File.createTempFile("file-jobs", ".xml");
        file.deleteOnExit();
        // saveProjectAs reports success as a boolean; it is boxed so that the value returned
        // through onEdt can be compared with Boolean.TRUE.
        assertEquals(Boolean.TRUE, DesignerFixture.onEdt(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(files().saveProjectAs(file.getPath()));
            }
        }));
        // The saved file is parsed back to confirm it is well-formed XML with a Template root
        // element.
        Document saved = new SAXBuilder().build(file);
        assertEquals("Template", saved.getRootElement().getName());
        assertEquals(file.getPath(), files().getCurrentProject().getFilePath());

        // Closing the only open project must leave no current project at all.
        DesignerFixture.perform(CloseProjectAction.getAction());
        assertNull(files().getCurrentProject());

        DesignerFixture.onEdt(new Callable() {
            public Object call() throws Exception {
                files().openProject(file.getPath());
                return null;
            }
        });
        assertEquals(file.getPath(), files().getCurrentProject().getFilePath());
        DesignerFixture.perform(CloseProjectAction.getAction());

        // the closed project heads the recent files
        assertEquals(file.getPath(), ((ProjectModel) files().getHistory().get(0)).getFilePath());
        // its menu item can be chosen, also after the menu was shown with no history
        assertEquals(Boolean.TRUE, DesignerFixture.onEdt(new Callable() {
            public Object call() {
                MainMenuBar bar = Designer.getInstance().getMainMenuBar();
                bar.updateRecentFiles(new ArrayList());
                bar.updateRecentFiles(files().getHistory());
                // The loop looks for the menu item bound to history action 0 and returns whether
                // it is visible, enabled and labelled with the project's name; it returns null,
                // which fails the assert, when no such item exists.
                for (java.awt.Component c : bar.getMenu(0).getMenuComponents())
                    if (c instanceof JMenuItem && ((JMenuItem) c).getAction() == FileHistoryAction.getAction(0))
                        return Boolean.valueOf(c.isVisible() && c.isEnabled()
                                && ((JMenuItem) c).getText().equals(((ProjectModel) files().getHistory().get(0)).getName()));
                return null;
            }
        }));
        // Firing history entry 0 reopens the closed project from its saved path.
        DesignerFixture.perform(FileHistoryAction.getAction(0));
        assertEquals(file.getPath(), files().getCurrentProject().getFilePath());

        // a change is written by save all
        DesignerFixture.onEdt(new Callable() {
            public Object call() throws Exception {
                // Changing the title and marking the project dirty is not enough: updateMenuState
                // must run before Save All becomes enabled.
                files().getCurrentProject().getPreference().setTitle("changed title");
                files().getCurrentProject().setDirty(true);
                files().updateMenuState();
                return null;
            }
        });
        assertTrue(SaveAllAction.getAction().isEnabled());
        DesignerFixture.perform(SaveAllAction.getAction());
        // Save All clears the dirty flag and writes the new title into the file on disk.
        assertFalse(files().getCurrentProject().isDirty());
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("changed title"));
        closeAll();
        assertNull(files().getCurrentProject());
    }

    @Test
    public void atMostFourProjects() throws Exception {
        DesignerFixture.start();
        closeAll();
        // New must stay enabled for each of the first four projects.
        for (int n = 0; n < 4; n++) {
            assertTrue(NewProjectAction.getAction().isEnabled());
            DesignerFixture.perform(NewProjectAction.getAction());
        }
        assertEquals(4, files().getOpenProjects().size());
        // At four open projects both New and Open are disabled, and closing all of them enables
        // New again.
        assertFalse(NewProjectAction.getAction().isEnabled());
        assertFalse(OpenFileAction.getAction().isEnabled());
        closeAll();
        assertTrue(NewProjectAction.getAction().isEnabled());
    }

    @Test
    public void closeAllStopsAtADeclinedProject() throws Exception {
        DesignerFixture.start();
        closeAll();
        // Each pass creates a project and saves it to its own temporary file, so the second
        // project made is current after the loop.
        for (String name : new String[] {"close-older", "close-newer"}) {
            final File file = File.createTempFile(name, ".xml");
            file.deleteOnExit();
            DesignerFixture.perform(NewProjectAction.getAction());
            DesignerFixture.onEdt(new Callable() {
                public Object call() throws Exception {
                    return Boolean.valueOf(files().saveProjectAs(file.getPath()));
                }
            });
        }
        // the older project is current and changed, the newer one is clean
        DesignerFixture.perform(WindowProjectAction.getAction(1));
        // Index 1 selects the older project, because the Window menu lists the newest project
        // first.
        final ProjectModel older = files().getCurrentProject();
        assertTrue(older.getName().contains("close-older"));
        older.setDirty(true);
        // The dirty project makes close-all ask a question; performModal returns that dialog,
        // which is then cancelled.
        java.awt.Window dialog = DesignerFixture.performModal(CloseAllProjectsAction.getAction());
        assertNotNull(dialog);
        DesignerFixture.answer(dialog, JOptionPane.CANCEL_OPTION);
        // This empty job returns only after the close-all work queued behind the answer has run.
        DesignerFixture.onEdt(new Callable() {
            public Object call() {
                return null;
            }
        });
        // the clean project is closed; the declined one stays open, current and in the selector
        assertEquals(1, files().getOpenProjects().size());
        assertSame(older, files().getCurrentProject());
        // The project selector is taken to be the first component of the tool bar menu.
        JComboBox selector = (JComboBox) Designer.getInstance().getToolBarPane().getToolBarMenu().getComponent(0);
        assertEquals(1, selector.getItemCount());
        assertEquals(older.getName(), selector.getItemAt(0));
        closeAll();
    }

    @Test
    public void printPaginatesTheProjectText() throws Exception {
        // 200 lines of text are enough to need more than one page at the default page format.
        StringBuffer text = new StringBuffer();
        for (int n = 0; n < 200; n++)
            text.append("<line number=\"" + n + "\"/>\n");
        PrintProjectAction printer = PrintProjectAction.getInstance();
        // The private text field is set by reflection, so printing runs without a project open.
        java.lang.reflect.Field field = PrintProjectAction.class.getDeclaredField("text");
        field.setAccessible(true);
        field.set(printer, text.toString());
        // A new TYPE_INT_RGB image starts all black, so any pixel with a non-zero colour
        // afterwards counts as ink.
        BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        PageFormat format = new PageFormat();
        int page = 0;
        // a printer job asks for every page twice, and both calls draw it
        while (page < 100 && printer.print((Graphics2D) image.getGraphics(), format, page) == Printable.PAGE_EXISTS) {
            printer.print((Graphics2D) image.getGraphics(), format, page);
            page++;
        }
        assertTrue("pages: " + page, page > 1);
        // a job that asks once for each page gets the same pages, none blank
        int pages = page;
        // A fresh image for each page makes sure any ink found comes from that page alone.
        for (page = 0; page < 100; page++) {
            image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
            if (printer.print((Graphics2D) image.getGraphics(), format, page) != Printable.PAGE_EXISTS)
                break;
            boolean inked = false;
            for (int y = 0; y < image.getHeight() && !inked; y++)
                for (int x = 0; x < image.getWidth() && !inked; x++)
                    inked = (image.getRGB(x, y) & 0xffffff) != 0;
            assertTrue("blank page " + page, inked);
        }
        // Both ways of asking for pages must yield the same page count.
        assertEquals(pages, page);
    }
}
