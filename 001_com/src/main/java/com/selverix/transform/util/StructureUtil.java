/*
 * Builds a JDOM tree that describes the structure of one source type: XML, DTD, XSD schema, CSV,
 * database, flat text, EDI (X12, HIPAA, EDIFACT, TRADACOMS), IDoc, PDF, COBOL copybook, HL7,
 * SWIFT, XBRL, XDoc or an in-memory DOM. A caller sets a SourceInfo, then calls getStructure,
 * which switches on the source type and hands the SourceInfo's property map to one private loader.
 * Each loader reads its own keys from that map, such as fileName, namespace_support, loadingMode,
 * RecurseLevel, rootElement and substructure. The COBOL path also rewrites the parsed copybook
 * tree through newCopyBookTree, building condition strings with getPath and getCondition. The
 * static test methods build a map and a SourceInfo, run getStructure and print the result as
 * indented XML.
 */
package com.selverix.transform.util;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.util.xml.XMLStructureViewer;
import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.schema.xsd.W3CSchema;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.EDIDictionary;
import com.selverix.transform.dictionary.HL7Dictionary;
import com.selverix.transform.dictionary.SwiftDictionary;
import com.selverix.transform.dictionary.DictionaryEntry;
import com.selverix.transform.dictionary.ElementXmlUtils;
import com.selverix.transform.parser.CSVParser;
import com.selverix.transform.parser.ParserFactory;
import com.selverix.transform.util.Cobol.CopybookMergeUtil;
import com.selverix.transform.util.Cobol.CopybookParser;
import com.selverix.transform.util.Cobol.SupportObject.CobolHelper;
import com.selverix.transform.util.Cobol.SupportObject.CobolUtil;
import com.selverix.transform.util.database.DBStructure;
import com.selverix.transform.util.dtd.DTDException;
import com.selverix.transform.util.dtd.DTDUtil;
import com.selverix.transform.util.flattext.FlatDataUtil;
import com.selverix.transform.util.flattext.InvalidDictionaryException;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.pdf.PDFStructureLoader;
import com.selverix.transform.util.xbrl.XBRLStructureLoader;
import com.selverix.transform.util.xdoc.XDocStructureLoader;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;

/**
 * Holds one SourceInfo at a time and turns it into a structure tree on demand; an instance has no
 * other state, so it can be reused by calling setSourceInfo again.
 */
public class StructureUtil {
    /**
     * Set only by setSourceInfo and read by getStructure, so setSourceInfo must run before
     * getStructure.
     */
    private SourceInfo srcInfo = null;

    public StructureUtil() {
        super();
    }

    /**
     * Prints usage text to standard output; it lists fewer types than getStructure handles.
     */
    public static void printCommandLine() {
        System.out.println("StructureUtil -t dataType -f fileName [-85f] [-cf <fix | var>] [-filler]");
        System.out.println("  dataType can be:");
        System.out.println("  DTD:    DTD file");
        System.out.println("  xsd:    xsd schema file");
        System.out.println("  cobol:  COBOL file");
        System.out.println("  xml:    XML file");
        System.out.println("  csv:    CSV file");
        System.out.println("  fxd:   FLATTEXT file");
        System.out.println("  idoc:  IDOC file");
    }

    /**
     * Runs the COBOL loader on one file and prints the tree with a four-space indent, or logs that
     * the root is null; copyFormat must be non-null because it is upper-cased.
     */
    public static void testCobol(String fn, boolean is85, String copyFormat, boolean loadFiller) throws Exception {
        Map pm = new HashMap();
        pm.put("fileName", fn);
        pm.put("IsCOBOL85FreeFormat", Boolean.valueOf(is85));
        // Stored upper-cased so CobolUtil.getCobolType receives a single case, for example "fix"
        // becomes "FIX".
        pm.put("CopybookFormatType", copyFormat.toUpperCase());
        pm.put("LoadFiller", Boolean.valueOf(loadFiller));

        SourceInfo si = new SourceInfo(SourceInfo.COBOL, pm);
        StructureUtil su = new StructureUtil();
        su.setSourceInfo(si);
        Element root = su.getStructure();
        if (root != null) {
            Format format = Format.getRawFormat();
            format.setIndent("    ");
            format.setLineSeparator("\n");
            XMLOutputter outputter = new XMLOutputter(format);
            outputter.output(root, System.out);
        } else {
            log("root is null");
        }
    }

    /**
     * Loads an XSD with default settings, so getSchemaStructure must find exactly one top-level
     * element by itself.
     */
    public static void testSchema(String fn) throws Exception {
        Map pm = new HashMap();
        pm.put("fileName", fn);

        SourceInfo si = new SourceInfo(SourceInfo.SCHEMA, pm);
        StructureUtil su = new StructureUtil();
        su.setSourceInfo(si);
        Element root = su.getStructure();
        if (root != null) {
            Format format = Format.getRawFormat();
            format.setIndent("    ");
            format.setLineSeparator("\n");
            XMLOutputter outputter = new XMLOutputter(format);
            outputter.output(root, System.out);
        } else {
            log("root is null");
        }
    }

    /**
     * Sets RecurseLevel to 1 and names a namespace-qualified root element, so the schema loader
     * skips its own root search.
     */
    public static void testSchemaRecursive(String fn) throws Exception {
        Map pm = new HashMap();
        pm.put("fileName", fn);
        pm.put("RecurseLevel", new Integer(1));
        pm.put("rootElement", "http://www.ACORD.org/standards/Support/xml/v1.0#ACORDdoc");

        SourceInfo si = new SourceInfo(SourceInfo.SCHEMA, pm);
        StructureUtil su = new StructureUtil();
        su.setSourceInfo(si);
        Element root = su.getStructure();
        if (root != null) {
            Format format = Format.getRawFormat();
            format.setIndent("    ");
            format.setLineSeparator("\n");
            XMLOutputter outputter = new XMLOutputter(format);
            outputter.output(root, System.out);
        } else {
            log("root is null");
        }
    }

    /**
     * Loads a DTD with RecurseLevel 1 and a fixed root name, then prints the tree between banner
     * lines followed by the size that DTDUtil.getObjectSize reports.
     */
    public static void testDTDRecursive(String fn) throws Exception {
        Map pm = new HashMap();
        pm.put("fileName", fn);
        pm.put("RecurseLevel", new Integer(1));
        pm.put("rootElement", "Present");

        SourceInfo si = new SourceInfo(SourceInfo.DTD, pm);
        StructureUtil su = new StructureUtil();
        su.setSourceInfo(si);
        Element root = su.getStructure();
        if (root != null) {
            log("+------  Begin --------+");
            log("");
            Format format = Format.getRawFormat();
            format.setIndent("    ");
            format.setLineSeparator("\n");
            // NORMALIZE trims text and collapses runs of whitespace inside text, so the printed
            // tree does not keep the source's spacing.
            format.setTextMode(Format.TextMode.NORMALIZE);
            XMLOutputter outputter = new XMLOutputter(format);
            outputter.output(root, System.out);
            log("");
            log("");
            log("+------ Result objec size:" + DTDUtil.getObjectSize(root));
            log("+------  End --------+");
            log("");
        } else {
            log("root is null");
        }
    }

    /**
     * Treats args[0] as an IDoc structure file; an empty args array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void oldMain(String[] args) throws Exception {
        String fn = args[0];

        Map pm = new HashMap();
        pm.put("fileName", fn);

        SourceInfo si = new SourceInfo(SourceInfo.IDOC, pm);
        StructureUtil su = new StructureUtil();
        su.setSourceInfo(si);
        Element root = su.getStructure();
        if (root != null) {
            Format format = Format.getRawFormat();
            format.setIndent("    ");
            format.setLineSeparator("\n");
            XMLOutputter outputter = new XMLOutputter(format);
            outputter.output(root, System.out);
        } else {
            log("root is null");
        }
    }

    public void setSourceInfo(SourceInfo si) {
        this.srcInfo = si;
    }

    /**
     * Gets its result by handing the stored property map to the loader that matches the source
     * type; a type with no case leaves ret null and returns null.
     */
    public Element getStructure() throws DTDException, SchemaException, Exception {
        Element ret = null;
        // The four EDI cases share getEDIStructure and differ only in the DocumentType byte they
        // pass, while JDBC and flat text pass a boolean that marks output (true) or input (false).
        switch (srcInfo.getSrcType()) {
        case SourceInfo.XML:
            ret = getXMLStructure(srcInfo.getPropMap());
            break;
        case SourceInfo.DTD:
            ret = getDtdStructure(srcInfo.getPropMap());
            break;
        case SourceInfo.SCHEMA:
            ret = getSchemaStructure(srcInfo.getPropMap());
            break;
        case SourceInfo.CSV:
            ret = getCSVStructure(srcInfo.getPropMap());
            break;
        case SourceInfo.JDBCOUT:
            ret = getDBStructure(srcInfo.getPropMap(), true);
            break;
        case SourceInfo.JDBCIN:
            ret = getDBStructure(srcInfo.getPropMap(), false);
            break;
        case SourceInfo.FLATTEXTINPUT:
            ret = getFlatTextStructure(srcInfo.getPropMap(), false);
            break;
        case SourceInfo.FLATTEXTOUTPUT:
            ret = getFlatTextStructure(srcInfo.getPropMap(), true);
            break;
        case SourceInfo.EDIX12:
            ret = getEDIStructure(srcInfo.getPropMap(), DocumentType.X12_TYPE);
            break;
        case SourceInfo.EDIHIPAA:
            ret = getEDIStructure(srcInfo.getPropMap(), DocumentType.HIPAA_TYPE);
            break;
        case SourceInfo.EDIFACT:
            ret = getEDIStructure(srcInfo.getPropMap(), DocumentType.FACT_TYPE);
            break;
        case SourceInfo.IDOC:
            ret = getIDOCStructure(srcInfo.getPropMap());
            break;
        case SourceInfo.PDF:
            ret = getPDFStructure(srcInfo.getPropMap());
            break;
        case SourceInfo.COBOL:
            ret = getCobolStructure(srcInfo.getPropMap());
            break;
        case SourceInfo.HL7:
            ret = getHL7Structure(srcInfo.getPropMap());
            break;
        case SourceInfo.SWIFT:
            ret = getSWIFTStructure(srcInfo.getPropMap());
            break;
        case SourceInfo.XBRL:
            ret = getXBRLStructure(srcInfo.getPropMap());
            break;
        case SourceInfo.EDITRADACOMS:
            ret = getEDIStructure(srcInfo.getPropMap(), DocumentType.TRADACOMS_TYPE);
            break;
        case SourceInfo.XDOC:
             ret = getXDocStructure(srcInfo.getPropMap());
             break;
        case SourceInfo.DOM:
             ret = getDOMStructure(srcInfo.getPropMap());
             break;
        }
        return ret;
    }

    /**
     * Looks up an EDI dictionary from the header file (key "header") and the structure file (key
     * "fileName"); the type byte decides which EDI standard the factory loads, and the cast
     * requires the factory to return an EDIDictionary.
     */
    private Element getEDIStructure(Map propMap, byte type) throws Exception {
        String structureFile = (String) propMap.get("fileName");
        String headerFile = (String) propMap.get("header");
        EDIDictionary dictionary = (EDIDictionary) DictionaryFactory.getDictionary(headerFile, structureFile, type);
        return dictionary.getGuiDictionary();
    }
    
    /**
     * Passes the structure, data type and batch files to the dictionary factory and returns the
     * dictionary as an element.
     */
    private Element getHL7Structure(Map propMap) throws Exception {
        String structureFile = (String) propMap.get("fileName");
        String dataTypeFile = (String) propMap.get("dataType");
        String batchFile = (String) propMap.get("batch");
        String _useBatch = (String) propMap.get("useBatch");
        // Only the string "true", in any case, turns batch mode on; a missing key or any other
        // text leaves it off.
        boolean useBatch = (_useBatch == null) ? false : "true".equalsIgnoreCase(_useBatch);
        HL7Dictionary dictionary = (HL7Dictionary) DictionaryFactory.getDictionary(structureFile, dataTypeFile, batchFile, useBatch, DocumentType.HL7_TYPE);
        return dictionary.toElement();
    }    
    
    /**
     * SWIFT needs only the structure file, so the header argument is null.
     */
    private Element getSWIFTStructure(Map propMap) throws Exception {
        String structureFile = (String) propMap.get("fileName");
        SwiftDictionary dictionary = (SwiftDictionary) DictionaryFactory.getDictionary(null, structureFile, DocumentType.SWIFT_TYPE);
        return dictionary.toElement();
    }

    /**
     * Builds a DTDUtil from the options in the map, picks the root to use, then parses either a
     * local file or whatever FileUtil.getReader opens for the URI.
     */
    private Element getDtdStructure(Map propMap) throws DTDException, Exception {
        String dtdURI = (String) propMap.get("fileName");
        String ns_support = (String) propMap.get("namespace_support");

        DTDUtil dtdUtil;
        // Namespace support is on only when namespace_support is "true" in any case.
        if (ns_support == null || !"true".equalsIgnoreCase(ns_support)) {
            dtdUtil = new DTDUtil(false);
        } else {
            dtdUtil = new DTDUtil(true);
        }
        // Only the exact, case-sensitive value "dynamic" selects mode 1; null or any other value
        // selects mode 0.
        String loadingMode = (String) propMap.get("loadingMode");
        if (loadingMode == null) {
            dtdUtil.setLoadingMode(0);
        } else if ("dynamic".equals(loadingMode)) {
            dtdUtil.setLoadingMode(1);
        } else {
            dtdUtil.setLoadingMode(0);
        }

        // The level applies only when it is an Integer of zero or more; a negative number or
        // another type leaves DTDUtil's own setting in place.
        Object obj = propMap.get("RecurseLevel");
        if (obj != null && obj instanceof Integer) {
            int level = (Integer) obj;
            if (level >= 0) {
                dtdUtil.setRecursiveLevel(level);
            }
        }

        String tryRoot = (String) propMap.get("rootElement");
        // Having the key is enough to enter this branch: a null value or a value that is not a
        // JDOM Element throws SUB_ELE_NULL.
        if (propMap.containsKey("substructure")) {
            obj = propMap.get("substructure");
            if (obj == null) {
                throw new DTDException(DTDException.SUB_ELE_NULL, "Substructure element could not not be null!");
            }
            if (obj instanceof Element) {
                Element subEle = (Element) obj;
                tryRoot = subEle.getName();
                // The sub-element's name replaces rootElement; when DTDUtil rejects it, the same
                // element is returned at once and no file is parsed.
                if (dtdUtil.isValidSubElement(subEle)) {
                    dtdUtil.setSubstructureRoot(subEle);
                } else {
                    return subEle;
                }
            } else {
                throw new DTDException(DTDException.SUB_ELE_NULL, "Substructure element could not not be null!");
            }
        }

        // A path that exists on disk is parsed by name; any other URI is opened through FileUtil,
        // and try-with-resources closes the reader even when parsing throws.
        File file = new File(dtdURI);
        if (file.exists()) {
            return dtdUtil.parse(dtdURI, tryRoot);
        }
        
        Element element = null;
        try (Reader reader = FileUtil.getReader(dtdURI)) {
            element = dtdUtil.parse(reader, tryRoot);
        }
        return element;
    }

    /**
     * Reads the delimiter text from the map, converts it with EncodeHelper.getDelimiter and lets
     * the CSV parser derive the structure from the file content.
     */
    private Element getCSVStructure(Map propMap) throws Exception {
        String csvURI = (String) propMap.get("fileName");
        String aDelimiter = (String) propMap.get("delimiter");
        CSVParser csvParser = (CSVParser) ParserFactory.createCsvParser(false, false);
        // The delimiter must be set before getCSVStructure reads the file, since the parser splits
        // fields with it.
        csvParser.setDelimiter(EncodeHelper.getDelimiter(aDelimiter));
        Element element = null;
        try (Reader reader = FileUtil.getReader(csvURI)) {
            element = csvParser.getCSVStructure(reader);
        } 
        return element;
    }

    /**
     * Forwards the whole map, so the database keys are read inside DBStructure; isOut is true for
     * JDBCOUT and false for JDBCIN.
     */
    private Element getDBStructure(Map propMap, boolean isOut) throws Exception {
        return DBStructure.getDBStructure(propMap, isOut);
    }

    /**
     * Only the fileName key is used; FlatDataUtil reads the dictionary file and isOut tells it
     * whether the layout is for output.
     */
    private Element getFlatTextStructure(Map propMap, boolean isOut) throws InvalidDictionaryException, IOException {
        String fileName;
        fileName = (String) propMap.get("fileName");
        return FlatDataUtil.loadStructure(fileName, isOut);
    }

    /**
     * Builds the structure by reading a sample XML instance rather than a schema.
     */
    private Element getXMLStructure(Map propMap) throws Exception {
        XMLStructureViewer viewer = null;
        String xmlURI = (String) propMap.get("fileName");
        String ns_support = (String) propMap.get("namespace_support");
        String castorGenerated = (String) propMap.get("castorGenerated");

        if (ns_support == null || !"true".equalsIgnoreCase(ns_support)) {
            viewer = new XMLStructureViewer(false);
        } else {
            viewer = new XMLStructureViewer(true);
        }
        // The Castor flag is set only for "true" in any case; otherwise the viewer keeps its
        // default.
        if (castorGenerated != null && "true".equalsIgnoreCase(castorGenerated)) {
            viewer.setCastorGenerated(true);
        }

        // The file name is turned into a system ID by ParserHelper before the viewer opens it.
        return viewer.getXMLStructure(ParserHelper.getSystemID(xmlURI));
    }

    /**
     * Loads the schema, applies the recursion level and loading mode to the main schema, then
     * builds the tree from a substructure, a named root or the single top-level element.
     */
    private Element getSchemaStructure(Map propMap) throws SchemaException, Exception {
        Element ret = null;
        String xsdURI = (String) propMap.get("fileName");
        String rootStr = (String) propMap.get("rootElement");
        Boolean sample = (Boolean) propMap.get("sampleXML");
        String ns_support = (String) propMap.get("namespace_support");

        W3CSchema s;
        if (ns_support == null || !"true".equalsIgnoreCase(ns_support)) {
            s = new W3CSchema(false);
        } else {
            s = new W3CSchema(true);
        }

        // setSchema must come first, because the following calls act on the object that
        // getMainSchema returns.
        s.setSchema(xsdURI);

        // As in the DTD loader, only an Integer of zero or more changes the recursion level.
        Object obj = propMap.get("RecurseLevel");
        if (obj != null && obj instanceof Integer) {
            int level = (Integer) obj;
            if (level >= 0) {
                s.getMainSchema().setRecursiveLevel(level);
            }
        }

        // The same rule as for DTDs: the exact value "dynamic" gives mode 1 and anything else
        // gives mode 0.
        String loadingMode = (String) propMap.get("loadingMode");
        if (loadingMode == null) {
            s.getMainSchema().setLoadingMode(0);
        } else if ("dynamic".equals(loadingMode)) {
            s.getMainSchema().setLoadingMode(1);
        } else {
            s.getMainSchema().setLoadingMode(0);
        }

        String rootElementName = null;
        // Unlike the DTD loader, an invalid substructure throws SUB_ELE_INVALID instead of being
        // returned, and a valid one is built by getSubStructure and not getStructure.
        if (propMap.containsKey("substructure")) {
            obj = propMap.get("substructure");
            if (obj == null) {
                throw new SchemaException(SchemaException.SUB_ELE_NULL, "Substructure element could not not be null!");
            }
            if (obj instanceof Element) {
                Element subEle = (Element) obj;
                rootStr = subEle.getName();
                rootElementName = rootStr;
                if (s.isValidSubElement(subEle)) {
                    s.setSubstructureRoot(subEle);
                    ret = s.getSubStructure(rootElementName);
                } else {
                    throw new SchemaException(SchemaException.SUB_ELE_INVALID, "Invalid substructure element !");
                }
            } else {
                throw new SchemaException(SchemaException.SUB_ELE_INVALID, "Invalid substructure element !");
            }
        } else {
            // An explicit rootElement wins over any search of the schema's top-level elements.
            if (rootStr != null) {
                rootElementName = rootStr;
                propMap.remove(rootStr);
            } else {
                // With no root given, exactly one entry from getTopLevel(true) becomes the root;
                // for example, a schema with one global element named Order builds the tree under
                // Order.
                List top = s.getTopLevel(true);
                if (top.size() == 1) {
                    rootElementName = (String) top.get(0);
                } else {
                    // When the first list is empty the second call's list is used only for the
                    // error: zero entries throws NO_ROOT, and any other count throws TOO_MANY
                    // carrying that list so the caller can offer a choice.
                    if (top.size() == 0) {
                        top = s.getTopLevel(false);
                    }
                    if (top.size() == 0) {
                        throw new SchemaException(SchemaException.NO_ROOT, "no root element");
                    }
                    throw new SchemaException(SchemaException.TOO_MANY, "too many root elements", top);
                }
            }
            ret = s.getStructure(rootElementName);
        }
        return ret;
    }

    /**
     * Converts the IDoc dictionary node to a JDOM element, then hands the dictionary back to the
     * factory.
     */
    private Element getIDOCStructure(Map propMap) throws Exception {
        String structure = (String) propMap.get("fileName");
        DictionaryEntry dictionary = (DictionaryEntry) DictionaryFactory.getDictionary(null, structure, DocumentType.IDOC_TYPE);
        Element retElement = ElementXmlUtils.toElement(dictionary.getNode());
        // The element is built before the release, so the conversion reads the dictionary while it
        // is still held.
        DictionaryFactory.releaseDictionary(null, structure, dictionary);
        return retElement;
    }

    /**
     * Parses a COBOL copybook into a JDOM tree, converts it with newCopyBookTree and, when the map
     * holds a MergeTree element, merges the result with it.
     */
    private Element getCobolStructure(Map propMap) throws Exception {
        CopybookParser test;

        test = new CopybookParser();

        String copyBookURI = (String) propMap.get("fileName");
        Boolean is85 = (Boolean) propMap.get("IsCOBOL85FreeFormat");
        Boolean loadFiller = (Boolean) propMap.get("LoadFiller");
        // A missing LoadFiller key means filler fields are kept.
        loadFiller = loadFiller == null ? Boolean.TRUE : loadFiller;

        Element mergeTree = (Element)propMap.get("MergeTree");

        String copyFormat = (String) propMap.get("CopybookFormatType");

        // The format byte comes from the free-format flag and the CopybookFormatType text, and it
        // must be set on the parser before parse runs.
        byte format = CobolUtil.getCobolType(is85.booleanValue(), copyFormat);
        test.setCopybookFormatType(format);

        Element root = null;
        // The reader is closed as soon as parsing ends; the tree conversion after it works only on
        // the parsed elements.
        try (Reader reader = FileUtil.getReader(copyBookURI)) {
            root = test.parse(reader).toJDomElement(true);
        }
        CobolHelper helper = new CobolHelper();
        Element copybookTree = newCopyBookTree(root, helper, loadFiller);
        
        // if a merge tree is available, merge the copybook tree with it
        if(mergeTree != null){
            CopybookMergeUtil.merge(mergeTree, copybookTree);
        }
        
        return copybookTree;
    }

    /**
     * Starts the conversion with no parent element.
     */
    public Element newCopyBookTree(Element el, CobolHelper helper, boolean loadFiller) {
        return newCopyBookTree(el, helper, loadFiller, null);
    }

    /**
     * Recursively maps a parsed copybook tree: a named Field becomes an element of the same name,
     * a ConditionList becomes an Enum and each field under a ConditionList becomes an EnumValue.
     * Any other element name, or a Field with a blank name, returns null, and the caller drops it
     * together with all of its children.
     */
    public Element newCopyBookTree(Element el, CobolHelper helper, boolean loadFiller, Element parent) {
        Element ret = null;
        String name = el.getName();
        if ("Field".equalsIgnoreCase(name)) {
            // A filler is dropped only when loadFiller is false, isFiller is "True" and it has no
            // children; a filler group with children is still kept.
            if (!loadFiller && "True".equalsIgnoreCase(el.getAttributeValue("isFiller")) && el.getChildren().size() == 0) {
                return ret;
            } else {
                // Reassigning name here switches from the tag name to the field's name attribute,
                // which is used from this point on.
                if ((name = el.getAttributeValue("name")) != null && name.trim().length() > 0) {
                    // The flag is the one the calling ConditionList loop set just before this
                    // call, so it marks a direct child of a ConditionList.
                    if (helper.isConditionField()) {
                        ret = new Element("EnumValue", IXmlConstants.selverixTemplateNS);
                        String dv = el.getAttributeValue("defaultValue");
                        ret.setAttribute("name", name, IXmlConstants.selverixTemplateNS);
                        ret.setAttribute("defaultValue", dv, IXmlConstants.selverixTemplateNS);
                    } else {
                        // A plain field with a default value adds one clause to the parent's
                        // condition attribute; for example, field CODE under record REC with
                        // default "A" adds (/REC/CODE == 'A').
                        if (el.getAttribute("defaultValue") != null) {
                            String path;
                            path = getPath(el.getParentElement(), "/"+name);
                            String condition = getCondition(parent.getAttributeValue("condition", IXmlConstants.selverixTemplateNS), path, el.getAttributeValue("defaultValue"));
                            ret = new Element(name);

                            String dv = el.getAttributeValue("defaultValue");
                            // Each new clause is added to the parent's current condition, so
                            // sibling fields with defaults build up one condition joined with &&.
                            parent.setAttribute("condition", condition, IXmlConstants.selverixTemplateNS);
                        } else {
                            ret = new Element(name);
                        }
                    }

                    // Children are converted in document order, and a null result is skipped so
                    // dropped fillers and unnamed fields leave no gap.
                    List ch = el.getChildren();
                    Iterator it = ch.iterator();
                    while (it.hasNext()) {
                        Element el2 = (Element) it.next();
                        // The flag is cleared before each child, because the shared helper may
                        // still be true from an earlier ConditionList.
                        helper.setConditionField(false);
                        Element tmp = newCopyBookTree(el2, helper, loadFiller, ret);
                        if (tmp != null) {
                            ret.addContent(tmp);
                        }
                    }
                }
            }
        } else if ("ConditionList".equalsIgnoreCase(name)) {
            // The Enum is created in the template namespace, like the EnumValue children this loop
            // adds.
            ret = new Element("Enum", IXmlConstants.selverixTemplateNS);

            List ch = el.getChildren();
            Iterator it = ch.iterator();
            while (it.hasNext()) {
                Element el2 = (Element) it.next();
                // The flag is set before each child, so every field under the list is turned into
                // an EnumValue.
                helper.setConditionField(true);
                Element tmp = newCopyBookTree(el2, helper, loadFiller, ret);
                if (tmp != null) {
                    ret.addContent(tmp);
                }
            }
        }
        // Returns null for any element that matched neither branch.
        return ret;
    }

    /**
     * Builds a slash path from the name attributes of e and its ancestors, from the top down; for
     * example, with e named B and its parent A at the top, getPath(e, "/C") returns "/A/B/C".
     */
    public static String getPath(Element e, String path) {
        if (e == null) return path;
        return getPath(e.getParentElement(), "/"+e.getAttributeValue("name")+path);
    }

    /**
     * Adds one equality clause to an existing condition; for example, current "(/A/B == 'X')",
     * path "/A/C" and value "Y" give "(/A/B == 'X') && (/A/C == 'Y')".
     */
    public static String getCondition(String curCondition, String elementPath, String value){
        StringBuffer sb = new StringBuffer();
        // A null or empty current condition means the result is the new clause alone, with no
        // leading &&.
        if(curCondition != null && !curCondition.equalsIgnoreCase("")){
            sb.append(curCondition).append(" && ");
        }
        sb.append("(").append(elementPath ).append(" == '").append(value).append("'").append(")");
        return sb.toString();
    }

    /**
     * Writes straight to standard output; the test methods use it for status lines.
     */
    public static void log(String str) {
        System.out.println(str);
    }
    /**
     * Prints with a fixed class-name prefix so debug lines can be told apart from other output.
     */
    public static void debug(Object obj){
        System.out.println("<D>StructureUtil: "+obj);
    }

    /**
     * The PDF loader takes the whole map, so it reads its own keys.
     */
    private Element getPDFStructure(Map config) throws Exception {
        PDFStructureLoader loader = new PDFStructureLoader(config);

        return loader.getPDFStructure();
    }

    /**
     * The XBRL loader reads its own keys from the map; getXBRLStructure is always called with
     * true.
     */
    private Element getXBRLStructure(Map config) throws Exception {
        XBRLStructureLoader loader = new XBRLStructureLoader(config);
        return loader.getXBRLStructure(true);
    }    

    /**
     * The XDoc loader also receives the full map and returns its own tree.
     */
    private Element getXDocStructure(Map config) throws Exception {
        XDocStructureLoader loader = new XDocStructureLoader(config);
        return loader.getXDocStructure();
    }

    /**
     * Copies the DOM found under domInstance into a temporary "dom" wrapper and returns the first
     * copied top-level element, or the empty wrapper when there is no instance or nothing was
     * copied.
     */
    private Element getDOMStructure(Map config) throws Exception {
        Document instance = (Document)config.get("domInstance");
        // The wrapper gives addSubElements a parent to fill; it is returned only when nothing was
        // copied.
        Element root = new Element("dom");
        if(instance != null){
            addSubElements(root, instance);
            List<?> kids = root.getChildren();
            if (kids.size() > 0) {
                return (Element)kids.get(0);
            }
        }
        return root;
    }

    // Copies the DOM tree as JDOM elements, merging same-named siblings and skipping text nodes
    private void addSubElements(Element parent, org.w3c.dom.Node node){
        // Walks the direct children through first-child and next-sibling links; attributes are not
        // child nodes in DOM, so they are not copied.
        org.w3c.dom.Node child = node.getFirstChild();
        while(child != null){
            String name = child.getNodeName();
            short type = child.getNodeType();
            // Only text nodes are skipped; other node types are copied by their node name.
            if(type != org.w3c.dom.Node.TEXT_NODE){
                if(name != null){
                    // Looking up an existing child by name merges repeated siblings; for example,
                    // two item elements become one item whose children are the union of both.
                    Element kid = parent.getChild(name);
                    if(kid == null){
                        kid = new Element(name);
                        parent.addContent(kid);
                    }
                    // Recursion adds this node's children under the merged element, so the depth
                    // follows the DOM while siblings with the same name collapse into one.
                    addSubElements(kid, child);
                }else{
                    // A node with no name adds its value as text content on the parent.
                    parent.addContent(child.getNodeValue());
                }
                
            }
            child = child.getNextSibling();
        }
    }
}
