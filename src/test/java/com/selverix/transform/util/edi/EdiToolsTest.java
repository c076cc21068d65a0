/*
 * Exercises the EDI tools end to end: the X12 and C29 splitters cut an interchange into one
 * message per transaction set, EDIFunctionalAckCreator validates a message against a header and an
 * 850 dictionary and writes a 997, and the EDISplitterProcess, EdiMessageSender and Ack997Handler
 * components run against a JobTicket. The helpers path, firstX12 and ack chain together: resource
 * file, then first split message, then its acknowledgement text. The component tests share run()
 * for setup, and the sender test relies on RecordingMessageService's static lists, which hold
 * entries across tests in one JVM.
 */
package com.selverix.transform.util.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.parm.ParmHandler;
import com.selverix.framework.component.BaseComponent;
import com.selverix.framework.component.JobTicket;
import com.selverix.framework.component.XDoc;
import com.selverix.framework.util.parmobject.ParmObjectReader;
import com.selverix.transform.kernel.output.TargetRun;
import com.selverix.transform.util.edi.c29.EdiC29Splitter;
import com.selverix.transform.util.edi.parm.Ack997HandlerParm;
import com.selverix.transform.util.edi.parm.AckVersionToCreateEnum;
import com.selverix.transform.util.edi.parm.EDISplitterParm;
import com.selverix.transform.util.edi.parm.EdiMessageSenderParm;
import com.selverix.transform.util.edi.x12.EDIFunctionalAckCreator;
import com.selverix.transform.util.edi.x12.EDIX12Splitter;

import java.io.FileInputStream;

import org.junit.Test;

/** Splitting EDI interchanges, creating 997 acknowledgements, and the EDI components. */
public class EdiToolsTest {

    /**
     * Resolves a name under the edi test resources to a file path, since the splitters and the ack
     * creator open inputs by path.
     */
    private static String path(String name) throws Exception {
        return TargetRun.resource("edi/" + name).getPath();
    }

    private static IEdiInfo firstX12(String name) throws Exception {
        // Segment "~", element "*" and sub-element ":" are also passed to the ack creator in
        // ack(), so the 997 is matched with the same delimiters.
        EDIX12Splitter splitter = new EDIX12Splitter("~", "*", ":", "", true);
        splitter.setInputStream(new FileInputStream(path(name)));
        // Only the first message is read; any later ones are never pulled from the splitter.
        return splitter.getNext();
    }

    private static String ack(String name) throws Exception {
        IEdiInfo message = firstX12(name);
        // The header dictionary comes before the transaction set dictionary; getFile() yields the
        // finished 997 text asserted by the callers.
        return new EDIFunctionalAckCreator("~", "*", ":", "").validate(path("x12/EDI_004010_HEADER.dic"),
            path("x12/EDI_004010_850.dic"), message.getFile(), message.getVersion(),
            AckVersionToCreateEnum.VALUE_4010, message, true).getFile();
    }

    @Test
    public void x12Splitter() throws Exception {
        EDIX12Splitter splitter = new EDIX12Splitter("~", "*", ":", "", true);
        splitter.setInputStream(new FileInputStream(path("x12_850.edi")));
        IEdiInfo message = splitter.getNext();
        assertEquals("850", message.getType());
        assertEquals("004010", message.getVersion());
        assertEquals("0001", message.getTransactionSetControlNumber());
        assertTrue(message.getFile(), message.getFile().startsWith("ISA*00*") && message.getFile().endsWith("IEA*1*000000001~"));
        // After the single transaction set, null marks the end of input.
        assertNull(splitter.getNext());
    }

    /** A segment longer than one 1024-byte read, and a segment whose ID starts with ST, stay whole. */
    @Test
    public void x12SplitterKeepsLongAndStPrefixedSegments() throws Exception {
        // The prefix plus 3000 characters gives 3009 bytes, so the segment spans three 1024-byte
        // reads.
        String bin = "BIN*3000*" + "A".repeat(3000);
        // STC begins with "ST", so a splitter that only compared the first two characters would
        // start a new transaction set there.
        String edi = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path("x12_850.edi"))))
            .replace("CTT*2~", "CTT*2~\n" + bin + "~\nSTC*A1~");
        EDIX12Splitter splitter = new EDIX12Splitter("~", "*", ":", "", false);
        splitter.setInputStream(new java.io.ByteArrayInputStream(edi.getBytes()));
        IEdiInfo message = splitter.getNext();
        assertEquals("0001", message.getTransactionSetControlNumber());
        // Splitting on the ID and subtracting one counts occurrences: exactly one ISA and one BIN
        // means nothing was repeated or cut off.
        assertEquals(message.getFile(), 1, message.getFile().split("ISA\\*").length - 1);
        assertEquals(message.getFile(), 1, message.getFile().split("BIN\\*").length - 1);
        assertTrue(message.getFile(), message.getFile().contains(bin + "~"));
    }

    @Test
    public void c29SplitterGivesOneMessagePerTransactionSet() throws Exception {
        EdiC29Splitter splitter = new EdiC29Splitter("~", "*", "", "", true);
        splitter.setInputStream(new FileInputStream(path("c29_850.edi")));
        IEdiInfo first = splitter.getNext();
        IEdiInfo second = splitter.getNext();
        assertEquals("C2-9", first.getVersion());
        assertEquals("0001", first.getTransactionSetControlNumber());
        assertEquals("0002", second.getTransactionSetControlNumber());
        // The second message gets its own copy of the BG header and GS group header, and closes
        // with its own SE, a GE for one set and the EG.
        assertTrue(second.getFile(), second.getFile().startsWith("BG*SENDER*RECEIVER*X*Y*030101*1253*7~GS*PO"));
        assertTrue(second.getFile(), second.getFile().endsWith("BEG*00*SA*PO12346**20030101~SE*3*0002~GE*1*1~EG*7*1*5*7~"));
        assertNull(splitter.getNext());
    }

    /** Elements are positional: with BG05 empty, the rebuilt EG still repeats BG07. */
    @Test
    public void c29SplitterKeepsEmptyElementsInPlace() throws Exception {
        String edi = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path("c29_850.edi"))));
        EdiC29Splitter splitter = new EdiC29Splitter("~", "*", "", "", true);
        // "BG*SENDER*RECEIVER*X*Y*030101*1253*7" becomes "...*Y**1253*7", so BG05 is empty;
        // keeping positions, BG07 is still 7, while counting only non-empty elements would shift
        // it.
        splitter.setInputStream(new java.io.ByteArrayInputStream(edi.replace("*030101*", "**").getBytes()));
        String file = splitter.getNext().getFile();
        assertTrue(file, file.endsWith("~EG*7*1*5*7~"));
    }

    @Test
    public void acceptingAck() throws Exception {
        String ack = ack("x12_850.edi");
        // SE*6 counts ST, AK1, AK2, AK5, AK9 and SE, and AK9 reports one set included, received
        // and accepted.
        assertTrue(ack, ack.contains("~ST*997*1~AK1*PO*1~AK2*850*0001~AK5*A~AK9*A*1*1*1~SE*6*1~"));
    }

    /** ISA09 and ISA13 have their fixed widths, and IEA02 repeats ISA13. */
    @Test
    public void ackInterchangeEnvelopeIsFixedWidth() throws Exception {
        String ack = ack("x12_850.edi");
        // Splitting the whole text on "*" leaves "ISA" at index 0, so indexes 9 and 13 are ISA09
        // and ISA13, both inside the first segment.
        String[] isa = ack.split("\\*");
        assertTrue(ack, isa[9].matches("\\d{6}") && isa[13].matches("\\d{9}") && ack.endsWith("~IEA*1*" + isa[13] + "~"));
    }

    /** Missing mandatory elements and a too long code reject the transaction set. */
    @Test
    public void rejectingAck() throws Exception {
        String ack = ack("x12_850_bad.edi");
        // All three element errors sit under the single AK3 for BEG, and AK9 reports one set
        // received but zero accepted.
        assertTrue(ack, ack.contains("~AK2*850*0001~AK3*BEG*1~AK4*324**0~AK4*373**0~AK4*355**5~AK5*R~AK9*R*1*1*0~"));
    }

    /** A message the dictionaries cannot parse (no BEG) is rejected, not accepted. */
    @Test
    public void unparsableMessageIsRejected() throws Exception {
        IEdiInfo message = firstX12("x12_850.edi");
        String ack = new EDIFunctionalAckCreator("~", "*", ":", "").validate(path("x12/EDI_004010_HEADER.dic"),
            path("x12/EDI_004010_850.dic"), message.getFile().replace("BEG*", "ZZZ*"), message.getVersion(),
            AckVersionToCreateEnum.VALUE_4010, message, false).getFile();
        // AK1 is followed directly by AK9, so no AK2 loop is written for the set that could not be
        // parsed.
        assertTrue(ack, ack.contains("~AK1*PO*1~AK9*R*1*1*0~"));
    }

    /** SE01 counts the AK3 once for the three AK4 under it. */
    @Test
    public void rejectingAckCountsSegmentsOnce() throws Exception {
        String ack = ack("x12_850_bad.edi");
        // Ten segments: ST, AK1, AK2, AK3, three AK4, AK5, AK9 and SE.
        assertTrue(ack, ack.contains("~SE*10*"));
    }

    private static JobTicket run(BaseComponent component, ParmHandler parm, String parmFile, String source,
            String input) throws Exception {
        // Defaults are reset before the parameter file is imported over them, and the ticket is
        // set on the component before configureParameters and initialize run.
        parm.init();
        ParmObjectReader.importParmObject(TargetRun.resource("edi/" + parmFile), parm, null);
        JobTicket ticket = new JobTicket();
        ticket.putInputMap(source, new XDoc(TargetRun.resource("edi/" + input)));
        component.setJobTicket(ticket);
        component.configureParameters(parm);
        component.initialize();
        return ticket;
    }

    @Test
    public void splitterComponentSplitsAndAcknowledges() throws Exception {
        EDISplitterProcess splitter = new EDISplitterProcess();
        JobTicket ticket = run(splitter, new EDISplitterParm(), "EDISplitter_x12.parm.xml", "DataToConvert", "x12_850.edi");
        // performProcess returns a flow number that getOutputName maps to a name; the first call
        // handles the one message and fills the job variables and result documents.
        assertEquals("ForEachEDI", splitter.getOutputName(splitter.performProcess()));
        assertEquals("A", ticket.getJobVarAsString("997AckCode"));
        assertEquals("850", ticket.getJobVarAsString("EDIMessageType"));
        assertTrue(ticket.getResultXDocFor("EDI_MESSAGE").toString().startsWith("ISA*00*"));
        assertTrue(ticket.getResultXDocFor("EDI_ACK").toString().contains("AK5*A~"));
        // The second call finds no further message, and the combined acknowledgements are then
        // available under ALL_EDI_ACKS.
        assertEquals("EndOfFile", splitter.getOutputName(splitter.performProcess()));
        assertTrue(ticket.getResultXDocFor("ALL_EDI_ACKS").toString().contains("AK5*A~"));
    }

    /** A message sent through the sender is recognized when its 997 comes back. */
    @Test
    public void senderAndAckHandlerMeetAtTheMessageService() throws Exception {
        EdiMessageSender sender = new EdiMessageSender();
        run(sender, new EdiMessageSenderParm(), "EdiMessageSender.parm.xml", "XDocToSend", "x12_850.edi");
        sender.runComponent();
        assertEquals("RECEIVERID     -1-0001", RecordingMessageService.SENT.get(0));

        Ack997Handler handler = new Ack997Handler();
        run(handler, new Ack997HandlerParm(), "Ack997Handler.parm.xml", "ack997", "x12_997.edi");
        // RecordingMessageService.handleAck returns true only when the id is already in SENT, so
        // the sender must run first for the flow to be AckRecognized.
        int flow = handler.performProcess();
        assertEquals("AckRecognized", handler.getOutputName(flow));
        assertEquals("RECEIVERID     -1-0001", RecordingMessageService.ACKS.get(0));
    }
}
