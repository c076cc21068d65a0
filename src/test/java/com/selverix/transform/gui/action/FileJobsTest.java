package com.selverix.transform.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selverix.transform.gui.DesignerFixture;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.concurrent.Callable;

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
        assertNull(files().getCurrentProject());
        DesignerFixture.perform(FileCloseAction.getAction());
        assertTrue(files().getCurrentProject().isUntitled());

        final File file = File.createTempFile("file-jobs", ".xml");
        file.deleteOnExit();
        assertEquals(Boolean.TRUE, DesignerFixture.onEdt(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(files().saveProjectAs(file.getPath()));
            }
        }));
        Document saved = new SAXBuilder().build(file);
        assertEquals("Template", saved.getRootElement().getName());
        assertEquals(file.getPath(), files().getCurrentProject().getFilePath());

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
        DesignerFixture.perform(FileHistoryAction.getAction(0));
        assertEquals(file.getPath(), files().getCurrentProject().getFilePath());

        // a change is written by save all
        DesignerFixture.onEdt(new Callable() {
            public Object call() throws Exception {
                files().getCurrentProject().getPreference().setTitle("changed title");
                files().getCurrentProject().setDirty(true);
                files().updateMenuState();
                return null;
            }
        });
        assertTrue(RunProjectAction.getAction().isEnabled());
        DesignerFixture.perform(RunProjectAction.getAction());
        assertFalse(files().getCurrentProject().isDirty());
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("changed title"));
        closeAll();
        assertNull(files().getCurrentProject());
    }

    @Test
    public void atMostFourProjects() throws Exception {
        DesignerFixture.start();
        closeAll();
        for (int n = 0; n < 4; n++) {
            assertTrue(FileCloseAction.getAction().isEnabled());
            DesignerFixture.perform(FileCloseAction.getAction());
        }
        assertEquals(4, files().getOpenProjects().size());
        assertFalse(FileCloseAction.getAction().isEnabled());
        assertFalse(OpenFileAction.getAction().isEnabled());
        closeAll();
        assertTrue(FileCloseAction.getAction().isEnabled());
    }

    @Test
    public void printPaginatesTheProjectText() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int n = 0; n < 200; n++)
            text.append("<line number=\"" + n + "\"/>\n");
        PrintProjectAction printer = PrintProjectAction.getInstance();
        java.lang.reflect.Field field = PrintProjectAction.class.getDeclaredField("text");
        field.setAccessible(true);
        field.set(printer, text.toString());
        BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        PageFormat format = new PageFormat();
        int page = 0;
        // a printer job asks for every page twice, and the second call draws it
        while (page < 100 && printer.print((Graphics2D) image.getGraphics(), format, page) == Printable.PAGE_EXISTS) {
            printer.print((Graphics2D) image.getGraphics(), format, page);
            page++;
        }
        assertTrue("pages: " + page, page > 1);
    }
}
