/*
 * Drives two project settings pages of a designer window and checks that their edits reach the
 * project model. The variable test opens a mapped project and appends a row to the variables
 * table. It types a name and a value into that row on the event dispatch thread, then reads both
 * back from the model and from its XML form. The custom function test copies a template into a
 * config folder in the working directory and fills in the wizard. It compiles the result in the
 * dialog that follows, registers the project's functions and looks the new class up by name;
 * afterwards it removes only the folders it created itself.
 */
package com.selverix.transform.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selverix.transform.gui.config.CustomFunctionPanel;
import com.selverix.transform.gui.config.VariableTable;
import com.selverix.transform.gui.dialogs.CustomFunctionDialog;
import com.selverix.transform.gui.dialogs.CustomFunctionWizard;
import com.selverix.transform.kernel.function.FunctionFactory;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.Variable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdom.output.XMLOutputter;
import org.junit.Test;

/**
 * Job 5: a project setting page edits the project: a global variable added in the variables
 * table is written into the project.
 */
public class ProjectSettingsJobsTest {

    @Test
    public void globalVariableIsWrittenIntoTheProject() throws Exception {
        final ProjectWindow window = DesignerFixture.newMappedProject(DesignerFixture.data("order.xsd"), null,
                DesignerFixture.data("invoice.xml"));
        // The table is reached on the event dispatch thread, the one thread where Swing components
        // are meant to be touched.
        final VariableTable table = (VariableTable) DesignerFixture.onEdt(new Callable() {
            public Object call() {
                return window.getLeftPanel().getConfigPane().getVariableConfig().getVariablePane();
            }
        });
        // The project starts with no variables, so the appended row is row 0, and the model is
        // expected to hold exactly one variable afterwards.
        DesignerFixture.perform(table.getInsertEndAction());
        DesignerFixture.onEdt(new Callable() {
            public Object call() {
                // Column 0 holds the name and column 1 the value, as the getName and getValue
                // checks below show.
                table.getModel().setValueAt("rate", 0, 0);
                table.getModel().setValueAt("7", 0, 1);
                return null;
            }
        });
        ProjectModel project = window.getProjectModel();
        assertEquals(1, project.variables.size());
        Variable variable = (Variable) project.variables.get(0);
        assertEquals("rate", variable.getName());
        assertEquals("7", variable.getValue());
        // The value must appear in double quotes, the way XMLOutputter writes an attribute value,
        // and not merely as the bare digit.
        String xml = new XMLOutputter().outputString(project.toElement());
        assertTrue(xml, xml.contains("rate") && xml.contains("\"7\""));
    }

    /**
     * Job 5: the custom function wizard writes a new function's source, the function dialog
     * compiles it, and the engine loads the compiled class from the folder the wizard wrote into.
     */
    @Test
    public void customFunctionFromTheWizardLoadsInTheEngine() throws Exception {
        final ProjectWindow window = GuiJobs.newProject();
        final CustomFunctionPanel panel = (CustomFunctionPanel) GuiJobs.onEdt(() -> window.getLeftPanel().getConfigPane().getCustomFunctionConfig());
        File config = new File("config"), functions = new File("external_functions");
        // madeConfig is true only when mkdir really created the folder, and madeFunctions only
        // when external_functions was absent beforehand, so cleanup leaves existing folders alone.
        boolean madeConfig = config.mkdir(), madeFunctions = !functions.exists();
        java.nio.file.Files.copy(new File("002_com/src/main/resources/config/CustomFunction.vm").toPath(),
                new File(config, "CustomFunction.vm").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        try {
            final CustomFunctionWizard wizard = (CustomFunctionWizard) DesignerFixture.performModal(panel.getWizardAction());
            // This window snapshot is taken before OK is fired, so that waitForDialog can tell the
            // new function dialog apart from windows already open.
            java.awt.Window[] before = java.awt.Window.getWindows();
            GuiJobs.onEdt(() -> {
                wizard.getNewRadio().doClick();
                wizard.getPackageField().setText("custom");
                wizard.getFunctionField().setText("Echo");
                wizard.getArgumentsField().setText("1");
                // New with package custom, function Echo and one argument is expected to yield the
                // class custom.Echo, which the factory lookup at the end checks.
                wizard.getOkAction().actionPerformed(new java.awt.event.ActionEvent(wizard, 0, ""));
                return null;
            });
            final CustomFunctionDialog dialog = (CustomFunctionDialog) DesignerFixture.waitForDialog(before);
            List errors = GuiJobs.perform(dialog.getCompileAction());
            assertTrue(errors.toString(), errors.isEmpty());
            GuiJobs.onEdt(() -> { dialog.getOkAction().actionPerformed(new java.awt.event.ActionEvent(dialog, 0, "")); return null; });
            // An empty job on the event dispatch thread acts as a wait, letting events queued by
            // the dialog's OK run before the model is read.
            GuiJobs.onEdt(() -> null);
            assertEquals(1, window.getProjectModel().customFunctions.size());
            // The factory finds Echo only after the project's custom functions are registered, so
            // this call must come before the lookup.
            window.getProjectModel().registerCustomFunctions();
            assertEquals("custom.Echo", FunctionFactory.getFunctionByName("Echo", new HashMap(), null).getClass().getName());
        } finally {
            if (madeConfig)
                delete(config);
            if (madeFunctions)
                delete(functions);
        }
    }

    /**
     * Children are deleted first, because File.delete does not remove a directory that still has
     * entries.
     */
    private static void delete(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles())
                delete(child);
        file.delete();
    }
}
