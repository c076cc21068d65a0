/*
 * Checks that transforms started through the factory API, the sample program and the file tool
 * first read and check their template and are then refused at the licence check, which prints
 * "Invalid license." to standard output. Around each test, standard output is swapped for an
 * in-memory buffer so that printed messages can be matched. The licence message test points the
 * factory at a temporary licence file and afterwards restores the file that was set before.
 */
package com.selverix.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.kernel.EngineFactory;
import com.selverix.transform.kernel.output.TargetRun;
import com.selverix.transform.parser.ParserException;
import com.selverix.transform.parser.ParserFactory;
import com.selverix.transform.template.TemplateException;
import com.selverix.transform.util.FileTransform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.xml.transform.stream.StreamSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import samples.SimpleTransform;

/**
 * Runs started through the transform API, the samples and the tools parse their template and
 * stop at the licence gate, whose stand-in always refuses.
 */
public class LicenceGateTest {
    /**
     * Collects everything printed during one test; JUnit 4 builds a new test object for each
     * method, so every test starts with an empty buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    /**
     * Saves the real System.out and redirects printing into out; autoflush makes each println
     * reach the buffer before the assertions read it.
     */
    @Before
    public void capture() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    /**
     * Puts the saved stream back, so later tests and the runner print to the console again.
     */
    @After
    public void restore() {
        System.setOut(stdout);
    }

    private static String path(String resource) throws Exception {
        return TargetRun.resource(resource).getPath();
    }

    @Test
    public void transformApiParsesTemplateThenStopsAtGate() throws Exception {
        try {
            // The orders template is expected to parse. Reaching fail means the run got past the
            // gate, and the printed message tells the gate's refusal apart from other
            // configuration errors.
            MagicGateTransformFactory.newInstance().newTransformer(new StreamSource(new File(path("engine/orders.mgp"))));
            fail("passed the licence gate");
        } catch (ConfigurationException e) {
            assertTrue(out.toString(), out.toString().contains("Invalid license."));
        }
    }

    @Test
    public void templateErrorComesBeforeGate() throws Exception {
        try {
            MagicGateTransformFactory.newInstance().newTransformer(new StreamSource(new File(path("engine/nomap.mgp"))));
            fail("template accepted");
        } catch (ConfigurationException e) {
            // The cause carries the template error code, so the template was rejected while
            // parsing. The missing licence message shows the gate was never reached: checking
            // comes before the gate.
            assertEquals("200-0011", ((TemplateException) e.getCause()).getErrorCode());
            assertFalse(out.toString().contains("Invalid license."));
        }
    }

    @Test
    public void licenceMessages() throws Exception {
        try {
            EngineFactory.getInstance();
            fail("licence accepted");
        } catch (ConfigurationException e) {
            assertTrue(out.toString().contains("Invalid license."));
        }
        // Remembers the current licence file so that finally can restore it; if it is null,
        // nothing is restored.
        File saved = MagicGateTransformFactory.getLicenseFile();
        File licence = File.createTempFile("licence", ".txt");
        try {
            // Appending ".missing" to the temporary file's path names a file that does not exist,
            // which gives "Missing license.". The empty temporary file itself exists and is
            // reported as "Expired license.".
            MagicGateTransformFactory.newInstance().setLicenseFile(new File(licence.getPath() + ".missing"));
            assertParserRefused("Missing license.");
            MagicGateTransformFactory.newInstance().setLicenseFile(licence);
            assertParserRefused("Expired license.");
        } finally {
            licence.delete();
            if (saved != null) MagicGateTransformFactory.newInstance().setLicenseFile(saved);
        }
    }

    /**
     * Creating an XML parser goes through the same licence check, and the exception message must
     * match exactly.
     */
    private static void assertParserRefused(String message) {
        try {
            ParserFactory.createParser("XML", false);
            fail("parser licence accepted");
        } catch (ParserException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void sampleRunsToGate() throws Exception {
        // With no arguments the sample prints its usage text first; startsWith works because the
        // buffer was empty before this call.
        SimpleTransform.main(new String[0]);
        assertTrue(out.toString().startsWith("Usage:"));
        // With template, input and result paths the sample reaches the gate. The check searches
        // the whole buffer, which still holds the usage text.
        SimpleTransform.main(new String[] {path("engine/orders.mgp"), path("engine/orders.xml"), "/tmp/out.xml"});
        assertTrue(out.toString(), out.toString().contains("Invalid license."));
    }

    @Test
    public void fileTransformRunsToGate() throws Exception {
        File licence = File.createTempFile("licence", ".txt");
        try {
            // The tool reports the refused transform as the return code RC_TRANSFORM_EXCEPTION
            // instead of throwing.
            int rc = new FileTransform().runTransform(new String[] {"-license=" + licence.getPath(),
                    "-project=" + path("engine/orders.mgp"), "-input=" + path("engine/orders.xml"), "-result=/tmp/out.xml"});
            assertEquals(FileTransform.RC_TRANSFORM_EXCEPTION, rc);
            assertTrue(out.toString(), out.toString().contains("Invalid license."));
            // the -license= file, not the default one, is the file the gate consults
            assertParserRefused("Expired license.");
        } finally {
            licence.delete();
        }
    }
}
