package com.selverix.transform.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selverix.transform.gui.DesignerFixture;
import com.selverix.transform.gui.ProjectWindow;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Job 8: Run reaches the engine, whose licence gate refuses; the mapping report writes its HTML.
 */
public class RunJobsTest {

    private static String messageOf(Window dialog) {
        return DesignerFixture.textOf(((JDialog) dialog).getContentPane());
    }

    private static void answer(Window dialog, int option) throws Exception {
        DesignerFixture.answer(dialog, option);
    }

    @Test
    public void runTransformStopsAtTheLicence() throws Exception {
        final ProjectWindow window = DesignerFixture.newMappedProject(DesignerFixture.data("order.xsd"),
                DesignerFixture.data("order.xml"), DesignerFixture.data("invoice.xml"));
        DesignerFixture.drop(window, 2, 2, 2);
        Window dialog = DesignerFixture.performModal(RunTransformAction.getAction());
        // showing the target's tree asks whether to load its structure again: no, keep the mapping
        assertNotNull("no question before the run", dialog);
        assertTrue(messageOf(dialog).contains("Config structure loading"));
        Window[] before = Window.getWindows();
        answer(dialog, JOptionPane.NO_OPTION);
        dialog = DesignerFixture.waitForDialog(before);
        assertNotNull("no message after the run", dialog);
        String message = messageOf(dialog);
        assertTrue(message, message.toLowerCase().contains("licen"));
        answer(dialog, JOptionPane.OK_OPTION);
        // the target's data tab shows the refusal, and the log pane comes to the front
        Thread.sleep(500);
        String data = DesignerFixture.targetPane(window).getDataPane().getContent();
        assertTrue(data, data.toLowerCase().contains("licen"));
        assertEquals(window.getMainTabPane().getLoggerPane(), window.getMainTabPane().getTabbedPane().getSelectedComponent());
    }

    @Test
    public void mappingReportIsWritten() throws Exception {
        ProjectWindow window = DesignerFixture.newMappedProject(DesignerFixture.data("order.xsd"), null,
                DesignerFixture.data("invoice.xml"));
        DesignerFixture.drop(window, 2, 2, 2);
        // the designer reads its report templates from config/ in the working directory
        File config = new File("config");
        boolean made = config.mkdir();
        for (String name : new String[] {"MappingReport.vm", "MappingReport_Jdbc2Jdbc.vm"})
            java.nio.file.Files.copy(new File("002_com/src/main/resources/config", name).toPath(),
                    new File(config, name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        File report = new File("report.html");
        report.delete();
        report.deleteOnExit();
        try {
            // the report opens in a browser; where none can be started, a message box says so
            com.selverix.transform.gui.GuiJobs.perform(ReportAction.getAction());
        } finally {
            if (made) {
                for (File file : config.listFiles())
                    file.delete();
                config.delete();
            }
        }
        assertTrue(report.exists());
        String html = new String(java.nio.file.Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(html, html.contains("<td>id</td>"));
        assertTrue(html, html.contains("buyer"));
    }
}
