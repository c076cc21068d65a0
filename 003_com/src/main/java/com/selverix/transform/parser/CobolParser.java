/*
 * Turns record data into XML by reading it against a COBOL copybook tree. loadStructure resolves
 * the copybook from parser properties and takes the tree from the DictionaryFactory cache, or
 * builds, merges and caches it. openSource then wraps the input in a BytesReader, over either a
 * D2E stream when an IO directive is set or a plain record reader. visitNode walks the tree once
 * through the shared nodeHandler, and each next call reads one record and has an
 * ElementBuildingVisitor build its element. The required order is openSource (or loadCopybook plus
 * openDataSource), then visitNode, then iteration; parse does all three and emits each element as
 * SAX events.
 */
package com.selverix.transform.parser;

import com.selverix.d2e.io.D2EInputStream;
import com.selverix.d2e.io.IoUtility;
import com.selverix.transform.LicenseException;
import com.selverix.transform.TransformException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.dictionary.DictionaryException2;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.util.MessageFormatter;
import com.selverix.transform.util.cobol.CobolException;
import com.selverix.transform.util.copybook.CopybookMerger;
import com.selverix.transform.util.copybook.TransformFailure;
import com.selverix.transform.util.cobol.CobolHelper;
import com.selverix.transform.util.cobol.CobolUtil;
import com.selverix.transform.util.cobol.CopybookNode;
import com.selverix.transform.util.reader.BytesReader;
import com.selverix.transform.util.reader.IoDirDataReader;
import com.selverix.transform.util.reader.RecordDataReader;
import com.selverix.transform.util.visitor.ElementBuildingVisitor;
import com.selverix.transform.util.flatdata.FlatDataException;
import com.selverix.transform.util.input.ReaderFactory;
import com.selverix.transform.util.resource.UrlResources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Element;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.opts.BooleanOption;
import org.kohsuke.args4j.opts.IntOption;
import org.kohsuke.args4j.opts.StringOption;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class extracts data structure out of Cobol file. A valid structure can be a record or set of records.
 * The Cobol file type is defined by a structure which is mainly a copybook file. 
 * The data file is either separate by line feeds or one long string including all records. 
 * The records in the data file are converted to XML for the TRANSFORM to continue other procedure.
 **/
public class CobolParser extends AbstractParser {

   /** read flat file as a record */
   protected BytesReader recordReader = null;
   
   /** can be record or group or elementary nodes in the copybook tree structure */
   protected CopybookNode rootNode = null;
   
   /** ascii (1) or ebcdic (2) encoding */
   protected int encodingType = 1;
    
    /** the handler passed to the node visitors */  
   protected CobolHelper nodeHandler = new CobolHelper();

   /*
    * builds the elements of one record of the data file 
    * from the copybook tree
    */
    protected ElementBuildingVisitor elementCursor = null;
    
    /*
     * Creates a new CobolParser 
     */
    private CobolParser(){        
    }

    /**
     * Only way to get an instance from outside the class, because the constructor is private.
     */
    public static CobolParser newInstance(){
        return new CobolParser();
    }
    
    public String getName2() {
        return "COBOLParser";
    }
    
    /**
     * A null name leaves the current type unchanged; "ascii" or "ebcdic" in any case maps to 1 or
     * 2, and any other name throws. Once a reader exists, the new type is pushed to it as well;
     * before that it is only stored.
     */
    public void setEncoding(String e1) throws ParserException{
        if (e1 == null) {
            return;
        }
        if ("ASCII".equalsIgnoreCase(e1)) {
            this.encodingType = 1;
        } else if ("EBCDIC".equalsIgnoreCase(e1)) {
            this.encodingType = 2;
        } else {
            throw new ParserException("ERROR", "405-0006");
        }
        
        // The reader is still null if this runs before openSource or openDataSource.
        if (recordReader != null) {
            recordReader.setEncoding(encodingType);
        }
    }
    
    public int getEncodingType(){
        return this.encodingType;
    }
    
    /**
     * Returns null if encodingType holds any value other than 1 or 2.
     */
    public String getEncodingName(){
        String ret = null;
        switch (encodingType) {
            case 1:
                ret = "ASCII";
                break;
            case 2:
                ret = "EBCDIC";
                break;
            default:
        }
        return ret;
    }

    /**
     * Opens the source and visits the whole tree, then pulls one element per record and writes it
     * to contentHandler through CobolUtil.emitXml, finishing with endDocument; every failure is
     * wrapped in a ParserException.
     */
    public void parse(InputSource source) throws ParserException{
        openSource(source);

        try{
            // The handler must have seen every node before records are read, because next passes
            // this same nodeHandler to accept.
            visitNode((CopybookNode)rootNode);
        } catch (Exception ex) {
            throw new ParserException("ERROR", ex);
        }
        
        try{ 
            Iterator it = asIterator();
            while (it.hasNext()) {
                Element tmpEl=(Element)it.next();
                // next yields null when a record failed and errorHandler did not throw, so that
                // record produces no output.
                if (tmpEl==null) {
                    continue;
                }
                CobolUtil.emitXml(tmpEl,contentHandler);
            }
            contentHandler.endDocument();
         } catch (SAXException saxe){
            throw new ParserException("ERROR", saxe);
         } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException("ERROR", e);
         }
    }
    
    
  /**
   * The copybook is loaded before the data stream is opened, so a bad structure fails with code
   * 405-0003 without touching the input.
   */
  protected void openSource(InputSource source) throws ParserException{

        if (source == null) {
            throw new ParserException("ERROR", "405-0004");
        } 

        InputStream tmpIS = null;
        boolean d2eIO = false;
        D2EInputStream d2eInput = null;

        try {
            loadStructure();
        } catch (Exception setupEx) {
            throw new ParserException("ERROR", "405-0003", new String[]{setupEx.getMessage()});
        }

       
        try {
            tmpIS = ReaderFactory.openStream(source);
            String ioDirStr = this.getIoDirective();
            // When a CobolIODirective property is set, the raw stream is wrapped in a D2E stream
            // named "cobolInput"; otherwise records are read straight from the raw stream.
            if (null != ioDirStr) {
                d2eIO = true;
                IoUtility ioUtility = new IoUtility();
                d2eInput = ioUtility.createInputStream(ioDirStr, "cobolInput", "", tmpIS);
            }else{
                d2eIO=false;
            }
        } catch (Exception streamEx) {
            streamEx.printStackTrace();

            throw new ParserException("ERROR", "405-0005", streamEx);
        }

        try{
            if (d2eIO) {
                IoDirDataReader ioDirInput = new IoDirDataReader(d2eInput);
                recordReader = new BytesReader(ioDirInput);
            } else {
                RecordDataReader recordInput = new RecordDataReader(tmpIS);
                recordReader = new BytesReader(recordInput);
            }
        } catch (Exception readerEx) {            
            throw new ParserException("ERROR", "405-0005", readerEx);
        }

       
        // Property keys are looked up upper-cased, so this reads "ENCODING"; applying it after
        // recordReader exists lets setEncoding reach the reader.
        String enc = (String) this.getProperty("encoding".toUpperCase());
        if (enc != null) {
            this.setEncoding(enc.toUpperCase());
        }
    }
    
    
    
    private void loadStructure() throws CobolException,
            StructureException, 
            UnsupportedFeatureException, TransformFailure, Exception {
        // prepare abstract syntax tree for a copybook data file 
        // through DictionaryFactory static method
        boolean isPathRelative = ((Boolean) this.getProperty("filePaths".toUpperCase())).booleanValue();
        // A null or empty structure URI stops loading with code 603-0002.
        String uri = (String) this.getProperty("structure".toUpperCase());
        if ((null == uri) || (uri.length() == 0)) {
            throw new CobolException("FATAL_ERROR",
                    "603-0002",
                    new String[]{MessageFormatter.format("403-0004")});
        }

        try {
            // The URI is resolved against templateSystemId only when filePaths is true and that
            // property is present; otherwise it is used as given.
            if (isPathRelative) {
                String templateSystemId = (String) this.getProperty("templateSystemId".toUpperCase());
                if (templateSystemId != null) {
                    uri = UrlResources.resolveRelativeUri(templateSystemId, uri);
                }
            }

            String is85Free = (String) this.getProperty("IsCOBOL85FreeFormat".toUpperCase());
            String copybookFormat = (String) this.getProperty("CopybookFormatType".toUpperCase());
            // The copybook dialect comes from two string properties, the COBOL 85 free-format flag
            // and the copybook format type.
            byte cobolType = CobolUtil.cobolTypeOfString(is85Free, copybookFormat);
        
            // A cached tree is reused as stored. A new tree gets INPUT_STRUCTURE merged into it
            // and its contexts assigned before caching, so later parsers with the same URI skip
            // both steps and share the first merge.
            if(DictionaryFactory.contains(uri)){
               rootNode = (CopybookNode) DictionaryFactory.acquire(
                    null,
                    uri, cobolType);
            } else{
               rootNode = (CopybookNode) DictionaryFactory.acquire(
                    null,
                    uri, cobolType); 
               
               Element inputStructure = (Element)this.getProperty("INPUT_STRUCTURE");
               if (inputStructure!=null) {
                   CopybookMerger.mergeIntoRecord(inputStructure, rootNode);
               }
               
               CobolUtil.assignContexts(rootNode, (Stack)null, (Map)null);
               DictionaryFactory.put(uri, rootNode);
            }
        } catch (DictionaryException2 de) {
            // Dictionary failures become code 603-0003 and I/O failures 603-0001, both at
            // FATAL_ERROR level.
            throw new CobolException("FATAL_ERROR",
                    "603-0003", de);
        } catch (IOException ioe) {
            throw new CobolException("FATAL_ERROR",
                    "603-0001", ioe);
        }
    }
    
    
    
    /**
     * Pre-order, depth-first walk: the handler sees each parent before its children, and children
     * in list order. getChildren must return a list, possibly empty, for every node.
     */
    public void visitNode(CopybookNode node) throws Exception {
       nodeHandler.handleNode(node);
        
       List children = node.getChildren();
       if( children.size() > 0 ){
            Iterator it = children.iterator();
		           
            while (it.hasNext()){
                CopybookNode child = (CopybookNode) it.next();
                visitNode(child);
            }
       }
    }

    /**
     * Returns null when no directive name is set, which makes openSource use the plain reader.
     */
    public String getIoDirective() throws ParserException{
        String ioName = (String)this.getProperty("CobolIODirective".toUpperCase());
        if (null == ioName) {
            return null;
        }
        
        if (contentHandler == null) {
           logDebug("contentHandler is null");
        }
        
        // The name is resolved against the Configure of contentHandler, so contentHandler must be
        // a SaxEventHandler here.
        Configure config =  ((SaxEventHandler)contentHandler).getContext();
        String ioDirStr = CobolUtil.resolveIoDirective(ioName, config);
        return ioDirStr;
    }
    
    /**
     * Opens the data and visits the copybook tree without emitting any content.
     *
     * @param data  - input source of the data file
     */
    public void prepare(InputSource data) throws ParserException {   
        // Same setup as parse but emits nothing; the caller then drives hasNext and next.
        this.openSource(data);
        try{
            visitNode((CopybookNode)this.rootNode);
         } catch (Exception ex) {
            throw new ParserException("ERROR", ex);
         }
    }
    
    /**
     * Delegates to the reader, so openSource or openDataSource must have run first.
     */
    public boolean hasNext(){
        boolean next = recordReader.hasMore();
        return next;
    }
     
                
    /**
     * Reads one record and walks the tree over it. Cobol and license errors, and I/O errors
     * wrapped as 603-0006, go to errorHandler. If that handler throws, the failure is rethrown as
     * an unchecked RuntimeException carrying its message; otherwise null is returned.
     */
    public Object next(){

        // Created once and bound to the reader present at the first call; later calls reuse it
        // even if recordReader has since been replaced.
        if (elementCursor==null){
            elementCursor = new ElementBuildingVisitor(recordReader);
        }
        Element ret = null;
        
        TransformException ce = null;
        try {
            recordReader.readRecord();
            ret = (Element)rootNode.accept(elementCursor, nodeHandler);
        } catch (CobolException cobolEx) {
            ce = cobolEx;
        } catch (LicenseException te) {
            ce = te;
        } catch (IOException ioe) {
            ce = new CobolException("ERROR", "603-0006", new String[]{ioe.getMessage()});
        } catch (Exception ex) {
            // Other exceptions are only logged, never passed to errorHandler, and the result stays
            // null.
            this.logDebug("unexpected exception:" +  ex.getMessage());
        }
        
        if (ce != null) {
            try {
                errorHandler.handleError(ce);
            } catch (TransformException casEx) {
                throw new RuntimeException(casEx.getMessage());
            }
        }
        return ret;
    }
    
    /**
     * Returns this parser itself, so hasNext and next above drive the iteration.
     */
    public Iterator asIterator(){
        return (Iterator)this;
    }

    
    
// the methods are used to test the class with a copybook file and a data file
  public void loadCopybook(String copy, boolean is85, String copyFormat)
        throws Exception {
    
    // Unlike loadStructure, takes the dialect as direct arguments and does no merge, context
    // assignment or caching; both failure kinds become FlatDataException 403-0001.
    byte cobolType = CobolUtil.cobolTypeOfFlag(is85, copyFormat);
    
    try {
      rootNode = (CopybookNode) DictionaryFactory.acquire(
          null,
          copy, cobolType);
     } catch (DictionaryException2 de) {
    	de.printStackTrace();
      throw new FlatDataException("FATAL_ERROR",
          "403-0001", de);
    } catch (IOException ioe) {
      throw new FlatDataException("FATAL_ERROR",
          "403-0001", ioe);
    }
   }

  
  /**
   * Type 1 reads through IoDirDataReader and type 2 through RecordDataReader; any other type
   * leaves recordReader as it was, which is null if nothing was opened before.
   */
  public void openDataSource(InputSource data, int type, String enc) throws Exception {
        
    // 1: line based data, 2: record based data
    switch (type) {
    case 1:
        IoDirDataReader lineInput = new IoDirDataReader(ReaderFactory.openStream(data));
        this.recordReader = new BytesReader(lineInput);
        break;
    case 2:
        RecordDataReader recordInput = new RecordDataReader(ReaderFactory.openStream(data));
        this.recordReader = new BytesReader(recordInput);
        break;
    default:
    }
    // A null enc keeps the current encoding type.
    this.setEncoding(enc);
 }    
 
  /**
   * Test pipeline: every non-null record element is gathered under one "test" root and printed,
   * instead of being emitted as SAX events.
   */
  public void parseToXml(String copy, String data, String s, int type,
          boolean is85, String copyFormat)
      throws Exception {
         loadCopybook(copy, is85, copyFormat);
        
         openDataSource(new InputSource(data), type, s);
         
         visitNode((CopybookNode) rootNode);

         Element output = new Element("test");
         Element tmpEl=null;
         Iterator it = this.asIterator();
         while (it.hasNext()) {
            tmpEl=(Element)it.next();
            if (tmpEl==null) {
                continue;
            }
           output.addContent(tmpEl);
         }
      
         CobolUtil.printXml(output);
  }
   
  /**
   * Debug and progress lines go to standard output, tagged <D> or <P>.
   */
  public static void logDebug(Object obj) {
    System.out.println("<D>COBOLParser: " + obj);
  }

  public static void logProgress(Object obj) {
    System.out.println("<P>COBOLParser: " + obj);
  }
  
  public static void printUsage() {
    System.out.println("COBOLParser " + "-c <copybook> " + "-d <data> "
        + "-e <encoding> " + "-t <1 for linebase; 2 for recordbase] "
        + "-85f " + "-cf <fix | var>");
  }
  
  // run the process for testing
  public static void runCli(String[] args) {
    // At least four tokens are needed, for example "-c a.cpy -d a.dat", which is exactly four;
    // fewer prints usage and returns.
    final int MIN_ARGS_SIZE = 4;

    if (args.length < MIN_ARGS_SIZE) {
      printUsage();
      return;
    }

    StringOption copy = new StringOption("-c");
    StringOption data = new StringOption("-d");
    // Defaults apply when an option is omitted: ASCII encoding, type 1 (line based) and FIX
    // copybook format; -85f is a flag that is off unless given.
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
      printUsage();
      return;
    }

    // Any failure in the run is printed as a stack trace and not rethrown.
    try {
    	CobolParser cdp = new CobolParser();
        
      cdp.parseToXml(copy.value, data.value, encode.value, type.value, is85.value, copyFormat.value);
     }catch (Exception e) {
      e.printStackTrace();
    }
  }
}
