package com.selverix.framework.gui.xml;

import com.selverix.framework.gui.busy.GuiUtils;

import java.io.IOException;
import java.io.Writer;

import org.jdom.Document;

/**
 * Writes a JDOM document as indented XML text in the given encoding (null for the default),
 * as the designer saves its projects.
 */
public final class XmlWriter {

    private XmlWriter() {
    }

    public static void writeXml(String fileName, Document doc, String encoding) throws IOException {
        GuiUtils.saveDocument(fileName, doc, encoding);
    }

    public static void writeXml(Writer writer, Document doc, String encoding) throws IOException {
        GuiUtils.writeDocument(writer, doc, encoding);
    }
}
