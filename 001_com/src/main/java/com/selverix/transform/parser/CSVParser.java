package com.selverix.transform.parser;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.ErrorLocator;
import com.selverix.transform.kernel.EngineFactory;
import com.selverix.transform.kernel.ErrorHandlerAdapter;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.tree.MagicElement;
import com.selverix.transform.util.CSVTokenizer;
import com.selverix.transform.util.EncodeHelper;
import com.selverix.transform.util.UtilException;
import com.selverix.transform.util.xml.NodeBuilder;
import com.selverix.transform.util.xml.ParserHelper;
import com.selverix.transform.util.xml.SortHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handy class for <tt>ContentHandler</tt> to convert commas separated file into
 * SAX events. It does not consume memory in order to suit to treat big file as
 * most of CSV files. For each line a &lt;CSV&gt; element wraps all others
 * leaves as &lt;column&gt; element. The first line includes column names and
 * other lines include column values. Here is one example: <br><br>
 * <font color="#ff0000">CSV data file "sw.csv":(notepad) </font> <br>
 * NAME,TITLE,DEPT,EID DOE,CHAIRMAN,Admin,100001<br>
 * "JANE ROE",MANAGER,HR,200001 <br>
 * Roe ,CTO,"Research
 * &amp; development",300001 <br><br>
 * <font color="#ff0000">XML document after conversion:</font> 
 * <b>CSV.xml</b><br>
 * &lt;CSV&gt;<br>
 *   &lt;NAME&gt;DOE&lt;/NAME&gt;<br>
 *   &lt;TITLE&gt;CHAIRMAN&lt;/TITLE&gt;<br>
 *   &lt;DEPT&gt;Admin&lt;/DEPT&gt;<br>
 *   &lt;EID&gt;100001&lt;/EID&gt;<br>
 * &lt;/CSV&gt;<br>
 * &lt;CSV&gt;<br>
 *   &lt;NAME&gt;JANE ROE&lt;/NAME&gt;<br>
 *   &lt;TITLE&gt;MANAGER&lt;/TITLE&gt;<br>
 *   &lt;DEPT&gt;HR&lt;/DEPT&gt;<br>
 *   &lt;EID&gt;200001&lt;/EID&gt;<br>
 * &lt;/CSV&gt;<br>
 * &lt;CSV&gt;<br>
 *   &lt;NAME&gt;Roe &lt;/NAME&gt;<br>
 *   &lt;TITLE&gt;CTO&lt;/TITLE&gt;<br>
 *   &lt;DEPT&gt;Research &amp; development&lt;/DEPT&gt;<br>
 *   &lt;EID&gt;300001&lt;/EID&gt;<br>
 * &lt;/CSV&gt;<br>
 * <br>
 * <font color="#ff0000">SAX events received by ContentHandler:</font><br><br>
 * <b>CSV.xml</b><br>
 * startElement: CSV<br>
 * startElement: NAME<br>
 * chars: DOE<br>
 * endElement: NAME<br>
 * startElement: TITLE<br>
 * chars: CHAIRMAN<br>
 * endElement: TITLE<br>
 * startElement: DEPT<br>
 * chars: Admin<br>
 * endElement: DEPT<br>
 * startElement: EID<br>
 * chars: 100001<br>
 * endElement: EID<br>
 * endElement: CSV<br>
 * startElement: CSV<br>
 * startElement: NAME<br>
 * chars: JANE ROE<br>
 * endElement: NAME<br>
 * startElement: TITLE<br>
 * chars: MANAGER<br>
 * endElement: TITLE<br>
 * startElement: DEPT<br>
 * chars: HR<br>
 * endElement: DEPT<br>
 * startElement: EID<br>
 * chars: 200001<br>
 * endElement: EID<br>
 * endElement: CSV<br>
 * startElement: CSV<br>
 * startElement: NAME<br>
 * chars: Roe <br>
 * endElement: NAME<br>
 * startElement: TITLE<br>
 * chars: CTO<br>
 * endElement: TITLE<br>
 * startElement: DEPT<br>
 * chars: Research<br>
 * &amp;<br>
 * chars: development<br>
 * endElement: DEPT<br>
 * startElement: EID<br>
 * chars: 300001<br>
 * endElement: EID<br>
 * endElement: CSV<br>
 * endDocument<br>
 * </p>
 */
public class CSVParser extends AbstractDocumentParser {
	
  /**
   * Element name that wraps every data row, and the root name returned by getCSVStructure.
   */
  public final static String CSV_WRAPPER = "CSV";

  /** Name of parser */
  private static final String name = "CSVParser";

  /** Delimiter of each columns */
  private char delimiter = ',';

  /** Quote Character */
  private static final char QUOTE_CHAR = '"';

  private BufferedReader reader;
  /**
   * Logical lines read so far, header included. 0 means the header is still unread, so parse()
   * reads it first. Validation errors also report it as the record number.
   */
  private int counter = 0;

  /** parent for parse tree */
  private MagicElement parent;

  /** Names of columns for this file **/
  private List column_names;
  
  /**
   * Used only to locate validation errors in the source.
   */
  private String m_systemId;

  /**
   * enabled turns on column-count checks and keeps blank lines. parsing makes parse() return after
   * each row instead of running to the end of input.
   */
  private CSVParser(boolean aValidate, boolean isIterator) {
    enabled = aValidate;
    parsing = isIterator;
  }

/** Factory method to instantiate parser */
  public static CSVParser newParser(boolean aValidate, boolean isIterator) {
    return new CSVParser(aValidate, isIterator);
  }

  /** Return name of parser */
  public String getParserName() {
    return name;
  }

  /**
   * Set the name of columns
   */
  void setColumnNames() throws IOException {
          //skip blank lines
          String line = parseLine( reader, enabled );
          // An empty first logical line leaves column_names unset, but counter still advances.
          if( line.length() > 0 )
            column_names = tokenizeLine(line);
    counter++;
  }

  /**
   * Parse the CSV input source into SAX events.
   */
  public void parseImpl(InputSource input)
      throws IOException, ParserException {
    // The delimiter must be set before any line is tokenized.
    setupDelimiter();
    reader = ParserHelper.getReaderFromInputSource(input);
    m_systemId = input.getSystemId();
    parse();
  }
  
  class LocatedParserException extends ParserException{
    private Collection errorLocators;
    
    public LocatedParserException(String level,String msgCode, String[] args){
      super(level, msgCode, args);
      // Locators are built only for GUI calls; otherwise getErrorLocators returns null. The line
      // is the logical record count, so a record spanning several physical lines shifts later
      // positions.
      if(EngineFactory.gui_call){
        errorLocators = new ArrayList(1);
        errorLocators.add(new ErrorLocator(m_systemId, true, counter, 1, args[0].length(), detailMessage));
      }        
    }
    public Collection getErrorLocators(){
      return errorLocators;
    }
  }

  /**
   * Parse a line of SAX input. &lt;CSV&gt; element will wrap every line as a
   * component.
   *
   */
  boolean parse()
      throws IOException, ParserException {
    if( counter == 0)
      setColumnNames();
    String line;
    try{
      // parseLine returns an empty string only when input is exhausted, which ends the loop.
      while( (line = parseLine(reader, enabled)).length() > 0) {
              List column_values = tokenizeLine(line);
    	      counter++;
              if( enabled ){
                    //only compare number of tokens
                      if( column_values.size() != column_names.size() ){
                          // Arguments are the line, found count, expected count and record number.
                          // The header counts as 1, so the first data row is 2.
                          ParserException parserException = new LocatedParserException( "ERROR", "401-0001", new String[] {line, String.valueOf(column_values.size()),  String.valueOf(column_names.size()), String.valueOf(counter) } );
                          try {
                              // If the handler returns normally the row is dropped and parsing
                              // continues. A CascadeException from the handler aborts with the
                              // parser exception instead.
                              errorHandler.handleException(parserException);
                              continue;
                          }catch(CascadeException ce){
                              reader.close();
                              throw parserException;
                          }
                      }
              }
              contentHandler.startElement( null, CSV_WRAPPER, CSV_WRAPPER, null );
              // Without validation, rows may differ in length. Bounding by both sizes drops extra
              // values and emits no element for missing ones.
              for (int i = 0; i < column_values.size() && i <= (column_names.size() -1) ; i++) {
                  String name = (String)column_names.get(i);
                  String value = (String)column_values.get(i);
                  contentHandler.startElement( null, name, name, null );
                  contentHandler.characters( value.toCharArray(), 0, value.length() );
                  contentHandler.endElement( null, name, name );
              }
              contentHandler.endElement( null, CSV_WRAPPER, CSV_WRAPPER );
          // Iterator mode emits one row per call, and false tells next() a record is ready.
          // endDocument, the counter reset and close happen only when input runs out.
          if( parsing )
              return false;
      }
      contentHandler.endDocument();
    }catch(SAXException saxe){
        reader.close();
        throw new ParserException("ERROR",saxe);
    }
    //reset counter
    counter = 0;
    reader.close();
    return true;
  }

  /**
  * process one line of csv data
  */
  public static String parseLine( BufferedReader br, boolean validating ) throws IOException {
      StringBuffer buf = new StringBuffer( 1024 );
      String line;
      // True while inside a quoted field opened by an odd number of quotes. Lines with an even
      // count are then appended as part of the field.
      boolean fakeLinefeed = false;
      while( (line = br.readLine()) != null ) {
          // Without validation, blank lines between records are skipped.
          if( !validating && !fakeLinefeed && line.length() == 0 )
              continue;
          if( (line.length() > 0 ) && (!fakeLinefeed && isLineEnd(line) || fakeLinefeed && !isLineEnd(line)) ){
                buf.append( line );
                break;
          }else{
                buf.append( line + "\n");
                // Outside quotes a blank line, kept only when validating, is a record of its own.
                if( !fakeLinefeed && line.length() == 0 )
                    break;
                fakeLinefeed = true;
          }
      }
      return buf.toString();
  }
  
  
  	/**
  	 * An even quote count means every field opened on the line is closed. A doubled quote "" adds
  	 * two and keeps parity.
  	 */
  	private static boolean isLineEnd(String line){
		int count = 0;
		for( int i=line.length()-1;i>-1;i-- ){
			if(line.charAt( i ) == QUOTE_CHAR){
			    count++;
			}
		}
		return count%2 == 0;
	}

  /**
   * Split a line into tokens.
   */
  public List tokenizeLine(String line) {
    return tokenizeLine(line, delimiter);
  }

  /**
   * Rejoins tokens cut at a delimiter inside quotes. A token with an odd quote count opens a
   * value, and later tokens are appended with the delimiter restored until another odd one closes
   * it. Example: `"a` and `b"` become `"a,b"`, then `a,b`.
   */
  public static List tokenizeLine(String line, char delimiter) {
      List data = new ArrayList();
      StringBuffer buf = new StringBuffer(256);
      CSVTokenizer st = new CSVTokenizer(line, delimiter);
      boolean fakeToken= false;
      while(st.hasMoreTokens()) {
      		String str = st.nextToken();
      		if(!fakeToken && isLineEnd(str) || fakeToken && !isLineEnd(str) ){
      			buf.append(str);
   		 		data.add(deQuote(buf.toString()));
   		 		buf = new StringBuffer( 256 );
   		 		fakeToken = false;
      		}else{
      			fakeToken = true;
      		 	buf.append(str + delimiter);
      		}
      }
      return data;
  }

  /*
     * De-quote a line according to CSV rule. Since a token maybe a partial token. If the length of the token
     * is larger than one, event token doesn_t starts with a quote(starts with
     * empty space), we need not check whether it start with a quote, anyway in
     * this version we should check the context. But considering performance, It
     * won_t appear so many empty space or space in the front of quote. at the
     * same time we can_t totally ignore it, We will check each char by iterating
     * token.
     */
  private static String deQuote( String data ) {
      StringBuffer sb = new StringBuffer(64);

      boolean isWrapperQuote = false;
      char lastChar = 0;
      // The outer pair is removed only when both ends are quotes. ` "x"` with a leading space
      // keeps its quotes for the loop, which drops them one by one to give ` x`.
      if( data.length() > 1 && data.charAt( 0 ) == QUOTE_CHAR && data.charAt( data.length() - 1 ) == QUOTE_CHAR )
          data = data.substring( 1, data.length() - 1 );;
      for( int i = 0; i < data.length(); i++ ) {
          char c = data.charAt( i );
          switch( c ){
          // A doubled quote yields one literal quote and a lone quote is dropped. `"""` gives `"`,
          // and `""""` gives `""`.
          case QUOTE_CHAR:
              if( lastChar != QUOTE_CHAR ){
                  isWrapperQuote = true;
              }else{
                  if( isWrapperQuote ){
                      sb.append( c );
                      isWrapperQuote = false;
                  }else
                      isWrapperQuote = true;

              }
              lastChar = QUOTE_CHAR;
              break;
          default:
              sb.append( c );
              lastChar = c;
          }
      }
      return sb.toString();
  }

  /**
   * Setup the delimiter of file
   *
   */
  private void setupDelimiter() throws ParserException {
    // Property key is "DELIMITER". If it is absent or empty, the current delimiter stays (comma,
    // or whatever setDelimiter set); if present, it overrides setDelimiter.
    String aDelimiter = (String) getProperty("delimiter".toUpperCase());
    if (aDelimiter != null && aDelimiter.length() > 0) {
      try {
        this.delimiter = EncodeHelper.getDelimiter(aDelimiter);
      }
      catch (UtilException ue) {
        throw new ParserException("ERROR", "401-0002", new String[] {aDelimiter});
      }
    }
  }

  /**
   * Obtain the column structure from the header line of a csv file
   *
   */
  public Element getCSVStructure(Reader input) throws IOException {
     // Reads only the first logical line through its own reader. The parser's reader and counter
     // are untouched.
     BufferedReader br = new BufferedReader(input);
     String line = parseLine(br, enabled); //skip blank lines

     // Empty input yields a CSV element with no children.
     Element root = new MagicElement( this.CSV_WRAPPER );
     if(line.length()> 0){
         List column_names = tokenizeLine(line);
         for (Iterator it = column_names.iterator();it.hasNext();) {
              String elName = (String)it.next();
              Element column_element = new MagicElement( elName );
              root.addContent( column_element );
         }
     }
     return root;
  }

  public void setDelimiter(char aChar) {
    this.delimiter = aChar;
  }


  /**
   * Needed to determine if parsing is complete
   * @return True if parsing is not complete
   */
  public boolean hasNext() {
    // Valid only after setInputSource has installed a NodeBuilder. It turns false once parse() has
    // emitted endDocument.
    NodeBuilder builder = (NodeBuilder)this.contentHandler;
    return !builder.isDocumentEnd();
  }

  /**
   * Returns the next line parsed from input.
   * @return Root element of the parse tree
   */
  public Object next() {
    NodeBuilder builder = (NodeBuilder)this.contentHandler;
    try {
      // Each false return means a row was built under parent, and remove(0) detaches the oldest.
      // When parse() returns true the input is done and null is returned.
      while(!parse()){
        if( parent.getChildren().size() > 0 )
          return parent.getChildren().remove(0);
      }
    }
    catch (ParserException e){
      // Errors are logged and end the iteration with null instead of propagating.
      LoggerFactory.getLogger().warn(e.getMessage());
      endIteration();
    }
    catch (IOException e){
      LoggerFactory.getLogger().warn(e.getMessage());
      endIteration();
    }
    return null;
  }

  private void endIteration() {
    try {
      contentHandler.endDocument();
    }
    catch (SAXException se) {
      LoggerFactory.getLogger().warn(se.getMessage());
    }
  }

  /**
   * Obtain the SAXSource and set delimiter of file
   *
   */
  public void setInputSource(InputSource source) throws ParserException {
    try{
      reader = ParserHelper.getReaderFromInputSource(source);
    }catch(IOException ioe){
      throw new ParserException("ERROR", ioe);
    }

    // Rows are built under this holder so next() can detach them one at a time.
    parent = new MagicElement("Parent");
    contentHandler = new NodeBuilder(parent);
    // Read here because next() calls parse() directly and never passes through parseImpl.
    setupDelimiter();
  }
  
  public static void main(String[] args) throws Exception{
      if( args.length != 1 ){
          System.out.println("Usage: java CSVParser input");
          System.exit(-1);
      }
      String input = args[0];
      ErrorHandler errorHandler = new ErrorHandlerAdapter();
      // Iterator mode without validation, the same path next() uses.
      CSVParser parser = CSVParser.newParser( false, true );
      parser.setProperty( "filePaths".toUpperCase(), java.lang.Boolean.FALSE );
      parser.setProperty( "validating".toUpperCase(), "false" );
      parser.errorHandler = errorHandler;
      parser.setInputSource( new InputSource(input) );
      while(parser.hasNext())
      {
          Element record = (Element)parser.next();
          if( record == null ) break;
          System.out.println("#######RecordSet##########");
          SortHelper.jdomSnapshot( record );
          System.out.println("\n#######RecordSet##########");
      }
  }
}
