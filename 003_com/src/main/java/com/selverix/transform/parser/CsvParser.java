/*
 * Turns delimited text into SAX events or into detached record elements. A header line gives the
 * column names. Each following logical line can span physical lines while a quoted field is open;
 * when it splits into as many values as there are columns, it is unquoted and sent to the content
 * handler as a CSV element with one child per column. parse streams the whole input in one call,
 * while prepare followed by hasNext and next collects records under a private root element and
 * hands them out one at a time. The reader, recordCount and columnNames persist between calls, so
 * parseRecords can stop after a record and resume later.
 */
package com.selverix.transform.parser;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.TransformException;
import com.selverix.transform.dom.ContextElement;
import com.selverix.transform.kernel.ErrorHandlerAdapter;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.DelimitedTokenizer;
import com.selverix.transform.util.StringCharUtil;
import com.selverix.transform.util.UtilityException;
import com.selverix.transform.util.xml.DomUtil;
import com.selverix.transform.util.xml.RecordBuilder;
import com.selverix.transform.util.xml.ReaderFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An implementation of the TransformReader API to parse comma separated files.
 *
 */
public class CsvParser extends AbstractParser  {
  public static final String FORMAT_NAME = "CSV";
  private static final String PARSER_NAME = "CSVParser";

  /**
   * Single-character separator used by splitColumns; it stays a comma unless setDelimiter or the
   * DELIMITER property replaces it.
   */
  private char delimiter = ',';
  private static final char QUOTE = '"';
  private boolean quoteTracking = false;
    private BufferedReader reader;
  /**
   * Zero means the header has not been read yet. After that it counts the header plus every data
   * line read, so the first data line is number 2 in error messages. It is reset to zero when the
   * input is exhausted.
   */
  private int recordCount = 0;
    private ContextElement rootElement;
  /**
   * Column names from the header line, in order; a data line is accepted only when it splits into
   * exactly this many values.
   */
  private List columnNames;


    /**
     *  Use <code>CsvParser.create(boolean, boolean)</code> to create a new instance of this class.
      */
  private CsvParser(boolean aValidate, boolean ignoreErrors){
      super();
      this.strict =aValidate;
      this.ignoreErrors = ignoreErrors;
  }

  /**
   * The second flag is stored as ignoreErrors, but it also switches parseRecords into
   * one-record-per-call mode; ParserFactory passes its iterator flag here.
   */
  public static CsvParser create(boolean aValidate, boolean ignoreErrors){
      return new CsvParser(aValidate, ignoreErrors);
  }


  public String getName2(){
    /*Name parser*/
    return PARSER_NAME;

  }

    // Read Header and store column names as class variable
  void readHeader() throws IOException
  {
      // Blank lines before the header are skipped and a quoted name spanning lines is joined, so
      // the header follows the same rules as data.
      String line = readLogicalLine(reader);

      if(line.length() > 0){
        columnNames = splitColumns(line);
      }

    // The count rises even for an empty header line, so parseRecords will not try to read a header
    // again.
    recordCount++;
  }



    /**
     * Defines driver entry point.
     * @param   input   Source stream to be converted
     * @exception   IOException File IO error
     * @exception   ParserException Parsing error
     */
    public void parse(InputSource input) throws IOException, ParserException{
      // The delimiter must be set before any line is split, including the header.
      this.loadDelimiter();


      reader = ReaderFactory.createReader(input);

      this.parseRecords();

    }


    /**
     * @return false if a single record was delivered in iterating mode, true at the end of the input
     * @exception   IOException File IO error
     * @exception   ParserException Parsing error
     */
    boolean parseRecords() throws IOException, ParserException{
        ParserException pe = null;
        String s = null;
        List column_values = null;


        // Only the first call for an input reads the header; later calls in iterating mode resume
        // at the next data line.
        if(recordCount == 0){
          // parse the header
          this.readHeader();
        }
        try{ // catch SAX exceptions

       // An empty string from readLogicalLine means no non-blank lines remain, which ends the
       // loop.
       while ((s = readLogicalLine(reader)).length() > 0)
       {
         column_values = splitColumns(s);
         this.recordCount++;
         // verify column number
         if(column_values.size() != columnNames.size()){
           // The message arguments are the raw line, the value count found, the count expected and
           // the line number. For example, a three-value line directly under a four-column header
           // gives 3, 4 and 2.
           pe = new ParserException("ERROR", "401-0001",
                                    new String[]{
                                      s,
                                      String.valueOf(column_values.size()),
                                      String.valueOf(columnNames.size()),
                                      String.valueOf(this.recordCount)
                                    });
           // If the handler returns, the bad line is dropped and parsing continues. If it throws,
           // the reader is closed and this ParserException is thrown instead of the handler's
           // exception.
           try{
            this.errorHandler.handle(pe);
           }catch(TransformException ce){
             //Translate exception
             reader.close();
             throw pe;
           }
         }else{
          contentHandler.startElement(null, FORMAT_NAME, FORMAT_NAME, null);
          for(int i=0; i<column_values.size(); i++){
            String columnName = (String)columnNames.get(i);
            String value = (String)column_values.get(i);

            contentHandler.startElement(null,columnName,columnName, null);
            contentHandler.characters(value.toCharArray(), 0, value.length());
            contentHandler.endElement(null, columnName ,columnName );
          }
          contentHandler.endElement(null, FORMAT_NAME, FORMAT_NAME);
          // In iterating mode the method returns after each delivered record, leaving the reader
          // open and recordCount set so the next call continues; mismatched lines do not cause a
          // return.
          if (ignoreErrors) return false;
         }
        }

            // Reached only when the input is exhausted; the count is then reset and the reader
            // closed, so reusing this instance needs a new reader.
            contentHandler.endDocument();

        }catch(SAXException saxe){
            reader.close();
            throw new ParserException("ERROR", saxe);
        }
        this.recordCount = 0;
        reader.close();
        return true;

    }


    /**
     * Reads one logical record, skipping blank lines before it starts. A line with an odd number
     * of quote characters opens a quoted field, and the following lines are joined with newlines
     * until a line that also has an odd count closes it. For example, a,"b followed by c",d yields
     * a,"b, a newline, then c",d. Returns an empty string at end of input.
     */
    public static String readLogicalLine(BufferedReader br) throws IOException{
      StringBuffer buf = new StringBuffer(1024);
      String s = null;
      boolean fakeLinefeed = false;

      while((s = br.readLine()) != null){
        // Inside a joined record a blank line is kept as an embedded newline instead of being
        // skipped.
        if(s.length() == 0 && !fakeLinefeed) continue;

        /*Either we have not telescoped a line(!fakeLinefeed && hasevenquotes(s) or we are adding to a telescope fakeLinefeed && !hasevenquotes(s))*/
        if((s.length() > 0 && ((!fakeLinefeed && hasEvenQuotes(s)) || (fakeLinefeed && !hasEvenQuotes(s))) )){
          buf.append(s);
          break;
        }else{
          // We have odd number of quotes set false to start telescoping
          fakeLinefeed = true;
          // A line with an even quote count inside an open field does not close it, so it is
          // appended with a newline as well.
          buf.append(s + "\n");
        }
      }

      return buf.toString();
    }


    /**
     * Counts double-quote characters only; the scan direction does not change the result, and an
     * empty string counts as even.
     */
    private static boolean hasEvenQuotes(String line){
      int count = 0;
      // Parse the line backwards looking for quotes
      for (int i = line.length() - 1; i > -1; i--) {
          if (line.charAt(i) == QUOTE) count++;
        }
      return (count % 2) == 0;
    }


    public List splitColumns(String line){
      return splitLine(line, delimiter);
    }


    /**
     * Splits at the delimiter, then glues tokens back together while a quoted field is open. A
     * token with an odd quote count opens the field and has the delimiter put back after it; the
     * next token with an odd count closes it. If the tokenizer yields x, "a, b" and y for
     * x,"a,b",y, the result after unquote is x, then a,b, then y. Only completed fields are added
     * to the list.
     */
    public static List splitLine(String line,  char delimiter){
      List data = new java.util.ArrayList();
      StringBuffer buf = new StringBuffer(256);
      DelimitedTokenizer st = new DelimitedTokenizer(line, delimiter);
      String str = null;
      boolean fakeToken = false;
      while(st.hasMoreTokens()){
        str = st.nextToken();
        if ((!fakeToken && hasEvenQuotes(str)) || (fakeToken && !hasEvenQuotes(str))){
          buf.append(str);
          data.add(unquote(buf.toString()));
          buf = new StringBuffer(256);
          fakeToken = false;
        } else{
          /*Entering telescope mode fakeToken = true append next token to buffer*/
          fakeToken = true;
          buf.append(str + delimiter);
        }


      }
      return data;
    }


    /**
     * Removes one pair of wrapping quotes, then drops each lone quote and turns each doubled quote
     * into one. For example, "He said ""hi""" becomes He said "hi".
     */
    private static String unquote(String data){
      StringBuffer sb = new StringBuffer(64);
      boolean isWrapperQuote = false;
      char lastChar = '\0';
      // Handle wrapper quotes
      if(data.length() > 1 && data.charAt(0) == '\"' && data.charAt(data.length()-1)=='\"'){
        data = data.substring(1, data.length()-1);
      }
      for(int i=0; i<data.length();i++){
        char c = data.charAt(i);

        switch(c){
          case '\"':
            // A quote right after another quote is kept once; a third quote starts a new pair, so
            // three quotes in a row give one quote.
            if(lastChar == '\"'){
              if(isWrapperQuote){
                /*We have quoted a quote*/
                sb.append(c);
                isWrapperQuote = false;
              }else{
                isWrapperQuote = true;
              }
            }else{
              // Means we encountered a quote after a non quote
              isWrapperQuote = true;
            }
            lastChar = QUOTE;
            break;
          default:
            sb.append(c);
            lastChar = c;
            break;
        }
      }
      return sb.toString();
    }


    private void loadDelimiter()  throws ParserException{
      // Property names are looked up in upper case, so this reads DELIMITER; a null or empty value
      // keeps the current delimiter.
      String aDelimiter = (String)getProperty("delimiter".toUpperCase());
      if(aDelimiter != null && aDelimiter.length() > 0){
        try{

          this.delimiter= StringCharUtil.toChar(aDelimiter);

        }catch(UtilityException ue){

          // A value that StringCharUtil cannot turn into one character is reported with code
          // 401-0002 and the offending text.
          throw new ParserException("ERROR", "401-0002", new String[]{aDelimiter});
        }
      }
    }


    /**
     * Builds JDOM representation of the header line of a CSV file
     * @param       input   Will create reader the given <code>Reader</code>
     * @return      org.jdom.Element
     * @exception   IOException File IO error
     */
    public Element buildElement(Reader input) throws IOException{

        // Reads only the first logical line of the given reader and leaves the reader open. The
        // result is a CSV element with one empty child per column, or with no children when the
        // input is empty.
        BufferedReader br = new BufferedReader(input);
        String line = readLogicalLine(br);
        Element root = new ContextElement(FORMAT_NAME);

  // Text file has header line
        if(line.length() > 0){
        List columns = splitColumns(line);
        Iterator it = columns.iterator();
        while(it.hasNext()){
            String elName = (String)it.next();
            Element column_element = new ContextElement(elName);
            root.addContent(column_element);
        }
      return root;
        }
      return root;
    }

  public void setDelimiter(char aChar){
    delimiter = aChar;

  }

    /**
     * Works only after prepare, which installs the RecordBuilder whose done flag this reads.
     */
    public boolean hasNext(){
        RecordBuilder builder = (RecordBuilder)contentHandler;
        return ! builder.isDone();
    }


     /**
      * Calls parseRecords until a record appears under the root element, then detaches and returns
      * it. Returns null at end of input or after a parse or IO error, which is logged rather than
      * thrown.
      */
     public Object next(){
       RecordBuilder builder = (RecordBuilder)this.contentHandler;
       while(true){
           try{
               if(parseRecords()){
                   /*returns true at end of file*/
                   return null;
               }else{
                   // If no child was added, the loop calls parseRecords again.
                   if (rootElement.getChildren().size() > 0){
                       return rootElement.getChildren().remove(0);
                   }
               }
           }catch(ParserException e){
               LogConfigurator.getLog().error(e.getMessage());
               break;
           }catch(IOException e){
               LogConfigurator.getLog().error(e.getMessage());
               break;
           }
       }
       return null;

     }

     /**
      * Must come before hasNext and next. It opens the reader, creates the Parent element that
      * collects records and makes a RecordBuilder on it the content handler, then loads the
      * delimiter. An IO failure while opening the source becomes a ParserException.
      */
     public void prepare(InputSource source) throws ParserException{
         try{
           reader = ReaderFactory.createReader(source);
         }catch(IOException ioe){
             throw new ParserException("ERROR", ioe);
         }
         rootElement = new ContextElement("Parent");
         this.contentHandler = new RecordBuilder(rootElement);
         this.loadDelimiter();
     }




  /**
   * Driver for testing Parser
   */
  public static void main(String[] args)throws Exception{
    if(args.length != 1){

      System.out.println("Usage: java CSVParser input");
      System.exit(-1);
    }

    String input = args[0];

    ErrorHandler2 errorHandler = new ErrorHandlerAdapter();


    // The second flag turns on iterating mode, so each next call yields one record element.
    CsvParser parser = CsvParser.create(false, true);
    parser.setProperty("filePaths".toUpperCase(), Boolean.FALSE);
    parser.setProperty("validating".toUpperCase(), "false");
    parser.errorHandler =errorHandler;
    parser.prepare(new InputSource(input));
        while(parser.hasNext()){
            Element record = (Element) parser.next();
            if(record == null) break;
            System.out.println("#######RecordSet##########");
            DomUtil.printElement(record);
            System.out.println("\n#######RecordSet##########");
        }
  }


}
