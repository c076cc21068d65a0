package com.selverix.transform.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selverix.transform.gui.config.VariableTable;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.Variable;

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
        final VariableTable table = (VariableTable) DesignerFixture.onEdt(new Callable() {
            public Object call() {
                return window.getLeftPanel().getConfigPane().getVariableConfig().getVariablePane();
            }
        });
        DesignerFixture.perform(table.getInsertEndAction());
        DesignerFixture.onEdt(new Callable() {
            public Object call() {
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
        String xml = new XMLOutputter().outputString(project.toElement());
        assertTrue(xml, xml.contains("rate") && xml.contains("\"7\""));
    }
}
