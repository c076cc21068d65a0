package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.LogInterface;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.util.EDIToolkit;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Represents a SEF dictionary file, read section by section into maps
 * and linked together after parsing.
 */
public class SefFile
  {
  /**
   * Line separator used by toString. The XML written by main uses a bare LF instead.
   */
  public static final String NL="\r\n";
  /**
   * Four spaces, not a tab character. It is the indent for rendered entries and for the XML
   * outputter, and the padding after positionNumber.
   */
  public static final String TAB="    ";
  public static final char ESCAPE_CHAR='\\';
  public static final char REQ_NOTHING=0;
  public static final int MASK_NOTHING=0;

  /**
   * Stays "1.0" unless a .VER line supplies another value.
   */
  String m_version="1.0";  // Version number for this EDI dictionary
  String m_standardName;
  String m_functionalGroupVersion;
  String m_releaseCode;
  String m_industryCode;
  String m_responsibleAgencyCode;
  boolean m_isX;  // True when the responsible agency code is X
  String m_standard;
  String m_description;

  // The sections of the SEF file
  String m_stdSection="";
  Map m_setsSection; // MessageSets
  Map m_segsSection; // SegmentTemplates
  Map m_comsSection; // Composites
  Map m_elmsSection; // ElementDefs
  Map m_codesSection; // CodeSetLines
  Map m_valrefsSection; // Map of String
  Map m_vallistsSection; // ValueMatchers
  Map m_objvarsSection; // Map of String
  Map m_semrefsSection; // SemanticRuleSets
  Map m_codeSets;
  SefMessageSet m_envelope; // The message set of the interchange envelope.
  String m_xmlTag;

  /**
   * Set by .VER. The .INI check uses it to decide whether .INI must be on line 1 or line 2.
   */
  private transient boolean m_versionSectionIncluded=false;
  /**
   * While true, readLine discards every line until one starts with .PUBLIC.
   */
  private transient boolean m_private=false;  // True while in private sections

  // For reading in the file
  private transient BufferedReader m_reader;
  transient String m_line;
  /**
   * Counts every physical line, including skipped blank, comment and private lines, so reported
   * positions match the file.
   */
  transient int m_lineNo;

  static LogInterface m_logger=LoggerFactory.getLogger();

  /**
   * Creates a new SEF object from a named file.
   * @param uri the file containing the SEF contents
   * @exception IOException errors opening the file
   * @exception SefException format and reference problems with the file.
   */
  public SefFile(String uri) throws IOException, SefException
    {
    this(FileUtil.getReader(uri));
    }


  /**
   * Creates a new SEF object from an input stream.
   * @param in the input stream containing the SEF contents
   * @exception IOException errors reading the file
   * @exception SefException format and reference problems with the file.
   */
  public SefFile(InputStream in) throws IOException, SefException
    {
    this(new InputStreamReader(in));
    }

  /**
  * Creates a new SEF object from a stream of the SEF contents.
  * @param reader the Reader that contains the SEF file contents.
  * @exception IOException errors reading the file
  * @exception SefException format and reference problems with the file.
  */
  public SefFile(Reader reader) throws IOException, SefException
    {
    // The reader is closed even on failure. postParsing runs only after the whole file was read
    // without error.
    try {
      m_reader=new BufferedReader(reader);
      m_lineNo=0;
      readLine();

      // The first line has been read.
      while (m_line != null)
        {
        // Every record the loop sees must be a section header, because each section handler
        // consumes its own body lines.
        if (!m_line.startsWith("."))
          throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"","1","Section name should precede with a period."});

        // Each section leaves the next unprocessed line in place when it returns.
        processSection();
        }
    } finally {
      if (m_reader != null)
        {
        try { m_reader.close(); } catch (IOException iox) { /* Ignore */ }
        m_reader=null;
        m_line=null;
        }
      }
    // Runs only once every section has been loaded and the reader released.
    postParsing();
    }

  // Read one line and increment the line count
  // Each line has its escape sequences interpreted.
  private String readLine() throws IOException, SefException
    {
    // Skip blank lines, comment lines and lines in private sections
    while ((m_line=m_reader.readLine()) != null)
      {
      // Counted before the skip test, so skipped lines still advance the line number.
      m_lineNo++;
      // Blank lines never reach callers, so callers can use charAt(0) safely. Lines starting with
      // * are comments.
      if (m_line.length() == 0 ||
          m_line.startsWith("*") ||
          (m_private && !m_line.startsWith(".PUBLIC")))
          continue; // skip this line
      break;
      }
    // At end of input m_line stays null, which ends every read loop.
    if (m_line != null)
      {
      // Replace each backslash sequence by the character it stands for;
      // other than \\, \t, \r and \n, a 3-digit decimal character value follows.
      int index=m_line.indexOf(ESCAPE_CHAR);
      if (index != -1)
        {
        try {
          StringBuffer sb=new StringBuffer();
          int lastIndex=0;
          do {
            sb.append(m_line.substring(lastIndex,index));
            // A backslash as the last character makes charAt fail, and the catch reports it as a
            // SefException.
            char nextChar=m_line.charAt(index+1);
            if (nextChar == ESCAPE_CHAR)
              {
              index++;
              sb.append(ESCAPE_CHAR);
              }
            else if (nextChar == 't')
              {
              index++;
              sb.append('\t');
              }
            else if (nextChar == 'r')
              {
              index++;
              sb.append('\r');
              }
            else if (nextChar == 'n')
              {
              index++;
              sb.append('\n');
              }
            else {
              // Any other escape must be exactly three decimal digits, e.g. "x\065y" becomes
              // "xAy". Fewer digits or a non-digit fail the parse.
              int num=Integer.parseInt(m_line.substring(index+1,index+4));
              sb.append((char) num);
              index+=3;
              }
            // Scanning resumes after the consumed escape. So in "a\\t" the doubled backslash gives
            // one literal backslash, and the t stays a letter.
            lastIndex=index+1;
            index=m_line.indexOf(ESCAPE_CHAR,lastIndex);
            } while (index >= 0);
          sb.append(m_line.substring(lastIndex));
          m_line=sb.toString();
        } catch (Exception ex) {
          // The column is the 1-based position of the backslash being interpreted.
          throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"",(index+1)+"","Exception was thrown while interpreting the line."},ex);
          }
        }
      }
    return m_line;
    }

  // Advance to the next section of the SEF file
  private void processSection() throws IOException, SefException
    {
    // Header-only sections read the next record at the end. Body sections leave it already in
    // m_line.
    boolean readNextLine=true;
    if (m_line.startsWith(".VER"))
      {
      // m_lineNo counts physical lines, so .VER must be the very first line, with no blank or
      // comment line before it.
      if (m_lineNo != 1)
        throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"","1","The .VER section must be the first record in the SEF file."});
      // Everything after ".VER", trimmed: ".VER 1.6" gives "1.6".
      m_version=m_line.substring(4).trim();
      m_versionSectionIncluded=true;
      } // Handle version
    else if (m_line.startsWith(".INI"))
      {
      if (m_versionSectionIncluded && m_lineNo != 2)
        throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"","1","The .INI section immediately follows the .VER section."});
      if (!m_versionSectionIncluded && m_lineNo != 1)
        throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"","1","If .VER is omitted, then the .INI section must be the first two lines in the SEF file."});
      // The values are on the next line that readLine returns; comment lines before it are
      // skipped.
      if (readLine() == null)
        throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"","1","The .INI section contains two lines."});
      // Comma-separated fields are: name, an ignored field, the space-separated versions, agency,
      // standard, and then the description, which keeps any further commas. E.g. "N,z,V R
      // I,X,S,Desc, more" gives name N, versions V R I, agency X, standard S and description
      // "Desc, more".
      int index=-1;
      try {
        index=m_line.indexOf(',');
        m_standardName=m_line.substring(0,index);
        index=m_line.indexOf(',',index+1);
        int lastIndex=index;
        index=m_line.indexOf(',',index+1);
        // Space-separated functional group version, release code and industry code
        String fgFields=m_line.substring(lastIndex+1,index);
        // Missing tokens leave the matching fields null.
        StringTokenizer st=new StringTokenizer(fgFields," ");
        if (st.hasMoreTokens())
          m_functionalGroupVersion=st.nextToken();
        if (st.hasMoreTokens())
          m_releaseCode=st.nextToken();
        if (st.hasMoreTokens())
          m_industryCode=st.nextToken();
        lastIndex=index;
        index=m_line.indexOf(',',index+1);
        m_responsibleAgencyCode=m_line.substring(lastIndex+1,index);
        // Exact, case-sensitive match.
        m_isX=m_responsibleAgencyCode.equals("X");
        lastIndex=index;
        index=m_line.indexOf(',',index+1);
        m_standard=m_line.substring(lastIndex+1,index);
        m_description=m_line.substring(index+1);
        // Build the message set for the interchange envelope.
        m_envelope = SefMessageSet.loadEnvelope(this);
      } catch (SefException sex) {
        // Passed on unchanged so errors from loadEnvelope keep their own message.
        throw sex;
      } catch (Exception ex) {
        // A missing comma makes indexOf return -1, and the substring failure is reported here.
        throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"",(index+1)+"","Exception was thrown while processing .INI section."},ex);
        }
      } // Handle initial
    else if (m_line.startsWith(".PRIVATE"))
      m_private=true;
    else if (m_line.startsWith(".PUBLIC"))
      m_private=false;
    else if (m_line.startsWith(".STD"))
      {
      // Column 5 is the position just after ".STD". The kept text starts at offset 6, after ".STD
      // ,".
      if (!m_line.startsWith(".STD ,"))
        throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"","5","The space and comma after the .STD are significant."});
      // Once any .SETS section has been read, a later .STD is rejected.
      if (m_setsSection != null)
        throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"","1","The .STD must appear before .SETS."});
      m_stdSection=m_line.substring(6);
      } // Handle .STD
    else
      {
      // These handlers stop on the next header or end of file and leave it in m_line, so no
      // further read is needed here.
      readNextLine=false;
      if (m_line.startsWith(".SETS"))
        {
        // A repeated section header adds to the same map.
        if (m_setsSection == null)
          m_setsSection=new HashMap();
        readMapLines(m_setsSection);
        }
      else if (m_line.startsWith(".SEGS"))
        {
        if (m_segsSection == null)
          m_segsSection=new HashMap();
        readMapLines(m_segsSection);
        }
      else if (m_line.startsWith(".COMS"))
        {
        if (m_comsSection == null)
          m_comsSection=new HashMap();
        readMapLines(m_comsSection);
        }
      else if (m_line.startsWith(".ELMS"))
        {
        if (m_elmsSection == null)
          m_elmsSection=new HashMap();
        readMapLines(m_elmsSection);
        }
      else if (m_line.startsWith(".CODES"))
        {
        if (m_codesSection == null)
          m_codesSection=new HashMap();
        readMapLines(m_codesSection);
        }
      else if (m_line.startsWith(".VALREFS"))
        {
        if (m_valrefsSection == null)
          m_valrefsSection=new HashMap();
        readMapLines(m_valrefsSection);
        }
      else if (m_line.startsWith(".VALLISTS"))
        {
        if (m_vallistsSection == null)
          m_vallistsSection=new HashMap();
        // readValLists fills m_vallistsSection directly.
        readValLists();
        }
      else if (m_line.startsWith(".OBJVARS"))
        {
        if (m_objvarsSection == null)
          m_objvarsSection=new HashMap();
        readMapLines(m_objvarsSection);
        }
      else if (m_line.startsWith(".SEMREFS"))
        {
        if (m_semrefsSection == null)
          m_semrefsSection=new HashMap();
        readMapLines(m_semrefsSection);
        }
      else
        {
        // Unknown tag so just read past the records...
        m_logger.info("Unrecognized section- #"+m_lineNo+": "+m_line);
        // Passing null consumes the body without checking its lines.
        readMapLines(null);
        }
      } // Process known tagged body sections
    // Move past the previous record so the next record is in place
    if (readNextLine)
      readLine();
    } // End of processSection

    // Read in the definitions of the .VALLISTS section
    private void readValLists() throws IOException, SefException
      {
      // A name=value line starts a new matcher. The lines that follow it, beginning with ' or &,
      // add criteria to the latest matcher.
      ValueMatcher valLists=null;
      while (true)
        {
        if (readLine() == null)
          break;
        if (m_line.startsWith("."))
          break;
        int index=m_line.indexOf('=');
        // index > 0 requires a non-empty name. A line starting with = is handled as a criteria
        // line.
        if (index > 0)
          {
          // index now points just past '=', where the value starts.
          String name=m_line.substring(0,index++);
          valLists=new ValueMatcher(this,name,index);
          m_vallistsSection.put(name,valLists);
          }
        else
          {
          // Criteria lines are only valid after a named entry.
          if (valLists == null)
            throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"","1","This line should be in a name=value format."});
          // Get the criteria for the named ValueList
          char c=m_line.charAt(0);
          if (c != '\'' && c != '&')
            throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"","1","This line should begin with ' or &."});
          valLists.parseLine();
          }
        }
      }

    // Load in the name=value lines of a section into the given map
    private void readMapLines(Map map) throws IOException, SefException
      {
      // Stops at the next header line or at end of input, leaving that line in m_line for the
      // caller.
      while (true)
        {
        if (readLine() == null)
          break;
        if (m_line.startsWith("."))
          break;
        // Lines of an unknown section are consumed without format checks.
        if (map == null)
          continue;
        int index=m_line.indexOf('=');
        // A line with no '=', or one starting with '=', is rejected.
        if (index > 0)
          {
          String name=m_line.substring(0,index++);
          Object key=name;
          Object obj=null;
          // The entry type is chosen by map identity, so map must be one of the section fields.
          // Any other map would store null values.
          if (map == m_setsSection)
            obj=new SefMessageSet(this,name,index);
          else if (map == m_segsSection || map == m_comsSection)
            obj=new SegmentTemplate(this,name,index,map == m_segsSection);
          else if (map == m_elmsSection)
            obj=new ElementDef(this,name,index);
          else if (map == m_codesSection)
            obj=new CodeSetLine(this,name,index);
          else if (map == m_valrefsSection)
            obj=m_line.substring(index);
          else if (map == m_objvarsSection)
            obj=m_line.substring(index);
          else if (map == m_semrefsSection)
            obj=new SemanticRuleSet(this,name,index);
          // A repeated name overwrites the earlier definition. HashMap order also means toString
          // does not follow file order.
          map.put(key,obj);
          }
        else
          throw new SefException(null,"sef.line.error", new String[] {m_lineNo+"","1","This line should be in a name=value format."});
        }
      }

  /**
  * Format a position number as a zero-padded 4-digit string with 4 trailing spaces.
  * @return 4-digit string with 4 trailing spaces.
  */
  static String positionNumber(int positionNumber)
    {
    // Keeps only the last four digits: 7 gives "0007    " and 12345 gives "2345    ".
    String p="000"+positionNumber;
    int len=p.length();
    return p.substring(len-4,len)+TAB;
    }

  /**
  * Format a number zero-padded in a 2-digit field.
  * @return a string with a two-digit number
  */
  static String ordinalNumber(int ordinal)
    {
    // Pads only values below 10: 3 gives "03", while 123 stays "123".
    return (ordinal<10 ? "0" : "")+ordinal;
    }

  /**
   * Needs .INI, .SETS, .SEGS, .ELMS and .CODES to have been read, since each is used here
   * without a null check. A file without the optional .COMS section gets an empty one.
   */
  private void postParsing()
    {
    if (m_comsSection == null)
      m_comsSection=new HashMap();
    // Link the pieces of the file together
    m_envelope.link();
    // Linking runs before the pruning below, which reads each item's included flag.
    Iterator setsIter=m_setsSection.values().iterator();
    while (setsIter.hasNext())
      ((SefMessageSet) setsIter.next()).link();
    // Drop out segments that were not used in the file
    int before=m_segsSection.size();
    int after=before;
    // Removal goes through the iterator so the map can shrink while it is walked.
    for (Iterator segIter=m_segsSection.entrySet().iterator();segIter.hasNext();)
      {
      Map.Entry entry=(Map.Entry) segIter.next();
      if (!((SegmentTemplate) entry.getValue()).included)
        {
        after--;
        segIter.remove();
        }
      }
    // Drop out composites that were not used in the file
    before=m_comsSection.size();
    after=before;
    for (Iterator comIter=m_comsSection.entrySet().iterator();comIter.hasNext();)
      {
      Map.Entry entry=(Map.Entry) comIter.next();
      if (!((SegmentTemplate) entry.getValue()).included)
        {
        after--;
        comIter.remove();
        }
      }
    // Drop out elements that were not used in the file
    before=m_elmsSection.size();
    after=before;
    for (Iterator elmIter=m_elmsSection.entrySet().iterator();elmIter.hasNext();)
      {
      Map.Entry entry=(Map.Entry) elmIter.next();
      if (!((ElementDef) entry.getValue()).included)
        {
        after--;
        elmIter.remove();
        }
      }
    // Drop out codesets not used in the file
    before=m_codesSection.size();
    after=before;
    for (Iterator codeIter=m_codesSection.entrySet().iterator();codeIter.hasNext();)
      {
      Map.Entry entry=(Map.Entry) codeIter.next();
      if (!((CodeSetLine) entry.getValue()).included)
        {
        after--;
        codeIter.remove();
        }
      }

    // Create the tag to be used for the standard based on name.
    m_xmlTag=makeXmlTag(m_standardName);
    // Connect the pieces to emit names for them.
    m_envelope.prepare();
    // Names are assigned only to items that survived pruning, after m_xmlTag is set.
    Iterator setsIter2=m_setsSection.values().iterator();
    while (setsIter2.hasNext())
      ((SefMessageSet) setsIter2.next()).prepare();
    Iterator segIter2=m_segsSection.values().iterator();
    while (segIter2.hasNext())
      ((SegmentTemplate) segIter2.next()).assignXmlTags();
    Iterator comIter2=m_comsSection.values().iterator();
    while (comIter2.hasNext())
      ((SegmentTemplate) comIter2.next()).assignXmlTags();
    } // End of postParsing

  /**
  * Lists the contents of the SEF file section by section.
  */
  @Override
  public String toString()
    {
    // Sections that never appeared are left out, but for .COMS, which prints empty. STD prints
    // empty when .STD was absent.
    StringBuffer sb=new StringBuffer();
    sb.append("Version = "+m_version+NL);
    sb.append("Responsible Agency Code = "+m_responsibleAgencyCode+NL);
    sb.append("STD = "+m_stdSection+NL);
    if (m_setsSection != null)
      {
      sb.append(".SETS");
      for (Iterator iter=m_setsSection.values().iterator();iter.hasNext();)
        {
        SefMessageSet message=(SefMessageSet) iter.next();
        sb.append(NL+message.render(TAB));
        }
      }
    if (m_segsSection != null)
      {
      sb.append(NL+".SEGS");
      for (Iterator iter=m_segsSection.values().iterator();iter.hasNext();)
        {
        SegmentTemplate segment=(SegmentTemplate) iter.next();
        sb.append(NL+segment.format(TAB));
        }
      }
    if (m_comsSection != null)
      {
      sb.append(NL+".COMS");
      for (Iterator iter=m_comsSection.values().iterator();iter.hasNext();)
        {
        SegmentTemplate composite=(SegmentTemplate) iter.next();
        sb.append(NL+composite.format(TAB));
        }
      }
    if (m_elmsSection != null)
      {
      sb.append(NL+".ELMS");
      for (Iterator iter=m_elmsSection.values().iterator();iter.hasNext();)
        {
        ElementDef element=(ElementDef) iter.next();
        sb.append(NL+element.describe(TAB));
        }
      }
    if (m_codesSection != null)
      {
      sb.append(NL+".CODES");
      for (Iterator iter=m_codesSection.values().iterator();iter.hasNext();)
        {
        CodeSetLine code=(CodeSetLine) iter.next();
        sb.append(NL+code.format(TAB));
        }
      }
    if (m_valrefsSection != null)
      {
      sb.append(NL+".VALREFS");
      for (Iterator iter=m_valrefsSection.entrySet().iterator();iter.hasNext();)
        {
        Map.Entry entry=(Map.Entry) iter.next();
        sb.append(NL+TAB+entry.getKey()+"="+entry.getValue());
        }
      }
    if (m_vallistsSection != null)
      {
      sb.append(NL+".VALLISTS");
      for (Iterator iter=m_vallistsSection.values().iterator();iter.hasNext();)
        {
        ValueMatcher lists=(ValueMatcher) iter.next();
        sb.append(NL+lists.format(TAB));
        }
      }
    if (m_objvarsSection != null)
      {
      sb.append(NL+".OBJVARS");
      for (Iterator iter=m_objvarsSection.entrySet().iterator();iter.hasNext();)
        {
        Map.Entry entry=(Map.Entry) iter.next();
        sb.append(NL+TAB+entry.getKey()+"="+entry.getValue());
        }
      }
    if (m_semrefsSection != null)
      {
      sb.append(NL+".SEMREFS");
      for (Iterator iter=m_semrefsSection.entrySet().iterator();iter.hasNext();)
        {
        Map.Entry entry=(Map.Entry) iter.next();
        sb.append(NL+TAB+entry.getKey()+"="+((SemanticRuleSet) entry.getValue()).toString());
        }
      }
    return sb.toString();
    }

  /**
   * Return the XML structure that is emitted by the interchange.
   */
  public Element getXmlStructure()
    {
    // Relies on m_xmlTag and m_envelope, which are set only by a completed parse.
    Element root=new Element(m_xmlTag);
    // The element text is "standard, description", both taken from the .INI line.
    String desc=m_standard+", "+m_description;
    root.addContent(desc);
    root.setAttribute("label",EDIToolkit.getLabel(m_standardName,desc),IXmlConstants.selverixTemplateNS);
    // Process each of the sets in the envelope
    for (Iterator iter=m_envelope.buildElements().iterator();iter.hasNext();)
      {
      Element sub=(Element) iter.next();
      root.addContent(sub);
      }
    return root;
    }

  /**
   * Calls the dictionary to handle parsing an interchange.
   * @param parser the Parser object to be used for input and output events.
   * @param systemId the system identifier for input and output.
   * @exception DictionaryParseException for errors interpreting the
   *   dictionary file.
   * @exception EdiParseException for lexical or syntax errors in the
   *   input data.
   * @exception SAXException for errors signalled by the output handler.
   */
  public void parseInput(EDIParser parser, boolean validateOutput, String systemId) throws DictionaryParseException,
    EdiParseException,
    SAXException,
    IOException
    {
    // The acknowledgement writer is attached before parsing so the envelope match can report into
    // it.
    if (parser.isValidating())
      parser.extraDictionary=new EdiAckWriter(this,parser,systemId);
    parser.emitStartElement(m_xmlTag,null); // Really starts the whole thing...
    m_envelope.matchMessage(parser); // Starts off the rest of it...
    parser.emitEndElement(m_xmlTag);
    // Null when the parser is not validating, and then nothing is reported.
    EdiAckWriter sefAck=parser.extraDictionary;
    if (sefAck != null)
      {
      // If not all of the data was parsed, add an error about that, too.
      if (parser.getElements() != null)
        {
        // Leftover input is reported with the position fields of the first remaining element.
        String[] triple=parser.getFirstElement();
        triple[2]="The content after this point is not expected.";
        sefAck.addGeneralError(triple[0],triple[1],-1,triple[2]);
        }
      sefAck.close();
      sefAck.validate(validateOutput);
      }
    }

    /**
     * Only the first location that has a rule set is consulted. The result is {min, notUsed,
     * recommended, notRecommended}, with each entry 0 or 1. Returns null when there is no .SEMREFS
     * section, no location matches, or the usage index is outside 0 to 4.
     */
    int[] getReq(String[] locations, Map variables)
      {
      int min=0;
      int notUsed=0;
      int recommended=0;
      int notRecommended=0;
      boolean got=false;
      if (m_semrefsSection != null)
        {
        for (int k=0,count=locations.length;k < count;k++)
          {
          SemanticRuleSet semRefs=(SemanticRuleSet) m_semrefsSection.get(locations[k]);
          if (semRefs != null)
            {
            got=true;
            int usage=semRefs.findUsageIndex(variables);
            switch (usage)
              {
              // Usages 0 and 2 both set min.
              case 0 :
                {
                min=1;
                break;
                }
              case 1 :
                {
                notUsed=1;
                break;
                }
              case 2 :
                {
                min=1;
                break;
                }
              case 3 :
                {
                recommended=1;
                break;
                }
              case 4 :
                {
                notRecommended=1;
                break;
                }
              default :
                {
                got=false;
                break;
                }
              }
            // Stops at the first match even when its usage was unknown, so later locations are not
            // tried.
            break;
            }
          } // for
        } // if
      if (got)
        return new int[] {min,notUsed,recommended,notRecommended};
      return null;
      } // getReq

  static String makeXmlTag(String name)
    {
    // XML names cannot start with a digit, so "850" becomes "_850". An empty name fails here.
    if (Character.isDigit(name.charAt(0)))
      name='_'+name;
    return name;
    }

  /**
   * E.g. ("850", 3) gives "_850_03".
   */
  static String makeXmlTag(String name, int ordinal)
    {
    return makeXmlTag(name)+"_"+ordinalNumber(ordinal);
    }

  /**
   * Writes out the XML structure to an output stream. The header and
   * trailer flags control whether the enveloping parts are written.
   * @param handler the EdiOutput handler that is taking possession of
   *   the outgoing stream.
   * @param tree an in-memory representation that has this translation
   *  standard as its root element.
   * @param firstTime indicates whether this is the beginning of the
   *   interchange, so that a header is needed.
   * @param lastTime indicates whether this is the end of the
   *   interchange, so that a trailer is needed.
   * @exception EdiOutputException for errors interpreting the
   *   output data objects.
   * @return the serialized data to be written to an output file.
   */
  public String parseOutput(EdiOutput handler, Node tree, boolean firstTime, boolean lastTime) throws EdiOutputException
    {
    StringBuffer output=new StringBuffer();
    // A leading child carrying the handler's service tag is the interchange header.
    String headerName=handler.getServiceTag();
    boolean skipFirst=false;
    Node first=getFirstChild(tree);
    if (first != null && first.getNodeName().equals(headerName))
      {
      // The header is written only at the start of the interchange.
      if (firstTime)
        handler.writeHeader(first,output);
      first=getNextSibling(first);
      // The header is still excluded from the envelope's elements on every call.
      skipFirst=true;
      }
    // Keep the elements for the top-level mapset.
    m_envelope.process(output,handler,m_envelope.listElements(skipFirst),first,firstTime,lastTime,false);
    return output.toString();
    }

  // Skip non-element nodes and nodes without data.
  static Node getFirstChild(Node tree)
    {
    Node child=tree.getFirstChild();
    // Skips text, comments and elements that EDIToolkit.allNull reports as empty. Returns null
    // when none is left.
    while (child != null && (child.getNodeType() != Node.ELEMENT_NODE || EDIToolkit.allNull(child)))
      child=child.getNextSibling();
    return child;
    }

  // Skip non-element nodes and nodes without data.
  static Node getNextSibling(Node node)
    {
    Node sibling=node.getNextSibling();
    while (sibling != null && (sibling.getNodeType() != Node.ELEMENT_NODE || EDIToolkit.allNull(sibling)))
      sibling=sibling.getNextSibling();
    return sibling;
    }

  // Get the value of the first text child of this node.
  static String getNodeValue(Node node)
    {
    Node child=node.getFirstChild();
    // Only the first text child is read, so text split across several nodes is cut short.
    while (child != null && child.getNodeType() != Node.TEXT_NODE)
      child=child.getNextSibling();
    // Deal with null data
    String value=null;
    if (child != null)
      value=child.getNodeValue();
    // Callers get "" instead of null when the node has no text.
    if (value == null)
      value="";
    return value;
    }

/**
 * Utility used to generate a text version and an XML structure
 * of the SEF file.
 */
public static void main(String[] args)
  {
  // The output files are written beside the input as <name>.txt and <name>.xml.
  if (args.length == 0)
    {
    System.out.println("Usage: SefFile filename");
    System.exit(1);
    }
  System.out.println("SEF File: "+args[0]);
  String text=null;
  Element root=null;
  try {
    // A failed parse leaves text and root null, so no files are written.
    SefFile sef=new SefFile(args[0]);
    text=sef.toString();
    root=sef.getXmlStructure();
  } catch (SefException sex) {
    System.out.println("See the log - "+sex);
  } catch (Exception ex) {
    System.out.println("Unexpected exception-");
    ex.printStackTrace();
    }
  if (text != null)
    {
    String textFilename=args[0]+".txt";
    Writer writer=null;
    try
      {
      writer=FileUtil.getWriter(textFilename);
      writer.write(text,0,text.length());
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (writer != null)
        {
        try { writer.close(); } catch (Exception exx) { /* Ignore */ }
        System.out.println("See the text in "+textFilename);
        }
      }
    }

  if (root != null)
    {
    String xmlFilename=args[0]+".xml";
    Writer writer=null;
    try
      {
      writer=FileUtil.getWriter(xmlFilename);
      // Raw format with a four-space indent and LF line ends.
      Format format=Format.getRawFormat();
      format.setIndent(TAB);
      format.setLineSeparator("\n");
      XMLOutputter outputter=new XMLOutputter(format);
      Document doc=new Document(root);
      outputter.output(doc,writer);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (writer != null)
        {
        try { writer.close(); } catch (Exception exx) { /* Ignore */ }
        System.out.println("See the XML structure in "+xmlFilename);
        }
      }
    }
  } // main

} // class SefFile
