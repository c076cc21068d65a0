package com.selverix.transform.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.kernel.output.TargetRun;
import com.selverix.transform.template.Variable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The EDI formats as engine inputs (X12, HIPAA, EDIFACT, TRADACOMS), with a .dic dictionary pair
 * or a SEF file, and the validation errors of a message that breaks its dictionary.
 */
public class EdiInputsTest {

    private TargetRun run;

    /**
     * Parses the input with the parser ParserFactory builds for the template's source format and
     * the properties TemplateTransformer hands it, into the template's XML target.
     */
    private String parse(String template, File input) throws Exception {
        SourceRun source = new SourceRun("edi/" + template);
        run = source.run;
        Variable val = (Variable) run.template.getMapping().getSource().getAttrConfig().get("VALIDATING");
        boolean validate = val != null && "TRUE".equalsIgnoreCase(val.getValue());
        String format = run.template.getMapping().getSource().getFormat();
        FormatParser parser = format.equals("EDIX12") ? ParserFactory.createEdiX12Parser(validate)
                : format.equals("EDIHIPAA") ? ParserFactory.createEdiHipaaParser(validate)
                : format.equals("EDIFACT") ? ParserFactory.createEdiFactParser(validate)
                : ParserFactory.createEdiTradacomsParser(validate);
        return source.parse(source.configure(parser), new InputSource(input.toURI().toString()));
    }

    private String parse(String template, String input) throws Exception {
        return parse(template, TargetRun.resource("edi/" + input));
    }

    private static String value(String xml, String tag) {
        int start = xml.indexOf("<" + tag + ">");
        return start < 0 ? null : xml.substring(start + tag.length() + 2, xml.indexOf("</" + tag + ">")).trim();
    }

    @Test
    public void x12WithDicDictionary() throws Exception {
        String xml = parse("x12_850_in.mgp", "x12_850.edi");
        assertEquals("PO12345", value(xml, "Number"));
        assertEquals("20030101", value(xml, "Date"));
        assertEquals("2", value(xml, "Lines"));
    }

    @Test
    public void x12WithSefFile() throws Exception {
        String xml = parse("x12_850_sef_in.mgp", "x12_850.edi");
        assertEquals("PO12345", value(xml, "Number"));
        assertEquals("2", value(xml, "Lines"));
    }

    @Test
    public void hipaa() throws Exception {
        assertEquals("PO12345", value(parse("hipaa_850_in.mgp", "x12_850.edi"), "Number"));
    }

    @Test
    public void edifact() throws Exception {
        String xml = parse("edifact_orders_in.mgp", "edifact_orders.edi");
        assertEquals("PO12345", value(xml, "Number"));
        assertEquals("20030101", value(xml, "Date"));
    }

    @Test
    public void tradacoms() throws Exception {
        assertEquals("PO12345", value(parse("tradacoms_orders_in.mgp", "tradacoms_orders.edi"), "Number"));
    }

    /** BEG03 is mandatory and missing: strict validation stops at the first error. */
    @Test
    public void x12MessageBreakingTheDicDictionaryIsRejected() throws Exception {
        try {
            parse("x12_850_in.mgp", "x12_850_bad.edi");
            fail("a mandatory element was missing");
        } catch (EdiParseException expected) {
            assertEquals("transform.msg.edi.input.element.manadatory", expected.getErrorCode());
        }
    }

    /** A third PO1 loop where the dictionary allows two: the .dic pair stops, the SEF file acknowledges it. */
    @Test
    public void repeatsBeyondTheDictionaryAreRejected() throws Exception {
        try {
            parse("x12_850_in.mgp", "x12_850_repeat.edi");
            fail("PO1 may repeat twice");
        } catch (EdiParseException expected) {
            assertEquals("transform.msg.edi.input.segment.max", expected.getErrorCode());
        }
        File input = new File(Files.createTempDirectory("edi").toFile(), "repeat.edi");
        Files.copy(TargetRun.resource("edi/x12_850_repeat.edi").toPath(), input.toPath());
        parse("x12_850_sef_in.mgp", input);
        String ack = new String(Files.readAllBytes(new File(input.getPath() + ".997").toPath()), StandardCharsets.UTF_8);
        assertTrue(ack, ack.contains("AK2*850*0001~\nAK3*PO1*4**4~\nAK5*R*5~"));
    }

    /** Parses the text against the SEF file with ISA14=1 and returns the 997 written beside it. */
    private String sefAck(String text) throws Exception {
        File input = new File(Files.createTempDirectory("edi").toFile(), "in.edi");
        Files.write(input.toPath(), text.replace("*0*T*:~", "*1*T*:~").getBytes(StandardCharsets.UTF_8));
        parse("x12_850_sef_in.mgp", input);
        return new String(Files.readAllBytes(new File(input.getPath() + ".997").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * AK9 counts per group; a set whose only error is its segment count is accepted with errors
     * and counted as accepted; October dates are valid.
     */
    @Test
    public void sefAckCountsEachGroupAndAcceptsValidSets() throws Exception {
        String text = new String(Files.readAllBytes(TargetRun.resource("edi/x12_850.edi").toPath()), StandardCharsets.UTF_8);
        String group = text.substring(text.indexOf("GS*"), text.indexOf("IEA*"));
        String ack = sefAck(text.replace("IEA*1*", group.replace("*1*X*", "*2*X*").replace("GE*1*1", "GE*1*2") + "IEA*2*"));
        assertTrue(ack, ack.contains("AK1*PO*2~\nAK2*850*0001~\nAK5*A~\nAK9*A*1*1*1~"));
        ack = sefAck(text.replace("SE*6*", "SE*7*"));
        assertTrue(ack, ack.contains("AK5*E*4~\nAK9*A*1*1*1~"));
        ack = sefAck(text.replace("20030101", "20031001"));
        assertTrue(ack, ack.contains("AK5*A~\nAK9*A*1*1*1~"));
        assertEquals(0, run.errors.size());
    }

    /**
     * Against the SEF file every error is collected and reported once; with ISA14=1 the 997
     * written beside the input names them: mandatory elements missing (AK4 code 1), a value
     * longer than its element (5) and a code outside its code list (7).
     */
    @Test
    public void sefValidationWritesA997() throws Exception {
        File dir = Files.createTempDirectory("edi").toFile();
        File input = new File(dir, "ack.edi");
        String text = new String(Files.readAllBytes(TargetRun.resource("edi/x12_850_bad.edi").toPath()), StandardCharsets.UTF_8);
        Files.write(input.toPath(), text.replace("*0*T*:~", "*1*T*:~").getBytes(StandardCharsets.UTF_8));
        parse("x12_850_sef_in.mgp", input);
        assertEquals(1, run.errors.size());
        String ack = new String(Files.readAllBytes(new File(dir, "ack.edi.997").toPath()), StandardCharsets.UTF_8);
        assertTrue(ack, ack.contains("AK3*BEG*2**8~\nAK4*3**1~\nAK4*5**1~"));
        assertTrue(ack, ack.contains("AK4*3**5*EACH~\nAK4*3**7*EACH~"));
        assertTrue(ack, ack.contains("AK5*R*5~"));
    }
}
