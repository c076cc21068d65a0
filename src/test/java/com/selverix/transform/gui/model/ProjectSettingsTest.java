package com.selverix.transform.gui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Assume;
import org.junit.Test;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.util.support.ProjectPackageUtil;

/**
 * The designer's project model on the engine classes it is joined to: project settings saved and
 * read back, a JDBC connection and a JDBC lookup on this machine's embedded database, the CSV
 * lookup and the project packed.
 */
public class ProjectSettingsTest {

    static {
        GuiResources.setBundleName("gui.Gui");
    }

    private static String resource(String name) {
        return new File("src/test/resources/project/" + name).getAbsolutePath();
    }

    private static DbConnection h2(ProjectModel project, String name, String url) {
        DbConnection connection = new DbConnection(project, name);
        connection.getDriverSettings().setDriver("org.h2.Driver");
        connection.getDriverSettings().setUrl(url);
        connection.getDriverSettings().setUsername("sa");
        connection.getDriverSettings().setPassword("secret");
        connection.getDriverSettings().setEncrypted(true);
        return connection;
    }

    /** Job 5 and 2: variables and an encrypted JDBC connection survive save and reopen. */
    @Test
    public void settingsSaveAndReopen() throws Exception {
        ProjectModel project = new ProjectModel((File) null);
        Variable base = new Variable(project);
        base.setName("base");
        base.setValue("/data");
        project.variables.add(base);
        project.jdbcConnections.add(h2(project, "db", "jdbc:h2:mem:save"));

        File file = File.createTempFile("project", ".xml");
        file.deleteOnExit();
        project.writeFile(file);

        ProjectModel reopened = new ProjectModel(file);
        assertEquals(null, reopened.getParseError());
        assertEquals("/data", reopened.evaluate("${base}"));
        DbConnection connection = (DbConnection) reopened.getJdbcConnections().get(0);
        assertEquals("jdbc:h2:mem:save", connection.getDriverSettings().getUrl());
        // stored encrypted, read back in plain form
        assertEquals("secret", connection.getDriverSettings().getPassword());
    }

    /** Job 5: a COBOL source's file data type survives save and reopen. */
    @Test
    public void cobolFileDataTypeSaveAndReopen() throws Exception {
        ProjectModel project = new ProjectModel((File) null);
        DataFormat source = new DataFormat(project, "source");
        source.setFormat(DataFormat.FORMAT_COBOL);
        source.getCobolFormat().setFileDataType("RecordBased");
        project.sourceData.add(source);
        File file = File.createTempFile("cobol", ".xml");
        file.deleteOnExit();
        project.writeFile(file);

        ProjectModel reopened = new ProjectModel(file);
        assertEquals(null, reopened.getParseError());
        DataFormat format = (DataFormat) reopened.sourceData.get(0);
        assertEquals("RecordBased", format.getCobolFormat().getFileDataType());
    }

    /** Job 6: an HL7 source's structure path set through a project variable is read from that file. */
    @Test
    public void hl7StructureThroughVariable() throws Exception {
        ProjectModel project = new ProjectModel((File) null);
        Variable adt = new Variable(project);
        adt.setName("adt");
        adt.setValue(new File("src/test/resources/edi/HL7_ADT.dic").getAbsolutePath());
        project.variables.add(adt);
        HL7Config hl7 = new DataFormat(project, "source").getHl7Format();
        hl7.setStructure("${adt}");
        assertTrue(hl7.readStructure(0).length() > 0);
    }

    /** Job 5: a processing instruction stored as data text is split into its attributes, an empty value too. */
    @Test
    public void processingInstructionDataText() throws Exception {
        Element data = ProjectModel.addAttribute(new Element("ProcessingInstruction"), "data", "a= b=\"1\"");
        ProcessingInstructionDef instruction = ProcessingInstructionDef.parse(new ProjectModel((File) null), "pi",
                Collections.singletonList(data));
        assertEquals("a b=\"1\"", instruction.getAttributesString());
    }

    /** Job 6: a flat definition's required record and record set stay required after a save. */
    @Test
    public void flatDefinitionKeepsRequired() throws Exception {
        FlatDataDef definition = new FlatDataDef();
        definition.load(new SAXBuilder().build(new File("src/test/resources/parsers/orders.fdd")).getRootElement());
        RecordSet order = (RecordSet) definition.recordSets.get(0);
        assertTrue(((RecordReference) order.children.get(0)).required);
        order.required = true;

        FlatDataDef reloaded = new FlatDataDef();
        reloaded.load(definition.toElement());
        RecordSet set = (RecordSet) reloaded.recordSets.get(0);
        assertTrue(set.required);
        assertTrue(((RecordReference) set.children.get(0)).required);
        assertFalse(((RecordReference) set.children.get(1)).required);
    }

    /** Job 5: the connection test reaches the database; a bad URL is refused. */
    @Test
    public void connectionTest() throws Exception {
        ProjectModel project = new ProjectModel((File) null);
        Connection db = DriverManager.getConnection("jdbc:h2:mem:conn;DB_CLOSE_DELAY=-1", "sa", "secret");
        try {
            DbConnection good = h2(project, "good", "jdbc:h2:mem:conn;DB_CLOSE_DELAY=-1");
            good.getDriverSettings().setEncrypted(false);
            assertNotNull(good.connect());
            DbConnection bad = h2(project, "bad", "jdbc:nosuchdb:x");
            try {
                bad.connect();
                fail("a connection to an unknown database was accepted");
            } catch (ResourceException expected) {
            }
        } finally {
            db.close();
        }
    }

    /** Job 5: a JDBC lookup table loads its find/replace pairs from a query. */
    @Test
    public void jdbcLookupPairs() throws Exception {
        ProjectModel project = new ProjectModel((File) null);
        Connection db = DriverManager.getConnection("jdbc:h2:mem:lookup;DB_CLOSE_DELAY=-1", "sa", "");
        try {
            Statement st = db.createStatement();
            st.execute("CREATE TABLE RATES(CODE VARCHAR(4), RATE VARCHAR(8))");
            st.execute("INSERT INTO RATES VALUES('A','1.5'),('B','2.5')");
            DbConnection connection = h2(project, "db", "jdbc:h2:mem:lookup;DB_CLOSE_DELAY=-1");
            connection.getDriverSettings().setPassword("");
            connection.getDriverSettings().setEncrypted(false);
            JdbcLookupTable lookup = new JdbcLookupTable(project);
            lookup.setTableMode(true);
            lookup.setTable("RATES");
            lookup.setFindWhatColumn("CODE");
            lookup.setReplaceWithColumn("RATE");
            lookup.setExecutor(connection.toDbConnector());
            List pairs = lookup.readPairs();
            assertEquals(2, pairs.size());
            String[] first = (String[]) pairs.get(0);
            assertEquals("A", first[0]);
            assertEquals("1.5", first[1]);
        } finally {
            db.close();
        }
    }

    /** Job 5: a CSV lookup skips the header, blank lines and rows without a key. */
    @Test
    public void csvLookupPairs() throws Exception {
        CsvLookup lookup = new CsvLookup(new ProjectModel((File) null));
        lookup.setFile(resource("countries.csv"));
        lookup.setSkipColumnNames(true);
        lookup.setDelimiter(",");
        lookup.setFindWhatColumn(1);
        lookup.setReplaceWithColumn(3);
        List pairs = lookup.readPairs();
        assertEquals(4, pairs.size());
        assertEquals("DE", ((String[]) pairs.get(0))[0]);
        assertEquals("x", ((String[]) pairs.get(0))[1]);
        // a row without the replace column gives ""
        assertEquals("", ((String[]) pairs.get(1))[1]);
        assertEquals("IT", ((String[]) pairs.get(2))[0]);
        assertEquals("z", ((String[]) pairs.get(3))[1]);
    }

    /** Job 5: pack project puts the project and the files it refers to into one archive. */
    @Test
    public void packProject() throws Exception {
        // the pack gathers its files in ./temp and deletes that folder afterwards
        Assume.assumeFalse(new File("temp").exists());
        ProjectModel project = new ProjectModel((File) null);
        project.toElement();
        DataFormat source = new DataFormat(project, "source");
        source.getXmlFormat().setStructureFile(resource("order.xsd"));
        project.sourceData.add(source);
        File file = File.createTempFile("pack", ".xml");
        file.deleteOnExit();
        project.writeFile(file);
        ProjectModel reopened = new ProjectModel(file);
        File zip = new File(file.getPath() + ".zip");
        zip.deleteOnExit();
        reopened.preference.setPackageName(zip.getPath());
        ProjectPackageUtil.packProject(reopened);

        List names = new ArrayList();
        try (ZipFile archive = new ZipFile(zip)) {
            for (Enumeration e = archive.entries(); e.hasMoreElements();)
                names.add(((ZipEntry) e.nextElement()).getName());
        }
        assertTrue(names.toString(), names.contains(file.getName() + ".orig"));
        boolean schema = false;
        for (Object name : names)
            schema |= ((String) name).startsWith("source/") && ((String) name).endsWith("project_order.xsd");
        assertTrue(names.toString(), schema);
        assertTrue(!new File("temp").exists());
    }
}
