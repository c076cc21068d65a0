/*
 * Reads delimited EDI text segment by segment and turns it into SAX events or, through a
 * NodeBuilder, into one built node. Each entry point opens a reader and lets the subclass read the
 * envelope header, which can set the delimiters. It then reads the first segment and hands control
 * to a SEF file or dictionary, which calls back into readSegment, getElement, the loop stack and
 * the emit methods. The entry points are parseImpl, setInputSource, parseWithoutConfig and the
 * static parseResult. Shared state is the read cursor (currentLine, lineNumber, position,
 * lineLength), the current segment's elements, the loop stack and the error collector.
 */
package com.selverix.transform.parser;

import com.selverix.transform.ErrorHandler;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.EDIDictionary;
import com.selverix.transform.dictionary.SefFile;
import com.selverix.transform.dictionary.EdiAckWriter;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdifactOutput;
import com.selverix.transform.kernel.output.EdifactServiceStringOutput;
import com.selverix.transform.kernel.output.X12Output;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.EDIToolkit;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.xml.NodeBuilder;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Abstract base class for X12 and EDIFACT parsers.
 * 
 */
public abstract class EDIParser extends AbstractDocumentParser {

  /**
   * Segment terminator, first set by the subclass constructor and then overridden in turn by
   * applyFormatter, parseEnvelopeHeader or setDelimiters; it is forced to a newline when it
   * clashes with another separator.
   */
  protected String segmentDelimiter;
  protected String elementDelimiter;
  protected String componentDelimiter;
  protected char escapeChar;
  protected char decimalSeparator = '.';
  protected boolean validating;
  protected boolean lenient;
  /**
   * Segment ids collected for skipping; applyFormatter adds NTE when the formatter's
   * EDIIgnoreNTESegment variable is TRUE.
   */
  protected Set ignoredSegments = new HashSet();

  protected BufferedReader reader;
  protected int lineNumber;
  /**
   * Index in currentLine where the next segment starts; readNextLine resets it to 0 and
   * readSegment moves it past each delimiter.
   */
  protected int position;
  /**
   * Length of the trimmed current line, the bound for every delimiter search.
   */
  protected int lineLength;
  protected String currentLine;
  /**
   * DataElement list of the current segment; null before the first read and after the input runs
   * out.
   */
  protected List elements;

  /**
   * Segment ids of open loops; flushLoops emits a start element for each one in push order and
   * then empties it.
   */
  protected LinkedList loopStack;

  protected EDIDictionary dictionary;
  
  /**
   * Set when setInputSource or parseWithoutConfig finish; next() hands out the built node once and
   * clears it.
   */
  private boolean segmentReady = false;
  
  /**
   * Created by startErrorCollection, then moved into a MessageContext and dropped by
   * flushErrorGroup.
   */
  private ErrorCollection errorCollector;
  public String outputName;
  private boolean hasErrors = false;
  /**
   * A fresh map is made by loadSefFile and by parseResult; on the dictionary path it keeps
   * whatever value it had.
   */
  private Map structureMap;
  private EdiParseException segmentMaxException;
  private Collection segmentExceptions;  
  /**
   * Set only by parseResult, so that run drives the SEF file without calling the content handler.
   */
  private boolean suppressOutput = false;
  public EdiAckWriter extraDictionary;
  public String systemId;
	
	
	/**
	 * Segment tags that open and close a transaction, set by the subclass constructor.
	 */
	protected String transactionStartTag;
	protected String transactionEndTag;
  protected int segmentStartOffset;
  protected int segmentEndOffset;	
	protected String functionalId;
	protected String interchangeId;
	/**
	 * One MessageContext per flushErrorGroup call, in call order.
	 */
	private List errorGroups;
	
	/**
	 * Processes the input as if the output were 
	 * the specified format.
	 */
	public static void parseResult(
	  EdiOutput handler,
	  Result result,  
	  SefFile sefFile, 
	  ErrorHandler errorHandler) {
  	
	  // Picks a parser from the handler's type and copies that handler's separators into it, so
	  // text written with them is read back with the same ones. EdifactServiceStringOutput is
	  // tested before EdifactOutput, so it wins when a handler is both.
	  if (result != null) {
	    EDIParser parser = null;
	    if (handler instanceof EdifactServiceStringOutput) {
	      parser = new EdiFactParser(true);
	    }
	    else if (handler instanceof EdifactOutput) {
	  	  parser = new EdiHipaaParser(true);
	    }
	    else if (handler instanceof X12Output) {
	  	  parser = new X12Parser(true);
	    }
	    parser.suppressOutput = true;
	    // A fresh structure map is given to the SEF run; no SAX events are produced because output
	    // is suppressed.
	    parser.structureMap = new HashMap();
	    parser.segmentDelimiter = handler.getSegmentTerminator();
	    parser.elementDelimiter = handler.getElementDelimiter();
	    parser.componentDelimiter = handler.getComponentDelimiter();
	    parser.escapeChar = handler.getEscapeChar();
	    
	    // Set up reader depending on type of result.
	    String systemId = result.getSystemId();
	    try { 
	      // A system id takes precedence; only without one is the text taken from a StreamResult's
	      // writer.
	      if (systemId != null) {
	  	  parser.reader = 
	    		ParserHelper.getReaderFromInputSource(
	    		  new InputSource(systemId));
	      }
	      else if (result instanceof StreamResult) {
	        // Only a StringWriter yields text; any other writer leaves reader null, so nothing is
	        // parsed.
	        Writer writer = ((StreamResult)result).getWriter();
	        try {
	  	      if (writer instanceof StringWriter) {
	            parser.reader = 
	              new BufferedReader(
	                new StringReader(((StringWriter)writer).toString()));
	          }
          }
          finally {
            // The writer is closed once its contents are copied, whether or not it was a
            // StringWriter.
            if (writer != null) {
    	      writer.close();
    	    }
    	  }
  	  }
  
	      if (parser.reader != null) {
	        // Reset so the increment in readNextLine makes the first line number 1.
	        parser.lineNumber = 0;
        
          // Parse using SEF file.
          parser.parseSefFile(sefFile, systemId);
        }
	    }
  	  catch (ParserException pex) {
  	    // A ParserException goes to the error handler if one exists; anything the handler throws
  	    // is swallowed here.
  	    if (errorHandler != null) {
    	    try {
      	  	errorHandler.handleException(pex);
          }
          catch (Exception e) {
          }
	      }
	    }
	    catch (Exception ex) {
	    	// Other failures are only printed; parseResult never throws them to its caller.
	    	ex.printStackTrace();
	    }
	    finally {
	      try {
		      parser.reader.close();
		    }
		    catch (Exception e) {
		    }
	    }
    }
  }
	
  /**
   * Performs initial processing on the SEF file.
   */
  protected void parseSefFile(
    SefFile sefFile, String systemId) throws Exception {

    // Read first line.
    if (readNextLine() != null) {

      // Read envelope.
      position = 
        parseEnvelopeHeader(currentLine, position, lineNumber);
      
      // check delimiters 
      if (segmentDelimiter.equals(elementDelimiter)
      		|| segmentDelimiter.equals(componentDelimiter)
      		|| segmentDelimiter.equals(String.valueOf(escapeChar))) {
      	// A segment delimiter equal to the element, component or escape separator could not be
      	// told apart from them. Newline is used instead, and readSegment then lets the end of each
      	// line close a segment.
      	segmentDelimiter = "\n";
      }
      
      // Read first segment.
      if (elements == null) {
        // The subclass header parser may already have filled elements with the header segment, as
        // X12 does for ISA. Only otherwise is the first segment read here, so a current segment is
        // in place before the SEF file runs.
        readSegment();
      }
 
      // Now process SEF file.
      sefFile.parseInput(this, true, systemId);
    }
  }
  
  /**
   * Constructor.
   * @param validating True if validating, 
   *        false otherwise.
   */
  protected EDIParser(boolean validating) {
    this.validating = validating;
  }
  
  /**
   * Set the maximum segment exception returned
   * from the parser.
   */
  public void setSegmentMaxException(EdiParseException e) {
    segmentMaxException = e;
  }

  /**
   * Returns the maximum segment exception returned
   * from the parser.
   */
  public EdiParseException getSegmentMaxException() {
    // Holds only the last value given to setSegmentMaxException.
    return segmentMaxException;
  }

  /**
   * Adds a segment exception.
   */
  public void addSegmentException(EdiParseException e) {
    // The list is created on the first add, so getSegmentExceptions returns null until then.
    if (segmentExceptions == null) {
      segmentExceptions = new ArrayList();
    }
    segmentExceptions.add(e);
  }
  
  /**
   * Returns the segment exceptions added so far,
   * or null if none were added.
   */
  public Collection getSegmentExceptions() {
    return segmentExceptions;
  }
  
  /**
   * Returns parser name.
   */
  @Override
  abstract public String getParserName();
  
  /**
   * Returns the format id. 
   */
  abstract public byte getFormatId();

  /**
   * Returns the segment count of the input.
   */
  abstract public int getSegmentCount();
  
  /**
   * Increments and returns the segment count of the input.
   * @return The next segment count.
   */
  abstract public int nextSegmentNumber();
  
  /**
   * Resets the segment count to 0.
   */
  abstract public int resetSegmentCount();
  
  /**
   * Allows subclasses to adjust position 
   */
  abstract public int adjustPosition(int position);
  
  /**
   * Parses the input, generating events that are 
   * handled by the ContentHandler.
   * @param inputSource The InputSource for the stream being parsed.
   */
  @Override
  public void parseImpl(InputSource inputSource)
   throws IOException, ParserException {

    // Get reader from input source.
    reader = ParserHelper.getReaderFromInputSource(inputSource);
    
    try {
      // Line numbers start at 1 because readNextLine increments before it returns.
      lineNumber = 0; 
      // The formatter runs before the header is read, so separators taken from the header override
      // the formatter's.
      applyFormatter();

      // Read first line.
      if (readNextLine() != null) {

        // Read envelope.
        position = 
          parseEnvelopeHeader(currentLine, position, lineNumber);
      
        // check delimiters 
        if (segmentDelimiter.equals(elementDelimiter)
        		|| segmentDelimiter.equals(componentDelimiter)
        		|| segmentDelimiter.equals(String.valueOf(escapeChar))) {
        	segmentDelimiter = "\n";
        }
        
        // Read first segment.
        if (elements == null) {
          readSegment();
        }
        
        // A new loop stack for each parse, so loops left open by an earlier parse do not carry
        // over.
        loopStack = new LinkedList();

        // load sef template if there is, otherwise load dictionary resource
        SefFile sefFile = loadSefFile();
        // Stored for the exceptions thrown by readSegment and passed on to the SEF file.
        this.systemId = inputSource.getSystemId();

        // A structure property ending in .sef selects the SEF file; any other value goes through
        // the dictionary built from the header and structure properties.
        if (sefFile == null) {
          // Parse from root dictionary.
          loadDictionary().parseInput(this);
        }
        else {
          // Now process SEF file.
          sefFile.parseInput(this, false, systemId);        	
        }
      }
    }
		catch (IOException ioex) {
			// IOExceptions are rethrown as they are, so the generic catch below does not wrap
			// them.
			throw ioex;
		}
    catch (ParserException pex) {

      // If no error handler, throw exception.
      if (super.errorHandler == null) {
        throw pex;
      }
      
      // Otherwise, try handling error; if still errors, 
      // throw exception.
      else {
      	// The error handler may absorb the error; if it throws, the original ParserException is
      	// rethrown instead of the handler's exception.
      	try {
	        super.errorHandler.handleException(pex);
        }
        catch (Exception e) {
          throw pex;
        }
      }
    }
    catch (Exception ex) {
      // Any other failure reaches the caller as an EdiParseException.
      throw new EdiParseException("ERROR", ex);
    }
    finally {
    	try {
      	// endDocument is sent even after a failure, and its own errors are ignored.
      	super.contentHandler.endDocument();
      }
      catch (Exception e) {
      }
      try { reader.close(); } catch (IOException e) {}
    }
  }
  
  public void pushLoop(String segmentId) {
    loopStack.addLast(segmentId);
  }
  
  /**
   * Emits start elements for all pending loops, oldest first, then clears the stack; no end
   * elements are emitted here.
   */
  public void flushLoops() throws SAXException {
  	Iterator iter = loopStack.iterator();
  	while (iter.hasNext()) {
  		emitStartElement((String)iter.next(), null);
  	}
  	loopStack.clear();
  }
  
  public boolean popLoop() {
    // Returns false on an empty stack instead of throwing.
    if (loopStack.size() > 0) {
      loopStack.removeLast();
      return true;
    }
    return false;
  }

  /**
   * Returns the next segment's elements, reading further lines as needed, or null once the input
   * is exhausted. position is left after the delimiter, so the next call continues on the same
   * line.
   */
  public List readSegment() throws EdiParseException, IOException {
    int end;
    // Cleared first, so reaching the end of input returns null.
    elements = null;

    while (currentLine != null) {
      // The current line is used up; readNextLine resets position, and a null line ends the loop.
      if (position >= lineLength) {
        readNextLine();
        continue;
      }

      end = EDIToolkit.findNext(currentLine, position, lineLength, segmentDelimiter, escapeChar);
      // A delimiter at the start position means an empty segment. With '~' and the line
      // N1*A~~N2*B, the first call ends at 4 and sets position 5; the next call finds '~' at 5, so
      // end equals position and this error is thrown.
      if (end == position) {
        throw new EdiParseException(systemId, lineNumber+"", end+"", 0, "FATAL_ERROR", "transform.msg.edi.input.segment.required", new String[] {lineNumber+"", end+""} );
      }
      
      // A printable delimiter (at or above '!') must appear before the line ends. A
      // control-character delimiter such as the newline fallback is never in a trimmed line, so
      // the end of the line closes the segment.
      if (segmentDelimiter.charAt(0) >= '!' && end == lineLength) {
        throw new EdiParseException(systemId, lineNumber+"", lineLength+"", 0, "FATAL_ERROR", "transform.msg.edi.input.segment.delimiter.required", new String[] {lineNumber+"", lineLength+""} );
      }
      
      // Splits the text between position and end into DataElements by the element delimiter,
      // passing the escape character and the line number.
      elements = EDIToolkit.chopText(currentLine, position, end, lineNumber, elementDelimiter, escapeChar);

      // Skips a single character, the delimiter.
      position = end + 1;
      break;
    }
    
    return elements;
  }
  
  
  public List getElements() {
  	return elements;
  }

  /**
   * Returns the element or subelement at specified
   * indexes. If the subelement index is -1, then the
   * top-level element is returned.
   * @param element The index of the element to retrieve.
   * @param subelement The index of the subelement to retrieve, or
   *        -1 if the top-level element should be returned.
   * @return A 3-element array; index 0 contains the line, 
   *         index 1 contains the column, and index 2
   *         contains the element value, all as strings.
   */
  public String[] getElement(int element, int subelement) {
    String[] ret = new String[3];
    // Out-of-range indexes leave all three slots null instead of throwing.
    if (elements != null && elements.size() > element) {
      DataElement e = (DataElement)elements.get(element);
      if (subelement == -1) {
        ret[2] = e.value;
        ret[0] = e.lineNumber + "";
        ret[1] = e.position + "";
      }
      else {
        // The element is split again by the component delimiter on every call; nothing is cached.
        List subelements = EDIToolkit.chopElement(e, componentDelimiter);
        if (subelements != null 
          && subelements.size() > subelement) {
          DataElement se = (DataElement)subelements.get(subelement);
          ret[2] = se.value;
          ret[0] = se.lineNumber + "";
          ret[1] = se.position + "";
        }
      }
    }
    return ret;
  }

  public String[] getFirstElement() {
    return getElement(0, -1);
  }
  
  /**
   * Works on any list, with size taken as its length. Past the end, the value is empty and the
   * column points after the last element: a last element ABC at column 10 gives 3 + 1 + 10 = 14.
   * With no elements, line and column are "?".
   */
  public static String[] getElementAt(List elements, int size, int index) {
    String[] ret = new String[3];
    DataElement e;
    if (index < size) {
      e = (DataElement)elements.get(index);
      ret[2] = e.value;
      ret[0] = e.lineNumber + "";
      ret[1] = e.position + "";
    }
    else {
      ret[2] = "";
      if (size > 0) {
        e = (DataElement)elements.get(size - 1);
        ret[0] = e.lineNumber + "";
        ret[1] = e.value.length() + 1 + e.position + "";
      }
      else {
        ret[1] = "?";
        ret[0] = "?";
      }
    }
    return ret;  
  }
  
  protected String readNextLine() throws IOException {
    do {
      currentLine = reader.readLine();
      // Counts every physical line read, including blank lines and the final null read.
      lineNumber++;
      if (currentLine == null) {
        break;
      }
      // Lines are trimmed, so surrounding whitespace never reaches the delimiter search and blank
      // lines are skipped.
      currentLine = currentLine.trim();
      lineLength = currentLine.length();
    } while (lineLength == 0);
    
    // Called even at end of input, so the subclass count grows once per call, that is per
    // non-blank line, not per segment.
    nextSegmentNumber();
    position = 0;
    return currentLine;
  }

  protected abstract int parseEnvelopeHeader(
    String currentLine, 
    int position, 
    int lineNumber) throws Exception;

  public String getSegmentDelimiter() {
    return segmentDelimiter;
  }

  public String getElementDelimiter() {
    return elementDelimiter;
  }

  public String getComponentDelimiter() {
    return componentDelimiter;
  }

  public char getEscapeChar() {
    return escapeChar;
  }
  
  public char getDecimalSeparator() {
    return decimalSeparator;
  }
  
  public boolean isValidating() {
    return validating;
  }

  public void enableValidation() {
    validating = true;
  }
  
  public Set getIgnoredSegments() {
    return ignoredSegments;
  }

  /**
   * Look into hash and find the formatter assigned. Extract information from the formatter
   * and replace the fixed delimitors.
   */
  private void applyFormatter() throws Exception {
    // The formatter is looked up in the content handler's Configure under the value of the
    // EDIFORMATTER property, so the content handler must be an InputHandler here.
    String formatKey = (String) this.getProperty("EDIFormatter".toUpperCase());
    Map formatter = ((InputHandler)super.contentHandler).getConfigure().getItem(9, formatKey);
    if (formatter != null) {
      segmentDelimiter = resolveDelimiter(formatter, "SegmentDelimiter", segmentDelimiter);
      elementDelimiter = resolveDelimiter(formatter, "ElementDelimiter", elementDelimiter);
      componentDelimiter = resolveDelimiter(formatter, "ComponentElementDelimiter", componentDelimiter);
      // The current escape character goes through the same lookup as a one-character string, and
      // only the first character of the result is kept.
      escapeChar = resolveDelimiter(formatter, "EscapeCharacter", escapeChar + "").charAt(0);
      Variable var = (Variable)formatter.get("EDIIgnoreNTESegment");
      if ((var != null) && "TRUE".equalsIgnoreCase(var.getValue())) {
        this.ignoredSegments.add("NTE");
      }
    }
  }
  
  /**
   * Returns the formatter's value for key after CommonUtil.getDelimiter, turning the literal
   * sequences backslash-n and backslash-r into real newline and carriage-return characters. A
   * missing variable or an empty result keeps the current delimiter.
   */
  private String resolveDelimiter(Map formatter, String key, String separatorChar) throws Exception {
    String separator;
    Variable var = (Variable)formatter.get(key);
    if (var != null) {
      separator = CommonUtil.getDelimiter(var.getValue());
    } else {
      return separatorChar;
    }
    if (separator.length() > 0) {
      separator = separator.replace("\\n", "\n").replace("\\r", "\r");
      return separator;
    }
    return separatorChar;
  }
  
  private SefFile loadSefFile() throws Exception {
    String structure = (String) this.getProperty("structure".toUpperCase());
    // Returns null unless the structure property ends in .sef, compared case-insensitively.
    if (!structure.toLowerCase().endsWith(".sef")) {
      return null;
    }

    Configure configure = ((InputHandler)super.contentHandler).getConfigure();
    // Relative structure paths are resolved against the template's system id, when the
    // configuration says paths are relative and that id exists.
    if (configure.isPathRelative()) {
      String templateSystemId = configure.getTemplateSystemID();
      if (templateSystemId != null) {
        structure = FileUtil.fullPath(templateSystemId, structure);        
      }
    }
    
    structureMap = new HashMap();
    return DictionaryFactory.getSefFile(structure);
  }

  public Map getStructureMap() {
    return structureMap;
  }
  
  private EDIDictionary loadDictionary() throws Exception {
    String structure = (String)getProperty("structure".toUpperCase());
    String header = (String)getProperty("HEADER".toUpperCase());
    
    Configure configure = ((InputHandler)super.contentHandler).getConfigure();
    if (configure.isPathRelative()) {
      String templateSystemId = configure.getTemplateSystemID();
      if (templateSystemId != null) {
        structure = FileUtil.fullPath(templateSystemId, structure);
        // The header path is resolved only when it is non-empty; the subclass format id selects
        // the dictionary kind.
        if (header != null && header.length() > 0) {
          header = FileUtil.fullPath(templateSystemId, header);
        }
      }
    }
   
    return (EDIDictionary)DictionaryFactory.getDictionary(header, structure, getFormatId());
  }

  /**
   * The same lookup without resolving paths against the configuration; parseWithoutConfig uses it.
   */
  private EDIDictionary loadHeaderDictionary() throws Exception {
    String structure = (String)getProperty("structure".toUpperCase());
    String header = (String)getProperty("HEADER".toUpperCase());
     
    return (EDIDictionary)DictionaryFactory.getDictionary(header, structure, getFormatId());
  }

  /**
   * Generates a SAX startElement event.
   * @param name The element name.
   * @param attrs List of attributes.
   */
  public void emitStartElement(String name, List attrs) throws SAXException {
  	// Each attribute is a two-string array of name and value; a null attrs gives the handler a
  	// null Attributes.
  	if (suppressOutput) return;
    AttributesImpl attributes = null;
    if (attrs != null) {
      attributes = new AttributesImpl();
      Iterator iter = attrs.iterator();
      while (iter.hasNext()) {
        String[] att = (String[])iter.next();
        attributes.addAttribute(
          "", 
          att[0], 
          att[0],
          "STRING",
          att[1]);
      }
    }
    super.contentHandler.startElement(
      null, name, name, attributes);
  }

  /**
   * Generates the SAX endElement event.
   * @param name The element name.
   */
  public void emitEndElement(String name) throws SAXException {
  	if (suppressOutput) return;
    super.contentHandler.endElement(
      null, name, name);
  }
  
  /**
   * Generates the SAX characters event.
   * @param value The character buffer.
   */
  public void emitCharacters(String value) throws SAXException {
  	if (suppressOutput) return;
    super.contentHandler.characters(value.toCharArray(), 0, value.length());
  }
  
  // Returns the built node once after a completed parse, otherwise null.
  @Override
  public Object next() {
	  if (segmentReady)  {
		  // The cast holds because setInputSource and parseWithoutConfig install a NodeBuilder
		  // before they set segmentReady.
		  NodeBuilder builder = (NodeBuilder)super.contentHandler;
		  Object obj = builder.getBuildedNode();
		  segmentReady = false;
		  return obj;
	  }
	  else {
		  return null;
	  }
  }
  
  @Override
  public void setInputSource(InputSource source) throws ParserException {
    try {
      reader = ParserHelper.getReaderFromInputSource(source);
      lineNumber = 0;
      try {
        // applyFormatter and loadDictionary run before the NodeBuilder replaces the content
        // handler, because both read the configuration from the current InputHandler.
        applyFormatter();
  
        EDIDictionary edid = null;
        edid = loadDictionary();
	  	  super.contentHandler = new NodeBuilder();
	      // Read first line.
	      if (readNextLine() != null) {

	        // Read envelope.
	        position = 
	          parseEnvelopeHeader(currentLine, position, lineNumber);
	      
	        // check delimiters 
	        if (segmentDelimiter.equals(elementDelimiter)
	        		|| segmentDelimiter.equals(componentDelimiter)
	        		|| segmentDelimiter.equals(String.valueOf(escapeChar))) {
	        	segmentDelimiter = "\n";
	        }
	        
	        // Read first segment.
	        if (elements == null) {
	          readSegment();
	        }
	        loopStack = new LinkedList();
	      }
      	// The dictionary drives readSegment and the emit calls; endDocument then completes the
      	// node, which becomes ready for next().
      	edid.parseInput(this);
      	super.contentHandler.endDocument();
      	segmentReady = true;
      } catch (IOException ioe) {
    	  // Each failure reaches the caller as a ParserException: IOExceptions and other
    	  // exceptions are wrapped, and ParserExceptions pass through.
    	  throw new EdiParseException("ERROR", ioe);
      } 
      catch (ParserException pe){
    	  throw pe;
      }
      catch(Exception e) {
    	  e.printStackTrace();
    	  throw new EdiParseException("ERROR", e);
  	  } finally {

  	  	try { reader.close(); } catch (Exception e) {e.printStackTrace();}
      }
    } 
    catch (Exception e1) {
    	// Every exception ends here and reaches the caller as a ParserException.
    	if (e1 instanceof ParserException) {
    	  throw (ParserException)e1;
    	}
    	throw new EdiParseException("ERROR", e1);
    }
  }

  public boolean isLenient() {
    return lenient;
  }
  
  /**
   * Works like setInputSource but skips the formatter and the configured path resolution, and
   * forces validating and lenient mode.
   */
  public void parseWithoutConfig(InputSource source) throws ParserException {
    try {
      reader = ParserHelper.getReaderFromInputSource(source);
      lineNumber = 0;
      try {
        loopStack = new LinkedList();
        this.validating = true;
        this.lenient = true;
  
        EDIDictionary edid = null;
        edid = loadHeaderDictionary();
	  	  super.contentHandler = new NodeBuilder();
	      // Read first line.
	      if (readNextLine() != null) {
	        // Read envelope.
	        position = 
	          parseEnvelopeHeader(currentLine, position, lineNumber);
	      
	        // check delimiters 
	        if (segmentDelimiter.equals(elementDelimiter)
	        		|| segmentDelimiter.equals(componentDelimiter)
	        		|| segmentDelimiter.equals(String.valueOf(escapeChar))) {
	        	segmentDelimiter = "\n";
	        }
	        
	        // Read first segment.
	        if (elements == null) {
	          readSegment();
	        }
	        loopStack = new LinkedList();
	      }
      	edid.parseInput(this);
      	super.contentHandler.endDocument();
      	segmentReady = true;
      } catch (IOException ioe) {
    	  throw new EdiParseException("ERROR", ioe);
      } 
      catch (ParserException pe){
    	  throw pe;
      }
      catch(Exception e) {
    	  throw new EdiParseException("ERROR", e);
  	  } finally {

  	  	try { reader.close(); } catch (Exception e) {e.printStackTrace();}
      }
    } 
    catch (Exception e1) {
    	if (e1 instanceof ParserException) {
    	  throw (ParserException)e1;
    	}
    	throw new EdiParseException("ERROR", e1);
    }
  }

  /**
   * Records an element-level error.
   */
  public void reportError(
    int ediCode, 
    int errorCode,
    String segmentId,
    String elementNo,
    String description) {

    // Requires startErrorCollection since the last flushErrorGroup, otherwise errorCollector is
    // null.
    errorCollector.addError(
      ediCode, 
      errorCode, 
      segmentId, 
      elementNo, 
      description);
  }

  /**
   * Records a segment-level error.
   */
  public void reportSegmentError(
    int errorKey, 
    int errorCode, 
    String errorSegment,
    String errorDesc) {

    errorCollector.setSingleError(
      errorKey, 
      errorCode, 
      errorSegment, 
      errorDesc);
    // Only segment-level errors set this flag; reportError does not.
    hasErrors = true;
  }

  public void startErrorCollection() {
  	// Calling it again keeps the existing list and collector.
  	if (errorGroups == null) {
  		errorGroups = new ArrayList();
  	}
  	if (errorCollector == null) {
  	  errorCollector = new ErrorCollection();
  	}
  }
  
  public void flushErrorGroup() {
  	// Stores the current interchange and functional ids together with the collector, then drops
  	// the collector, so the next group needs startErrorCollection again.
  	MessageContext context = new MessageContext(interchangeId, functionalId, errorCollector);
  	errorGroups.add(context);
  	errorCollector = null;
  }
  
  public List getErrorGroups() {
  	return errorGroups;
  }

  
  /**
   * Sets the separators; null or empty values are ignored.
   */
  public void setDelimiters(
    String segmentDelim,
    String elementDelim,
    String componentDelim,
    String escapeString) {

    if (segmentDelim != null && segmentDelim.length() > 0) {
      segmentDelimiter = segmentDelim;  
    }
    if (elementDelim != null && elementDelim.length() > 0) {
      elementDelimiter = elementDelim;
    }
    if (componentDelim != null && componentDelim.length() > 0) {
      componentDelimiter = componentDelim;
    }
    if (escapeString != null && escapeString.length() > 0) {
      // Only the first character of escapeString is used.
      escapeChar = escapeString.charAt(0);
    }
  }
  
  public String getTransactionStartTag() {
  	return transactionStartTag;
  }
  
  public String getTransactionEndTag() {
  	return transactionEndTag;
  }  
  
  public int getSegmentStartOffset() {
  	return segmentStartOffset;
  }
  
  public int getSegmentEndOffset() {
  	return segmentEndOffset;
  }
  
  public String getFunctionalId() {
  	return functionalId;
  }
  
  public void setFunctionalId(String id) {
  	this.functionalId = id;
  }

  public String getInterchangeId() {
  	return interchangeId;
  }
  
  public void setInterchangeId(String id) {
  	this.interchangeId = id;
  }
}
