/*
 * Drives the source and target format panels of a new project's window. choose picks a format by
 * stepping through the panel's combo box until the shown configuration pane has the wanted class.
 * The test then fills in that pane's fields on the event dispatch thread and runs the
 * load-structure action, whose error list must be empty. loadSource reports the loaded tree as
 * root name, a slash and the root's child count, so CSV/3 means a root named CSV with three
 * children. The other tests copy a record set in the flat text editor and check the COBOL and SQL
 * panes.
 */
package com.selverix.transform.gui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.selverix.transform.gui.GuiJobs;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.gui.SourcePane;
import com.selverix.transform.gui.TargetPane;
import com.selverix.transform.gui.dialogs.EditorDialog;
import com.selverix.transform.gui.dialogs.MultipleInputsDialog;
import com.selverix.transform.gui.model.FlatDataDef;
import com.selverix.transform.gui.model.RecordSet;
import com.selverix.transform.gui.tree.FlatDataTree;

/**
 * Job group 6: the source and target format is chosen in the designer's format panel, configured
 * and its structure loaded into the source or target tree.
 */
public class FormatJobsTest {

    /** Chooses the format whose configuration pane is of the given class, and returns the pane. */
    private static <T> T choose(DataFormatPanel panel, Class<T> type) {
        JComboBox combo = panel.getFormatCombo();
        // Each selection swaps the shown pane, and the search stops at the first match, leaving
        // the combo box on that format; if nothing matches, an AssertionError names the class.
        for (int n = 0; n < combo.getItemCount(); n++) {
            combo.setSelectedIndex(n);
            if (type.isInstance(panel.getSelectedPane()))
                return type.cast(panel.getSelectedPane());
        }
        throw new AssertionError("format not offered: " + type);
    }

    private static String loadSource(SourcePane source) throws Exception {
        // The load action's error list must be empty before the tree is read.
        List errors = GuiJobs.perform(source.getConfigPane().getLoadStructureAction());
        assertTrue(errors.toString(), errors.isEmpty());
        // The tree model is read on the event dispatch thread; the result is the root's text, a
        // slash and its child count.
        return (String) GuiJobs.onEdt(() -> {
            JTree tree = source.getTreePane().getTree();
            return tree.getModel().getRoot().toString() + "/" + tree.getModel().getChildCount(tree.getModel().getRoot());
        });
    }

    @Test
    public void eachFormatIsOfferedAndItsStructureLoads() throws Exception {
        ProjectWindow window = GuiJobs.newProject();
        SourcePane source = window.getWorkspacePane().getSourcePane();
        TargetPane target = GuiJobs.targetPane(window);
        // every format has a pane of its own: 14 for a source, 15 for a target (XBRL, SQL, no
        // multiple inputs)
        GuiJobs.onEdt(() -> {
            // Every entry in both combo boxes must show a pane that is an EntryEditor.
            for (DataFormatPanel panel : new DataFormatPanel[] {source.getConfigPane(), target.getConfigPane()}) {
                for (int n = 0; n < panel.getFormatCombo().getItemCount(); n++) {
                    panel.getFormatCombo().setSelectedIndex(n);
                    assertTrue(panel.getSelectedPane() instanceof EntryEditor);
                }
            }
            assertEquals(14, source.getConfigPane().getFormatCombo().getItemCount());
            assertEquals(15, target.getConfigPane().getFormatCombo().getItemCount());
            return null;
        });

        // Only the structure file is set here; the loaded CSV root must have three children.
        GuiJobs.onEdt(() -> { choose(source.getConfigPane(), CsvPanel.class).getStructureChooser().setText(GuiJobs.data("project/countries.csv")); return null; });
        assertEquals("CSV/3", loadSource(source));

        GuiJobs.onEdt(() -> {
            EdifactPane edifact = choose(source.getConfigPane(), EdifactPane.class);
            edifact.headerField.setText(GuiJobs.data("edi/EDIFACT_HEADER.dic"));
            edifact.structureField.setText(GuiJobs.data("edi/EDIFACT_D96A_ORDERS.dic"));
            return null;
        });
        assertEquals("EDI/4", loadSource(source));

        GuiJobs.onEdt(() -> {
            Hl7FormatPanel hl7 = choose(source.getConfigPane(), Hl7FormatPanel.class);
            hl7.getDataTypeChooser().setText(GuiJobs.data("edi/HL7_DataTypes.dic"));
            hl7.getStructureChooser().setText(GuiJobs.data("edi/HL7_ADT.dic"));
            return null;
        });
        assertEquals("HL7/1", loadSource(source));

        GuiJobs.onEdt(() -> { choose(source.getConfigPane(), IdocFormatPanel.class).getStructureChooser().setText(GuiJobs.data("edi/ORDERS01.idoc.dic")); return null; });
        assertEquals("IDOC/3", loadSource(source));

        GuiJobs.onEdt(() -> { choose(source.getConfigPane(), CobolPanel.class).getStructureChooser().setText(GuiJobs.data("cobol/cust-free.cpy")); return null; });
        assertEquals("COBOL/1", loadSource(source));

        GuiJobs.onEdt(() -> { choose(source.getConfigPane(), FlatTextConfigPanel.class).getStructureChooser().setText(GuiJobs.data("parsers/orders.fdd")); return null; });
        assertEquals("Orders/1", loadSource(source));

        GuiJobs.onEdt(() -> { choose(source.getConfigPane(), XmlConfigPanel.class).getStructureChooser().setText(GuiJobs.data("parsers/po.dtd")); return null; });
        assertEquals("purchaseOrder/3", loadSource(source));
        // a schema of two roots: the root is asked for, and the box's first answer taken
        GuiJobs.onEdt(() -> { choose(source.getConfigPane(), XmlConfigPanel.class).getStructureChooser().setText(GuiJobs.data("parsers/multiroot.xsd")); return null; });
        // A two-root schema yields invoice with two children, the first answer the box offers.
        assertEquals("invoice/2", loadSource(source));

        GuiJobs.onEdt(() -> { choose(source.getConfigPane(), PdfDataPanel.class).getStructureField().setText(GuiJobs.data("output/invoice.pdf")); return null; });
        assertEquals("PDFRoot/3", loadSource(source));

        // a table of an H2 database, through the project's first connection
        java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:h2:mem:formats;DB_CLOSE_DELAY=-1", "sa", "");
        db.createStatement().execute("create table country (code varchar(2), name varchar(40), people int)");
        // The project's first connection is pointed at the same database before the pane selects
        // it at index 0.
        com.selverix.transform.gui.model.DbConnection connection = (com.selverix.transform.gui.model.DbConnection) window.getProjectModel().jdbcConnections.get(0);
        connection.getDriverSettings().setDriver("org.h2.Driver");
        connection.getDriverSettings().setUrl("jdbc:h2:mem:formats;DB_CLOSE_DELAY=-1");
        connection.getDriverSettings().setUsername("sa");
        GuiJobs.onEdt(() -> {
            JdbcSourcePanel jdbc = choose(source.getConfigPane(), JdbcDataPanel.class).getSqlSourcePanel();
            jdbc.getSourceChooser().getConnectionSelector().setSelectedIndex(0);
            // The table name is upper case because H2 stores unquoted identifiers in upper case;
            // its three columns give COUNTRY/3.
            jdbc.getTableCombo().setSelectedItem("COUNTRY");
            return null;
        });
        assertEquals("COUNTRY/3", loadSource(source));
        db.close();

        GuiJobs.onEdt(() -> {
            DataStructurePanel object = choose(source.getConfigPane(), DataStructurePanel.class);
            object.getStructureChooser().setText(GuiJobs.data("parsers/order.xsd"));
            object.getPackageField().setText("prime.po");
            return null;
        });
        // The object format reads the schema together with the package name and must give a root
        // named order with six children.
        assertEquals("order/6", loadSource(source));

        // multiple inputs: the inputs dialog takes one XML input, then the structure loads
        MultipleInputsPane multi = (MultipleInputsPane) GuiJobs.onEdt(() -> choose(source.getConfigPane(), MultipleInputsPane.class));
        // The Advanced action is expected to block on the inputs dialog, so this thread answers
        // it: it polls every 20 ms, up to 500 times or about ten seconds, for a showing
        // MultipleInputsDialog. It then sets an XML structure on the dialog's first tab and
        // presses OK on the event dispatch thread.
        Thread answer = new Thread(() -> {
            try {
                MultipleInputsDialog shown = null;
                for (int n = 0; n < 500 && shown == null; n++) {
                    Thread.sleep(20);
                    for (java.awt.Window w : java.awt.Window.getWindows())
                        if (w instanceof MultipleInputsDialog && w.isShowing())
                            shown = (MultipleInputsDialog) w;
                }
                MultipleInputsDialog dialog = shown;
                GuiJobs.onEdt(() -> {
                    choose((DataFormatPanel) dialog.getTabs().getComponentAt(0), XmlConfigPanel.class).getStructureChooser().setText(GuiJobs.data("parsers/po.dtd"));
                    dialog.getOkAction().actionPerformed(new ActionEvent(dialog, 0, ""));
                    return null;
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        answer.start();
        assertTrue(GuiJobs.perform(multi.getAdvancedButton().getAction()).isEmpty());
        // Joining makes sure the answering thread has finished before the structure is loaded.
        answer.join();
        assertEquals("MULTIPLEINPUTS/1", loadSource(source));

        // a target: the SWIFT message structure from its dictionary
        GuiJobs.onEdt(() -> { choose(target.getConfigPane(), SwiftFormatPanel.class).getStructureField().setText(GuiJobs.data("edi/MT103.swift.dic")); return null; });
        List errors = GuiJobs.perform(target.getConfigPane().getLoadStructureAction());
        assertTrue(errors.toString(), errors.isEmpty());
        // The target's SWIFT structure is checked through the first child of its structure tree's
        // root, which must be MT103.
        assertEquals("MT103", GuiJobs.onEdt(() -> {
            JTree tree = target.getStructureTreePane().getStructureTree();
            return tree.getModel().getChild(tree.getModel().getRoot(), 0).toString();
        }));
    }

    /**
     * In the flat text editor a record set Ctrl-dragged onto the root becomes a set of its own,
     * with copies of its records, and the original is left whole.
     */
    @Test
    public void aCopiedRecordSetIsASetOfItsOwn() throws Exception {
        GuiJobs.start();
        GuiJobs.onEdt(() -> {
            EditorDialog dialog = new EditorDialog(null, false, "", GuiJobs.data("parsers/orders.fdd"));
            FlatDataTree tree = dialog.getDataTree();
            Object root = tree.getModel().getRoot();
            // Row 1 is the first row below the root, which is taken to be the order record set.
            java.awt.Rectangle row = tree.getRowBounds(1);
            // Holding Ctrl on the press, together with ACTION_COPY on the drop onto the root's
            // path, turns the move into a copy.
            tree.beginDrag(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.CTRL_MASK, row.x + 2, row.y + 2, 1, false));
            tree.dropAt(tree, new TreePath(root), DnDConstants.ACTION_COPY, 0);
            FlatDataDef def = (FlatDataDef) ((FlatDataTree.DataNode) root).getUserObject();
            // The copy must be a separate second record set that holds both records.
            assertEquals(2, def.recordSets.size());
            RecordSet order = (RecordSet) def.recordSets.get(0), copy = (RecordSet) def.recordSets.get(1);
            assertNotSame(order, copy);
            assertEquals(2, copy.children.size());
            // deleting a record from the copy leaves the original's records
            Object pasted = tree.getModel().getChild(root, 1);
            // The first record of the pasted set, the root's second child, is selected and
            // deleted.
            tree.setSelectionPath(new TreePath(new Object[] {root, pasted, tree.getModel().getChild(pasted, 0)}));
            tree.delete();
            // Only the copy loses a record, which shows that the records were copied and not
            // shared between the two sets.
            assertEquals(1, copy.children.size());
            assertEquals(2, order.children.size());
            dialog.dispose();
            return null;
        });
    }

    /**
     * The COBOL pane shows its data type box, and New on the SQL target's connection list (which
     * starts with a blank entry) selects the connection it made.
     */
    @Test
    public void configPanesShowTheirBoxesAndSelectANewConnection() throws Exception {
        ProjectWindow window = GuiJobs.newProject();
        SourcePane source = window.getWorkspacePane().getSourcePane();
        TargetPane target = GuiJobs.targetPane(window);
        GuiJobs.onEdt(() -> {
            CobolPanel cobol = choose(source.getConfigPane(), CobolPanel.class);
            // The data type box must sit inside the COBOL pane's own component tree.
            assertTrue(SwingUtilities.isDescendingFrom(cobol.getDataTypeBox(), cobol));
            return null;
        });
        // The SQL target's table panel holds the connection chooser whose New action is tested.
        JdbcConnectionPanel connections = (JdbcConnectionPanel) GuiJobs.onEdt(() -> choose(target.getConfigPane(), SqlConfigPanel.class).getTablePanel().getSourceChooser());
        assertTrue(GuiJobs.perform(connections.getNewAction()).isEmpty());
        GuiJobs.onEdt(() -> {
            JComboBox combo = connections.getConnectionSelector();
            // The new connection is the last item in the list, so selecting it means the blank
            // first entry is no longer the selection.
            assertEquals(combo.getItemAt(combo.getItemCount() - 1), combo.getSelectedItem());
            return null;
        });
    }
}
