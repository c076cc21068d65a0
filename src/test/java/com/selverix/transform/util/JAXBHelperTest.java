/*
 * Generates binding sources for a schema into a temporary directory with JAXBHelper.codeGen, then
 * compiles them there with antCompile.
 */
package com.selverix.transform.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * JAXBHelper's command line: xjc 1.0 binding code for a schema, compiled in place.
 */
public class JAXBHelperTest {

    @Test
    public void generatesAndCompilesTheBinding() throws Exception {
        File dir = Files.createTempDirectory("jaxb").toFile();
        // The schema path is relative to the working directory, so the test depends on the
        // directory it is launched from.
        String schema = new File("001_com/src/main/resources/po.xsd").toURI().toString();
        JAXBHelper.codeGen(new InputSource[] { new InputSource(schema) }, null, "prime.po", dir.getPath());
        assertTrue(new File(dir, "prime/po/PurchaseOrder.java").isFile());
        assertTrue(new File(dir, "prime/po/bgm.ser").isFile());

        // Sources and classes share the one directory, so the impl class appears beside the
        // generated sources.
        JAXBHelper.antCompile(dir.getPath(), dir.getPath());
        assertTrue(new File(dir, "prime/po/impl/PurchaseOrderImpl.class").isFile());
    }
}
