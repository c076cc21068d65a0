/*
 * Forwards SAX callbacks to an XmlEventSink, passing each element start and end along with an
 * Integer hash of the current path of element names. elementNames works as a stack: startElement
 * pushes before calling the sink and endElement pops afterwards, so both events of an element
 * carry the same hash. markSection lets a caller open and close sections itself, and once a
 * section is opened, endDocument no longer ends or finishes the sink. Checked exceptions from the
 * sink are wrapped in SAXException so they can pass through the SAX interface.
 */
package com.selverix.transform.kernel.sax;

import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.kernel.XmlEventSink;
import com.selverix.transform.kernel.output.CobolOutputException;
import com.selverix.transform.util.expression.NamePath;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxEventHandler extends DefaultHandler {

    public static final String FORMAT_CSV = "CSV";
    public static final String FORMAT_XML = "XML";
    public static final String FORMAT_JDBC = "JDBC";
    public static final String FORMAT_FLATTEXT = "FLATTEXT";
    public static final String FORMAT_OBJECT = "OBJECT";
    public static final String FORMAT_EDIX12 = "EDIX12";
    public static final String FORMAT_EDIHIPAA = "EDIHIPAA";
    public static final String FORMAT_EDIFACT = "EDIFACT";
    public static final String FORMAT_IDOC = "IDOC";
    public static final String FORMAT_SWIFT = "SWIFT";
    public static final String FORMAT_HL7 = "HL7";
    public static final String FORMAT_MULTIPLEINPUTS = "MULTIPLEINPUTS";
    public static final String FORMAT_COBOL = "COBOL";
    public static final String FORMAT_PDF = "PDF";
    public static final String FORMAT_XBRL = "XBRL";

    private XmlEventSink engine;
    private Configure context;
    private List elementNames;
    private boolean multiple = false;

    public SaxEventHandler(XmlEventSink engine, Configure context) {
        super();
        this.engine = engine;
        this.context = context;
        this.elementNames = new ArrayList();
        this.multiple = false;
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        // Without namespace processing a parser may report an empty localName, so the qualified
        // name stands in.
        if (localName == null || localName.length() == 0) {
            localName = qName;
        }

        elementNames.add(localName);

        try {
            engine.startElement(currentHash(), namespaceURI, localName, qName, atts);
        } catch (CobolOutputException cobolEx) {
            throw new SAXException(cobolEx);
        } catch (LicenseException licenseEx) {
            throw new SAXException(licenseEx);
        }
    }

    public void markSection(boolean start) throws SAXException {
        // Only a start sets the flag and an end never clears it, so it stays set until reset or
        // setMultiple is called.
        multiple = multiple || start;

        try {
            if (start) {
                // Section events pass nulls for names and attributes with the hash of the current
                // path. Ending a section also calls finish.
                engine.startElement(currentHash(), null, null, null, null);
            } else {
                engine.endElement(currentHash(), null, null, null);
                engine.finish();
            }
        } catch (CobolOutputException cobolEx) {
            throw new SAXException(cobolEx);
        } catch (LicenseException licenseEx) {
            throw new SAXException(licenseEx);
        }
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        engine.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
        // Whitespace the parser marks as ignorable is still forwarded as text.
        characters(ch, start, length);
    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName == null || localName.length() == 0) {
            localName = qName;
        }

        try {
            engine.endElement(currentHash(), namespaceURI, localName, qName);
        } catch (CobolOutputException cobolEx) {
            throw new SAXException(cobolEx);
        } catch (LicenseException licenseEx) {
            throw new SAXException(licenseEx);
        }
        elementNames.remove(elementNames.size() - 1);
    }

    public void endDocument() throws SAXException {
        if (!multiple) {
            try {
                // With no marked section, the document end sends an end event with
                // Integer.MIN_VALUE as the hash. It then sends one for the current path, which is
                // empty once every element has closed, and finishes the sink.
                engine.endElement(new Integer(Integer.MIN_VALUE), null, null, null);
                engine.endElement(currentHash(), null, null, null);
                engine.finish();
            } catch (CobolOutputException cobolEx) {
                throw new SAXException(cobolEx);
            } catch (LicenseException licenseEx) {
                throw new SAXException(licenseEx);
            }
        }
    }

    private Integer currentHash() {
        // Hashes the names from the root down to the current element with
        // NamePath.contextHashCode, for example [order, item] while inside item.
        Integer hash = new Integer(NamePath.contextHashCode(elementNames));

        return hash;
    }

    public Configure getContext() {
        return context;
    }

    public void setEngine(XmlEventSink engine) {
        this.engine = engine;
    }

    /**
     * Clears the path and the section flag so the handler can be reused for another document.
     */
    public void reset() {
        this.elementNames = new ArrayList();
        this.multiple = false;
    }

    public void setMultiple(boolean isMultiple) {
        this.multiple = isMultiple;
    }

    public void print(String str) {
        System.out.println(str);
    }
}
