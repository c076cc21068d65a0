/*
 * Runs each output format's template on orders.xml or invoice.xml and checks the produced text,
 * bytes, database rows, PDF form fields, XBRL elements or bound objects. Results come either as
 * the string TargetRun returns or through a StreamResult, DOMResult, MultiResults or ObjectResult.
 * Variant tests read a template as text, replace one fragment and run the copy. When compiled
 * templates are kept by system id, or when a file beside the template must be found, the copy gets
 * its own system id beside the original. Failures are checked by the cause they carry: a missing
 * driver, an unreadable query, or a result file that cannot be opened.
 */
package com.selverix.transform.kernel.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.pdf.PdfReader;
import com.selverix.framework.component.XDoc;
import com.selverix.transform.CascadeException;
import com.selverix.transform.MultiResults;
import com.selverix.transform.ObjectResult;
import com.selverix.transform.TransformException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;

import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.xml.sax.SAXException;

import prime.po.Items;
import prime.po.PurchaseOrder;

/** Each output format writing orders.xml, mapped by the template of its name. */
public class OutputsTest {
    /**
     * The platform line separator, which the XML, CSV and SQL outputs are expected to use; the
     * flat-text checks compare against \n.
     */
    private static final String NL = System.getProperty("line.separator");

    private static String run(String template) throws Exception {
        return new TargetRun("output/" + template).run("output/orders.xml");
    }

    @Test
    public void xmlWithFormatter() throws Exception {
        String xml = run("xml.mgp");
        // omitXMLDeclaration and indent 2 of the formatter "fmt"
        assertTrue(xml, xml.startsWith("<Customers>" + NL + "  <Customer id=\"1\">" + NL + "    <Name>Ann</Name>" + NL));
        // (?s) lets . span lines, and \s* accepts any indentation between the second customer's
        // tags. The apostrophe and the comma in the name stay unescaped.
        assertTrue(xml, xml.matches("(?s).*<Customer id=\"2\">\\s*<Name>O'Brien, Pat</Name>\\s*</Customer>\\s*</Customers>\\s*"));
    }

    @Test
    public void csv() throws Exception {
        // Semicolon-separated with a header row; the name that holds a comma is not quoted.
        assertEquals("Id;Name;Qty" + NL + "1;Ann;3" + NL + "2;O'Brien, Pat;5" + NL, run("csv.mgp"));
    }

    @Test
    public void flatText() throws Exception {
        // trim drops the trailing line end before the comparison.
        assertEquals("1|Ann|3\n2|O'Brien, Pat|5", run("flattext.mgp").trim());
    }

    /** A handler run into numbered files and then given one file writes that file. */
    @Test
    public void flatTextAfterAMultiFileRunWritesTheGivenFile() throws Exception {
        File dir = Files.createTempDirectory("flat").toFile();
        TargetRun run = new TargetRun("output/flattext.mgp");
        // The first run writes numbered part files. reset clears the engine, so the second run's
        // single file replaces the multi-file target.
        run.run("output/orders.xml", new MultiResults(new File(dir, "part.txt").getPath()));
        run.engine.reset();
        File one = new File(dir, "one.txt");
        run.run("output/orders.xml", new StreamResult(one.getPath()));
        assertEquals("1|Ann|3\n2|O'Brien, Pat|5", new String(Files.readAllBytes(one.toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void sqlStatements() throws Exception {
        // Inside the SQL string literal the apostrophe is doubled: O'Brien becomes 'O''Brien,
        // Pat'.
        assertEquals("INSERT INTO orders (id, name, qty) VALUES (1, 'Ann', 3)" + NL
                + "INSERT INTO orders (id, name, qty) VALUES (2, 'O''Brien, Pat', 5)" + NL, run("sql.mgp"));
    }

    @Test
    public void sqlQueryNamesFewerColumnsInItsOwnOrder() throws Exception {
        // The placeholder query is replaced by named ${qty} and ${name} columns in their own
        // order. The statements follow that order and leave out id.
        String t = new String(Files.readAllBytes(TargetRun.resource("output/sql.mgp").toPath()), StandardCharsets.UTF_8)
                .replace("(id, name, qty) VALUES (?, ?, ?)", "(qty, name) VALUES (${qty}, ${name})");
        assertEquals("INSERT INTO orders (qty, name) VALUES (3, 'Ann')" + NL
                + "INSERT INTO orders (qty, name) VALUES (5, 'O''Brien, Pat')" + NL,
                new TargetRun(new StreamSource(new StringReader(t))).run("output/orders.xml"));
    }

    @Test
    public void aQueryThatCannotBeReadStopsTheTableWithItsCause() throws Exception {
        // ${undefined} names no column, so building the table fails while the template is
        // constructed. The RuntimeException must carry a TransformException as its cause.
        String t = new String(Files.readAllBytes(TargetRun.resource("output/sql.mgp").toPath()), StandardCharsets.UTF_8)
                .replace("INSERT INTO orders (id, name, qty) VALUES (?, ?, ?)", "${undefined}");
        try {
            new TargetRun(new StreamSource(new StringReader(t)));
            fail("a table was built without its columns");
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e), e.getCause() instanceof TransformException);
        }
    }

    @Test
    public void jdbcIntoDatabase() throws Exception {
        // The test's own connection creates the table that the template's JDBC output fills, and
        // then reads the rows back.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1", "sa", "");
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE orders (id INT, name VARCHAR(40), qty INT)");
            run("jdbc.mgp");
            ResultSet rs = st.executeQuery("SELECT id, name, qty FROM orders ORDER BY id");
            StringBuilder rows = new StringBuilder();
            while (rs.next()) rows.append(rs.getInt(1)).append(',').append(rs.getString(2)).append(',').append(rs.getInt(3)).append(';');
            assertEquals("1,Ann,3;2,O'Brien, Pat,5;", rows.toString());
        }
    }

    @Test
    public void aDatabaseWithoutItsDriverIsReportedWithTheCause() throws Exception {
        File template = TargetRun.resource("output/jdbc.mgp");
        // Both the driver class and the JDBC URL prefix are replaced with names that no driver on
        // the class path answers to.
        String text = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8)
                .replace("org.h2.Driver", "org.example.NoSuchDriver").replace("jdbc:h2:", "jdbc:nosuch:");
        // a system id of its own, as compiled templates are kept by it
        String systemId = new File(template.getParentFile(), "nodriver.mgp").toURI().toString();
        TargetRun run = new TargetRun(new StreamSource(new StringReader(text), systemId));
        // Any exception is accepted here; the assertions below check the first error collected.
        try {
            run.run("output/orders.xml");
            fail("rows were written without a driver");
        } catch (Exception expected) {
        }
        CascadeException e = run.errors.get(0);
        assertEquals("700-0002", e.getErrorCode());
        assertEquals("The database connection fails: java.lang.ClassNotFoundException: org.example.NoSuchDriver", e.getMessage());
    }

    @Test
    public void xdocEncodesEachRecordIntoItsOwnDocument() throws Exception {
        // In memory, each record becomes its own result: the name Base64-encoded.
        MultiResults out = new MultiResults();
        new TargetRun("output/xdoc.mgp").run("output/orders.xml", out);
        assertEquals(2, out.getResultCount());
        assertEquals(Base64.getEncoder().encodeToString("Ann".getBytes()), out.getResultAsString(0));
        assertEquals(Base64.getEncoder().encodeToString("O'Brien, Pat".getBytes()), out.getResultAsString(1));
    }

    @Test
    public void xdocWritesEveryRecordIntoOneFile() throws Exception {
        // A temporary file, deleted in finally whether or not the check passes.
        File file = File.createTempFile("xdoc", ".txt");
        try {
            new TargetRun("output/xdoc.mgp").run("output/orders.xml", new StreamResult(file));
            assertEquals(Base64.getEncoder().encodeToString("Ann".getBytes())
                    + Base64.getEncoder().encodeToString("O'Brien, Pat".getBytes()), new String(Files.readAllBytes(file.toPath())));
        } finally {
            file.delete();
        }
    }

    @Test
    public void xdocWritesEveryRecordIntoAGivenStreamOrWriterAndNoneIntoTheTemplate() throws Exception {
        // The template is copied to a temporary file and run from that file, so any write back
        // into the template would show in the final comparison.
        File template = File.createTempFile("xdoc", ".mgp");
        try {
            Files.copy(TargetRun.resource("output/xdoc.mgp").toPath(), template.toPath(), StandardCopyOption.REPLACE_EXISTING);
            String records = Base64.getEncoder().encodeToString("Ann".getBytes())
                    + Base64.getEncoder().encodeToString("O'Brien, Pat".getBytes());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new TargetRun(new StreamSource(template)).run("output/orders.xml", new StreamResult(out));
            assertEquals(records, out.toString());
            StringWriter writer = new StringWriter();
            new TargetRun(new StreamSource(template)).run("output/orders.xml", new StreamResult(writer));
            assertEquals(records, writer.toString());
            // After both runs, the copy must still match the resource exactly.
            assertEquals(new String(Files.readAllBytes(TargetRun.resource("output/xdoc.mgp").toPath())),
                    new String(Files.readAllBytes(template.toPath())));
        } finally {
            template.delete();
        }
    }

    @Test
    public void pdfFillsTheFormFields() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TargetRun("output/pdf.mgp").run("output/invoice.xml", new StreamResult(out));
        // Reads the filled PDF back so its form field values can be checked.
        PdfReader pdf = new PdfReader(out.toByteArray());
        assertEquals("Ann", pdf.getAcroFields().getField("Name"));
        assertEquals("3", pdf.getAcroFields().getField("Qty"));
    }

    @Test
    public void pdfFindsItsFormBesideATemplateNamedByAFileUri() throws Exception {
        File template = TargetRun.resource("output/pdf.mgp");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TargetRun(new StreamSource(new StringReader(new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8)),
                "file://" + template.getAbsolutePath())).run("output/invoice.xml", new StreamResult(out));
        assertEquals("Ann", new PdfReader(out.toByteArray()).getAcroFields().getField("Name"));
    }

    /**
     * Reads pdf.mgp as text, replaces from with to, and names the copy name in the folder of
     * pdf.mgp.
     */
    private static TargetRun pdfRun(String name, String from, String to) throws Exception {
        File template = TargetRun.resource("output/pdf.mgp");
        String text = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8).replace(from, to);
        // a system id of its own beside the form, as compiled templates are kept by it
        return new TargetRun(new StreamSource(new StringReader(text), new File(template.getParentFile(), name).toURI().toString()));
    }

    /** A comment beside the fields of the first record is no field and stops no document. */
    @Test
    public void pdfFillsTheFormFieldsBesideAComment() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Inserts a comment before each <Qty> in the template.
        pdfRun("pdf-comment.mgp", "<Qty>", "<mg:comment select=\"'qty'\"/><Qty>").run("output/invoice.xml", new StreamResult(out));
        assertEquals("3", new PdfReader(out.toByteArray()).getAcroFields().getField("Qty"));
    }

    /** An OUTPUT_ID names a file of a file output; documents kept in memory stay there. */
    @Test
    public void pdfWithAnOutputIdIntoDocumentsInMemory() throws Exception {
        File named = new File(Files.createTempDirectory("pdf").toFile(), "named.pdf");
        MultiResults out = new MultiResults();
        // An OUTPUT_ID naming a file in a new temporary folder is added to Invoice. With an
        // in-memory MultiResults, that file must never be created.
        pdfRun("pdf-id.mgp", "<Invoice>", "<Invoice><mg:Attribute name=\"OUTPUT_ID\">" + named.getPath() + "</mg:Attribute>").run("output/invoice.xml", out);
        assertFalse(named.exists());
        assertEquals(1, out.getResultCount());
        // The single result is an XDoc whose input stream holds the PDF bytes.
        PdfReader pdf = new PdfReader(((XDoc) out.getResult(0)).obtainInputStream());
        assertEquals("Ann", pdf.getAcroFields().getField("Name"));
    }

    @Test
    public void xbrlInstance() throws Exception {
        String xbrl = new TargetRun("output/xbrl.mgp").run("output/invoice.xml");
        assertTrue(xbrl, xbrl.contains("<context id=\"FY2024\">"));
        assertTrue(xbrl, xbrl.contains("<identifier scheme=\"http://www.example.com/id\">ACME</identifier>"));
        assertTrue(xbrl, xbrl.contains("<instant>2024-12-31</instant>"));
        assertTrue(xbrl, xbrl.contains("<measure>iso4217:EUR</measure>"));
        // The quantity fact must refer to the FY2024 context.
        assertTrue(xbrl, xbrl.matches("(?s).*<r:Quantity [^>]*contextRef=\"FY2024\"[^>]*>3</r:Quantity>.*"));
    }

    @Test
    public void xbrlDecimalsStayOnTheFactThatSetsThem() throws Exception {
        File template = TargetRun.resource("output/xbrl.mgp");
        // The element that carried XBRLDecimal="0" loses that attribute and gains a Price fact
        // with two decimals.
        String text = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8).replace(" XBRLDecimal=\"0\">",
                "><r:Price XBRLDecimal=\"2\"><mg:value-of select=\"/Invoice/Qty\"/></r:Price>");
        String systemId = new File(template.getParentFile(), "xbrl-decimals.mgp").toURI().toString();
        String xbrl = new TargetRun(new StreamSource(new StringReader(text), systemId)).run("output/invoice.xml");
        assertTrue(xbrl, xbrl.matches("(?s).*<r:Price [^>]*decimals=\"2\"[^>]*>3</r:Price>.*"));
        // Quantity's attributes are matched exactly, so a decimals attribute leaking over from
        // Price would fail this check.
        assertTrue(xbrl, xbrl.matches("(?s).*<r:Quantity contextRef=\"FY2024\" unitRef=\"EUR\">3</r:Quantity>.*"));
    }

    @Test
    public void aResultFileThatCannotBeOpenedFailsTheRunWithItsCause() throws Exception {
        // The no folder does not exist under the new temporary folder, so opening no/such.out
        // fails.
        String missing = new File(Files.createTempDirectory("out").toFile(), "no/such.out").getPath();
        for (String template : new String[] {"pdf.mgp", "xbrl.mgp"}) {
            try {
                new TargetRun("output/" + template).run("output/invoice.xml", new StreamResult(missing));
                fail(template + " reported no failure");
            } catch (SAXException e) {
                Throwable cause = e;
                // Walks down to the root cause, which must be a FileNotFoundException.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                assertTrue(template + ": " + cause, cause instanceof FileNotFoundException);
            }
        }
        // A DOMResult needs no file, so the same xbrl template succeeds and yields a root named
        // xbrl.
        DOMResult dom = new DOMResult();
        new TargetRun("output/xbrl.mgp").run("output/invoice.xml", dom);
        assertEquals("xbrl", dom.getNode().getLocalName());
    }

    /** A StreamResult of a File names it by a file URI, a space escaped as %20. */
    @Test
    public void outputsIntoAFileInAFolderWithASpace() throws Exception {
        // The folder name contains a space.
        File folder = Files.createTempDirectory("out put").toFile();
        for (String template : new String[] {"xml.mgp", "csv.mgp", "pdf.mgp"}) {
            File file = new File(folder, template);
            // The PDF template maps invoice.xml; the other two templates map orders.xml.
            new TargetRun("output/" + template).run(template.equals("pdf.mgp") ? "output/invoice.xml" : "output/orders.xml", new StreamResult(file));
            assertTrue(template, file.length() > 0);
        }
    }

    @Test
    public void objectIntoThePurchaseOrderBinding() throws Exception {
        // Receives the single object the template binds.
        ObjectResult result = new ObjectResult();
        TargetRun run = new TargetRun("output/object.mgp");
        run.run("output/po-order.xml", result);
        assertTrue(run.errors.toString(), run.errors.isEmpty());
        PurchaseOrder po = (PurchaseOrder) result.getObject();
        assertEquals("Alice Smith", po.getShipTo().getName());
        // The order date is a Calendar, so its year is read with get.
        assertEquals(2024, po.getOrderDate().get(java.util.Calendar.YEAR));
        StringBuilder items = new StringBuilder();
        // getItem is iterated as plain objects, so each entry is cast to Items.ItemType.
        for (Object o : po.getItems().getItem()) {
            Items.ItemType item = (Items.ItemType) o;
            items.append(item.getPartNum()).append(' ').append(item.getProductName()).append(' ')
                    .append(item.getQuantity()).append(' ').append(item.getUSPrice()).append(';');
        }
        // Part number, product name, quantity and US price of each item, in document order.
        assertEquals("242-NO Nosferatu 5 19.99;242-MU The Mummy 3 19.98;242-GZ Godzilla 2 27.95;", items.toString());
    }
}
