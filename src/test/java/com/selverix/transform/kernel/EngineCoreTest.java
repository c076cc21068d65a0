/*
 * Runs small templates, inline or loaded through TargetRun, and checks the output the engine
 * writes, the error codes and levels a template raises, and how an error handler decides whether a
 * run goes on. Alongside these, it checks engine helpers that the runs depend on: the row and
 * element key comparators, SortHelper, the external-function class loader, CommonUtil's delimiter
 * and node-path helpers, and TreeFactory's node pools. Inline templates are built by mgp, and
 * keyed builds sort rows. The tests share no state, except the TreeFactory pool switches, which
 * one test turns on and then restores to off.
 */
package com.selverix.transform.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.framework.exceptions.NoStackTraceException;
import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.kernel.output.TargetRun;
import com.selverix.transform.template.Template;
import com.selverix.transform.tree.Field;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.TreeFactory;
import com.selverix.transform.util.ClassLoaderHelper;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.xml.ElementComparator;
import com.selverix.transform.util.xml.SimpleTableComparator;
import com.selverix.transform.util.xml.SortHelper;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import samples.SimpleErrHandler;
import samples.StopTransformOnException;

/**
 * The engine behind the licence gate: a template parsed from a file and run through the engine
 * that EngineFactory.createEngine builds for an XML target; the template rules it rests on.
 */
public class EngineCoreTest {

    /**
     * Returns the error code of the CascadeException that the template raises. The trailing null
     * is never reached, because fail throws an AssertionError, which the catch does not take.
     */
    private static String templateError(String template) throws Exception {
        try {
            new Template(new StreamSource(new StringReader(template)), null).run();
            fail("template accepted");
        } catch (CascadeException e) {
            return e.getErrorCode();
        }
        return null;
    }

    /**
     * Wraps a map body in a Template holding a Map with an XML source whose id is "in", so each
     * caller adds only the part under test, such as a target.
     */
    private static String mgp(String map) {
        return "<mg:Template xmlns:mg=\"http://www.new-templates.example/ns\"><mg:Map>"
                + "<mg:Source format=\"XML\" id=\"in\"/>" + map + "</mg:Map></mg:Template>";
    }

    @Test
    public void xmlToXmlWithVariableLookupAndFunction() throws Exception {
        // Whitespace between tags is dropped so that the expected fragments match however the
        // writer indents.
        String out = new TargetRun("engine/orders.mgp").run("engine/orders.xml").replaceAll(">\\s+<", "><");
        assertTrue(out, out.contains("<Customer id=\"1\"><Label>Ann of North</Label><Status>new</Status></Customer>"));
        assertTrue(out, out.contains("<Customer id=\"2\"><Label>Pat of North</Label><Status>shipped</Status></Customer>"));
    }

    @Test
    public void templateErrors() throws Exception {
        // Each case is the smallest template that breaks one rule: no Map, a foreign namespace, an
        // unknown target format, a target with two root elements, and a source whose format
        // attribute has been cut out.
        assertEquals("200-0011", templateError("<mg:Template xmlns:mg=\"http://www.new-templates.example/ns\"/>"));
        assertEquals("200-0010", templateError("<mg:Template xmlns:mg=\"urn:other\"><mg:Map/></mg:Template>"));
        assertEquals("200-0002", templateError(mgp("<mg:Target format=\"TIFF\" id=\"out\"><A/></mg:Target>")));
        assertEquals("200-0001", templateError(mgp("<mg:Target format=\"XML\" id=\"out\"><A/><B/></mg:Target>")));
        assertEquals("200-0003", templateError(mgp("").replace(" format=\"XML\"", "")));
    }

    @Test
    public void templateParsedFromAFileName() throws Exception {
        Template t = new Template(TargetRun.resource("engine/orders.mgp").getPath());
        // After go, the parsed mapping holds the single target that orders.mgp declares.
        t.go();
        assertEquals(1, t.getMapping().getTargetList().size());
    }

    @Test
    public void crossReferencedVariablesAreFatal() throws Exception {
        // Variable a refers to b and b refers to a, so resolving either one never ends without the
        // loop check.
        String t = "<mg:Template xmlns:mg=\"http://www.new-templates.example/ns\"><mg:Configuration>"
                + "<mg:Properties name=\"Variables\"><mg:Attribute name=\"a\" value=\"${b}\"/>"
                + "<mg:Attribute name=\"b\" value=\"${a}\"/></mg:Properties></mg:Configuration>"
                + "<mg:Map><mg:Source format=\"XML\" id=\"in\"/><mg:Target format=\"XML\" id=\"out\"><A/></mg:Target></mg:Map></mg:Template>";
        try {
            new Template(new StreamSource(new StringReader(t)), null).run();
            fail("cross reference accepted");
        } catch (CascadeException e) {
            assertEquals("FATAL_ERROR", e.getErrorLevel());
            assertTrue(e.getMessage(), e.getMessage().contains("refer to each other in a loop"));
        }
    }

    @Test
    public void targetPropertiesWithoutValueOrAppendedNode() throws Exception {
        // an Attribute without a value under an application home, and an empty AppendedNodes
        new Template(new StreamSource(new StringReader(mgp("<mg:Target format=\"XML\" id=\"out\">"
                + "<mg:Attribute name=\"structure\"/><mg:AppendedNodes/><A/></mg:Target>"))), "/tmp").run();
    }

    @Test
    public void sourceToElementWritesItsAttributesAndInputStructure() throws Exception {
        // The self-closed source is replaced by one with an encoding attribute and an input
        // structure, Orders.
        Template t = new Template(new StreamSource(new StringReader(mgp("<mg:Target format=\"XML\" id=\"out\"><A/></mg:Target>")
                .replace("id=\"in\"/>", "id=\"in\"><mg:Attribute name=\"encoding\" value=\"${enc}\"/><Orders/></mg:Source>"))), null);
        t.run();
        String xml = new org.jdom.output.XMLOutputter().outputString(t.getMapping().getSource().toElement());
        // toElement writes the source's attribute names upper-cased under the mg prefix and keeps
        // the variable reference unexpanded.
        assertTrue(xml, xml.contains("mg:ENCODING=\"${enc}\"") && xml.contains("mg:ID=\"in\"") && xml.contains("<Orders />"));
    }

    @Test
    public void jobThrottleRefusesEveryJobWithoutLicence() {
        // The second attempt shows that a refusal is repeated rather than given only once.
        for (int i = 0; i < 2; i++) {
            try {
                JobThrottle.getInstance().acquire(this);
                fail("job " + i + " took a slot without a licence");
            } catch (NoStackTraceException expected) {
            }
        }
    }

    private static String runWith(TargetRun run, ErrorHandler handler) throws Exception {
        // The handler is set on both the template's running environment and the engine, so errors
        // raised in either place reach it.
        run.template.getRunningEnv().setErrorHandler(handler);
        run.engine.setErrorHandler(handler);
        return run.run("engine/orders.xml");
    }

    @Test
    public void errorHandlers() throws Exception {
        TargetRun stop = new TargetRun("engine/stop.mgp");
        assertEquals("Stop Transform", stop.template.getConfigure().getErrorHandler());
        try {
            // Stop Transform ends the run with a RuntimeException whose cause is the engine's
            // CascadeException.
            runWith(stop, new StopTransformOnException());
            fail("Stop Transform went on");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof CascadeException);
        }

        TargetRun named = new TargetRun("engine/handler.mgp");
        assertEquals(SimpleErrHandler.class.getName(), named.template.getConfigure().getErrorHandler());
        // SimpleErrHandler lets the run go on past the error, so the later customer Pat is still
        // written.
        String out = runWith(named, new SimpleErrHandler());
        assertTrue(out, out.contains("<Name>Pat</Name>"));

        TargetRun plain = new TargetRun("engine/orders.mgp");
        assertNull(plain.template.getConfigure().getErrorHandler());
        // The same stop template run with the adapter finishes, so it is the handler passed in
        // that decides, not the name the template configures.
        out = runWith(new TargetRun("engine/stop.mgp"), new ErrorHandlerAdapter());
        assertTrue(out, out.contains("<Name>Pat</Name>"));
    }

    @Test
    public void sortAndUniqueKeys() throws Exception {
        // distinct ten-digit keys stay distinct, in table rows and in elements
        SimpleField a = new SimpleField(), b = new SimpleField();
        a.setValue("1234567890");
        b.setValue("1234567891");
        // The comparator looks only at column 0. The two values differ only in their last digit,
        // so they must compare unequal, with ...890 ordered first.
        SimpleTableComparator rows = new SimpleTableComparator(new int[] {0});
        assertFalse(rows.equals(new SimpleField[] {a}, new SimpleField[] {b}));
        assertTrue(rows.compare(new SimpleField[] {a}, new SimpleField[] {b}) < 0);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        ElementComparator keys = new ElementComparator(new String[] {"K"});
        assertFalse(keys.equals(keyed(doc, "1234567890"), keyed(doc, "1234567891")));

        // a key column mixing numbers and text sorts as the processor sorts it, numbers first
        Object[] sorted = {keyed(doc, "10"), keyed(doc, "2x"), keyed(doc, "9")};
        keys.setAgg(false);
        // A copy serves as the input and the array itself receives the sorted result. 9 comes
        // before 10 because the numbers compare as numbers, and 2x, being text, comes after both.
        SortHelper.sort(sorted.clone(), sorted, 0, sorted.length, 0, keys);
        String order = "";
        for (Object e : sorted) {
            order += SortHelper.getElementValue((Element) e, "K") + " ";
        }
        assertEquals("9 10 2x ", order);
    }

    @Test
    public void sortActionGoesOnPastAGroupThatMatchesNothing() throws Exception {
        // The Vip group's filter is the constant 'FALSE', so it yields no rows. The Customer group
        // must still be sorted descending afterwards, which puts Pat before Ann.
        String out = new TargetRun(new StreamSource(new StringReader(mgp("<mg:Target format=\"XML\" id=\"out\"><Customers>"
                + "<Vip filter=\"'FALSE'\" sortKeys=\"Name\" sortType=\"ASCEND\"><Name><mg:value-of select=\"/Orders/Vip/Name\"/></Name></Vip>"
                + "<Customer sortKeys=\"Name\" sortType=\"DESCEND\"><Name><mg:value-of select=\"/Orders/Order/Name\"/></Name></Customer>"
                + "</Customers></mg:Target>")))).run("engine/orders.xml");
        assertTrue(out, out.indexOf("Pat") < out.indexOf("Ann"));
    }

    @Test
    public void externalFunctionsBesideATemplateInAFolderWithSpaces() throws Exception {
        // the loader FunctionFactory builds for a template's custom functions finds them there
        File folder = new File(Files.createTempDirectory("template folder").toFile(), "external_functions");
        folder.mkdir();
        new File(folder, "Echo.class").createNewFile();
        // t.mgp is never created; only its location is used to derive the external_functions
        // folder URL.
        String url = FileUtil.getExternalFunctionFolder(new File(folder.getParentFile(), "t.mgp").toURI().toString());
        assertNotNull(url, ClassLoaderHelper.getClassLoader(url, true).getResource("Echo.class"));
    }

    @Test
    public void delimiterKeepsBackslashesThatStartNoEscape() {
        // the EDI separators and the COBOL padding character are read through it
        assertEquals("\\\\|", CommonUtil.getDelimiter("\\\\|"));
        // A single backslash at the end of the text is kept as well.
        assertEquals("|\\", CommonUtil.getDelimiter("|\\"));
    }

    @Test
    public void nodePathOfAnAttributeOrADocument() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element a = (Element) doc.appendChild(doc.createElement("a"));
        a.setAttribute("x", "1");
        // An attribute's path runs from the #document node and ends in @x.
        assertEquals("/#document/a/@x", CommonUtil.getXPathFromNode(a.getAttributeNode("x")));
        // The document node itself gives an empty path.
        assertEquals("", CommonUtil.getXPathFromNode(doc));
    }

    @Test
    public void pooledNodesTakeTheirNewField() {
        // With pooling on, freed nodes can be handed out again. The finally block switches pooling
        // off so that other tests get fresh nodes.
        TreeFactory.setElementPoolSupport(true);
        TreeFactory.setAttributePoolSupport(true);
        try {
            TreeFactory.freeInstance(TreeFactory.magicElement("e", new Field("a", "1")));
            TreeFactory.freeInstance(TreeFactory.magicAttribute("t", new Field("a", "1")));
            Field b = new Field("b", "2");
            // If the pool returns the freed node, it must carry the new field b, not the a it held
            // before it was freed.
            assertSame(b, TreeFactory.magicElement("e", b).getZField());
            assertSame(b, TreeFactory.magicAttribute("t", b).getZField());
        } finally {
            TreeFactory.setElementPoolSupport(false);
            TreeFactory.setAttributePoolSupport(false);
        }
    }

    /**
     * Builds a Row element with a single K child holding the key text, the shape that
     * ElementComparator("K") and getElementValue(e, "K") read.
     */
    private static Element keyed(Document doc, String key) {
        Element e = doc.createElement("Row");
        e.appendChild(doc.createElement("K")).appendChild(doc.createTextNode(key));
        return e;
    }
}
