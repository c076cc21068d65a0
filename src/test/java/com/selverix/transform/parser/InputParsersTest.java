/*
 * Feeds sample inputs of each supported format through its parser into a template's XML target and
 * checks the text produced. Most tests build a SourceRun from a template resource, pass a
 * ParserFactory parser through its configure, then call parse or marshal, which return the target
 * output as a string that compact flattens before fragments are matched. Some tests call parseImpl
 * themselves, into a JDOM SAXHandler or an InputHandler, to see raw structure or to bracket
 * multi-input runs. The JDBC tests share one named in-memory H2 database that outlives its
 * connections, so each creates and drops ORDERS.
 */
package com.selverix.transform.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.CascadeException;
import com.selverix.transform.MultiSources;
import com.selverix.transform.Preparser;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.kernel.output.TargetRun;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.flattext.Scanner;
import com.selverix.transform.util.pdf.PDFStructureLoader;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.input.SAXBuilder;
import org.jdom.input.SAXHandler;
import org.jdom.output.XMLOutputter;
import org.junit.Test;
import org.xml.sax.InputSource;

import prime.po.Items;
import prime.po.ObjectFactory;
import prime.po.PurchaseOrder;
import samples.ObjectTransform;

/**
 * Each input format that ParserFactory.createParser names, read by its parser (created directly,
 * as the factory does after its licence check) into the engine of an XML target.
 */
public class InputParsersTest {

    /**
     * Removes whitespace only between a closing and an opening angle bracket, so "<a>\n  <b>"
     * becomes "<a><b>" and expected fragments ignore indentation; whitespace inside text content
     * is kept, which is why csvBlankLines checks the raw output for its embedded newlines.
     */
    private static String compact(String xml) {
        return xml.replaceAll(">\\s+<", "><");
    }

    @Test
    public void xmlInput() throws Exception {
        SourceRun run = new SourceRun("parsers/xml.mgp");
        // The input resource goes in as a URI string, and the output must list both items in
        // document order, each with its part before its name.
        String out = run.parse(run.configure(ParserFactory.createXmlParser(false)), SourceRun.input("parsers/po.xml"));
        assertTrue(out, compact(out).contains("<Item><Part>872-AA</Part><Name>Lawnmower</Name></Item><Item><Part>926-AA</Part><Name>Baby Monitor</Name></Item>"));
    }

    @Test
    public void csvRowsBecomeRecords() throws Exception {
        SourceRun run = new SourceRun("parsers/csv.mgp");
        String out = run.parse(run.configure(ParserFactory.createCsvParser(true, false)), SourceRun.input("parsers/orders.csv"));
        assertTrue(out, compact(out).contains("<Order><Id>1</Id><Name>Smith, John</Name><Qty>5</Qty></Order><Order><Id>2</Id><Name>Jane Roe</Name><Qty>12</Qty></Order>"));
        // configure hands the parser the template's error handler, so a clean CSV file must leave
        // the run's error list empty.
        assertTrue(run.run.errors.isEmpty());
    }

    /** A blank line ends no quoted value and starts none. */
    @Test
    public void csvBlankLines() throws Exception {
        SourceRun run = new SourceRun("parsers/csv.mgp");
        // The NAME value is quoted and spans a blank line; the blank line must stay inside the
        // value rather than end the record.
        String out = run.parse(run.configure(ParserFactory.createCsvParser(false, false)),
                new InputSource(new StringReader("ID,NAME,QTY\n1,\"Smith\n\nJohn\",5\n")));
        // Matched against the raw output, since compact would leave the newlines alone anyway but
        // the exact two-newline text must survive.
        assertTrue(out, out.contains("<Name>Smith\n\nJohn</Name>"));
        // A fresh SourceRun gives a new engine instead of reusing one that has already produced
        // output.
        run = new SourceRun("parsers/csv.mgp");
        out = run.parse(run.configure(ParserFactory.createCsvParser(true, false)),
                new InputSource(new StringReader("ID,NAME,QTY\n1,ACME,5\n\n2,Globex,7\n")));
        // Here the blank line sits between unquoted rows, so the two records must be adjacent,
        // with no empty record between them.
        assertTrue(out, compact(out).contains("<Order><Id>1</Id><Name>ACME</Name><Qty>5</Qty></Order><Order><Id>2</Id><Name>Globex</Name><Qty>7</Qty></Order>"));
    }

    @Test
    public void csvRowWithWrongColumnCountIsReportedAndDropped() throws Exception {
        SourceRun run = new SourceRun("parsers/csv.mgp");
        String out = run.parse(run.configure(ParserFactory.createCsvParser(true, false)), SourceRun.input("parsers/orders-bad.csv"));
        // The bad file must yield exactly one reported error, with the code below, while records 1
        // and 3 on either side of the dropped row still reach the output and nothing containing
        // "Short" does.
        assertEquals(1, run.run.errors.size());
        assertEquals("401-0001", run.run.errors.get(0).getErrorCode());
        assertTrue(out, compact(out).contains("<Id>1</Id>") && compact(out).contains("<Id>3</Id>"));
        assertTrue(out, !out.contains("Short"));
    }

    /** The README's CSVParser start prints each record set once, and no empty one at the end. */
    @Test
    public void csvDriverPrintsEachRecordOnce() throws Exception {
        // System.out is swapped for a buffer so the driver's printed record sets can be counted.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // Turning the resource URL into a File through its URI gives main a plain path with
            // escapes like %20 decoded.
            CSVParser.main(new String[] {new File(TargetRun.resource("parsers/orders.csv").toURI()).getPath()});
        } finally {
            // Restored in finally, so a throwing main does not leave later tests printing into the
            // buffer.
            System.setOut(stdout);
        }
        // A limit of -1 keeps trailing empty pieces, so n markers always give n+1 pieces even when
        // a marker ends the text; 4 markers give 5 pieces, and 5 - 1 = 4 record sets.
        assertEquals(out.toString(), 4, out.toString().split("#######RecordSet##########", -1).length - 1);
    }

    @Test
    public void csvBadDelimiter() throws Exception {
        SourceRun run = new SourceRun("parsers/csv.mgp");
        FormatParser parser = run.configure(ParserFactory.createCsvParser(false, false));
        // setProperty sits outside the try, so the two-letter delimiter must be accepted here and
        // only refused when parsing starts.
        parser.setProperty("DELIMITER", "ab");
        try {
            run.parse(parser, SourceRun.input("parsers/orders.csv"));
            fail("a two-letter delimiter is not a delimiter");
        } catch (ParserException pe) {
            // The refusal surfaces as a ParserException carrying this code, not as a general
            // exception.
            assertEquals("401-0002", pe.getErrorCode());
        }
    }

    @Test
    public void flatTextRecordsFollowTheStructure() throws Exception {
        SourceRun run = new SourceRun("parsers/flat.mgp");
        String out = run.parse(run.configure(ParserFactory.createFlatTextParser(false, false)), SourceRun.input("parsers/orders.txt"));
        String c = compact(out);
        // Repeated Line records nest inside the Order record they follow, and a new order header
        // closes the previous Order.
        assertTrue(out, c.contains("<Order><No>1001</No><Customer>ACME</Customer><Line><Item>Bolt</Item><Qty>10</Qty></Line><Line><Item>Nut</Item><Qty>20</Qty></Line></Order>"));
        assertTrue(out, c.contains("<Order><No>1002</No><Customer>Globex</Customer><Line><Item>Washer</Item><Qty>5</Qty></Line></Order>"));
    }

    @Test
    public void flatTextLineThatMatchesNoRecord() throws Exception {
        SourceRun run = new SourceRun("parsers/flat.mgp");
        String out = run.parse(run.configure(ParserFactory.createFlatTextParser(false, false)), SourceRun.input("parsers/orders-bad.txt"));
        // A line matching no record definition is reported once, and the records read before it
        // are still emitted.
        assertEquals(1, run.run.errors.size());
        assertEquals("403-0006", run.run.errors.get(0).getErrorCode());
        assertTrue(out, compact(out).contains("<Item>Bolt</Item>"));
    }

    @Test
    public void flatTextEscapedFieldsKeepTheirSeparators() throws Exception {
        // FlatTextWriter encloses a value holding a separator in the escape char
        Scanner scanner = new Scanner(new StringReader("\"a,b\",\"x\ny\",c\nd\n"), ",", '"', "\n", false);
        // The cast reaches readFields, which reads one record from the scanner: the newline inside
        // "x\ny" is escaped, so the record ends at the newline after c, and "d" stays unread.
        FlatTextParser parser = (FlatTextParser) ParserFactory.createFlatTextParser(false, false);
        assertEquals(Arrays.asList("a,b", "x\ny", "c"), parser.readFields(scanner));
    }

    @Test
    public void jdbcQueryRowsBecomeRecords() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive in the JVM after connections
        // close, so the parser's own connection and later tests see the same tables.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:parsers;DB_CLOSE_DELAY=-1", "sa", "sa");
             Statement s = c.createStatement()) {
            s.execute("create table ORDERS(ID int primary key, NAME varchar(40))");
            s.execute("insert into ORDERS values (1, 'ACME'), (2, 'Globex')");
            SourceRun run = new SourceRun("parsers/jdbc.mgp");
            // The rows come from the template's query, so no InputSource is given.
            String out = run.parse(run.configure(ParserFactory.createJdbcParser(false, false)), null);
            assertTrue(out, compact(out).contains("<Order><Id>1</Id><Name>ACME</Name></Order><Order><Id>2</Id><Name>Globex</Name></Order>"));
            s.execute("drop table ORDERS");
        }
    }

    @Test
    public void jdbcClobColumnIsReadAsText() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:parsers;DB_CLOSE_DELAY=-1", "sa", "sa");
             Statement s = c.createStatement()) {
            s.execute("create table ORDERS(ID int primary key, NAME clob)");
            // The non-ASCII character checks that the CLOB is read as text with its characters
            // intact.
            s.execute("insert into ORDERS values (1, 'Caf\u00e9 Roma')");
            SourceRun run = new SourceRun("parsers/jdbc.mgp");
            String out = run.parse(run.configure(ParserFactory.createJdbcParser(false, false)), null);
            // Dropped before the assertion, so a failing match does not leave ORDERS behind for
            // the next test's create.
            s.execute("drop table ORDERS");
            assertTrue(out, out.contains("<Name>Caf\u00e9 Roma</Name>"));
        }
    }

    /** jdbc.mgp's query in block mode (ID in the root block, NAME in a child block): no rows, then one row read twice. */
    @Test
    public void jdbcBlocks() throws Exception {
        // The structure puts ID in the root block JDBC and NAME in the child block ORDERS,
        // matching the query's columns.
        org.jdom.Element blocks = new org.jdom.Element("JDBC").addContent(new org.jdom.Element("ID"))
                .addContent(new org.jdom.Element("ORDERS").addContent(new org.jdom.Element("NAME")));
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:parsers;DB_CLOSE_DELAY=-1", "sa", "sa");
             Statement s = c.createStatement()) {
            s.execute("create table ORDERS(ID int primary key, NAME varchar(40))");
            try {
                SourceRun run = new SourceRun("parsers/jdbc.mgp");
                FormatParser parser = run.configure(ParserFactory.createJdbcParser(false, true));
                parser.setProperty("MULTIPLETABLES", "true");
                parser.setProperty("INPUT_STRUCTURE", blocks);
                // With a null source the parser is iterated directly through hasNext instead of
                // being parsed into the engine.
                parser.setInputSource(null);
                assertTrue("an element was built from no rows", !parser.hasNext());

                s.execute("insert into ORDERS values (1, 'ACME')");
                run = new SourceRun("parsers/jdbc.mgp");
                parser = run.configure(ParserFactory.createJdbcParser(false, false));
                parser.setProperty("MULTIPLETABLES", "true");
                parser.setProperty("INPUT_STRUCTURE", blocks);
                // The same parser is parsed twice; the second pass must reread the one row rather
                // than find the rows used up.
                String first = run.parse(parser, null);
                // what TemplateTransformer does before the engine's next run
                run.run.engine.reset();
                assertTrue(first, compact(first).contains("<Order><Id>1</Id>"));
                // After the engine reset, the second output must equal the first character for
                // character.
                assertEquals(first, run.parse(parser, null));
            } finally {
                s.execute("drop table ORDERS");
            }
        }
    }

    /** jdbc.mgp's connector read lazily, as an iterator: a row that fails to read is an error, not the end of the rows. */
    @Test
    public void jdbcIteratorReportsARowThatFailsToRead() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:parsers;DB_CLOSE_DELAY=-1", "sa", "sa");
             Statement s = c.createStatement()) {
            s.execute("create table ORDERS(ID int primary key, NAME varchar(40))");
            s.execute("insert into ORDERS values (1, '7'), (2, 'Globex')");
            try {
                SourceRun run = new SourceRun("parsers/jdbc.mgp");
                FormatParser parser = run.configure(ParserFactory.createJdbcParser(false, true));
                ((DBConnector) parser.getProperty("DBCONNECTOR")).setUrl(new Variable("jdbc:h2:mem:parsers;DB_CLOSE_DELAY=-1;LAZY_QUERY_EXECUTION=TRUE", null));
                parser.setProperty("QUERY", "select ID, cast(NAME as int) NAME from ORDERS");
                parser.setInputSource(null);
                assertTrue(parser.hasNext());
                // Row 1 reads cleanly; the failure comes when hasNext fetches row 2.
                parser.next();
                try {
                    // hasNext must throw instead of returning false, which would silently end the
                    // rows.
                    parser.hasNext();
                    fail("the failed row ended the rows");
                } catch (RuntimeException expected) {
                }
            } finally {
                s.execute("drop table ORDERS");
            }
        }
    }

    @Test
    public void pdfFormFields() throws Exception {
        // Each PDF test writes its form to its own temp file, removed when the JVM exits.
        File pdf = File.createTempFile("form", ".pdf");
        pdf.deleteOnExit();
        // The arguments alternate field name and value, as writeForm reads them in pairs.
        writeForm(pdf, "orderNo", "1001", "customer", "ACME");
        SourceRun run = new SourceRun("parsers/pdf.mgp");
        String out = run.parse(run.configure(ParserFactory.createPdfParser(false)), new InputSource(pdf.toURI().toString()));
        assertTrue(out, compact(out).contains("<Order><No>1001</No><Customer>ACME</Customer></Order>"));
    }

    /** Numbered loop fields beside a plain field: their element repeats per number, the plain value in each. */
    @Test
    public void pdfFormLoopFieldsBesideAPlainField() throws Exception {
        File pdf = File.createTempFile("form", ".pdf");
        pdf.deleteOnExit();
        // Fields ending in _1 and _2 are numbered loop fields; order.no has no number, so its
        // value is copied into each repeated order.
        writeForm(pdf, "order.no", "7", "order.line_1", "Bolt", "order.line_2", "Nut");
        FormatParser parser = ParserFactory.createPdfParser(false);
        SAXHandler dom = new SAXHandler();
        parser.setContentHandler(dom);
        ((AbstractDocumentParser) parser).parseImpl(new InputSource(pdf.toURI().toString()));
        String out = compact(new XMLOutputter().outputString(dom.getDocument().getRootElement()));
        assertTrue(out, out.contains("<order><line>Bolt</line><no>7</no></order>"));
        assertTrue(out, out.contains("<order><line>Nut</line><no>7</no></order>"));
    }

    /** Loop fields without a dot are held by the root, which cannot repeat: they repeat inside it. */
    @Test
    public void pdfFormLoopFieldsAtTheTopLevel() throws Exception {
        File pdf = File.createTempFile("form", ".pdf");
        pdf.deleteOnExit();
        writeForm(pdf, "line_1", "Bolt", "line_2", "Nut");
        FormatParser parser = ParserFactory.createPdfParser(false);
        SAXHandler dom = new SAXHandler();
        parser.setContentHandler(dom);
        ((AbstractDocumentParser) parser).parseImpl(new InputSource(pdf.toURI().toString()));
        String out = compact(new XMLOutputter().outputString(dom.getDocument().getRootElement()));
        // With no dot, the root PDFRoot is the holder, so the two line elements sit side by side
        // inside the single root.
        assertEquals("<PDFRoot><line>Bolt</line><line>Nut</line></PDFRoot>", out);
    }

    /** A loop group inside a loop group: each outer copy holds the inner copies, filled. */
    @Test
    public void pdfFormLoopGroupInsideALoopGroup() {
        for (int run = 0; run < 20; run++) { // the order the groups are taken in varies per run
            Map form = new HashMap(Map.of("a.x_1", "1", "a.x_2", "2", "a.b.y_1", "p", "a.b.y_2", "q"));
            // Expected: two copies of a, one per x number, and each copy holds both b copies, with
            // y values p and q, before its own x; the names list passed beside the map gives the
            // fields to place.
            assertEquals("<PDFRoot><a><b><y>p</y></b><b><y>q</y></b><x>1</x></a><a><b><y>p</y></b><b><y>q</y></b><x>2</x></a></PDFRoot>",
                    new XMLOutputter().outputString(PDFStructureLoader.getElementWithValue(form, Arrays.asList("a.x_1", "a.x_2", "a.b.y_1", "a.b.y_2"))));
        }
    }

    /** A one-page PDF whose AcroForm has a text field per name/value pair. */
    public static void writeForm(File file, String... fields) throws Exception {
        // Pairs are read two at a time, so an odd number of arguments throws on fields[i + 1] for
        // the last name.
        Document doc = new Document();
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
        doc.open();
        doc.add(new Paragraph("Order form"));
        for (int i = 0; i < fields.length; i += 2) {
            // Each pair moves down 30 * i points, so i = 0 gives a box from y 700 to 720 and i = 2
            // one from 640 to 660, keeping the fields from overlapping.
            TextField field = new TextField(writer, new Rectangle(100, 700 - 30 * i, 300, 720 - 30 * i), fields[i]);
            field.setText(fields[i + 1]);
            // The field widget is added as a page annotation, which puts it in the document's
            // AcroForm.
            writer.addAnnotation(field.getTextField());
        }
        // The file is only complete after close, so callers must not read it before writeForm
        // returns.
        doc.close();
    }

    @Test
    public void xdocContentIsEncoded() throws Exception {
        SourceRun run = new SourceRun("parsers/xdoc.mgp");
        String out = run.parse(run.configure(ParserFactory.createXdocParser()), SourceRun.input("parsers/note.txt"));
        // The whole note file becomes one Base64 element; the expected text is the exact encoding
        // of the resource's bytes.
        assertTrue(out, compact(out).contains("<Base64>aGVsbG8geGRvYw==</Base64>"));
    }

    @Test
    public void domDocument() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // A W3C DOM tree parsed by JAXP is passed to marshal as an object, which goes through
        // parseObjectImpl instead of an InputSource.
        org.w3c.dom.Document dom = f.newDocumentBuilder().parse(TargetRun.resource("parsers/po.xml"));
        SourceRun run = new SourceRun("parsers/dom.mgp");
        String out = run.marshal(run.configure(ParserFactory.createDomParser()), dom);
        assertTrue(out, compact(out).contains("<Item><Part>872-AA</Part><Name>Lawnmower</Name></Item>"));
    }

    @Test
    public void objectTransformsBuiltOrderThroughItsJaxbBinding() throws Exception {
        // the order samples.ObjectTransform builds from the template alone
        ObjectTransform sample = new ObjectTransform();
        PurchaseOrder po = new ObjectFactory().createPurchaseOrder();
        // Calendar months count from zero, so the named constant is used; the regex below expects
        // this year-month-day as the date attribute's prefix.
        po.setOrderDate(new GregorianCalendar(2024, Calendar.MAY, 1));
        po.setShipTo(sample.createUSAddress("Alice Smith", "123 Maple Street", "Cambridge", "MA", "12345"));
        po.setBillTo(sample.createUSAddress("Robert Smith", "8 Oak Avenue", "Cambridge", "MA", "12345"));
        Items items = new ObjectFactory().createItems();
        // Quantity and price go in as BigInteger and BigDecimal, the types the JAXB item binding
        // takes; the two nulls are left unset.
        items.getItem().add(sample.createItemType("Nosferatu", new BigInteger("5"), new BigDecimal("19.99"), null, null, "242-NO"));
        items.getItem().add(sample.createItemType("The Mummy", new BigInteger("3"), new BigDecimal("19.98"), null, null, "242-MU"));
        po.setItems(items);

        SourceRun run = new SourceRun("parsers/object.mgp");
        String out = run.marshal(run.configure(ParserFactory.createObjectParser(false)), po);
        // (?s) lets the dots match newlines, and [^"]* accepts whatever time or zone part the date
        // is written with.
        assertTrue(out, compact(out).matches("(?s).*<Items date=\"2024-05-01[^\"]*\"><Item><Part>242-NO</Part><Name>Nosferatu</Name></Item><Item><Part>242-MU</Part><Name>The Mummy</Name></Item></Items>.*"));
    }

    @Test
    public void multipleInputsThroughTheNamedPreparser() throws Exception {
        SourceRun run = new SourceRun("parsers/multi.mgp");
        FormatParser parser = run.configure(ParserFactory.createMultipleInputsParser(false));
        Map sources = new HashMap();
        // The map keys are source ids; InputsPreparser looks each template Source id up here, so
        // an id missing from the map gives a null source and fails the parse.
        sources.put("po", new StreamSource(TargetRun.resource("parsers/po.xml")));
        sources.put("extra", new StreamSource(TargetRun.resource("parsers/note.xml")));

        // what TemplateTransformer.transformSources does around the parse
        StringWriter out = new StringWriter();
        // The result must be set before parsing, since the engine writes output as events arrive.
        run.run.engine.getOutputHandler().setResult(new StreamResult(out));
        InputHandler handler = new InputHandler(run.run.engine, run.run.template.getConfigure());
        handler.sendMultipleRoot(true);
        parser.setContentHandler(handler);
        ((AbstractDocumentParser) parser).parseImpl(new MultiSources(sources));
        handler.sendMultipleRoot(false);

        // The summary must combine a value from the order with one from the note, showing that
        // both inputs were read in one run.
        assertTrue(out.toString(), compact(out.toString()).contains("<Summary><Ship>Alice Smith</Ship><Note>rush</Note></Summary>"));
    }

    @Test
    public void simplePreparserMergesCsvInputsByKey() throws Exception {
        SourceRun run = new SourceRun("engine/multi.mgp");
        MultipleInputsParser parser = (MultipleInputsParser) run.configure(ParserFactory.createMultipleInputsParser(false));
        Map sources = new HashMap();
        sources.put("names", new StreamSource(TargetRun.resource("engine/names.csv")));
        sources.put("qtys", new StreamSource(TargetRun.resource("engine/qtys.csv")));
        MultiSources multi = new MultiSources(sources);

        StringWriter out = new StringWriter();
        run.run.engine.getOutputHandler().setResult(new StreamResult(out));
        InputHandler handler = new InputHandler(run.run.engine, run.run.template.getConfigure());
        handler.sendMultipleRoot(true);
        parser.setContentHandler(handler);
        try {
            // The failed parse is expected; afterwards the parser's preparser is left in place,
            // and the steps below fill it directly.
            parser.parseImpl(multi);
            fail("the sub-parsers come from ParserFactory.createParser, whose licence check refuses");
        } catch (ParserException expected) {
        }
        // what Preparser.init does after SimplePreparser.init, had the licence check passed
        Preparser pre = parser.preparser;
        // ids must have at least parserNum entries, since the loop indexes both ids and parsers up
        // to parserNum.
        pre.ids = new String[] {"names", "qtys"};
        for (int i = 0; i < pre.parserNum; i++) {
            FormatParser csv = ParserFactory.createCsvParser(false, true);
            // Each sub-parser reads the CSV resource named by its id.
            csv.setInputSource(new InputSource(TargetRun.resource("engine/" + pre.ids[i] + ".csv").toString()));
            pre.parsers[i] = csv;
        }
        // pre.parse merges the two CSV inputs row by row on their shared Id, sending the events
        // into the handler set above.
        pre.parse();
        handler.sendMultipleRoot(false);

        // Each Row must carry the name from one file and the quantity from the other for the same
        // Id.
        assertTrue(out.toString(), compact(out.toString()).contains("<Row><Id>1</Id><Name>Ann</Name><Qty>3</Qty></Row><Row><Id>2</Id><Name>Pat</Name><Qty>5</Qty></Row>"));
    }

    /**
     * A preparser named by class in the template: it puts each XML sub-input, read with JDOM,
     * under an element named by its id, all under the root.
     */
    public static class InputsPreparser extends Preparser {
        public void init(MultiSources input) {
            // Only stores the inputs; parse looks each source up in them when it runs.
            inputs = input;
        }

        public void parse() throws IOException, CascadeException {
            try {
                startElement(ROOT);
                // Sub-inputs are emitted in the order of the template's Source parameters, not the
                // order of the map.
                for (Object o : parameters) {
                    String id = ((com.selverix.transform.template.Source) o).getID();
                    StreamSource source = (StreamSource) inputs.getSources().get(id);
                    startElement(id);
                    // The sub-input's root element is detached from the document built from its
                    // system id, then replayed as SAX events inside the id element.
                    element2SAX((org.jdom.Element) new SAXBuilder().build(source.getSystemId()).getRootElement().detach());
                    endElement(id);
                }
                endElement(ROOT);
            } catch (Exception e) {
                // Any failure, including a source missing from the map or unreadable XML, is
                // rethrown as a CascadeException with FATAL_ERROR.
                throw new CascadeException("FATAL_ERROR", e);
            }
        }
    }
}
