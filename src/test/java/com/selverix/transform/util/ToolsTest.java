/*
 * Drives several command-line helpers and the RunTransform component and checks what each one
 * produces: an initialisation failure, converted template files, escaped XML text and cipher round
 * trips.
 */
package com.selverix.transform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.framework.component.JobTicket;
import com.selverix.transform.ConfigurationException;
import com.selverix.transform.kernel.output.TargetRun;
import com.selverix.transform.util.cipher.CipherFactory;
import com.selverix.transform.util.cipher.MagicCipher;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The command-line tools and the transform component. */
public class ToolsTest {

    @Test
    public void runTransformComponentStopsAtGate() throws Exception {
        RunTransform component = new RunTransform();
        // The component gets an empty job ticket and a template path as alternate parameters.
        // initialize must then fail with a SelverixRuntimeException whose cause is a
        // ConfigurationException.
        component.setJobTicket(new JobTicket());
        component.setAlternateParameters(TargetRun.resource("engine/orders.mgp").getPath());
        try {
            component.initialize();
            fail("passed the licence gate");
        } catch (SelverixRuntimeException e) {
            assertTrue(e.getCause() instanceof ConfigurationException);
        }
    }

    @Test
    public void templateConverterMovesTemplatesToNewNamespace() throws Exception {
        File newDir = Files.createTempDirectory("converted").toFile();
        // convertDirectory writes orders.mgp into newDir under its own name. The new namespace,
        // the version attribute, the structure and the prefixed select path must all appear in it.
        TemplateConverter.convertDirectory(TargetRun.resource("engine/old"), newDir.getPath());
        String converted = new String(Files.readAllBytes(new File(newDir, "orders.mgp").toPath()), "UTF-8");
        assertTrue(converted, converted.contains("xmlns:mg=\"http://www.new-templates.example/ns\""));
        assertTrue(converted, converted.contains("mg:version=\"5.1\""));
        assertTrue(converted, converted.contains("<ORDERS><ID /><NAME /></ORDERS>"));
        assertTrue(converted, converted.contains("mg:select=\"ORDERS/ROW/NAME\""));
    }

    /** A file named temp.txt already in the output directory is left as it was. */
    @Test
    public void templateConverterKeepsOtherFilesInOutputDirectory() throws Exception {
        File newDir = Files.createTempDirectory("converted").toFile();
        File other = new File(newDir, "temp.txt");
        // A file the converter does not produce is placed there first, so the test can see that
        // conversion leaves the file and its contents alone.
        Files.write(other.toPath(), "notes".getBytes("UTF-8"));
        TemplateConverter.convertDirectory(TargetRun.resource("engine/old"), newDir.getPath());
        assertTrue(new File(newDir, "orders.mgp").isFile());
        assertEquals("notes", new String(Files.readAllBytes(other.toPath()), "UTF-8"));
    }

    /** The XML text of a dictionary or input node escapes markup characters in values and text. */
    @Test
    public void elementToStringEscapesMarkup() throws Exception {
        org.jdom.Element e = new org.jdom.Element("NOTE");
        e.setAttribute("desc", "Terms & \"Net\"");
        e.setText("a < b");
        // Parsing the output back with SAXBuilder fails, or changes the values, unless &, quotes
        // and < are escaped.
        org.jdom.Element parsed = new org.jdom.input.SAXBuilder().build(
            new java.io.StringReader(SwiftToolkit.elementToString(e))).getRootElement();
        assertEquals("Terms & \"Net\"", parsed.getAttributeValue("desc"));
        assertEquals("a < b", parsed.getText());
    }

    @Test
    public void ciphersRoundTrip() throws Exception {
        String key = MagicCipher.generateKey();
        // Encryption must change the text, and decryption with the same generated key must restore
        // it. CipherFactory's default cipher must round-trip with no key passed.
        String secret = MagicCipher.encrypt("p4ssword", key);
        assertNotEquals("p4ssword", secret);
        assertEquals("p4ssword", MagicCipher.decrypt(secret, key));
        assertEquals("p4ssword", CipherFactory.getCipher().decrypt(CipherFactory.getCipher().encrypt("p4ssword")));
    }
}
