/*
 * Loads an EDISplitterParm from a parm file resource and checks the separators, acknowledgement
 * settings and dictionary scan list. It then writes the object out, reads the copy into a fresh
 * object and compares the two.
 */
package com.selverix.transform.util.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selverix.framework.util.parmobject.ParmObjectReader;
import com.selverix.framework.util.parmobject.ParmObjectWriter;
import com.selverix.transform.util.edi.parm.AckVersionToCreateEnum;
import com.selverix.transform.util.edi.parm.EDISplitterParm;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The EDI splitter component reads its parm file through its parm handler, and the handler writes
 * the same settings back out.
 */
public class EdiParmFilesTest {

    private static File resource(String name) throws Exception {
        // Resources are looked up under /edi on the classpath and turned into a File, because
        // importParmObject is given a file.
        return new File(EdiParmFilesTest.class.getResource("/edi/" + name).toURI());
    }

    @Test
    public void splitterParmFileIsReadAndWrittenBack() throws Exception {
        EDISplitterParm parm = new EDISplitterParm();
        // init runs on each new parm object before anything is imported into it, here and again
        // for the copy.
        parm.init();
        ParmObjectReader.importParmObject(resource("EDISplitter.parm.xml"), parm, null);

        assertEquals("~", parm.getSegmentSeparator());
        assertEquals("*", parm.getElementSeparator());
        assertTrue(parm.getCreateAck());
        assertTrue(parm.getRejectDataValidationErrors());
        assertEquals(AckVersionToCreateEnum.VALUE_3020, parm.getAckVersionToCreate());
        assertEquals(1, parm.getDirsToScanForDictionariesCount());
        assertEquals("dictionaries", parm.getDirsToScanForDictionaries(0).getDir());
        assertEquals("*.dic", parm.getDirsToScanForDictionaries(0).getFilter());

        StringWriter out = new StringWriter();
        parm.toWriter(new ParmObjectWriter(out, false), false, null);
        File copy = File.createTempFile("EDISplitter", ".parm.xml");
        copy.deleteOnExit();
        // The written text goes to a temporary file because the reader is given a File, not the
        // writer's contents.
        FileWriter fw = new FileWriter(copy);
        fw.write(out.toString());
        fw.close();

        EDISplitterParm again = new EDISplitterParm();
        again.init();
        ParmObjectReader.importParmObject(copy, again, null);
        // Equality shows the write kept every imported setting, and the copy must not report
        // itself as default.
        assertTrue(parm.equals(again));
        assertFalse(again.isDefault());
    }
}
