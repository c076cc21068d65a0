/*
 * Reads EDI text as a stream of delimited segments and reports them as SAX element events to the
 * registered content handler. parse opens the reader and takes delimiter overrides from the
 * configured formatter settings. parseBody then reads the first line, lets the subclass's
 * findDelimiter place the cursor, reads the first segment and hands this parser to the dictionary
 * loaded from the STRUCTURE and HEADER properties. From there the dictionary pulls segments
 * through readSegment and getSegment and emits tags through startTag, endTag and writeText, while
 * enterLoop, exitLoop and closeLoops keep a stack of loop names. The reader, line, position and
 * segment fields form the shared cursor that these calls advance.
 */
package com.selverix.transform.parser;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.EdiDictionary;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.TextUtils;
import com.selverix.transform.util.io.ReaderFactory;
import com.selverix.transform.util.resource.UrlResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Edi parser
 */
 
public abstract class EdiParser 
       extends AbstractParser
{ 
    /**
     * Delimiters hold the char default until a subclass or the formatter settings assign them;
     * readSegment ends segments at segmentDelimiter and splits fields on elementDelimiter, passing
     * escapeChar to both split helpers.
     */
    protected char  segmentDelimiter;
    protected char  elementDelimiter;
    protected char  componentDelimiter;
    protected char  escapeChar;
    protected char  decimalMark = '.';
    protected boolean strict2;
    
    /**
     * Exposed through getIgnoredSegments; readFormatOptions adds "NTE" when the
     * EDIIgnoreNTESegment setting evaluates to TRUE.
     */
    protected Set ignoredSegments = new HashSet();
    
    protected BufferedReader reader;
    /**
     * Counts every physical line read, blank ones included, so error messages point at the line as
     * it appears in the input.
     */
    protected int            lineNumber;
    /**
     * Index in line of the next unread character; readLine resets it to 0 and readSegment moves it
     * just past each segment delimiter.
     */
    protected int            position;
    protected int            lineLength;
    protected String         line;
    /**
     * Fields of the most recently read segment, or null once the input is exhausted.
     */
    protected List           segment;
    /**
     * Names of loops entered but not yet exited, oldest first; parseBody creates a fresh list for
     * each parse.
     */
    protected LinkedList     loopStack;
    
    protected EdiParser(boolean strict)
    {
        this.strict2 = strict;
    }
    
    /**
     * Returns name of parser
     */
    public abstract String getName2();
    
    /**
     * Returns edi format type.
     */
    public abstract byte getFormatType();
    
    /**
     * Parses input.
     */
    public void parse(InputSource inputSource)
                    throws java.io.IOException, ParserException
    {
        reader = ReaderFactory.createReader(inputSource);
        // Line counting restarts for each input.
        lineNumber  = 0;
        try {
            // Formatter settings are applied before parseBody, so the configured delimiters are in
            // place when the first line is examined.
            readFormatOptions();
    	    parseBody();
    	    contentHandler.endDocument();
    	}
    	catch (java.io.IOException ioex) {
    	    throw ioex;
    	}
        catch (ParserException pex) {
            throw pex;
    	}
    	catch (Exception ex) {
    	    // Any other failure, for example from the dictionary or the content handler, is
    	    // wrapped in an EdiInputException; IO and parser exceptions pass through unchanged.
    	    throw new EdiInputException("ERROR", ex);
        }
        finally {
            // The reader is closed whether parsing succeeds or fails; endDocument is only sent on
            // success.
            reader.close();
        }
    }
    
    protected void parseBody()
                throws Exception
    {
        // Input with no non-blank line produces no events at all.
        if (readLine() != null) {
            // The subclass gets the first line and the cursor; its return value becomes the
            // position where segment reading resumes.
            position = findDelimiter(line, position, lineNumber);
            // If the segment delimiter equals any other delimiter, splitting would be ambiguous,
            // so each line becomes one segment instead; readLine drops the line break, so such a
            // segment ends at the end of the line.
            if(segmentDelimiter == elementDelimiter
               || segmentDelimiter == componentDelimiter
               || segmentDelimiter == escapeChar)
               segmentDelimiter = '\n';
            // Only reads the first segment if findDelimiter has not already set one.
            if (segment == null)
                readSegment();
            loopStack = new LinkedList();
            // From here the dictionary drives the rest of the parse, calling back into this
            // parser.
            loadStructure().parse(this);
        }
    }
    
    public void enterLoop(String loop)
    {
        loopStack.addLast(loop);
    }
    
    public void closeLoops()
                throws SAXException
    {
        // Emits a start tag without attributes for every pending loop name, in the order they were
        // entered, then forgets them; no matching end tags are sent here.
        Iterator iter = loopStack.iterator();
        while (iter.hasNext()) {
            startTag((String)iter.next(), null);
        }
        loopStack.clear();
    }
    
    public boolean exitLoop()
    {
        // Returns false instead of failing when no loop is open.
        if (loopStack.size() > 0) {
            loopStack.removeLast();
            return true;
        }
        return false;
    }
           
    public List readSegment()
                throws EdiInputException, java.io.IOException
    {
        // Reset first so that the end of input yields null.
        segment = null;
        // An exhausted line fetches the next one; the loop ends when a segment is found or
        // readLine returns null.
        while(line != null) {
            if (position >= lineLength)
                readLine();
            else {
                // End of the current segment, or lineLength when no unescaped segment delimiter
                // follows position.
                int end = TextUtils.findSeparator(line, position, 
                                               lineLength, 
                                               segmentDelimiter,
                                               escapeChar);
                // A delimiter right at position means an empty segment, such as two delimiters in
                // a row. When the delimiter is a printable character (code 33 or higher) and none
                // is found before the end of the line, the segment is reported as unterminated;
                // for lower codes such as the newline fallback, the end of the line closes the
                // segment.
                if (end == position) 
                    throw new EdiInputException (null, 
                               "transform.msg.edi.input.segment.required", 
                               new String[] { lineNumber + "", end+""});
                else 
                if (segmentDelimiter >= 33 && end == lineLength)
                    throw new EdiInputException (null, 
                               "transform.msg.edi.input.segment.delimiter.required", 
                               new String[] {lineNumber+"", lineLength+""});
                else {
                    // Splits the text between position and end into fields on the element
                    // delimiter.
                    segment = TextUtils.splitFields(line, 
                                                    position, 
                                                    end, 
                                                    lineNumber,
                                                    elementDelimiter,
                                                    escapeChar);
                    // Skips the delimiter itself; when end equals lineLength this moves position
                    // past the line, so the next call reads a new line.
                    position = end+1;
                    break;
                }
            }
        }
        return segment;
    }
    
    public List getSegment()
    {
        return segment;
    }
    
    protected String readLine()
                  throws java.io.IOException    
    {
        // Blank and whitespace-only lines are skipped but still counted; each kept line is trimmed
        // at both ends.
        do {
            line = reader.readLine();             
            lineNumber++;
            if (line == null)
            {
                break;
            }
            else
            {
               line = line.trim();
               lineLength = line.length();
            }
        }
        while (lineLength == 0);  
        // Also reset at end of input, where line is null and callers stop reading.
        position = 0;      
        return line; 
    }
    
    /**
     * Called once by parseBody with the first line; its return value becomes the cursor for
     * readSegment.
     */
    protected abstract int findDelimiter(String line, int position, int lineNum) throws Exception;
    
    public char getSegmentDelimiter()    
    {
        return segmentDelimiter;
    }
    
    public char getElementDelimiter()    
    {
        return elementDelimiter;
    }
    
    public char getComponentDelimiter()    
    {
        return componentDelimiter;
    }
    
    public char getEscapeChar()    
    {
        return escapeChar;
    }
    
    public char getDecimalMark()
    {
        return decimalMark;
    }
    
    public boolean isStrict()
    {
        return strict2;
    }
    
    public Set getIgnoredSegments()
    {
        return ignoredSegments;
    }
                   
    private void readFormatOptions()
                throws Exception
    {
        // The property key becomes EDIFORMATTER; its value names the formatter entry looked up in
        // the configuration context.
        String formatKey = (String)getProperty("EDIFormatter".toUpperCase());
        Configure ctx = ((SaxEventHandler)contentHandler).getContext();
        // item group holding the EDI formatter settings
        Map formatter = ctx.getItemValues(9, formatKey);
        if (formatter != null) {
            // Each setting overrides the current delimiter only when it is present and non-empty.
            segmentDelimiter   = readDelimiter(formatter, "SegmentDelimiter", segmentDelimiter);
            elementDelimiter   = readDelimiter(formatter, "ElementDelimiter", elementDelimiter);
            componentDelimiter = readDelimiter(formatter, "ComponentElementDelimiter", componentDelimiter);
            escapeChar         = readDelimiter(formatter, "EscapeCharacter", escapeChar);
            VariableExpression variable = 
               (VariableExpression)formatter.get("EDIIgnoreNTESegment");
            if (variable != null){
               // The comparison ignores case, so true, True and TRUE all enable it.
               if("TRUE".equalsIgnoreCase(variable.evaluate()))
                ignoredSegments.add("NTE");
            }
        }
    }
    
    private char readDelimiter(Map formatter, String key, char defValue)
                   throws Exception
    {
        VariableExpression variable = 
               (VariableExpression)formatter.get(key);
        if (variable != null) {
            // Unicode escapes are resolved first; only the first resulting character is used, e.g.
            // "~x" gives '~', and an empty value keeps defValue.
            String value = CommonUtil.unescapeUnicode(variable.evaluate());
            if (value.length() > 0)
                defValue = value.charAt(0);
        }
        return defValue;
    }
    
    private EdiDictionary loadStructure()
               throws Exception
    {
        // Property keys become STRUCTURE and HEADER.
        String structure = (String)getProperty("structure".toUpperCase());
        String header = (String)getProperty("HEADER".toUpperCase());
        
        Configure ctx = ((SaxEventHandler)contentHandler).getContext();
        // With relative paths enabled, both locations are resolved against the configuration's own
        // name; the header is resolved only when non-empty, and without a configuration name both
        // stay as given.
        if (ctx.isRelativePaths()) {
            String templateSystemId = ctx.getConfigName();
            if (templateSystemId != null) {
                structure = UrlResources.resolveRelativeUri(templateSystemId, structure);
                if (header != null && header.length() > 0)
                    header = UrlResources.resolveRelativeUri(templateSystemId, header);
            }
        }
        // The dictionary is chosen by header, structure and this parser's format type.
        return (EdiDictionary) 
             DictionaryFactory.acquire(header, structure, getFormatType());
    }
       
   /**
    * Passes a start element event with the given attributes
    * to the content handler.
    */
    public void startTag(String name, List attrs)
                       throws SAXException
    {
        // With no attribute list, the handler receives null rather than an empty attribute set.
        AttributesImpl attributes = null;
        if (attrs != null) {
            attributes = new AttributesImpl();
            Iterator iter = attrs.iterator();
            while (iter.hasNext()) {
                // Each list entry is a two-element array of name and value; the name is used as
                // both local and qualified name, in no namespace.
                String[] att = (String[])iter.next();
                attributes.addAttribute("", att[0], att[0], "STRING", att[1]);
            }
        }            
        contentHandler.startElement(null, name, name, attributes);
    }
    
   /**
    * Passes an end element event to the content handler.
    */    
    public void endTag(String name)
                 throws SAXException
    {
        contentHandler.endElement(null, name, name);
    } 
    
   /**
    * Passes a character event to the content handler.
    */    
    public void writeText(String text)
                  throws SAXException
    {
        contentHandler.characters(text.toCharArray(), 0, text.length());
    }                  
}
