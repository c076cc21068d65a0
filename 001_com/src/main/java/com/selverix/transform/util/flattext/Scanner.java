package com.selverix.transform.util.flattext;

import java.io.FileReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * This scanner supports to read and parse the flat data file. To initialize a scanner, 
 * request the following parameters:
 * <ul>
 * <li>A reader which reads the data file.</li>
 * <li>A unicode String argument for delimiter.</li>
 * <li>An escape char.</li>
 * <li>A unicode String argument for linefeed.</li>
 * <li>A boolean flag to indicate whether the flat data file is validated. 
 * TRUE means to validate the flat data file. FALSE means to parse
 * the flat data file.</li>
 * </ul>
 * <b>NOTE</b>:
 * <ul>
 * <li>The current line is only collected when validating, so the line methods 
 * in the scanner only return content for validation purposes.</li>
 * </ul>
 * 
 */
public class Scanner {
  
  protected PushbackReader m_reader;
  
  protected Token m_token;
  protected String m_fieldSeparator;
  protected char m_escapeChar;
  protected String m_recSeparator;
  protected StringBuffer m_currentLine;
  protected int m_lineNumber;
  protected boolean m_toValidate;
  protected boolean m_isClosed;
  
  private Token m_peekedToken;
  
  private static char[] CHARARRAY = new char[0];
  
  /**
   * Constructor, which initializes the scanner.
   * @param structureReader A reader which reads the data file.
   * @param aDelimiter A unicode String argument for delimiter.
   * @param aEscape An escape char.
   * @param aLinefeed A unicode String argument for linefeed.
   * @param aValidated A boolean flag to indicate whether the flat data file is validated. 
   * TRUE means to validate the flat data file. FALSE means to parse
   * the flat data file.
   * @throws IOException if an I/O exception occurred.
   */
  public Scanner(Reader structureReader, String aDelimiter, char aEscape, String aLinefeed, boolean aValidated)
  throws IOException {
    m_reader = new PushbackReader(structureReader, 256);
    m_fieldSeparator = FlatDataUtil.convertDelimiter(aDelimiter);
    m_escapeChar = aEscape;
    m_recSeparator = FlatDataUtil.convertDelimiter(aLinefeed);
    m_lineNumber = 0;
    
    m_token = nextToken(true);
    m_toValidate = aValidated;
    m_isClosed = false;
    
    //initialize the current line buffer for the validation
    if (m_toValidate)
    	m_currentLine = new StringBuffer(1024);
  }
  
  /**
   * Gets next token according to consume parameter.
   * @param consume the flag to consume the token already got.
   * @return Token
   * @throws IOException if an I/O exception occurred.
   */
  private Token nextToken(boolean consume) throws IOException {
    if (m_peekedToken != null) {
      Token p = m_peekedToken;
      if (consume)
        m_peekedToken = null;
      return p;
    }
    StringBuffer buf = new StringBuffer(256);
    
    Token t = null;
    int result; 
    while (t == null && (result = m_reader.read()) != -1) {
      char ch = (char)result;
      String fieldSeparator;
      String recSeparator;
  		String wholeString = null;
      int skip = 0;
      char[] recTail = peek(m_recSeparator.length() - 1);
      char[] fieldTail = peek(m_fieldSeparator.length() - 1);
      fieldSeparator = String.valueOf(ch) + String.valueOf(fieldTail, 0, fieldTail.length);
      recSeparator = String.valueOf(ch) + String.valueOf(recTail, 0, recTail.length);
      
      //if the current position starts a field separator, an escape char
      //or a record separator
      if (m_fieldSeparator.equals(fieldSeparator) 
          || ch == m_escapeChar 
          || m_recSeparator.equals(recSeparator)) {
      		
      	if (m_fieldSeparator.equals(fieldSeparator))
      		wholeString = fieldSeparator;
       	else if (m_recSeparator.equals(recSeparator))
      		wholeString = recSeparator;
       	else
            wholeString = String.valueOf(ch);
      		
      	skip = wholeString.length() - 1;
      	
        int length = buf.length();
        
        //if the buffer is not empty, means the token 
        //has the content characters.
        if (length > 0) {
          //if current char is '\n', and the previous char 
          //is '\r', should delete the previous char 
        
          if (ch == '\n' 
          		&& String.valueOf(ch).equals(m_recSeparator) 
          		&& '\r' == buf.charAt(length - 1)) {
            buf.deleteCharAt(length - 1);
          
            //but if the buffer is empty, means the "\r\n" is the recSeparator
            if (buf.length() == 0) {
              t = Token.getChar(wholeString, m_fieldSeparator, m_escapeChar, m_recSeparator);
              m_reader.skip(skip);
              break;
            }
          }
          
          //set the token content value
          t = Token.getContent(buf.toString());
          //unread the current char and re-check in next iteration
          m_reader.unread(result);
          
        } else {
          //set the special character
          t = Token.getChar(wholeString, m_fieldSeparator, m_escapeChar, m_recSeparator);
          m_reader.skip(skip);
        }
        
      } else {
        buf.append(ch);
      }
    }
    
    if (t == null) {
      if (buf.length() > 0)
        t = Token.getContent(buf.toString());
      else
        t = Token.getEOF();
    }
    
    if (!consume && !t.isEOF())
      m_peekedToken = t;
    
    return t;
  }
  
  /**
   * Looks ahead the given number of characters. If reach the EOF, 
   * returns the characters before the EOF.
   * @param num A number of characters to look ahead
   * @return char[] characters read.
   * @throws IOException if an I/O exception occurred.
   */
  public char[] peek(int num) throws IOException {
    if (num <= 0) {
      return CHARARRAY;
    }
    char[] ret = new char[num];
    int read = m_reader.read(ret);
    if (read <= 0) {
      ret = CHARARRAY;
    } else {
      if (read < num) {
        char[] cbuf = new char[read];
        System.arraycopy(ret, 0, cbuf, 0, read);
        ret = cbuf;
      }
      m_reader.unread(ret);
    }
    return ret;
  }
  
  /**
   * Returns TRUE if there are more tokens that can be retrieved from this scanner using the next() method.
   * @return boolean
   */
  public boolean hasNext() {
    return !m_token.isEOF();
  }
  
  /**
   * Returns the next token.
   * @return Token
   * @throws IOException if an I/O exception occurred.
   */
  public Token next() throws IOException {
    Token t = m_token;
    m_token = nextToken(true);
    
    if (m_toValidate)
      m_currentLine.append(t.getValue());
    
    return t;
  }
  
  /**
   * Does nothing; tokens cannot be removed.
   */
  public void remove() {
  }
  
  /**
   * Gets the value of the current token.
   * @return Token
   */
  public Token get() {
    return m_token;
  }
  
  /**
   * Peeks the value of the next token.
   * @return Token
   * @throws IOException if an I/O exception occurred.
   */
  public Token peek() throws IOException {
    Token returnToken;
    returnToken = nextToken(false);
    return returnToken;
  }
  
  /**
   * Reset the current line. Should be called at the end of reading each line.
   */
  public void resetLine() {
  	if (m_toValidate)
  	  m_currentLine.delete(0, m_currentLine.length());
  }
  
  /**
   * Increments the line number and returns the current line when validating,
   * an empty string otherwise.
   * @return String
   */
  public String getLine() {
    m_lineNumber ++;
    
    if (m_toValidate) {
      return m_currentLine.toString();
    } else {
      return "";
    }
  }
  
  /**
   * Gets the current line number.
   * @return int
   */
  public int getLineNumber() {
    return m_lineNumber;
  }
  
  /**
   * Closes the scanner.
   */
  public void close() throws IOException {
    m_reader.close();
    m_isClosed = true;
  }
  
  /**
   * Checks whether the scanner is closed.
   * @return TRUE if scanner is already closed, FALSE otherwise.
   */
  public boolean isClosed() {
    return m_isClosed;
  }
  
  public static void main(String[] args) throws Exception {
    Scanner scanner = new Scanner(new FileReader(args[0]), String.valueOf('\u0000'), '"', String.valueOf('\n'), false);
    while (scanner.hasNext()) {
      System.out.println("Get--" + scanner.get());
      System.out.println("Peek--" + scanner.peek());
      System.out.println("Next--" + scanner.next());
      System.out.println();
    }
  }
}
