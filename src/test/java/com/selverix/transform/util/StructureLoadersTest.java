/*
 * Builds structures with StructureUtil from a source type number and key-value properties, then
 * checks the JDOM trees it returns. The sources covered are sample files, schemas, CSV headers,
 * flat text, PDF forms, XBRL presentation trees, and database tables and queries. Some tests also
 * call the loaders' own helpers, such as the included-file lists, DTDUtil's main and
 * SQLHelper.filterQuery. Schema problems come back as a SchemaException carrying an error type.
 */
package com.selverix.transform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.kernel.output.TargetRun;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.database.SQLHelper;
import com.selverix.transform.util.dtd.DTDUtil;
import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.schema.xsd.W3CSchema;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The structure loaders the designer uses, through StructureUtil as it picks them by source type.
 */
public class StructureLoadersTest {

    /** The designer loads a template before it asks for structures. */
    @BeforeClass
    public static void templateNamespace() {
        // Runs once before any test, so the template namespace is set before the first structure
        // is built.
        Template.setTemplateNamespace(Template.getCurrentNamespace());
    }

    static String path(String resource) throws Exception {
        return TargetRun.resource(resource).getPath();
    }

    static Element structure(int type, Object... props) throws Exception {
        // Props alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        Map map = new HashMap();
        for (int i = 0; i < props.length; i += 2) {
            map.put(props[i], props[i + 1]);
        }
        StructureUtil su = new StructureUtil();
        su.setSourceInfo(new SourceInfo(type, map));
        return su.getStructure();
    }

    static String text(Element e) {
        return new XMLOutputter().outputString(e);
    }

    @Test
    public void xmlSampleStructure() throws Exception {
        Element root = structure(0, "fileName", path("parsers/po.xml"));
        assertEquals("purchaseOrder", root.getName());
        Element items = root.getChild("items");
        assertEquals(text(root), 1, items.getChildren("item").size());
        assertNotNull(text(root), items.getChild("item").getAttribute("partNum"));
    }

    @Test
    public void dtdStructureWithItsIncludedFile() throws Exception {
        // rootElement names the element the DTD tree starts from. city and quantity come from
        // nested declarations, and address.ent must be listed among the included files.
        Element root = structure(1, "fileName", path("parsers/po.dtd"), "rootElement", "purchaseOrder");
        assertEquals("purchaseOrder", root.getName());
        assertNotNull(text(root), root.getChild("shipTo").getChild("city"));
        assertNotNull(text(root), root.getChild("items").getChild("item").getChild("quantity"));

        List files = DTDUtil.getIncludedFiles(path("parsers/po.dtd"));
        assertTrue(files.toString(), files.toString().contains("address.ent"));
    }

    @Test
    public void dtdToolWithAWrongRootEndsAtItsMessage() throws Exception {
        // The output file name is unique per run and the file is never created beforehand, so
        // exists() afterwards shows whether the tool wrote anything.
        File xml = new File(System.getProperty("java.io.tmpdir"), "wrong-root-" + System.nanoTime() + ".xml");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output is captured because the tool reports the wrong root there rather than
        // throwing; finally restores it even if main fails.
        System.setOut(new PrintStream(out, true));
        try {
            DTDUtil.main(new String[] {path("parsers/po.dtd"), xml.getPath(), "noSuchRoot"});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString(), out.toString().contains("Root element isn't found"));
        assertFalse(out.toString(), out.toString().contains("NullPointerException"));
        assertFalse(xml.exists());
    }

    @Test
    public void xsdStructureFromIncludedTypes() throws Exception {
        // Children, the text closed and the currency attribute must all appear, and
        // noNamespaceSchemaLocation must be the exact path passed in.
        Element root = structure(2, "fileName", path("parsers/order.xsd"));
        assertEquals("order", root.getName());
        assertNotNull(text(root), root.getChild("no"));
        assertNotNull(text(root), root.getChild("shipTo"));
        assertNotNull(text(root), root.getChild("pickUp"));
        assertTrue(text(root), text(root).contains("closed"));
        assertNotNull(text(root), root.getAttribute("currency"));
        assertEquals(path("parsers/order.xsd"), root.getAttributeValue("noNamespaceSchemaLocation"));
        // namespaces off: the root keeps none of its namespace declarations
        assertFalse(text(root), text(root).contains("xmlns:xsi"));

        // getIncludedFiles must list the included schema by the same path string that path()
        // returns for it.
        List files = W3CSchema.getIncludedFiles(path("parsers/order.xsd"));
        assertTrue(files.toString(), files.contains(path("parsers/order-types.xsd")));
    }

    @Test
    public void xsdWithTwoRootsAsksForOne() throws Exception {
        // With no rootElement given, the loader throws TOO_MANY and lists the candidates as
        // #invoice and #order. Passing #invoice back as rootElement builds that root.
        try {
            structure(2, "fileName", path("parsers/multiroot.xsd"));
            fail("two candidate roots");
        } catch (SchemaException se) {
            assertEquals(SchemaException.TOO_MANY, se.getErrType());
            assertEquals("[#invoice, #order]", se.getRootCandidates().toString());
        }
        assertEquals("invoice", structure(2, "fileName", path("parsers/multiroot.xsd"), "rootElement", "#invoice").getName());
    }

    @Test
    public void xsdRecursiveRootNeedsARecursionLevel() throws Exception {
        // Without RecurseLevel the recursive type is refused as RECURSIVE. With level 1 the tree
        // unfolds far enough for part to have a name child.
        try {
            structure(2, "fileName", path("parsers/recursive.xsd"));
            fail("the part type contains itself");
        } catch (SchemaException se) {
            assertEquals(SchemaException.RECURSIVE, se.getErrType());
        }
        Element root = structure(2, "fileName", path("parsers/recursive.xsd"), "RecurseLevel", Integer.valueOf(1));
        assertNotNull(text(root), root.getChild("part").getChild("name"));
    }

    @Test
    public void csvHeaderStructure() throws Exception {
        // Each header column becomes an empty child of a CSV root, in column order.
        Element root = structure(3, "fileName", path("parsers/orders.csv"), "delimiter", ",");
        assertEquals("<CSV><ID /><NAME /><QTY /></CSV>", text(root));
    }

    @Test
    public void flatTextStructure() throws Exception {
        Element root = structure(6, "fileName", path("parsers/orders.fdd"));
        assertEquals("Orders", root.getName());
        assertNotNull(text(root), root.getChild("Order").getChild("Line").getChild("Qty"));
    }

    @Test
    public void pdfFormStructure() throws Exception {
        File pdf = File.createTempFile("form", ".pdf");
        pdf.deleteOnExit();
        // writeForm takes alternating field names and values. Dotted names such as order.customer
        // come back as nested elements under PDFRoot, and an undotted name sits directly under it.
        com.selverix.transform.parser.InputParsersTest.writeForm(pdf, "order.no", "1", "order.customer", "ACME", "note", "x");
        Element root = structure(13, "fileName", pdf.getPath());
        assertEquals("PDFRoot", root.getName());
        assertNotNull(text(root), root.getChild("order").getChild("customer"));
        assertNotNull(text(root), root.getChild("note"));
    }

    @Test
    public void xbrlPresentationTree() throws Exception {
        Element root = structure(17, "fileName", path("parsers/xbrl/rep.xsd"));
        Element catalog = root.getChild("catalog");
        // XBRL labels are label attributes in the template namespace, so they are read through
        // Template.getTemplateNS().
        assertEquals("Balance sheet", catalog.getAttributeValue("label", Template.getTemplateNS()));
        Element assets = (Element) catalog.getChildren().get(0);
        assertEquals("Assets", assets.getName());
        assertEquals("Total assets", assets.getAttributeValue("label", Template.getTemplateNS()));
        assertEquals(2, assets.getChildren().size());
    }

    /** A presentation linkbase in a prefixed namespace, with no label file beside the schema. */
    @Test
    public void xbrlPrefixedLinkbaseWithoutLabels() throws Exception {
        File dir = Files.createTempDirectory("xbrl").toFile();
        // deleteOnExit removes paths in reverse order of registration, so registering the
        // directory first lets both files be deleted before it.
        dir.deleteOnExit();
        new File(dir, "rep.xsd").deleteOnExit();
        new File(dir, "rep-presentation.xml").deleteOnExit();
        Files.copy(new File(path("parsers/xbrl/rep.xsd")).toPath(), new File(dir, "rep.xsd").toPath());
        String present = new String(Files.readAllBytes(new File(path("parsers/xbrl/rep-presentation.xml")).toPath()), "UTF-8");
        // The default namespace declaration becomes the link prefix, and every start and end tag
        // gets link:, so </loc becomes </link:loc. A declaration such as <?xml is left alone
        // because ? is neither / nor a word character.
        present = present.replace("xmlns=", "xmlns:link=").replaceAll("<(/?)(\\w+)", "<$1link:$2");
        Files.write(new File(dir, "rep-presentation.xml").toPath(), present.getBytes("UTF-8"));

        Element catalog = structure(17, "fileName", new File(dir, "rep.xsd").getPath()).getChild("catalog");
        Element assets = (Element) catalog.getChildren().get(0);
        assertEquals(text(catalog), "Assets", assets.getName());
        assertEquals(text(catalog), 2, assets.getChildren().size());
        // No label file was copied, so the node has no label attribute, yet the tree still has its
        // names and its two children.
        assertEquals(null, assets.getAttributeValue("label", Template.getTemplateNS()));
    }

    @Test
    public void databaseTableAndQueryStructure() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after its connections
        // close, for the rest of the JVM run.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:parsers;DB_CLOSE_DELAY=-1", "sa", "sa");
             Statement s = c.createStatement()) {
            s.execute("create table CUSTOMER(ID int, NAME varchar(40), CITY varchar(40))");
            // the connector as the template's Configuration declares it
            DBConnector connector = new TargetRun("parsers/jdbc.mgp").template.getConfigure().getDBConnector("db");

            // A table gives a root named after it, with one empty child per column in table order.
            assertEquals("<CUSTOMER><ID /><NAME /><CITY /></CUSTOMER>", text(structure(5, "dbConnector", connector, "table", "CUSTOMER")));
            // a target's query names its columns in ${...}; the output runs it with parameters
            String insert = "insert into CUSTOMER (ID, NAME) values (${ID}, ${NAME})";
            // For a query the root is JDBC and each ${...} name becomes a child. filterQuery turns
            // each such marker into a ? parameter.
            assertEquals("<JDBC><ID /><NAME /></JDBC>", text(structure(4, "dbConnector", connector, "query", insert)));
            assertEquals("insert into CUSTOMER (ID, NAME) values (?, ?)", SQLHelper.filterQuery(insert));
            s.execute("drop table CUSTOMER");
        }
    }
}
