/*
 * Checks the EDI writers by running order templates on XML inputs and comparing the text they
 * produce. The plain X12, SEF-based and HIPAA templates must all produce the same X12 interchange,
 * and the EDIFACT template its own expected text. Further inputs check escaping of the release
 * character and a dictionary violation. The violation surfaces as a SAXException that wraps an
 * OutputException, and, through a proxy logger registered for the test, as exactly one log line.
 */
package com.selverix.transform.kernel.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.CascadeException;

import org.junit.Test;

/**
 * The EDI formats as engine outputs: the XML a template builds is written as X12, HIPAA or
 * EDIFACT and checked against its .dic dictionary pair or SEF file.
 */
public class EdiOutputsTest {

    /**
     * One interchange holding a single 850 order with two PO1 lines. Segments end with ~ and a
     * newline, and SE counts six segments from ST to SE.
     */
    private static final String X12 =
        "ISA*00*          *00*          *ZZ*SENDERID       *ZZ*RECEIVERID     *030101*1253*U*00401*000000001*0*T*:~\n"
        + "GS*PO*SENDERID*RECEIVERID*20030101*1253*1*X*004010~\n"
        + "ST*850*0001~\nBEG*00*SA*PO12345**20030101~\nPO1*1*10*EA*2.5~\nPO1*2*5*EA*4~\n"
        + "CTT*2~\nSE*6*0001~\nGE*1*1~\nIEA*1*000000001~\n";

    /**
     * Both the template and the input are resolved under the edi resource folder.
     */
    private static String write(String template, String input) throws Exception {
        return new TargetRun("edi/" + template).run("edi/" + input);
    }

    @Test
    public void x12() throws Exception {
        assertEquals(X12, write("x12_850_out.mgp", "order.xml"));
    }

    @Test
    public void x12WithSefFile() throws Exception {
        assertEquals(X12, write("x12_850_sef_out.mgp", "order.xml"));
    }

    @Test
    public void hipaa() throws Exception {
        assertEquals(X12, write("hipaa_850_out.mgp", "order.xml"));
    }

    @Test
    public void edifact() throws Exception {
        assertEquals("UNB+UNOA:1+SENDER+RECEIVER+030101:1253+1'\nUNH+1+ORDERS:D:96A:UN'\nBGM+220+PO12345'\n"
            + "DTM+137:20030101:102'\nLIN+1'\nQTY+21:10'\nLIN+2'\nQTY+21:5'\nUNT+8+1'\nUNZ+1+1'\n",
            write("edifact_orders_out.mgp", "order.xml"));
    }

    /** A value holding the release character keeps it, released like the delimiters. */
    @Test
    public void edifactReleasesTheReleaseCharacter() throws Exception {
        String edi = write("edifact_orders_out.mgp", "order_release.xml");
        // In EDIFACT each ? releases the character after it: ?? is a literal ? and ?+ is a literal
        // +.
        assertTrue(edi, edi.contains("\nBGM+220+PO??1?+2'\n"));
    }

    /** The order number maps to BEG03, which the dictionary makes mandatory. */
    @Test
    public void x12OutputBreakingTheDictionaryIsRejected() throws Exception {
        try {
            write("x12_850_out.mgp", "order_bad.xml");
            fail("BEG03 is mandatory");
        } catch (org.xml.sax.SAXException expected) {
            // The SAXException's embedded exception is the OutputException, whose trace holds the
            // CascadeException that carries the error code.
            OutputException wrapper = (OutputException) expected.getException();
            assertEquals("transform.msg.edi.output.element.mandatory",
                ((CascadeException) wrapper.getTrace()).getErrorCode());
        }
    }

    /** The mandatory-element error of the output reaches the log. */
    @Test
    public void x12OutputErrorIsLogged() throws Exception {
        StringBuilder log = new StringBuilder();
        // A dynamic proxy stands in for the logger. Only calls named log are recorded, with the
        // second argument appended as a line, and every call returns false.
        com.selverix.transform.log.LoggerFactory.register((com.selverix.transform.LogInterface) java.lang.reflect.Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {com.selverix.transform.LogInterface.class},
            (proxy, method, args) -> {
                if (method.getName().equals("log")) log.append(args[1]).append('\n');
                return false;
            }));
        try {
            write("x12_850_out.mgp", "order_bad.xml");
            fail("BEG03 is mandatory");
        } catch (org.xml.sax.SAXException expected) {
            // With limit -1, split keeps trailing empty strings, so the number of pieces minus one
            // is how often the message occurs; exactly one occurrence is required.
            assertEquals(log.toString(), 1, log.toString().split("BEG/324 is mandatory", -1).length - 1);
        } finally {
            // Done in finally so the proxy logger stays registered only for this test.
            com.selverix.transform.log.LoggerFactory.deregister();
        }
    }
}
