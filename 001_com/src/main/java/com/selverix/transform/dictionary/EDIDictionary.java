package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.EngineFactory;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.DataElement;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.util.EDIToolkit;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A dictionary for EDI documents, built from a structure and a header definition.
 *
 */
public class EDIDictionary implements Modifiable, PathContainer, PathProvider {
    public static final String XML_EDI = "EDI";
    public static final String XML_TRANSACTION_SET = "TransactionSet";
    public static final String XML_LOOP = "Loop";
    public static final String XML_SEGMENT = "Segment";
    public static final String XML_ELEMENT = "Element";
    public static final String XML_COMPOSITE_ELEMENT = "CompositeElement";
    public static final String XML_COMPONENT_ELEMENT = "ComponentElement";
    public static final String XML_TYPE = "Type";
    public static final String XML_VERSION = "Version";
    public static final String XML_STANDARD = "Standard";
    public static final String XML_ID = "ID";
    public static final String XML_XID = "XID";
    public static final String XML_NAME = "Name";
    public static final String XML_REQ = "Req";
    public static final String XML_MAX_USE = "MaxUse";
    public static final String XML_MIN_LENGTH = "MinLength";
    public static final String XML_MAX_LENGTH = "MaxLength";
    public static final String XML_NOTE = "Note";
    public static final String XML_RANDOM = "Random";
    public static final String ELEMENT_SEPARATOR = "/";
    public static final String ATTRIBUTE_SEPARATOR = "@";
    public static final String REQUIRED_ATTRIBUTE = "required";
    public static final String MANDATORY = "Mandatory";
    public static final String OPTIONAL = "Optional";
    public static final String NOT_USED = "Not used";
    public static final String CONDITIONAL = "Conditional";
    public static final String FIXED = "Fixed";
    public static final String LABEL = "label";

    private String id;

    private String xid;

    private String description;

    private List kids;

    /**
     * File timestamps taken at construction. isModified compares them against the current ones.
     */
    private long m_structureLastModified;

    private long m_headerLastModified;

    private String m_structure;

    private String m_header;

    private Map m_fileMap = null;

    /**
     * Constructor with the structure and header file names designated.
     *
     * @param structure the structure file name
     * @param header the header file name
     * @exception EDIDictionaryException if a dictionary error occurs
     */
    public EDIDictionary(String structure, String header) throws DictionaryException {
        // Must be created before the getLastModifiedDate calls below, which cache File objects in
        // it.
        m_fileMap = new HashMap(2);
        m_structure = structure;
        m_header = header;
        m_structureLastModified = getLastModifiedDate(m_structure);
        m_headerLastModified = getLastModifiedDate(m_header);

        Reader hReader = null;
        Reader sReader = null;
        try {
            // The finally block closes whichever readers were opened, even when opening the second
            // one or init fails.
            hReader = getReader(header);
            sReader = getReader(m_structure);
            init(sReader, hReader);
        } finally {
            if (hReader != null) {
                try {
                    hReader.close();
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
            if (sReader != null) {
                try {
                    sReader.close();
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    private Reader getReader(String filename) throws DictionaryException {
        try {
            return EDIToolkit.getReader(filename);
        } catch (Exception ioe) {
            throw new EDIDictionaryException("ERROR", "transform.msg.edi.dictionary.loading",
                    new String[] { filename }, ioe);
        }
    }

    /**
     * Constructor with the structure and header file readers designated.
     *
     * @param sReader the structure reader
     * @param hReader the header reader
     * @exception EDIDictionaryException if a dictionary error occurs
     */
    public EDIDictionary(Reader sReader, Reader hReader) throws DictionaryException {
        // No file names, timestamps or file map are set here. getLastModifiedDate then catches the
        // failure and returns 0, which matches the stored 0, so isModified reports false.
        init(sReader, hReader);
    } // EDIDictionary(Reader, Reader)

    private void init(Reader sReader, Reader hReader) throws DictionaryException {
        Document sDocument;
        Document hDocument;
        try {
            SAXBuilder builder = new SAXBuilder();
            sDocument = builder.build(sReader);
            // One builder is reused for both documents, one after the other.
            hDocument = builder.build(hReader);
        } catch (Exception ex) { // IOException or JDOMException
            throw new EDIDictionaryException("ERROR", "transform.msg.edi.dictionary.building", ex);
        }

        // "EDI" is the root path that child definitions build their paths on. xid is the element
        // name used for output.
        id = "EDI"; // used as root node path
        xid = EDIToolkit.toElementName(id);

        Element root = sDocument.getRootElement();
        Element hRoot = hDocument.getRootElement();
        StringBuffer sb = new StringBuffer();
        // A missing attribute is appended as "null".
        sb.append(root.getAttributeValue(XML_STANDARD)).append(" ");
        sb.append(root.getAttributeValue(XML_VERSION));
        // Format: <standard> <version> (Header: <standard> <version>)
        sb.append(" (Header: ").append(hRoot.getAttributeValue(XML_STANDARD)).append(" ");
        sb.append(hRoot.getAttributeValue(XML_VERSION)).append(")");
        description = sb.toString();
        kids = new ArrayList();

        // The header root's children form the top-level structure. Only Loop and Segment are
        // accepted, and anything else fails with the offending element name.
        Iterator iter = hRoot.getChildren().iterator();
        while (iter.hasNext()) {
            Element ele = (Element) iter.next();
            String name = ele.getName();
            NodeDef kid = null;
            if (name.equals(XML_LOOP)) {
                kid = new LoopDef(this, ele);
            } else if (name.equals(XML_SEGMENT)) {
                kid = new SegmentDef(this, ele);
            } else {
                throw new EDIDictionaryException("ERROR", "transform.msg.edi.dictionary.not.recognizable",
                        new String[] { getPath(), name });
            }
            kids.add(kid);
        } // while

        Element transactionSet = root.getChild(XML_TRANSACTION_SET);
        if (transactionSet == null) {
            throw new EDIDictionaryException("ERROR", "transform.msg.edi.dictionary.no.transaction.set");
        }
        // An empty loop in the header marks where the transaction set is inserted.
        setTransactionSet(transactionSet, kids);
    } // init(Reader, Reader)

    /*
     * Recursively find a LoopDef without children in "kids" and replace it
     * with a loop built from the "transactionSet" element.
     */
    private boolean setTransactionSet(Element transactionSet, List kids) throws DictionaryException {
        // Returns true when the replacement happened in this list or below it. The search is
        // depth-first and stops at the first childless loop.
        boolean ret = false;
        int size = kids.size();
        for (int n = 0; n < size; n++) {
            Object kid = kids.get(n);
            if (kid instanceof LoopDef) {
                LoopDef loop = (LoopDef) kid;
                List loopKids = loop.getChildren();
                if (loopKids.size() == 0) {
                    // The inserted loop takes over the placeholder's parent.
                    LoopDef transactionSetLoop = new LoopDef(loop.getParent(), transactionSet);
                    kids.set(n, transactionSetLoop);
                    return true;
                } else if (setTransactionSet(transactionSet, loopKids)) {
                    // A replacement at any depth below returns true to the caller, so outer
                    // levels stop scanning their remaining siblings.
                    return true;
                }
            }
        }
        return ret;
    } // setTransactionSet(Element, List)

    /**
     * Returns the path to the dictionary node.
     *
     * @return String the path to the dictionary node
     */
    @Override
    public String getPath() {
        return id;
    }

    /**
     * Returns the String representation of this dictionary.
     */
    @Override
    public String toString() {
        try {
            return EDIToolkit.elementToString(getGuiDictionary());
        } catch (Exception ex) {
            return ex.toString();
        }
    } // toString

    /**
     * Returns the JDOM element representation of this dictionary.
     *
     * @return Element the JDOM element representing this dictionary
     * @exception EDIDictionaryException if a dictionary error occurs
     */
    public Element getGuiDictionary() throws DictionaryException {
        Element dic = new Element(xid);
        dic.setAttribute(LABEL,
                EDIToolkit.getLabel(id, description), IXmlConstants.selverixTemplateNS);
        dic.addContent(description);
        Iterator iter = kids.iterator();
        while (iter.hasNext()) {
            NodeDef kid = (NodeDef) iter.next();
            dic.addContent(kid.toElement());
        }
        return dic;
    } // getGuiDictionary

    /**
     * Parse the EDI input with the designated EDI parser.
     *
     * @param	parser	the EDI parser instance
     * @exception EDIDictionaryException if a dictionary error occurs
     * @exception EdiParseException if an EDI parser error occurs
     * @exception SAXException if errors are found when parsing
     * @exception IOException is thrown when I/O problem occurs
     */
    public void parseInput(EDIParser parser) throws DictionaryException, EdiParseException, SAXException, IOException {
        parser.emitStartElement(xid, null);
        int index = 0;
        Iterator iter;
        int size = kids.size();
        for (int n = 0; n < size; n++) {
            NodeDef kid = (NodeDef) kids.get(n); // LoopDef, SegmentDef
            try {
                // Each child parses from the returned index onward, so the children must stay in
                // order.
                index = kid.parse(parser, index);
            } catch (EdiParseException caught) {
                EdiParseException error = caught;
                // The segment-max exception replaces the caught one only when it refers to the
                // same line as the first element of the current segment.
                EdiParseException segmentMax = parser.getSegmentMaxException();
                if (segmentMax != null) {
                    List segment = parser.getElements();
                    if (segment != null) {
                        int lineNum = 0;
                        if (segment.size() > 0) {
                            DataElement element = (DataElement) segment.get(0);
                            lineNum = element.lineNumber;
                        }
                        if (segmentMax.getLineNumber() == lineNum) {
                            error = segmentMax;
                        }
                    }
                }
                if (parser.isLenient()) {
                    // In lenient mode this error code reads one more segment before the error is
                    // reported.
                    if (error.getEdiErrorCode() == 3) {
                        parser.readSegment();
                    }
                    parser.reportSegmentError(error.getEdiErrorCode(), error.getLineNumber(), error.getSegmentId(),
                            "to be added");
                }
                // An error with no level set is treated as fatal.
                if (error.getErrorLevel() == null) {
                    error.setLevel("FATAL_ERROR");
                }
                throw error;
            }
        } // for n

        // When validating, any segment left after all children have parsed is fatal. Line and
        // position stay "?" if that segment has no elements.
        if (parser.isValidating()) {
            List segment = parser.readSegment();
            if (segment != null) { // more segments found
                String lineNo = "?";
                String position = "?";
                int len = 0;
                if (segment.size() > 0) {
                    DataElement element = (DataElement) segment.get(0);
                    lineNo = "" + element.lineNumber;
                    position = "" + element.position;
                    len = element.value.length();
                }
                throw new EdiParseException(parser.systemId, lineNo, position, len,

                        "FATAL_ERROR", "transform.msg.edi.input.more.segments",
                        new String[] { lineNo, position });
            } // if
        } // if
        parser.emitEndElement(xid);
        Collection errors = parser.getSegmentExceptions();
        if (errors != null) {
            iter = errors.iterator();
            // A non-null collection is assumed to hold at least one exception. All later locators
            // are merged into the first, and only the first is thrown.
            EdiParseException first = (EdiParseException) iter.next();
            first.setLevel("ERROR");
            Collection locators = first.getErrorLocators();
            while (iter.hasNext()) {
                EdiParseException error = (EdiParseException) iter.next();
                if (!EngineFactory.gui_call)
                    error.setLevel("ERROR"); // outside the GUI every error is reported as ERROR
                locators.addAll(error.getErrorLocators());
            } // while

            throw first;
        } // if
    } // parseInput

    /**
     * Parse the EDI output with the designated EDI generator.
     *
     * @param	handler		the EDI generator instance
     * @param	tree	the DOM node holding the EDI tree structure
     * @return the EDI output String
     * @exception EDIDictionaryException if a dictionary error occurs
     * @exception EdiOutputException if an EDI generator error occurs
     */
    public String parseOutput(EdiOutput handler, Node tree, boolean firstTime, boolean lastTime)
            throws DictionaryException, EdiOutputException {
        StringBuffer output = new StringBuffer();
        int index = 0;
        Iterator iter = kids.iterator();
        String headerName = handler.getServiceTag();
        Node first = tree.getFirstChild();
        // When the tree starts with the service tag and the first definition is a SegmentDef with
        // that id, the header is written separately. It is written only on the first call and only
        // if checkHeader accepts it, and writing then continues from child 1. Otherwise the
        // iterator is reset so the first definition is written normally.
        if (first != null && first.getNodeName().equals(headerName) && iter.hasNext()) {
            NodeDef kid = (NodeDef) iter.next();
            if (kid instanceof SegmentDef && headerName.equals(kid.getId())) {
                if (firstTime && ((SegmentDef) kid).checkHeader(handler, first)) {
                    handler.writeHeader(first, output);
                }
                index = 1;
            } else {
                iter = kids.iterator();
            }
        }
        while (iter.hasNext()) {
            NodeDef kid = (NodeDef) iter.next();
            try {
                index = kid.write(handler, tree, output, index, firstTime, lastTime, false);
                // A negative index stops writing the remaining definitions.
                if (index < 0) {
                    break;
                }
            } catch (EdiOutputException ex) {
                ex.logException();
                throw ex;
            }
        } // while

        // On the last call, any tree child at or beyond the final index was not consumed by the
        // dictionary. It is reported by name.
        if (lastTime) {
            NodeList list = tree.getChildNodes();
            if (index < list.getLength()) {
                throw new EdiOutputException(null, "transform.msg.edi.output.more.nodes",
                        new String[] { getPath(), list.item(index).getNodeName() });
            }
        }
        return output.toString();
    } // parseOutput

    /**
     * Get the last modified time of the file.
     *
     * @param file    the incoming file name
     *
     * @return the last modified time in milliseconds, or 0 if it cannot be determined
     */
    private long getLastModifiedDate(String file) {
        // Any failure, including an unresolvable system id, yields 0. The File is cached per name,
        // so the URL is resolved only once.
        long result = 0L;
        try {
            File f = (File) this.m_fileMap.get(file);
            if (f == null) {
                f = new File(new URL(ParserHelper.getSystemID(file)).getFile());
                m_fileMap.put(file, f);
            }

            if ((f != null)) {
                result = f.lastModified();
            }
        } catch (Exception e) {
            result = 0L;
        }

        return result;
    }

    @Override
    public boolean isModified() {
        // Any difference counts as modified, whether the file became newer or older.
        boolean result = m_structureLastModified != getLastModifiedDate(m_structure)
                || m_headerLastModified != getLastModifiedDate(m_header);
        return result;
    }
}
