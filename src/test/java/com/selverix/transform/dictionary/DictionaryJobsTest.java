/*
 * Tests the EDI dictionary code on resources under edi/. SefFile parses a SEF text, rejects
 * inconsistent element lengths and numbers syntax rule positions, and its main writes a text and
 * an XML description next to the input file. DictionaryFactory loads .dic header/body pairs and
 * SEF files and pools them, so a repeated request with the same arguments returns the same object,
 * and refreshDictionary drops a pooled entry. Several tests parse variants of the 850 SEF text
 * made by plain string replacement.
 */
package com.selverix.transform.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.kernel.output.TargetRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jdom.Element;
import org.junit.Test;

/** SefFile's command and the dictionary of each type that DictionaryFactory loads for the parsers. */
public class DictionaryJobsTest {

    private static String path(String name) throws Exception {
        return TargetRun.resource("edi/" + name).getPath();
    }

    @Test
    public void sefFileWritesTextAndXmlStructure() throws Exception {
        // Works on a copy in a fresh temporary directory because main writes x12_850.sef.txt and
        // x12_850.sef.xml beside its input.
        File dir = Files.createTempDirectory("edi").toFile();
        File sef = new File(dir, "x12_850.sef");
        Files.copy(TargetRun.resource("edi/x12_850.sef").toPath(), sef.toPath());
        SefFile.main(new String[] {sef.getPath()});

        String text = new String(Files.readAllBytes(new File(dir, "x12_850.sef.txt").toPath()), StandardCharsets.UTF_8);
        // Checks one segment line ("PO1:2,M") and one positioned line: position 0030, PO1
        // occurrence 3, mandatory, repeat 1.
        assertTrue(text, text.contains("PO1:2,M") && text.contains("0030    PO1@3,M,1"));
        String xml = new String(Files.readAllBytes(new File(dir, "x12_850.sef.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<_850_4010 "));
        // The XML carries each element's description, with ordinal, type, requirement and length
        // range, as text.
        assertTrue(xml, xml.contains("Element: 355, Ordinal: 03, Type: ID, Req: Mandatory, Min-Length: 2, Max-Length: 2"));
    }

    /** An element whose maximum length is below its minimum. */
    @Test
    public void sefFileWithBadElementLengthsIsRejected() throws Exception {
        String text = new String(Files.readAllBytes(TargetRun.resource("edi/x12_850.sef").toPath()), StandardCharsets.UTF_8);
        try {
            // Swapping the length range of element 354 from min 1, max 6 to min 6, max 1 must make
            // the constructor throw SefException.
            new SefFile(new java.io.StringReader(text.replace("354=N0,1,6", "354=N0,6,1")));
            fail("max 1 is below min 6");
        } catch (SefException expected) {
        }
    }

    /** EDIFACT syntax rules number elements 010, 020, ...: each position is the element ordinal times ten. */
    @Test
    public void sefSyntaxRulePositions() throws Exception {
        String text = new String(Files.readAllBytes(TargetRun.resource("edi/x12_850.sef").toPath()), StandardCharsets.UTF_8);
        // Relabels the header from X12 to UN/EDIFACT so that positions follow EDIFACT numbering,
        // and appends a D6 rule over positions 030 and 040 to PO1.
        SefFile sef = new SefFile(new java.io.StringReader(text.replace(",X,X12,", ",UN,UN/EDIFACT,")
            .replace("PO1=[350][330,M][355,M][212]", "PO1=[350][330,M][355,M][212]+D6(030,040)")));
        SegmentSyntaxRule rule = (SegmentSyntaxRule) ((SegmentTemplate) sef.m_segsSection.get("PO1")).rules.get(0);
        // Worked example: 030 / 10 = 3 and 040 / 10 = 4, so the rule formats as "6: 3 4". In PO1's
        // list [350][330][355][212], ordinal 03 is element 355 and 04 is 212, which describe
        // names.
        assertEquals("6: 3 4", rule.format(""));
        assertEquals("If 03(355) is present, then at least one of 04(212) is required.", rule.describe());
    }

    /** .COMS is optional: a file without composites loads. */
    @Test
    public void sefFileWithoutComposites() throws Exception {
        SefFile sef = new SefFile(new java.io.FileReader(path("x12_810_nocoms.sef")));
        assertEquals("_810_4010", sef.getXmlStructure().getName());
    }

    /** The .dic pair the X12 parser and writer load, and the pooled SEF file. */
    @Test
    public void factoryLoadsEdiDictionaries() throws Exception {
        // The final byte selects the dictionary type, and the same value is passed wherever this
        // pair is requested, so both requests hit the same pool entry.
        EDIDictionary x12 = (EDIDictionary) DictionaryFactory.getDictionary(
            path("x12/EDI_004010_HEADER.dic"), path("x12/EDI_004010_850.dic"), (byte) 6);
        Element dic = x12.getGuiDictionary();
        assertEquals("X12 004010 (Header: X12 004010)", dic.getText().trim());
        assertEquals("ISA", ((Element) dic.getChildren().get(0)).getName());
        // The same paths and type give back the pooled instance, not a new load.
        assertEquals(x12, DictionaryFactory.getDictionary(
            path("x12/EDI_004010_HEADER.dic"), path("x12/EDI_004010_850.dic"), (byte) 6));
        SefFile sef = DictionaryFactory.getSefFile(path("x12_850.sef"));
        assertEquals(sef, DictionaryFactory.getSefFile(path("x12_850.sef")));
        assertEquals("_850_4010", sef.getXmlStructure().getName());
    }

    /** Refreshing with no header drops the dictionary pooled with its type's default header. */
    @Test
    public void refreshDropsDictionaryWithDefaultHeader() throws Exception {
        // Puts a copy of the 004010 header as X12Header.dic next to the edi resources, so that a
        // request with no header has a default header to load.
        File header = new File(TargetRun.resource("edi").getParentFile(), "X12Header.dic");
        Files.copy(TargetRun.resource("edi/x12/EDI_004010_HEADER.dic").toPath(), header.toPath());
        try {
            Modifiable x12 = DictionaryFactory.getDictionary(null, path("x12/EDI_004010_850.dic"), (byte) 6);
            // A refresh with a null header must drop the entry. The next request, made with an
            // empty header string, must yield an object other than the one loaded before.
            DictionaryFactory.refreshDictionary(null, path("x12/EDI_004010_850.dic"));
            assertTrue(x12 != DictionaryFactory.getDictionary("", path("x12/EDI_004010_850.dic"), (byte) 6));
        } finally {
            // Deletes the copied header so that it cannot change how later tests resolve a missing
            // header.
            header.delete();
        }
    }
}
