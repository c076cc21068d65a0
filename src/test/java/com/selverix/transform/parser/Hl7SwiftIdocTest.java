/*
 * Exercises HL7, SWIFT and IDoc in both directions. parse builds a SourceRun for a template under
 * edi/, picks the parser factory method from the template's source format and returns the XML.
 * write runs an XML input through a TargetRun. failure digs out the CascadeException that carries
 * an error code from whatever wrapped it. The tests check how DictionaryFactory caches and pools
 * dictionaries, read written messages back with the matching input template, and expect specific
 * error codes when a message or written output breaks its dictionary. Edited dictionaries go to
 * temp directories, and edited templates and messages are passed as text.
 */
package com.selverix.transform.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.CascadeException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.HL7Dictionary;
import com.selverix.transform.dictionary.Modifiable;
import com.selverix.transform.dictionary.SwiftDictionary;
import com.selverix.transform.kernel.output.TargetRun;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.transform.stream.StreamSource;

import org.jdom.Element;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * HL7, SWIFT and IDoc: their dictionaries, parsers and writers, driven as ParserFactory and
 * EngineFactory build them after the licence check, on the messages of src/test/resources/edi.
 */
public class Hl7SwiftIdocTest {

    /** Parses the input with the template's source format into its XML target, as TemplateTransformer does. */
    private static String parse(String template, InputSource input) throws Exception {
        // SourceRun exposes the TargetRun it builds through its run field, which holds the
        // template.
        SourceRun run = new SourceRun("edi/" + template);
        String format = run.run.template.getMapping().getSource().getFormat();
        // Any source format other than HL7 or SWIFT gets the IDoc parser.
        FormatParser parser = format.equals("HL7") ? ParserFactory.createHl7Parser()
                : format.equals("SWIFT") ? ParserFactory.createSwiftParser() : ParserFactory.createIdocParser();
        return run.parse(run.configure(parser), input);
    }

    private static String parse(String template, String input) throws Exception {
        // Resource messages are passed as a file URI system id.
        return parse(template, new InputSource(TargetRun.resource("edi/" + input).toURI().toString()));
    }

    private static String parseText(String template, String message) throws Exception {
        // Message text is used for edited copies of resource messages and for output written by
        // another test step.
        return parse(template, new InputSource(new StringReader(message)));
    }

    /** Writes the XML input through the template's target. */
    private static String write(String template, String input) throws Exception {
        // Both the template and the input are resolved under edi/.
        return new TargetRun("edi/" + template).run("edi/" + input);
    }

    /** Writes the XML input through the template text, which lies beside the resources it names. */
    private static String writeWith(String templateText, String input) throws Exception {
        // A StringReader has no location, so the system id of hl7_adt_out.mgp is lent to the
        // template text. Relative names inside it then resolve against the edi/ resource
        // directory.
        String systemId = TargetRun.resource("edi/hl7_adt_out.mgp").toURI().toString();
        return new TargetRun(new StreamSource(new StringReader(templateText), systemId)).run("edi/" + input);
    }

    private static String text(String resource) throws Exception {
        // ISO-8859-1 gives one char per byte, so character offsets into the text match byte
        // offsets in the file.
        return new String(Files.readAllBytes(TargetRun.resource("edi/" + resource).toPath()), StandardCharsets.ISO_8859_1);
    }

    /** The error the run failed with: the first CascadeException among the causes. */
    private static CascadeException failure(Exception e) {
        // Each step follows a SAXException's wrapped exception when it has one, and the ordinary
        // cause otherwise. A CascadeException whose error code is null is passed over, and the
        // walk keeps going.
        for (Throwable t = e; t != null; t = t instanceof SAXException && ((SAXException) t).getException() != null
                ? ((SAXException) t).getException() : t.getCause()) {
            if (t instanceof CascadeException && ((CascadeException) t).getErrorCode() != null) {
                return (CascadeException) t;
            }
        }
        // If no coded CascadeException is found, the test fails. AssertionError(Object) with a
        // Throwable argument keeps the original exception as its cause.
        throw new AssertionError(e);
    }

    @Test
    public void dictionariesOfEachTypeComeFromTheFactory() throws Exception {
        // The directory ends with a separator, so file names can simply be appended.
        String dir = TargetRun.resource("edi/HL7_ADT.dic").getParent() + File.separator;
        HL7Dictionary hl7 = (HL7Dictionary) DictionaryFactory.getDictionary(dir + "HL7_ADT.dic", dir + "HL7_DataTypes.dic", null, false, (byte) 10);
        // The test requires the cached instance back even when the third argument is "" instead of
        // null.
        assertSame(hl7, DictionaryFactory.getDictionary(dir + "HL7_ADT.dic", dir + "HL7_DataTypes.dic", "", false, (byte) 10));
        // The first child of toElement is the message, and its child at index 2 must be PID.
        Element adt = (Element) hl7.toElement().getChildren().get(0);
        assertEquals("ADT", adt.getName());
        assertEquals("PID", ((Element) adt.getChildren().get(2)).getName());

        // A SWIFT dictionary is cached too: a second call returns the same instance.
        SwiftDictionary swift = (SwiftDictionary) DictionaryFactory.getDictionary(null, dir + "MT103.swift.dic", (byte) 5);
        assertSame(swift, DictionaryFactory.getDictionary(null, dir + "MT103.swift.dic", (byte) 5));
        Element mt = swift.toElement();
        assertEquals("MT103", mt.getName());
        assertNotNull(mt.getChild("Text").getChild("_32A").getChild("Currency"));

        // IDoc dictionaries are lent out one at a time and taken back into the pool
        Modifiable idoc = DictionaryFactory.getDictionary(null, dir + "ORDERS01.idoc.dic", (byte) 4);
        // IDoc dictionaries differ from the others. While the first one is still lent out, a
        // second get must return a different instance, and after release the next get must return
        // the released one.
        assertTrue(idoc != DictionaryFactory.getDictionary(null, dir + "ORDERS01.idoc.dic", (byte) 4));
        DictionaryFactory.releaseDictionary(null, dir + "ORDERS01.idoc.dic", idoc);
        assertSame(idoc, DictionaryFactory.getDictionary(null, dir + "ORDERS01.idoc.dic", (byte) 4));
    }

    @Test
    public void hl7AdtIn() throws Exception {
        String xml = parse("hl7_adt_in.mgp", "hl7_adt.hl7");
        // (?s) lets . match newlines, and \s* allows only whitespace between Id and Family, so the
        // two must be adjacent elements.
        assertTrue(xml, xml.matches("(?s).*<Id>12345</Id>\\s*<Family>DOE</Family>.*"));
    }

    /** MSH-9 without its message type: no definition is found for the message. */
    @Test
    public void hl7MessageWithoutItsType() throws Exception {
        try {
            // Dropping "ADT" leaves MSH-9 with an empty message type before ^A01.
            parseText("hl7_adt_in.mgp", text("hl7_adt.hl7").replace("ADT^A01", "^A01"));
            fail("a message without a type was read");
        } catch (ParserException e) {
            assertEquals("transform.msg.hl7.input.invalid", e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("is not defined"));
        }
    }

    /** A segment definition may carry a note beside its fields. */
    @Test
    public void hl7DictionaryWithANoteInASegment() throws Exception {
        File dic = new File(Files.createTempDirectory("edi").toFile(), "HL7_ADT.dic");
        // A Note element is inserted as the first child of the PID segment. The test then requires
        // PID's first child to still be PID.1, so the note is not read as a field.
        Files.write(dic.toPath(), text("HL7_ADT.dic").replace("<Segment ID=\"PID\" Name=\"Patient Identification\">",
            "<Segment ID=\"PID\" Name=\"Patient Identification\"><Note>PID</Note>").getBytes(StandardCharsets.ISO_8859_1));
        HL7Dictionary hl7 = (HL7Dictionary) DictionaryFactory.getDictionary(dic.getPath(),
            TargetRun.resource("edi/HL7_DataTypes.dic").getPath(), null, false, (byte) 10);
        // The path into the element tree is the same one used for PID at the index-2 check
        // earlier.
        Element pid = (Element) ((Element) hl7.toElement().getChildren().get(0)).getChildren().get(2);
        assertEquals("PID", pid.getName());
        assertEquals("PID.1", ((Element) pid.getChildren().get(0)).getName());
    }

    @Test
    public void hl7BatchOfTwoMessagesIn() throws Exception {
        String xml = parse("hl7_batch_in.mgp", "hl7_batch.hl7");
        assertTrue(xml, xml.matches("(?s).*<Id>12345</Id>.*<Id>67890</Id>.*"));
    }

    /** The batch trailer is split with the separators of its batch header. */
    @Test
    public void hl7BatchWithOwnFieldSeparatorIn() throws Exception {
        // Every | in the file becomes #, including the field separator declared in each header, so
        // splitting must use the separators those headers declare.
        String xml = parseText("hl7_batch_in.mgp", text("hl7_batch.hl7").replace('|', '#'));
        assertTrue(xml, xml.matches("(?s).*<Id>12345</Id>.*<Id>67890</Id>.*"));
    }

    @Test
    public void hl7AdtOut() throws Exception {
        // The expected text pins exact field positions, empty fields and a newline after each
        // segment.
        assertEquals("MSH|^~\\&|SENDAPP|SENDFAC|RECAPP|RECFAC|200301011253||ADT^A01|MSG00001|P|2.3\n"
                + "EVN|A01|200301011253\nPID|1||12345||DOE^JOHN||19600101|M\nPV1|1|I\n", write("hl7_adt_out.mgp", "patient.xml"));
    }

    @Test
    public void hl7RepeatedGroupOutValidatedAndReadBack() throws Exception {
        String oru = write("hl7_oru_out.mgp", "results.xml");
        assertEquals("MSH|^~\\&|||||||ORU^R01|MSG00002|P|2.3\nPID|12345\nOBR|O1\nOBX|GLU|5.5\nOBR|O2\nOBX|NA|140\n", oru);
        // The written message must parse back through the input template, so writer and reader
        // agree.
        String xml = parseText("hl7_oru_in.mgp", oru);
        assertTrue(xml, xml.matches("(?s).*<Result>5.5</Result>.*<Result>140</Result>.*"));
    }

    /** An optional group of optional segments that repeats and then meets another segment still counts as matched. */
    @Test
    public void hl7OptionalGroupEndingAfterItsRepetitionsIn() throws Exception {
        File dic = new File(Files.createTempDirectory("edi").toFile(), "HL7_ORU.dic");
        // The four edits make the ORDER and RESULT groups optional (Min 0) and OBR and OBX
        // optional. The message below then has an OBX before any OBR.
        Files.write(dic.toPath(), text("HL7_ORU.dic").replace("<Group ID=\"ORDER\">", "<Group ID=\"ORDER\" Min=\"0\">")
            .replace("<Segment ID=\"OBR\" Req=\"R\"/>", "<Segment ID=\"OBR\" Req=\"O\"/>")
            .replace("<Group ID=\"RESULT\">", "<Group ID=\"RESULT\" Min=\"0\">")
            .replace("<Segment ID=\"OBX\" Req=\"R\"/>", "<Segment ID=\"OBX\" Req=\"O\"/>").getBytes(StandardCharsets.ISO_8859_1));
        SourceRun run = new SourceRun("edi/hl7_oru_in.mgp");
        FormatParser parser = run.configure(ParserFactory.createHl7Parser());
        // The edited dictionary is set after configure, so it is the structure in force for this
        // parse.
        parser.setProperty("STRUCTURE", dic.getPath());
        String xml = run.parse(parser, new InputSource(new StringReader(
            "MSH|^~\\&|||||||ORU^R01|MSG00002|P|2.3\nPID|12345\nOBX|GLU|5.5\nOBR|O2\nOBX|NA|140\n")));
        assertTrue(xml, xml.matches("(?s).*<Result>5.5</Result>.*<Result>140</Result>.*"));
    }

    @Test
    public void hl7BatchOutValidatedAndReadBack() throws Exception {
        String msh = "MSH|^~\\&|||||||ADT^A01|MSG00001|P|2.3\nEVN|A01|200301011253\n";
        String batch = write("hl7_batch_out.mgp", "patients.xml");
        // The expected batch wraps two messages, each with its own MSH and EVN, and the trailers
        // carry 2 and 1.
        assertEquals("FHS|^~\\&\nBHS|^~\\&\n" + msh + "PID|||12345||DOE\n" + msh + "PID|||67890||ROE\nBTS|2\nFTS|1\n", batch);
        String xml = parseText("hl7_batch_in.mgp", batch);
        assertTrue(xml, xml.matches("(?s).*<Id>12345</Id>.*<Id>67890</Id>.*"));
        // a batch of one message
        batch = write("hl7_batch_out.mgp", "patients_one.xml");
        xml = parseText("hl7_batch_in.mgp", batch);
        assertTrue(xml, xml.matches("(?s).*<Id>12345</Id>.*") && !xml.contains("67890"));
    }

    @Test
    public void hl7MessagesThatBreakTheDictionary() throws Exception {
        try {
            parse("hl7_adt_in.mgp", "hl7_adt_bad.hl7");
            fail("a message without its required PID segment was read");
        } catch (ParserException e) {
            assertEquals("transform.msg.hl7.input.invalid", e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("PID"));
        }
        try {
            // ~ is the HL7 repetition separator, so PID.5 now repeats, and the dictionary rejects
            // that.
            parseText("hl7_adt_in.mgp", text("hl7_adt.hl7").replace("DOE^JOHN", "DOE^JOHN~ROE^JANE"));
            fail("a repeated PID.5 was read");
        } catch (ParserException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("PID.5"));
        }
        try {
            // The EVN element is cut out of the template text. The error comes back wrapped by the
            // transform, so failure extracts the coded exception.
            writeWith(text("hl7_adt_out.mgp").replaceAll("<EVN>.*</EVN>", ""), "patient.xml");
            fail("a message without its required EVN segment was written");
        } catch (Exception e) {
            CascadeException c = failure(e);
            assertEquals("transform.msg.hl7.output.invalid", c.getErrorCode());
            assertTrue(c.getMessage(), c.getMessage().contains("EVN"));
        }
    }

    @Test
    public void swiftMt103InAndOut() throws Exception {
        String mt = write("mt103_out.mgp", "payment.xml");
        assertEquals("{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}{4::20:REF12345\n:23B:CRED\n:32A:030101EUR1000,00\n:71A:SHA\n}", mt);
        String xml = parseText("mt103_in.mgp", mt);
        assertTrue(xml, xml.contains("<Reference>REF12345</Reference>"));
        // Parsing the written text and parsing the resource file must give identical XML.
        assertEquals(xml, parse("mt103_in.mgp", "mt103.swift"));
    }

    @Test
    public void swiftLoopRepeatedOrAbsent() throws Exception {
        String mt = write("mt940_out.mgp", "statement.xml");
        // Written output must equal the resource with its trailing whitespace trimmed and without
        // the newline after "{4:".
        assertEquals(text("mt940.swift").trim().replace("{4:\n", "{4:"), mt);
        String xml = parseText("mt940_in.mgp", mt);
        assertTrue(xml, xml.matches("(?s).*<Entry>100,00</Entry>.*<Entry>25,50</Entry>.*"));
        assertEquals(xml, parse("mt940_in.mgp", "mt940.swift"));
        // The greedy (?s) pattern removes everything from the first :61: up to the last :62F,
        // leaving a statement with no entries. The XML then shows an empty Entry element right
        // before Closing.
        xml = parseText("mt940_in.mgp", mt.replaceAll("(?s):61:.*:62F", ":62F"));
        assertTrue(xml, xml.matches("(?s).*<Statement>\\s*<Entry/>\\s*<Closing>74,50</Closing>.*"));
    }

    @Test
    public void swiftMessagesThatBreakTheDictionary() throws Exception {
        try {
            parse("mt103_in.mgp", "mt103_bad.swift");
            fail("a message without its mandatory field 23B was read");
        } catch (ParserException e) {
            // startsWith is used because the error code may carry a suffix after this prefix.
            assertTrue(e.getErrorCode(), e.getErrorCode().startsWith("transform.msg.swift.input.segment.matching.error"));
        }
        try {
            // The new reference is 19 characters long, over the 16 allowed.
            parseText("mt103_in.mgp", text("mt103.swift").replace("REF12345", "REF1234567890123456"));
            fail("a reference longer than 16x was read");
        } catch (ParserException e) {
            assertEquals("transform.msg.swift.input.too.long", e.getErrorCode());
        }
        try {
            parseText("mt103_in.mgp", text("mt103.swift").replace("EUR", "E1R"));
            fail("a currency with a digit was read as 3!a");
        } catch (ParserException e) {
            assertEquals("transform.msg.swift.type.matching.error", e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("MT103/Text/32A/Currency"));
        }
        try {
            // Errors in written output come back wrapped by the transform, so failure is used to
            // find the code.
            write("mt103_out.mgp", "payment_long.xml");
            fail("a reference longer than 16x was written");
        } catch (Exception e) {
            assertEquals("transform.msg.swift.output.too.long", failure(e).getErrorCode());
        }
    }

    @Test
    public void idocOrdersInAndOut() throws Exception {
        String xml = parse("orders01_in.mgp", "orders01.idoc");
        assertTrue(xml, xml.matches("(?s).*<Number>PO12345\\s*</Number>.*"));
        String idoc = write("orders01_out.mgp", "order.xml");
        // The control record must start with three fields left-justified and space-padded to
        // widths 10, 16 and 30.
        assertTrue(idoc, idoc.startsWith(String.format("%-10s%-16s%-30s", "EDI_DC40", "0000000000000001", "ORDERS01")));
        // A segment line must carry four fields padded to widths 30, 16, 3 and 35.
        assertTrue(idoc, idoc.contains(String.format("%-30s%-16s%-3s%-35s", "E1EDK01", "0000000000000001", "EUR", "PO12345")));
    }

    @Test
    public void idocLastSegmentWithoutItsTrailingBlanksIn() throws Exception {
        // The input is cut to its first 142 characters and trimmed, so the last segment is shorter
        // than its full width with its trailing blanks gone.
        String xml = parseText("orders01_in.mgp", text("orders01.idoc").substring(0, 56 + 86).trim());
        assertTrue(xml, xml.matches("(?s).*<Number>PO12345\\s*</Number>.*"));
    }

    @Test
    public void idocWithoutTheOptionalStatusIsWritten() throws Exception {
        // Removing the empty STATUS element from the template text must still produce the E1EDK01
        // line.
        String idoc = writeWith(text("orders01_out.mgp").replace("<STATUS><STATUS_TEXT/></STATUS>", ""), "order.xml");
        assertTrue(idoc, idoc.contains(String.format("%-30s%-16s%-3s%-35s", "E1EDK01", "0000000000000001", "EUR", "PO12345")));
    }

    @Test
    public void idocMessagesThatBreakTheDictionary() throws Exception {
        try {
            parse("orders01_in.mgp", "orders01_bad.idoc");
            fail("an IDoc without its mandatory E1EDK01 segment was read");
        } catch (ParserException e) {
            // failure is applied even to a ParserException, because the coded exception may be the
            // ParserException itself or one of its causes.
            assertEquals("transform.msg.mandatorySegmentMissing", failure(e).getErrorCode());
            assertTrue(e.getMessage(), failure(e).getMessage().contains("E1EDK01"));
        }
        try {
            write("orders01_out.mgp", "order_long.xml");
            fail("an order number longer than BELNR was written");
        } catch (Exception e) {
            assertEquals("transform.msg.idoc.fieldTooLongForIDoc", failure(e).getErrorCode());
        }
    }
}
