/*
 * Turns a description of a data source into a JDOM element tree that describes its structure, and
 * offers a command-line entry point and demo runs that print such trees. Each load builds a
 * SourceFormat from a numeric format code and a property map, hands it to a fresh StructureUtil
 * through setRequest, and calls parse. parse switches on the code to one private loader, which
 * reads keys such as "fileName" from the map and delegates to a parser or dictionary for that
 * format. The DTD and XSD demos chain three loads: static, then dynamic, then a partial load
 * seeded with a child element taken from the dynamic result.
 */
package com.selverix.transform.util;

import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.DictionaryItem;
import com.selverix.transform.dictionary.EdiDictionary;
import com.selverix.transform.dictionary.Hl7Dictionary;
import com.selverix.transform.dictionary.SwiftDictionary;
import com.selverix.transform.dictionary.XmlUtil;
import com.selverix.transform.parser.CsvParser;
import com.selverix.transform.parser.ParserFactory;
import com.selverix.transform.debug.Template;
import com.selverix.transform.util.copybook.CopybookMerger;
import com.selverix.transform.util.copybook.CopybookParser;
import com.selverix.transform.util.cobol.CobolHelper;
import com.selverix.transform.util.cobol.CobolUtil;
import com.selverix.transform.util.dtd.DtdToXml;
import com.selverix.transform.util.dtd.StructureException;
import com.selverix.transform.util.flatdata.FlatDataDictionaryParser;
import com.selverix.transform.util.flatdata.FlatDataException;
import com.selverix.transform.util.flattext.FlatTextLoader;
import com.selverix.transform.util.resource.UrlResources;
import com.selverix.transform.util.pdfform.PdfFieldTree;
import com.selverix.transform.util.schema.SchemaException;
import com.selverix.transform.util.schema.types.SchemaParser;
import com.selverix.transform.util.sql.SqlSourceLoader;
import com.selverix.transform.util.xml.DomUtil;
import com.selverix.transform.util.xml.ReaderFactory;
import com.selverix.transform.util.xml.XmlLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.opts.BooleanOption;
import org.kohsuke.args4j.opts.StringOption;

/**
 * An instance holds exactly one request at a time, and parse reads it, so setRequest has to run
 * first; the static helpers always create a new instance per load instead of reusing one.
 */
public class StructureUtil {
    /**
     * Source description that parse dispatches on; it stays null until setRequest, and parse
     * dereferences it, so calling parse first throws NullPointerException.
     */
    private SourceFormat request = null;

    /**
     * The seven type names listed here are the same seven that main tests for; -85f, -cf and
     * -filler only affect the cobol type.
     */
    public static void printUsage() {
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

    public static void main(String[] args) {
        // Four tokens is the least that can carry both "-t type" and "-f file", for example "-t
        // xml -f a.xml"; with fewer, usage is printed and nothing is parsed.
        if (args.length < 4) {
            printUsage();
            return;
        }

        StringOption type = new StringOption("-t");
        StringOption file = new StringOption("-f");
        BooleanOption is85 = new BooleanOption("-85f");
        BooleanOption filler = new BooleanOption("-filler");
        // When -cf is absent the value is "FIX"; loadCobol upper-cases whatever is given, so "-cf
        // var" reaches the copybook loader as "VAR".
        StringOption copyFormat = new StringOption("-cf", "FIX");

        CmdLineParser parser = new CmdLineParser();
        parser.addOption(type);
        parser.addOption(file);
        parser.addOption(is85);
        parser.addOption(copyFormat);
        parser.addOption(filler);

        // A malformed command line prints the parser's message and the usage, then leaves main
        // without loading anything.
        try {
            parser.parse(args);
        } catch (CmdLineException e) {
            System.err.println(e.getMessage());
            printUsage();
            return;
        }

        debug("type is [" + type.value + "]");
        debug("file is [" + file.value + "]");
        debug("is85 is [" + is85.value + "]");
        debug("copyFormat is [" + copyFormat.value + "]");
        debug("load filler is [" + filler.value + "]");

        // If -t was omitted but four tokens were still supplied, dataType is null, every
        // equalsIgnoreCase test below is false, and the "unknown data type" branch runs.
        String dataType = type.value;
        String fileName = file.value;
        try {
            // Matching is case-insensitive, so "dtd" and "Dtd" also select this branch; the DTD
            // and xsd types run the fixed demo sequences, not a plain load.
            if ("DTD".equalsIgnoreCase(dataType)) {
                loadDtdDemo(fileName);
            } else if ("xsd".equalsIgnoreCase(dataType)) {
                loadXsdDemo(fileName);
            } else if ("cobol".equalsIgnoreCase(dataType)) {
                loadCobol(fileName, is85.value, copyFormat.value, filler.value);
            } else if ("xml".equalsIgnoreCase(dataType)) {
                // Format code 0 routes to loadXml; both "true" strings switch on namespace support
                // and the castorGenerated setting of the XML loader.
                Map props = new HashMap();
                props.put("fileName", fileName);
                props.put("castorGenerated", "true");
                props.put("namespace_support", "true");
                SourceFormat sourceFormat = new SourceFormat(0, props);
                StructureUtil structureUtil = new StructureUtil();
                structureUtil.setRequest(sourceFormat);
                Element root = structureUtil.parse();
                DomUtil.printElement(root);
            } else if ("csv".equalsIgnoreCase(dataType)) {
                // Format code 3 routes to loadCsv; no "delimiter" key is set here, so loadCsv
                // passes null to StringCharUtil.parseDelimiter.
                Map props = new HashMap();
                props.put("fileName", fileName);
                SourceFormat sourceFormat = new SourceFormat(3, props);
                StructureUtil structureUtil = new StructureUtil();
                structureUtil.setRequest(sourceFormat);
                Element root = structureUtil.parse();
                DomUtil.printElement(root);
            } else if ("fxd".equalsIgnoreCase(dataType)) {
                // Format code 6 routes to loadFlatFile with isOut false.
                Map props = new HashMap();
                props.put("fileName", fileName);
                SourceFormat sourceFormat = new SourceFormat(6, props);
                StructureUtil structureUtil = new StructureUtil();
                structureUtil.setRequest(sourceFormat);
                Element root = structureUtil.parse();
                DomUtil.printElement(root);
            } else if ("idoc".equalsIgnoreCase(dataType)) {
                // Format code 11 routes to loadIdoc.
                Map props = new HashMap();
                props.put("fileName", fileName);
                SourceFormat sourceFormat = new SourceFormat(11, props);
                StructureUtil structureUtil = new StructureUtil();
                structureUtil.setRequest(sourceFormat);
                Element root = structureUtil.parse();
                DomUtil.printElement(root);
            } else {
                System.out.println("unknown data type - " + dataType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a format-14 request, which parse sends to loadCopybook. The flags are stored as
     * Boolean objects because loadCopybook casts them to Boolean and calls booleanValue on the
     * free-format flag. copyFormat must not be null, since it is upper-cased before use.
     */
    public static void loadCobol(String fileName, boolean is85, String copyFormat, boolean loadFiller) throws Exception {
        Map props = new HashMap();
        props.put("fileName", fileName);
        props.put("IsCOBOL85FreeFormat", new Boolean(is85));
        props.put("CopybookFormatType", copyFormat.toUpperCase());
        props.put("LoadFiller", new Boolean(loadFiller));
        SourceFormat sourceFormat = new SourceFormat(14, props);
        StructureUtil structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        Element root = structureUtil.parse();
        if (root != null) {
            // Indents each nesting level with four spaces and puts elements on separate lines.
            XMLOutputter outputter = new XMLOutputter("    ", true);
            outputter.output(root, System.out);
        } else {
            print("root is null");
        }
    }

    /**
     * Format code 2 with only a file name, so loadXsd has to choose the root itself from the
     * schema's top-level elements, or it throws a SchemaException.
     */
    public static void loadDefault(String fileName) throws Exception {
        Map props = new HashMap();
        props.put("fileName", fileName);
        SourceFormat sourceFormat = new SourceFormat(2, props);
        StructureUtil structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        Element root = structureUtil.parse();
        if (root != null) {
            XMLOutputter outputter = new XMLOutputter("    ", true);
            outputter.output(root, System.out);
        } else {
            print("root is null");
        }
    }

    /**
     * Format code 2 with depth 1 and an explicit root element string; loadXsd passes that string
     * unchanged to buildElement, without checking it against the schema first.
     */
    public static void loadAcordDoc(String fileName) throws Exception {
        Map props = new HashMap();
        props.put("fileName", fileName);
        props.put("RecurseLevel", new Integer(1));
        props.put("rootElement", "http://www.ACORD.org/standards/Support/xml/v1.0#ACORDdoc");
        SourceFormat sourceFormat = new SourceFormat(2, props);
        StructureUtil structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        Element root = structureUtil.parse();
        if (root != null) {
            XMLOutputter outputter = new XMLOutputter("    ", true);
            outputter.output(root, System.out);
        } else {
            print("root is null");
        }

    }

    /**
     * Runs three XSD loads of the same file and prints each tree with its measured size: static,
     * then dynamic, then a partial load seeded with SignonRs/CustLoginId taken from the dynamic
     * result.
     */
    public static void loadXsdDemo(String fileName) throws Exception {
        Map props = new HashMap();
        Element root = null;
        props.put("fileName", fileName);
        props.put("RecurseLevel", new Integer(1));
        props.put("rootElement", "#ACORD");
        // No "loadingMode" key is set, so loadXsd uses mode 0 (static); RecurseLevel 1 becomes the
        // parser's maximum depth.
        SourceFormat sourceFormat = new SourceFormat(2, props);
        StructureUtil structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        root = structureUtil.parse();
        if (root != null) {
            print("+------First: Static Load Begin --------+");
            print("");

            XMLOutputter outputter = new XMLOutputter("    ", true);
            outputter.output(root, System.out);

            print("");
            print("");
            // DtdToXml.measureSerializedSize gives the size figure printed for each pass, so the
            // static, dynamic and partial results can be compared.
            print("+------ Result objec size:" + DtdToXml.measureSerializedSize(root));

            print("+------ First: Static Load End --------+");
            print("");

        } else {
            print("root is null");
        }

        //Dynamic Load
        props = new HashMap();
        // The second pass uses a new map and a new instance; only the added "loadingMode" value
        // "dynamic" differs, and loadXsd maps it to mode 1.
        props.put("fileName", fileName);
        props.put("RecurseLevel", new Integer(1));
        props.put("rootElement", "#ACORD");
        props.put("loadingMode", "dynamic");
        sourceFormat = new SourceFormat(2, props);
        structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        root = structureUtil.parse();

        if (root != null) {
            print("+------ Second: Dynamic Load Begin --------+");
            print("");

            XMLOutputter outputter = new XMLOutputter("    ", true);
            outputter.output(root, System.out);

            print("");
            print("");
            print("+------ Result objec size:" + DtdToXml.measureSerializedSize(root));

            print("+------Second: Dynamic Load End --------+");
            print("");

        } else {
            print("root is null");
        }

        // Yields null when the dynamic load returned nothing, when SignonRs is absent, or when
        // SignonRs has no CustLoginId child; each of these cases ends the demo with the exception
        // below.
        Element substructure = root == null || root.getChild("SignonRs") == null ? null : root.getChild("SignonRs").getChild("CustLoginId");

        if (substructure == null) {
            throw new Exception(" No such sub element!");
        }
        print("");

        print("+------ customer clicked the node: Header --------+");

        print("");

        print("+------ GUI send request to Engine--------+");

        print("");

        print("+------ Third: Partial Load Begin --------+");
        print("");

        // The "substructure" key makes loadXsd take the root name from the element and call
        // parseSubstructure instead of buildElement, so no "rootElement" is passed. "static" maps
        // to mode 0, as does any value other than "dynamic".
        props = new HashMap();
        props.put("fileName", fileName);
        props.put("substructure", substructure);
        props.put("RecurseLevel", new Integer(1));
        props.put("loadingMode", "static");
        sourceFormat = new SourceFormat(2, props);
        structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        Element RealSubstructure = structureUtil.parse();

        XMLOutputter outputter = new XMLOutputter("    ", true);
        outputter.output(RealSubstructure, System.out);

        print("");
        print("");
        print("+------ Result objec size:" + DtdToXml.measureSerializedSize(RealSubstructure));
        print("+------Third: Partial Load End --------+");

        print("+------    --------+");
    }

    /**
     * Same three-pass sequence as loadXsdDemo, but with format code 1, so loadDtd does the work.
     * No RecurseLevel is set, so setMaxDepth is never called and the DTD loader keeps its own
     * depth.
     */
    public static void loadDtdDemo(String fileName) throws Exception {
        Map props = new HashMap();
        props.put("fileName", fileName);
        props.put("rootElement", "ACORD");
        SourceFormat sourceFormat = new SourceFormat(1, props);
        StructureUtil structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        Element root = structureUtil.parse();
        if (root != null) {
            print("+------First: Static Load Begin --------+");
            print("");

            XMLOutputter outputter = new XMLOutputter("    ", true);
            outputter.output(root, System.out);

            print("");
            print("");
            print("+------ Result objec size:" + DtdToXml.measureSerializedSize(root));

            print("+------ First: Static Load End --------+");
            print("");

        } else {
            print("root is null");
        }
        //Dynamic Load
        props = new HashMap();
        props.put("fileName", fileName);
        props.put("rootElement", "ACORD");
        props.put("loadingMode", "dynamic");
        sourceFormat = new SourceFormat(1, props);
        structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        root = structureUtil.parse();
        if (root != null) {
            print("+------ Second: Dynamic Load Begin --------+");
            print("");

            XMLOutputter outputter = new XMLOutputter("    ", true);
            outputter.output(root, System.out);

            print("");
            print("");
            print("+------ Result objec size:" + DtdToXml.measureSerializedSize(root));

            print("+------Second: Dynamic Load End --------+");
            print("");

        } else {
            print("root is null");
        }

        // The same null-safe lookup as in the XSD demo, applied to the dynamic DTD result.
        Element substructure = root == null || root.getChild("SignonRs") == null ? null : root.getChild("SignonRs").getChild("CustLoginId");
        if (substructure == null) {
            throw new Exception(" No such sub element!");
        }
        print("");

        print("+------ customer clicked the node: SignonRs.CustLoginID --------+");

        print("");

        print("+------ GUI send request to Engine--------+");

        print("");

        print("+------ Third: Partial Load Begin --------+");
        print("");

        // loadDtd takes the root name from this element; if the DTD loader reports it has no
        // further elements, the same element object comes back without the file being read.
        props = new HashMap();
        props.put("fileName", fileName);
        props.put("substructure", substructure);
        sourceFormat = new SourceFormat(1, props);
        structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        Element RealSubstructure = structureUtil.parse();

        XMLOutputter outputter = new XMLOutputter("    ", true);
        outputter.output(RealSubstructure, System.out);

        print("");
        print("");
        print("+------ Result objec size:" + DtdToXml.measureSerializedSize(RealSubstructure));
        print("+------Third: Partial Load End --------+");

        print("+------    --------+");

        // After the partial result, the element taken from the dynamic pass is printed with its
        // size, so the partial load can be compared with what the dynamic pass held for the same
        // node.
        outputter.output(substructure, System.out);

        print("");
        print("");
        print("+------ Result objec size:" + DtdToXml.measureSerializedSize(substructure));
        print("+------Third: Partial Load End --------+");
    }

    /**
     * A single static DTD load with depth 1 and the root element "Present"; unlike the other
     * demos, there is no dynamic or partial pass.
     */
    public static void loadPresentDemo(String fileName) throws Exception {

        Map props = new HashMap();
        props.put("fileName", fileName);
        props.put("RecurseLevel", new Integer(1));
        props.put("rootElement", "Present");
        SourceFormat sourceFormat = new SourceFormat(1, props);
        StructureUtil structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        Element root = structureUtil.parse();
        if (root != null) {
            print("+------  Begin --------+");
            print("");

            XMLOutputter outputter = new XMLOutputter("    ", true);
            outputter.output(root, System.out);

            print("");
            print("");
            print("+------ Result objec size:" + DtdToXml.measureSerializedSize(root));

            print("+------  End --------+");
            print("");

        } else {
            print("root is null");
        }
        return;
    }

    /**
     * Uses args[0] as the file name, so an empty array throws ArrayIndexOutOfBoundsException.
     * Format code 11 routes to loadIdoc, as main's idoc branch does, but the result is printed
     * with XMLOutputter instead of DomUtil.
     */
    public static void loadFromArgs(String[] args) throws Exception {
        Element root;
        String fileName = args[0];
        Map props = new HashMap();
        props.put("fileName", fileName);
        SourceFormat sourceFormat = new SourceFormat(11, props);

        StructureUtil structureUtil = new StructureUtil();
        structureUtil.setRequest(sourceFormat);
        root = structureUtil.parse();

        if (root != null) {
            XMLOutputter outputter = new XMLOutputter("    ", true);
            outputter.output(root, System.out);
        } else {
            print("root is null");
        }
        return;
    }

    /**
     * Replaces any earlier request, so one instance could parse several sources one after another.
     */
    public void setRequest(SourceFormat sourceFormat) {
        request = sourceFormat;
    }

    /**
     * Maps each format code to one loader and returns its tree. Code 12, and any code not listed,
     * falls to default and returns null, which the printing helpers report as "root is null".
     * Codes 4/5 and 6/7 share a loader but flip the boolean, and in opposite orders: 4 passes true
     * while 6 passes false.
     */
    public Element parse() throws StructureException, SchemaException, Exception {
        Element ret = null;
        switch (request.getFormatCode()) {
            case 0:
                ret = loadXml(request.getSourceConfig());
                break;
            case 1:
                ret = loadDtd(request.getSourceConfig());
                break;
            case 2:
                ret = loadXsd(request.getSourceConfig());
                break;
            case 3:
                ret = loadCsv(request.getSourceConfig());
                break;
            case 4:
                ret = loadFixedMode(request.getSourceConfig(), true);
                break;
            case 5:
                ret = loadFixedMode(request.getSourceConfig(), false);
                break;
            case 6:
                ret = loadFlatFile(request.getSourceConfig(), false);
                break;
            case 7:
                ret = loadFlatFile(request.getSourceConfig(), true);
                break;
            case 8:
                // Codes 8, 9 and 10 pass the dictionary type bytes 6, 8 and 7, in that order, so
                // for example code 9 loads with type 8; the pairing is not ascending and must be
                // kept as is.
                ret = loadDictionaryElement(request.getSourceConfig(), (byte) 6);
                break;
            case 9:
                ret = loadDictionaryElement(request.getSourceConfig(), (byte) 8);
                break;
            case 10:
                ret = loadDictionaryElement(request.getSourceConfig(), (byte) 7);
                break;
            case 11:
                ret = loadIdoc(request.getSourceConfig());
                break;
            case 13:
                ret = loadNewFormat(request.getSourceConfig());
                break;
            case 14:
                ret = loadCopybook(request.getSourceConfig());
                break;
            case 15:
                ret = loadBatchElement(request.getSourceConfig());
                break;
            case 16:
                ret = loadDictionaryA2(request.getSourceConfig());
                break;
            case 17:
                ret = loadLegacyFormat(request.getSourceConfig());
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * Reads "fileName" as the structure file and "header" as the header file, acquires a
     * dictionary of the given type from DictionaryFactory and renders it with toElement. The cast
     * means any type byte whose dictionary is not an EdiDictionary throws ClassCastException.
     */
    private Element loadDictionaryElement(Map propMap, final byte type) throws Exception {

        String structureFile = (String) propMap.get("fileName");
        String headerFile = (String) propMap.get("header");
        EdiDictionary dictionary = null;
        dictionary = (EdiDictionary) DictionaryFactory.acquire(headerFile, structureFile, type);
        return dictionary.toElement();

    }

    /**
     * Collects the structure, data-type and batch file names plus a use-batch switch, fetches the
     * dictionary with type byte 9 and returns only its batch element.
     */
    private Element loadBatchElement(Map propMap) throws Exception {
        //get message file, get data type file, get batch element file
        String structureFile = (String) propMap.get("fileName");
        String dataTypeFile = (String) propMap.get("dataType");
        String batchFile = (String) propMap.get("batch");
        String _useBatch = (String) propMap.get("useBatch");
        // Only a case-insensitive "true" turns batch use on; for example "TRUE" gives true, while
        // "yes" or a missing key gives false.
        boolean useBatch = _useBatch != null && "true".equalsIgnoreCase(_useBatch);
        Hl7Dictionary dictionary = (Hl7Dictionary) DictionaryFactory.getDictionary(structureFile, dataTypeFile,
                batchFile,
                useBatch,
                (byte) 9);
        return dictionary.getBatchElement();

    }

    /**
     * Acquires a dictionary from the "fileName" entry alone, with no header file and type byte 5,
     * and returns its element form.
     */
    private Element loadDictionaryA2(Map propMap) throws Exception {

        String structureFile = (String) propMap.get("fileName");
        SwiftDictionary dictionary = null;
        dictionary = (SwiftDictionary) DictionaryFactory.acquire(null, structureFile, (byte) 5);

        return dictionary.toElement();
    }

    /**
     * Builds a DtdToXml configured from the map, picks the root name, then parses from a local
     * file when one exists at the path, otherwise from a reader opened on the name.
     */
    private Element loadDtd(Map propMap) throws StructureException, Exception {
        String ns_support = null;
        String dtdURI = (String) propMap.get("fileName");
        ns_support = (String) propMap.get("namespace_support");
        DtdToXml dtdUtil;
        if (ns_support != null && "true".equalsIgnoreCase(ns_support)) {
            dtdUtil = new DtdToXml(true);
        } else {
            dtdUtil = new DtdToXml(false);
        }
        // 0 = static loading, 1 = dynamic loading
        String loadingMode = (String) propMap.get("loadingMode");
        // Only the exact, case-sensitive string "dynamic" selects mode 1; "Dynamic", any other
        // value or a missing key selects mode 0.
        if (loadingMode == null) dtdUtil.setLoadingMode(0);
        else if ("dynamic".equals(loadingMode))
            dtdUtil.setLoadingMode(1);
        else
            dtdUtil.setLoadingMode(0);
        // The depth is applied only when the value is an Integer of zero or more; a String "1" or
        // a negative number is ignored, and the loader's own depth stays in effect.
        Object obj = propMap.get("RecurseLevel");
        if (obj != null && obj instanceof Integer) {
            int level = ((Integer) obj).intValue();
            if (level >= 0) {
                dtdUtil.setMaxDepth(level);
            }
        }
        String tryRoot = (String) propMap.get("rootElement");
        // A substructure overrides "rootElement" with its own name. The key being present with a
        // null value, or with something other than an Element, throws StructureException code 7.
        if (propMap.containsKey("substructure")) {
            obj = propMap.get("substructure");
            if (obj == null) throw new StructureException(7, "Substructure element could not not be null!");
            if (!(obj instanceof Element)) throw new StructureException(7, "Substructure element could not not be null!");
            Element subEle = (Element) obj;
            tryRoot = subEle.getName();
            // When the DTD loader reports nothing further below this element, it is returned as is
            // and the DTD is never opened.
            if (!dtdUtil.hasMoreElement(subEle)) {
                return subEle;
            }
            dtdUtil.setSubstructure(subEle);
        }
        // A path that exists on disk is parsed as a file; any other name is opened through
        // UrlResources instead.
        File file = new File(dtdURI);
        if (file.exists()) {
            return dtdUtil.parseDtdFileWithRoot(dtdURI, tryRoot);
        } else {
            return dtdUtil.parseDtdReaderWithRoot(UrlResources.openReader(dtdURI), tryRoot);
        }

    }

    /**
     * Reads a CSV source opened through UrlResources and returns the parser's element tree; the
     * delimiter comes from the optional "delimiter" entry after StringCharUtil.parseDelimiter
     * converts it.
     */
    private Element loadCsv(Map propMap) throws Exception {
        String csvURI = (String) propMap.get("fileName");
        String aDelimiter = (String) propMap.get("delimiter");
        CsvParser csvParser = (CsvParser) ParserFactory.createCsvParser(false, false);
        csvParser.setDelimiter(StringCharUtil.parseDelimiter(aDelimiter));
        return csvParser.buildElement(UrlResources.openReader(csvURI));
        
    }

    /**
     * Codes 4 and 5 hand the whole property map to SqlSourceLoader, which alone decides which keys
     * it reads.
     */
    private Element loadFixedMode(Map propMap, boolean isOut) throws Exception {
        return SqlSourceLoader.loadElement(propMap, isOut);
    }

    /**
     * Only "fileName" is read; every other entry in the map is ignored by this loader.
     */
    private Element loadFlatFile(Map propMap, boolean isOut) throws FlatDataException, IOException {
        String fileName = (String) propMap.get("fileName");
        return FlatDataDictionaryParser.toXmlTree(fileName, isOut);
    }
    
    /**
     * Both flags turn on only for a case-insensitive "true". castorGenerated is set only in that
     * case, so otherwise the loader keeps its default, and ReaderFactory opens the reader for the
     * given name.
     */
    private Element loadXml(Map propMap) throws Exception {
        XmlLoader viewer = null;
        String xmlURI = (String) propMap.get("fileName");
        final String ns_support = (String) propMap.get("namespace_support");
        final String castorGenerated = (String) propMap.get("castorGenerated");

        if (ns_support != null && "true".equalsIgnoreCase(ns_support)) {
            viewer = new XmlLoader(true);
        } else {
            viewer = new XmlLoader(false);
        }
        if (castorGenerated != null && "true".equalsIgnoreCase(castorGenerated)) {
            viewer.setCastorGenerated(true);
        }
        return viewer.buildElement(ReaderFactory.createReader(xmlURI));
    }

    /**
     * The schema is loaded first; depth and loading mode are then set on its options, and only
     * after that is the tree built, so both settings affect the build. A substructure entry takes
     * precedence over "rootElement".
     */
    private Element loadXsd(Map propMap) throws SchemaException, Exception {
        Element ret = null;
        String xsdURI = (String) propMap.get("fileName");
        String rootStr = (String) propMap.get("rootElement");
        Boolean sample = (Boolean) propMap.get("sampleXML");
        String ns_support = (String) propMap.get("namespace_support");
        SchemaParser schemaParser;
        if (ns_support != null && "true".equalsIgnoreCase(ns_support))
            schemaParser = new SchemaParser(true);
        else
            schemaParser = new SchemaParser(false);

        schemaParser.load(xsdURI);

        // The same depth rule as in loadDtd: only a non-negative Integer is applied.
        Object obj = propMap.get("RecurseLevel");
        if (obj != null && obj instanceof Integer) {
            int level = ((Integer) obj).intValue();
            if (level >= 0) {
                schemaParser.getOptions().setMaxDepth(level);
            }
        }
        // 0 = static loading, 1 = dynamic loading
        String loadingMode = (String) propMap.get("loadingMode");
        // The same mode rule as in loadDtd: only an exact "dynamic" gives mode 1.
        if (loadingMode == null) schemaParser.getOptions().setLoadingMode(0);
        else if ("dynamic".equals(loadingMode))
            schemaParser.getOptions().setLoadingMode(1);
        else
            schemaParser.getOptions().setLoadingMode(0);

        String rootElementName;
        // A null substructure throws code 7; a non-Element value, or one the parser rejects
        // through isValidSubstructure, throws code 8; a valid one is parsed under its own name.
        if (propMap.containsKey("substructure")) {
            obj = propMap.get("substructure");
            if (obj == null) throw new SchemaException(7, "Substructure element could not not be null!");
            if (!(obj instanceof Element)) throw new SchemaException(8, "Invalid substructure element !");
            Element subEle = (Element) obj;
            rootStr = subEle.getName();
            rootElementName = rootStr;
            if (!schemaParser.isValidSubstructure(subEle)) throw new SchemaException(8, "Invalid substructure element !");
            schemaParser.setSubstructure(subEle);
            ret = schemaParser.parseSubstructure(rootElementName);
        } else {
            // An explicit root name is used directly and checked only when buildElement runs.
            if (rootStr != null) {
                rootElementName = rootStr;
                propMap.remove(rootStr);
            } else {
                // Only a single name from getTopElements(true) is accepted. If that call yields
                // none, getTopElements(false) is tried, and an empty result then throws code 1;
                // any other count ends in code 2, with the list attached to the exception.
                List top = schemaParser.getTopElements(true);
                if (top.size() != 1) {
                    if (top.size() == 0) {
                        top = schemaParser.getTopElements(false);
                    }
                    if (top.size() == 0) {
                        throw new SchemaException(1, "no root element");
                    } else {
                        throw new SchemaException(2, "too many root elements", top);
                    }
                } else {
                    rootElementName = (String) top.get(0);
                }
            }
            ret = schemaParser.buildElement(rootElementName);
        }
        return ret;

    }

    /**
     * The element is built from the dictionary's format before the dictionary is handed back
     * through release, using the same null header and structure name that acquire was given.
     */
    private Element loadIdoc(Map propMap) throws Exception {
        String structure = (String) propMap.get("fileName");
        DictionaryItem dictionary = null;
        dictionary = (DictionaryItem) DictionaryFactory.acquire(null, structure, (byte) 4);
        Element retElement = XmlUtil.buildElement(dictionary.getFormat());
        DictionaryFactory.release(null, structure, dictionary);
        return retElement;
    }

    /**
     * Parses the copybook, builds its raw tree, converts that tree into the output form and
     * optionally merges it with a supplied "MergeTree". "IsCOBOL85FreeFormat" must be present,
     * since booleanValue is called on it, while a missing "LoadFiller" defaults to TRUE, so
     * fillers are kept.
     */
    private Element loadCopybook(Map propMap) throws Exception {
        CopybookParser test = new CopybookParser();
        String copyBookURI = (String) propMap.get("fileName");
        Boolean is85 = (Boolean) propMap.get("IsCOBOL85FreeFormat");
        Boolean loadFiller = (Boolean) propMap.get("LoadFiller");
        loadFiller = loadFiller == null ? Boolean.TRUE : loadFiller;
        Element mergeTree = (Element) propMap.get("MergeTree");
        String copyFormat = (String) propMap.get("CopybookFormatType"); //Fix,Var           
        // CobolUtil combines the free-format flag and the "CopybookFormatType" string into the
        // format byte that the parser needs before it reads anything.
        byte format = CobolUtil.cobolTypeOfFlag(is85.booleanValue(), copyFormat);
        test.setFormat(format);
        Element root = test.parseReader(UrlResources.openReader(copyBookURI)).buildTree(true);
        // One helper is shared across the whole recursive conversion; its flag tells each call
        // whether its parent was a ConditionList.
        CobolHelper helper = new CobolHelper();
        Element copybookTree = convertElement(root, helper, loadFiller.booleanValue());
        if (mergeTree != null) {
            CopybookMerger.mergeIntoElement(mergeTree, copybookTree);
        }
        return copybookTree;
    }

    /**
     * Recursively rebuilds a parsed copybook tree. A Field becomes an element named by its "name"
     * attribute, or an EnumValue in the transform namespace when the helper is flagged; a
     * ConditionList becomes an Enum; any other element returns null and its whole subtree is
     * dropped. Example: a ConditionList holding a Field with name "ACTIVE" and defaultValue "A"
     * becomes an Enum containing an EnumValue carrying those two attributes.
     */
    public Element convertElement(Element el, CobolHelper helper, boolean loadFiller) {
        Element ret = null;

        String name = el.getName();
        if ("Field".equalsIgnoreCase(name)) {
            // A filler is dropped only when fillers are not wanted, "isFiller" is "True" in any
            // case, and the field has no children, so a filler group with children is still kept.
            if (!loadFiller && "True".equalsIgnoreCase(el.getAttributeValue("isFiller")) && el.getChildren().size() == 0) {
                return ret;
            }
            name = el.getAttributeValue("name");
            // A missing or blank name drops the field together with all its children.
            if ((name == null) || (name.trim().length() <= 0)) return ret;
            if (helper.isFlagged()) {
                ret = new Element("EnumValue", Template.TRANSFORM_NAMESPACE);
                String dv = el.getAttributeValue("defaultValue");
                ret.setAttribute("name", name, Template.TRANSFORM_NAMESPACE);
                ret.setAttribute("defaultValue", dv, Template.TRANSFORM_NAMESPACE);
            } else {
                // JDOM rejects names that are not legal XML names, so a field name that is not one
                // makes this constructor throw.
                ret = new Element(name);
            }
            // loop through child nodes
            List ch = el.getChildren();
            Iterator it = ch.iterator();
            while (it.hasNext()) {
                Element el2 = (Element) it.next();
                // Cleared before each child because converting an earlier ConditionList child sets
                // the flag to true, which would otherwise turn plain fields into EnumValue
                // elements.
                helper.setFlagged(false);
                Element tmp = convertElement(el2, helper, loadFiller);
                if (tmp != null) {
                    ret.addContent(tmp);
                }
            }
        } else if ("ConditionList".equalsIgnoreCase(name)) {
            ret = new Element("Enum", Template.TRANSFORM_NAMESPACE);
            // loop through child nodes
            List ch = el.getChildren();
            Iterator it = ch.iterator();
            while (it.hasNext()) {
                Element el2 = (Element) it.next();
                // Set before every child, so each Field directly under a ConditionList is
                // converted as an EnumValue.
                helper.setFlagged(true);
                Element tmp = convertElement(el2, helper, loadFiller);
                if (tmp != null) {
                    ret.addContent(tmp);
                }
            }
        }

        return ret;
    }

    public static void print(String str) {
        System.out.println(str);
    }

    /**
     * Prefixes each message with "<D>StructureUtil: " and writes it to standard output, like
     * print.
     */
    public static void debug(Object obj) {
        System.out.println("<D>StructureUtil: " + obj);
    }

    /**
     * Code 13: the whole configuration map goes to PdfFieldTree, and its root element is returned.
     */
    private Element loadNewFormat(Map config) throws Exception {
        PdfFieldTree loader = new PdfFieldTree(config);
        return loader.getRoot();
        
    }
    /**
     * Code 17: the whole configuration map goes to FlatTextLoader, and the tree from load(true) is
     * returned.
     */
    private Element loadLegacyFormat(Map config) throws Exception {
        FlatTextLoader loader = new FlatTextLoader(config);
        return loader.load(true);
    }

}
