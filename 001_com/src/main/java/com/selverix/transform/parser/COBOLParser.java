/*
 * Reads a mainframe data file record by record using a COBOL copybook layout. setConfig loads the
 * copybook tree into rule (cached in DictionaryFactory under a static lock), opens the input and
 * wraps it in a BytesReader. buildConditionMaps then fills helper from every node. The parser is
 * its own Iterator: each next() advances bytesReader and has rule accept a visitor that builds one
 * JDOM Element. parseImpl drives that loop into the SAX content handler, while xmlOutput and main
 * take a direct path through setCopyBook and setCobolData.
 */
package com.selverix.transform.parser;

import com.selverix.d2e.io.D2EInputStream;
import com.selverix.d2e.io.IoUtility;
import com.selverix.transform.CascadeException;
import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.kernel.ErrorHandlerAdapter;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.template.Configure;
import com.selverix.transform.util.Cobol.CobolException;
import com.selverix.transform.util.Cobol.CopybookException;
import com.selverix.transform.util.Cobol.CopybookMergeUtil;
import com.selverix.transform.util.Cobol.DataParser.BytesReader;
import com.selverix.transform.util.Cobol.DataParser.IODirDataReader;
import com.selverix.transform.util.Cobol.DataParser.RecordDataReader;
import com.selverix.transform.util.Cobol.SupportObject.CobolHelper;
import com.selverix.transform.util.Cobol.SupportObject.CobolUtil;
import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;
import com.selverix.transform.util.Cobol.visitor.MyNodeVisitor;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.flattext.InvalidDictionaryException;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.io.InputStreamFromReader;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.opts.BooleanOption;
import org.kohsuke.args4j.opts.IntOption;
import org.kohsuke.args4j.opts.StringOption;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses a mainframe data file with the layout given in a COBOL copybook.
 * Each record is read into a JDOM element and passed on as SAX events.
 * The data is read either through a COBOL IO directive or as length
 * prefixed records.
 */
public class COBOLParser extends AbstractDocumentParser {

    /**
     * Record source shared by hasNext and next; replaced by setConfig or setCobolData, and must be
     * set by one of them before iterating.
     */
    protected BytesReader bytesReader = null;
    /**
     * Root of the copybook tree, set by setRule or setCopyBook; the visitor walks it once per
     * record.
     */
    protected CopybookNode rule = null;
    /**
     * Holds 1 for ASCII or 2 for EBCDIC; setEncoding is the only method that changes it.
     */
    protected int encoding = 1; // ASCII
    /**
     * Holds the maps built by buildConditionMaps and is passed to every rule.accept call in next.
     */
    protected CobolHelper helper = new CobolHelper();
    /**
     * Created lazily by next for the current bytesReader and cleared whenever a new reader is
     * installed.
     */
    protected MyNodeVisitor m_nodeVisitor = null;
    /**
     * Joins templateSystemId and the copybook path into the dictionary cache key built in setRule.
     */
    public static final String TEMPLATE_DIC_DELIM = "@@@";

    @Override
    public String getParserName() {
        return "COBOLParser";
    }

    /**
     * The constructor is private, so outside callers obtain instances only through this factory.
     */
    public static COBOLParser newParser() {
        return new COBOLParser();
    }

    /**
     * we don't want anyone to be able to instantiate us
     */
    private COBOLParser() { }
    

    /**
     * This method set the encoding to treat the mainframe file.
     * @param e String
     *<table border="1" cellspacing="0" cellpadding="0">
     *  <tr>
     *    <td>ASCII</td><td>ASCII is the default value.</td>
     *  </tr>
     *  <tr>
     *    <td>EBCDIC</td>
     *    <td>EBCDIC data.</td>
     *  </tr>
     *</table>
     */
    public void setEncoding(String e) throws ParserException {
        // A null name leaves the current code unchanged, so a field already set to EBCDIC stays
        // EBCDIC.
        if (e == null)
            return; //should be ASCII
        if ("ASCII".equalsIgnoreCase(e))
            encoding = 1;
        else if ("EBCDIC".equalsIgnoreCase(e))
            encoding = 2;
        else
            throw new ParserException("ERROR", "405-0006"); //$NON-NLS-1$

        // A reader built later gets the value only when setEncoding runs again, as setConfig and
        // setCobolData do after creating one.
        if (bytesReader != null)
            bytesReader.setEncoding(encoding);
    }

    /**
     * Get encoding type. Could be one of ASCII and EBCDIC.
     */
    public int getEncoding() {
        return encoding;
    }

    /**
     * Returns null for any code other than 1 or 2.
     */
    public String getEncodingName() {
        String ret = null;

        switch (encoding) {
            case 1 : // ASCII
                ret = "ASCII";
                break;
            case 2 : // EBCDIC
                ret = "EBCDIC";
                break;
        }

        return ret;
    }

    @Override
    public void parseImpl(InputSource source) throws ParserException {
        // setConfig must run first because it loads rule, which buildConditionMaps walks.
        setConfig(source);
        try {
            buildConditionMaps(rule);
        } catch (Exception ex) {
            throw new ParserException("ERROR", ex);
        }
        try {
            // Null elements are skipped; next returns null when a record failed and the error
            // handler did not throw.
            for (Iterator it = this.iterator(); it.hasNext();)
            {
                Element tmpEl = (Element) it.next();
                if (tmpEl != null)
                    CobolUtil.JDom2SAX(tmpEl, contentHandler);
            }
            contentHandler.endDocument();
        } catch (SAXException saxe) {
            throw new ParserException("ERROR", saxe);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException("ERROR", e);
        }
    }

    protected void setConfig(InputSource source) throws ParserException {
        // A null source is rejected before any copybook is loaded.
        if (source == null)
            throw new ParserException("ERROR", "405-0004");

        try {
            // Any failure while loading the copybook is reported as 405-0003 carrying the cause's
            // message.
            setRule();
        } catch (Exception e) {
            throw new ParserException("ERROR", "405-0003", new String[] { e.getMessage()});
        }

        InputStream tmpIS = null;
        boolean d2eIO = false;
        D2EInputStream d2eInput = null;

        try {
            try {
                tmpIS = ParserHelper.getInputStreamFromInputSource(source);
            } catch (IOException ioe) {
                // The ENCODING property, when set, decides here; otherwise the current encoding
                // does. Falling back to a character Reader is allowed only for ASCII; with EBCDIC
                // the failure is rethrown.
                Object encProp = this.getProperty("encoding".toUpperCase());
                // The ENCODING property is read before setEncoding runs at the end of this method.
                // For example, with no property and a field still set to 2 from an earlier call,
                // the IOException is rethrown.
                if (encProp == null ? encoding == 1 : "ASCII".equalsIgnoreCase((String) encProp))
                    tmpIS =
                        new InputStreamFromReader(
                                ParserHelper.getReaderFromInputSource(source));
                else
                    throw new IOException(ioe.getMessage());
            }

            // Null means no CobolIODirective property is set, so the data is read as plain
            // records.
            String ioDirStr = getIODirStr();
            if (ioDirStr != null) {
                d2eIO = true;

                IoUtility ioUtility = new IoUtility();
                // The raw stream is wrapped by the IO directive so that records come from the
                // directive's definition.
                d2eInput =
                    ioUtility.createInputStream(ioDirStr, "cobolInput", "", tmpIS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException("ERROR", "405-0005", e);
        }

        try {
            if (d2eIO) {
                IODirDataReader ioDirInput = new IODirDataReader(d2eInput);
                bytesReader = new BytesReader(ioDirInput);
            } else {
                RecordDataReader recordInput =
                    new RecordDataReader(tmpIS);

                try {
                    // The record length comes from the copybook's full length; if that call fails,
                    // the reader is used without a length.
                    recordInput.setRecordLenght(rule.getRuleFullLength());
                } catch (Exception e) {
                    // the record length stays unset
                }
                bytesReader = new BytesReader(recordInput);
            }
        } catch (Exception e) {
            throw new ParserException("ERROR", "405-0005", e);
        }
        // Cleared so that the next call to next builds a visitor bound to the new bytesReader.
        m_nodeVisitor = null;

        // Applied after the reader exists so the new reader receives it. Without the property, the
        // field keeps its earlier value and the new reader is not told.
        Object enc = this.getProperty("encoding".toUpperCase());
        if (enc != null)
            this.setEncoding(((String) enc).toUpperCase());
    }

    /**
     * prepare the rule information.
     * @throws CobolException
     * @throws ParserNotRecognizedException
     * @throws ParserNotSupportedException
     * @throws CopybookException
     * @throws Exception
     */
    private void setRule()
        throws
            CobolException,
            ParserNotRecognizedException,
            ParserNotSupportedException,
            CopybookException,
            Exception {
        // Assumes FILEPATHS holds a Boolean; the cast and unboxing need a non-null value.
        boolean isPathRelative = 
            ((Boolean) this.getProperty("filePaths".toUpperCase())).booleanValue();
        String uri = (String) this.getProperty("structure".toUpperCase());
        if (uri == null || uri.length() == 0)
            throw new CobolException(
                "FATAL_ERROR",
                "603-0002",
                new String[] { MsgHelper.getLogMsg("403-0004")});
        try {
        String templateSystemId = 
            (String) this.getProperty("templateSystemId".toUpperCase());
        // Relative copybook paths are resolved against the template's system id, but only when the
        // flag is true and an id is present.
        if (isPathRelative && templateSystemId != null) {
            uri = FileUtil.fullPath(templateSystemId, uri);
        }

            String is85Free =
                (String) this.getProperty("IsCOBOL85FreeFormat".toUpperCase());
            String copybookFormat =
                (String) this.getProperty("CopybookFormatType".toUpperCase());

            // The COBOL dialect comes from the free-format and copybook-format properties
            // together.
            byte cobolType = CobolUtil.getCobolType(is85Free, copybookFormat);

            // Cache key: with a null templateSystemId it starts with the text "null", so such
            // copybooks share keys by path alone.
            uri = templateSystemId + TEMPLATE_DIC_DELIM +  uri;

            // The static lock serialises the check and fill across all instances. Only the first
            // load for a key merges INPUT_STRUCTURE and post-processes; later runs reuse that
            // stored tree even if their INPUT_STRUCTURE differs.
            synchronized (lock) {
                if (DictionaryFactory.hasDictionary(uri))
                    rule = (CopybookNode) DictionaryFactory.getDictionary(null, uri, cobolType);
                else {
                    // TODO: It's ugly to set dictionary-related info
                    // by configuration. Dictionary should have fresh info
                    // on each execution.
                    rule = (CopybookNode) DictionaryFactory.getDictionary(null, uri, cobolType);
                    Element inputStructure =
                        (Element) getProperty("INPUT_STRUCTURE");
                    if (inputStructure != null) {
                        CopybookMergeUtil.merge(inputStructure, rule);
                    }
                    CobolUtil.postProcess(rule, null, null);
                    DictionaryFactory.setDictionary(uri, rule);
                }

            }
        }
        catch (DictionaryException de)
        {
          // Dictionary and IO failures are mapped to distinct fatal codes so callers can tell them
          // apart.
          throw new CobolException("FATAL_ERROR", "603-0003", de);
        }
        catch (IOException ioe)
        {
          throw new CobolException("FATAL_ERROR", "603-0001", ioe);
        }
        

    }


    /**
     * Preorder walk: each node's maps are built before its children are visited, covering the
     * whole tree.
     */
    public void buildConditionMaps(CopybookNode node) throws Exception {
        helper.buildMaps(node);
        List ch = node.getChildren();
        if (ch.size() > 0)
            for (Iterator it = ch.iterator(); it.hasNext();) {
                CopybookNode n2 = (CopybookNode) it.next();
                buildConditionMaps(n2);
            }

    }

    /**
     * Returns null when the CobolIODirective property is absent. Otherwise contentHandler must be
     * an InputHandler, because its Configure resolves the directive name.
     */
    public String getIODirStr() throws ParserException {
        String ioName = (String) this.getProperty("CobolIODirective".toUpperCase());
        if (ioName == null)
            return null;
        if (contentHandler == null)
            this.debug("contentHandler is null");
        Configure config = ((InputHandler) contentHandler).getConfigure();
        return CobolUtil.getIODirStr(ioName, config);
    }

    /**
     * Sets the input data and prepares the parser for iteration.
     * @param data InputSource
     * @throws ParserException
     */
    public void setInputSource(InputSource data) throws ParserException {
        // Performs the same preparation as parseImpl without emitting events, so the caller can
        // iterate with hasNext and next.
        setConfig(data);
        try {
            buildConditionMaps(rule);
        } catch (Exception ex) {
            throw new ParserException("ERROR", ex);
        }
    }

    public boolean hasNext() {
        return bytesReader.hasNextRecord();
    }
    /**
     * this method moves to the next record and returns it.
     */
    public Object next() {
        // The visitor is created on the first call after a reader is set and keeps that bytesReader.
        // Setting a new reader clears it so it is created again.
        if (m_nodeVisitor == null)
            m_nodeVisitor = new MyNodeVisitor(bytesReader);

        Element ret = null;
        CascadeException ce = null;
        try {
            // The reader moves to the next record first; the visitor then reads that record's
            // fields while walking rule.
            bytesReader.goNextRecord();
            ret = (Element) rule.accept(m_nodeVisitor, helper);
        } catch (CobolException cobolEx) {
            ce = cobolEx;
        } catch (TransformException te) {
            ce = te;
        } catch (IOException ioe) {
            // IO errors become 603-0006 and any other exception becomes 602-0004, each wrapped as
            // a CascadeException.
            ce = new CobolException("ERROR", "603-0006", new String[] {ioe.getMessage()});
        } catch (Exception ex) {
            ce = new CascadeException("ERROR", "602-0004", new String[] {ex.getMessage()}, ex);
        }
        // On error ret is still null because the assignment never ran. If the handler returns, the
        // caller gets null. If it throws, only the message survives inside a RuntimeException,
        // since Iterator.next cannot throw checked exceptions.
        if (ce != null)
            try {
                errorHandler.handleException(ce);
            } catch (CascadeException casEx) {
                throw new RuntimeException(casEx.getMessage());
            }
        return ret;
    }

    /**
     * Returns this object, so every iterator shares the same reader position and cannot restart.
     */
    public Iterator iterator() {
        return this;
    }

    /**
     * Loads the copybook directly by path: no cache key, no INPUT_STRUCTURE merge and no
     * postProcess, unlike setRule.
     */
    public void setCopyBook(String copy, boolean is85, String copyFormat)
            throws Exception {

        byte cobolType = CobolUtil.getCobolType(is85, copyFormat);

        try
        {
  		  rule = (CopybookNode) DictionaryFactory.getDictionary(null, copy, cobolType);
        } catch (DictionaryException de) {
        	de.printStackTrace();
            throw new InvalidDictionaryException("FATAL_ERROR", "403-0001", de); //$NON-NLS-1$
        } catch (IOException ioe) {
            throw new InvalidDictionaryException("FATAL_ERROR", "403-0001", ioe); //$NON-NLS-1$
        }
    }
    /**
     * set the record or line type data.
     * @param data InptuSource
     * @param type int
     * @param enc String
     * @throws Exception
     *         type - file type<br>
     *         1 - line based, read through an IODirDataReader<br>
     *         2 - record based, read through a RecordDataReader<br>
     *  enc - data encoding.<br>
     *        ASCII, EBCDIC<br>
     */
    public void setCobolData(InputSource data, int type, String enc)
            throws Exception {

        // A type other than 1 or 2 leaves bytesReader as it was, while the visitor is still
        // cleared and the encoding still set.
        IODirDataReader lineInput;
        RecordDataReader recordInput;
        int dataFileType = type;
        switch (dataFileType) {
            case 1 : // line based
                lineInput =
                    new IODirDataReader(ParserHelper.getInputStreamFromInputSource(data));
                bytesReader = new BytesReader(lineInput);
                break;
            case 2 : // record based
                recordInput =
                    new RecordDataReader(ParserHelper.getInputStreamFromInputSource(data));
                bytesReader = new BytesReader(recordInput);
                break;
        }
        m_nodeVisitor = null;
        this.setEncoding(enc);

    }

    /**
     * @param copy String
     * @param data String
     * @param encoding String
     * @param type int  2 for record, 1 for line,
     * @param is85 boolean  for Cobol 85 free format
     * @param copyFormat String  copybook format type
     * @throws Exception
     */
    public void xmlOutput(
        String copy,
        String data,
        String encoding,
        int type,
        boolean is85,
        String copyFormat)
        throws Exception {
        // Order matters: the copybook must be loaded before buildConditionMaps, and the reader
        // must exist before iteration.
        this.setCopyBook(copy, is85, copyFormat);
        this.setCobolData(new InputSource(data), type, encoding);
        buildConditionMaps(rule);
        Element tmpEl = null;
        // All records are gathered under one root element so the whole result can be dumped as a
        // single tree.
        Element output = new Element("test");
        for (Iterator it = this.iterator(); it.hasNext();) {
            tmpEl = (Element) it.next();
            if (tmpEl != null)
                output.addContent(tmpEl);
        }
        CobolUtil.dumpJDomTree(output);
    }

    public static void debug(Object obj) {
        System.out.println("<D>COBOLParser: "  + obj);
    }
    public static void print(Object obj) {
        System.out.println("<P>COBOLParser: "  + obj);
    }
    public static void printCommandLine() {
          System.out.println("COBOLParser -c <copybook> -d <data> -e <encoding> -t <1 for linebase; 2 for recordbase] -85f -cf <fix | var>");
    }

    /**
     * Shared by every instance, guarding the dictionary cache used in setRule.
     */
    static Object lock = new Object();
    public static void main(String[] args) {
        // At least four tokens are required, for example "-c book.cpy -d data.dat"; shorter input
        // only prints the usage.
        if (args.length < 4) {
            printCommandLine();
            return;
        }
        StringOption copy = new StringOption("-c");
        StringOption data = new StringOption("-d");
        // Defaults: ASCII encoding, type 1 (line based) and copybook format FIX; -85f is false
        // unless given.
        StringOption encode = new StringOption("-e", "ASCII");
        IntOption type = new IntOption("-t", 1);
        BooleanOption is85 = new BooleanOption("-85f");
        StringOption copyFormat = new StringOption("-cf", "FIX");
        CmdLineParser parser = new CmdLineParser();
        parser.addOption(copy);
        parser.addOption(data);
        parser.addOption(encode);
        parser.addOption(type);
        parser.addOption(is85);
        parser.addOption(copyFormat);

        try {
            parser.parse(args);
        } catch (CmdLineException e) {
            System.err.println(e.getMessage());
            printCommandLine();
            return;
        }

        try {
            COBOLParser cdp = new COBOLParser();
            // An error handler is required because next passes every record failure to
            // errorHandler.
            cdp.setErrorHandler(new ErrorHandlerAdapter());
            cdp.xmlOutput(
                copy.value,
                data.value,
                encode.value,
                type.value,
                is85.value,
                copyFormat.value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
