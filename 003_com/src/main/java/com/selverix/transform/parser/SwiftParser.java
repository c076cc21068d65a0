/*
 * Parses SWIFT message text into SAX events, reading the input line by line and consuming each
 * line from the front one construct at a time. parseLine recognises a block opening, a block 4
 * close, a field line, white space or a continuation line, passes it to a SwiftMessageBuilder and
 * returns the unconsumed rest. parseLines feeds that rest back until it is empty. The
 * SwiftDictionary loaded from the STRUCTURE property does the interpretation and emits elements
 * through startTag, endTag and writeText.
 */
package com.selverix.transform.parser;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.SwiftDictionary;
import com.selverix.transform.dictionary.SwiftMatchException;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.util.XmlUtils;
import com.selverix.transform.util.io.ReaderFactory;
import com.selverix.transform.util.resource.UrlResources;

import java.io.BufferedReader;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides a simplistic means of parsing
 * Swift text files.
 */
public class SwiftParser 
       extends AbstractParser
{
    // shoudn't make object out of this
    private SwiftParser()
    {
    }
    
    /**
     * Public method to create SwiftParser object.
     * @return SwiftParser
     */    
    public static SwiftParser create()
    {
        // Instances are only made through this factory.
        return new SwiftParser();
    }
    
    public String getName2()
    {
        return "SWIFTParser.";
    }
    
    /**
     * Public method to parse Swift input.
     * @param inputSource InputSource
     */
    public void parse(InputSource inputSource)
                   throws java.io.IOException, ParserException
    {
        BufferedReader reader = ReaderFactory.createReader(inputSource);
         
        try {
           // The dictionary checks its identifier before and after all lines are read; endDocument
           // follows only when both checks and the line parsing succeed.
           SwiftDictionary dictionary = loadDictionary();
           dictionary.parseDictionaryId(this);
           parseLines(reader, dictionary);
           dictionary.checkDictionaryId(this);
           contentHandler.endDocument();
        }
        catch (java.io.IOException ioex) {
            throw ioex;
        }
        catch (ParserException pex) {
            throw pex;
        }
        catch (SwiftMatchException matchException) {
            // Dictionary matching failures are turned into input exceptions.
            throw matchException.toInputException();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any other failure is printed and wrapped in a SwiftInputException.
            throw new SwiftInputException("ERROR", ex);
        }
        finally {
            // The reader is closed on every exit path.
            reader.close();
        }
    }
    
    /**
     * Parsing given input line by line
     */
    private void parseLines(BufferedReader reader, SwiftDictionary dictionary)
                    throws java.io.IOException, SwiftInputException, Exception
    {
       int position;
       String line;
       // One builder serves the whole input, so its once-only block checks span every line.
       SwiftMessageBuilder input = 
               new SwiftMessageBuilder(this, dictionary);        
       // position is the zero-based line index; messages report position+1.
       for (position = 0;; position++) { 
           line = null;  
           try {
              line = reader.readLine();
              if (line == null)
                  break;
              // Empty lines are skipped; otherwise each parseLine call removes a prefix of the
              // line until nothing is left.
              while(line.length() != 0) {
                 line = parseLine(input, position, line);
              }
           }
           catch(StringIndexOutOfBoundsException ex) {
               // Lines too short for the expected syntax make charAt or substring throw; this is
               // reported as an input error with the remaining line text and its number.
               throw new SwiftInputException(null,
                         "transform.msg.swift.input.error",
                          new String[] {line, (position+1) + ""});
           }
       } 
       // Input that ends inside an open block 4 is an error.
       if (input.isInTransactionSet())
            throw new SwiftInputException(null,
                                          "transform.msg.swift.input.end.error");
    }
    
    /**
     * Parsing line 
     */
    private String parseLine(SwiftMessageBuilder input, int position,
                             String line)
                           throws StringIndexOutOfBoundsException, 
                                  SwiftInputException, Exception
    {
       int endIndex;
       String lineNumber = (position+1) + "";
       // Only the first character decides how the line is read.
       char code = line.charAt(0);
       if (code == '{') {
           // A block opening must have the form "{n:", with the colon at index 2.
           code = line.charAt(2);
           if (code != ':')
               throw new SwiftInputException(null, 
                                "transform.msg.swift.input.error",
                                new String[] { line, lineNumber });
           boolean isUser = true;
           code = line.charAt(1);
           switch(code) {
               case '1':
               case '2':             
                  // Basic or Application field
                  endIndex = line.indexOf('}', 3);
                  if (endIndex < 0)
                      throw new SwiftInputException(null, 
                                      "transform.msg.swift.input.error",
                                     new String[] { line, lineNumber });
                  // Example "{1:F01X}{2:I103Y}": block 1 ends at index 7, so the call returns
                  // "{2:I103Y}" for the next pass.
                  if (code == '1')
                       input.handleBasic(endIndex, line, lineNumber);
                  else
                       input.handleApp(endIndex, line, lineNumber);                       
                  line = line.substring(endIndex + 1);
                  break;
              case '3':
              case '5': 
                  if (code == '3')
                      input.handleUser(line, lineNumber);
                  else {
                      input.handleTrailer(line, lineNumber);
                      isUser = false;
                  }                  
                  // After the "{3:" or "{5:" prefix, each nested "{key:value}" pair is passed on;
                  // e.g. "{3:{108:ABC}}" gives key "108" and value "ABC", and the final brace then
                  // closes the block. The whole block must end on this line, because reading past
                  // the end throws and becomes an input error.
                  line = line.substring(3);
                  for (code = line.charAt(0); code == '{'; 
                       code = line.charAt(0)){
                     // Treat as key:value
                     endIndex = line.indexOf('}');
                     if (endIndex < 0)
                          throw new SwiftInputException(null, 
                                        "transform.msg.swift.input.error",
                                        new String[] { line, lineNumber });
                     int index = line.indexOf(':');
                     // A missing colon, or one past this pair's closing brace, is rejected.
                     if(index<=0 || index>endIndex)
                         throw new SwiftInputException(null, 
                                       "transform.msg.swift.input.error",
                                       new String[] { line, lineNumber });                                         
                     String[] args = { line.substring(1, index),
                                       line.substring(index+1, endIndex ), 
                                       lineNumber
                                      };                   
                     if (isUser)
                         input.handleUserInput(args);
                     else
                         input.handleTrailerInput(args);                     
                     line = line.substring(endIndex+1);
                  } 
                  // The loop stops at the first character that is not an opening brace, and that
                  // character must close the block.
                  if (code != '}')
                      throw new SwiftInputException(null, 
                                   "transform.msg.swift.input.error",
                                   new String[] { line, lineNumber });
                  if (isUser)
                      input.handleUserEnd();
                  else
                      input.handleTrailerEnd();                  
                  line = line.substring(1);
                  break;
              case '4':                              
                  // Block 4 content normally starts on later lines; anything after "{4:" on this
                  // line is parsed next.
                  input.startTransactionSet(line, lineNumber);
                  // Start SwiftTransactionSet
                  line = line.substring(3);
                  break;
              default:
                 throw new SwiftInputException(null, 
                                   "transform.msg.swift.input.error",
                                   new String[] {line, lineNumber });
           }
       }
       else if (code == '}') {
          // A leading closing brace ends the open block 4; outside a block 4 the builder reports
          // it as an error.
          input.endTransactionSet(line, lineNumber); 
          line = line.substring(1);
       }
       else if (code == ':') {
           // A field line is taken whole, so braces later on the line are not treated as block
           // syntax.
           input.addField(line, lineNumber);
           line = "";
        }
        else if (!input.isInTransactionSet()) {
            // Outside a transaction set only leading white space
            // is allowed; anything else is an input error
            if (!Character.isWhitespace(code))
                throw new SwiftInputException(null, 
                              "transform.msg.swift.input.error",
                              new String[] {line, lineNumber });
           int length = line.length();
           // The first character is already known to be white space, so the scan starts at index
           // 1.
           int i=1;
           // Skip all the white space
           while (i < length && Character.isWhitespace(line.charAt(i)))
               i++;
           line = line.substring(i);
        }
        else{
           // Append the new line to the previous field
           input.appendToField(line, lineNumber);   
           // Inside a block 4, any other line continues the previous field.
           line="";
       }
       return line;
    }
    
    /**
     * Loads Swift Dictionary from the structure property
     */
    public SwiftDictionary loadDictionary()
                    throws Exception
    {
        // Resolved against the configuration's name when relative paths are enabled; SWIFT uses no
        // header file.
        String structure = (String)getProperty("structure".toUpperCase());
        Configure ctx = ((SaxEventHandler)contentHandler).getContext();
        if (ctx.isRelativePaths()) {
            String templateSystemId = ctx.getConfigName();
            if (templateSystemId != null) {
                structure = UrlResources.resolveRelativeUri(templateSystemId, structure);
            }
        }
        return (SwiftDictionary) 
               DictionaryFactory.acquire(null, structure, (byte) 5);
    }
   
   /**
    * Passes a start element event to sax
    * after normalizing the node name.
    */  
    public void startTag(String name)
                       throws SAXException
    {
        name = XmlUtils.toXmlName(name);
        // No attributes are ever passed, only null.
        contentHandler.startElement(null, name, name, null);
    }
    
   /**
    * Passes an end element event to sax
    * after normalizing the node name.
    */    
    public void endTag(String name)
                 throws SAXException
    {
        name = XmlUtils.toXmlName(name);
        contentHandler.endElement(null, name, name);
    }
    
   /**
    * Passes a character event to sax.
    */    
    public void writeText(String text)
                  throws SAXException
    {
        contentHandler.characters(text.toCharArray(), 0, text.length());
    }

}
