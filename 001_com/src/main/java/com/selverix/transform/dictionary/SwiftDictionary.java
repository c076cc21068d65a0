/*
 * Loads a SWIFT message dictionary from XML and holds its five optional sections: basic, app,
 * user, transaction set and trailer. Parsing is event-driven: the caller wraps the blocks between
 * startDictionary and endDictionary and calls each process method as that block of the input is
 * met. The user and trailer blocks each use a three-step open, field, close sequence. Formatting
 * (toMessage) and dumping (toXml, toElement) go through the loaded sections in that same fixed
 * order and skip any absent ones. Each section gets this object as its parent so its paths begin
 * with the dictionary ID.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftParserException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.SwiftToolkit;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SwiftDictionary
    implements Modifiable, DictionarySegmentParent
{
    /* special tag definition */
    public static final String SWIFT_TAG = "SWIFT";
    public static final String BASIC_TAG = "BASIC";
    public static final String APP_TAG = "APP";
    public static final String USER_TAG = "USER";
    public static final String TRANSACTION_SET_TAG = "TransactionSet";
    public static final String TRAILER_TAG = "TRAILER";
    public static final String LOOP_TAG = "Loop";
    public static final String SEGMENT_TAG = "Segment";
    public static final String ELEMENT_TAG = "Element";

    /**
     * ID_ATTR is read on the root element and on the APP element, and toXml writes it back.
     */
    public static final String ID_ATTR = "ID";
    public static final String NAME_ATTR = "Name";
    public static final String REQ_ATTR = "Req";
    public static final String TYPE_ATTR = "Type";
    public static final String OPTIONS_ATTR = "Options";
    public static final String NOTE_ATTR = "Note";

    public static final String PATH_SEPARATOR = "/";

    /* member fields */
    private String dictionaryId;
    private DictionaryBasic basicSection;
    private AppSection appSection;
    private DictionaryUser userSection;
    private DictionaryTransactionSet transactionSetSection;
    private DictionaryTrailer trailerSection;

//    construction
    public SwiftDictionary(String dicFile) throws DictionaryException
    {
      // The reader is opened and closed here. Any loading failure is rethrown as a
      // DictionaryException naming the file, while a failure to close is only printed.
      Reader reader = null;
      try {
        reader = SwiftToolkit.getReader(dicFile);
        load(reader);
      }
      catch (Exception ioe) {
        throw new DictionaryException(
            "ERROR", "transform.msg.swift.dictionary.loading", new String[] {dicFile}, ioe);
      }
      finally {
        if (reader != null) {
          try {
            reader.close();
          }
          catch (IOException e) {
            System.out.println(e.getMessage());
          }
        }
      }
    }
    /**
     * Unlike the file constructor, this one leaves the reader open, so the caller must close it.
     */
    public SwiftDictionary(Reader reader) throws DictionaryException, IOException
    {
      load(reader);
    }

//    load
    private void load(Reader reader) throws DictionaryException, IOException
    {
        // build document
        Document dicDocument = null;
        try {
	        SAXBuilder builder = new SAXBuilder();
	        // external entities are not resolved
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        // Any build failure, whether I/O or malformed XML, becomes a "building"
	        // DictionaryException; because of this, the later steps can expect a document.
	        dicDocument = builder.build(reader);
        }
        catch (Exception ex) {
            throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.building", ex);
        }

        // load constant fields
        Element root = dicDocument.getRootElement();
        // dictionaryId is null when the root has no ID attribute. The sections are loaded after it
        // is set because their constructors may call getPath.
        dictionaryId = root.getAttributeValue(ID_ATTR);

        // load segments
        loadBasicSection(dicDocument);
        loadAppSection(dicDocument);
        loadUserSection(dicDocument);
        loadTransactionSetSection(dicDocument);
        loadTrailerSection(dicDocument);
    }

//    getID
    @Override
    public String getPath()
    {
        return dictionaryId;
    }

//      load basic section
    private void loadBasicSection(Document dicDocument) throws DictionaryException
    {
        Element root = dicDocument.getRootElement();
        // getChild returns only the first direct child with the tag. Without one, the section
        // stays null, which the process methods report as missing.
        Element element = root.getChild(BASIC_TAG);
        if (element != null)
            basicSection = new DictionaryBasic(this, element);
    }

//      load app section
    private void loadAppSection(Document dicDocument) throws DictionaryException
    {
        Element root = dicDocument.getRootElement();
        Element element = root.getChild(APP_TAG);
        if (element != null)
            appSection = new AppSection(this, element);
    }

//      load user section
    private void loadUserSection(Document dicDocument) throws DictionaryException
    {
        Element root = dicDocument.getRootElement();
        Element element = root.getChild(USER_TAG);
        if (element != null)
            userSection = new DictionaryUser(this, element);
    }

//      load TransactionSet section
    private void loadTransactionSetSection(Document dicDocument) throws DictionaryException
    {
        Element root = dicDocument.getRootElement();
        Element element = root.getChild(TRANSACTION_SET_TAG);
        if (element != null)
            transactionSetSection = new DictionaryTransactionSet(this, element);
    }

//      load trailer section
    private void loadTrailerSection(Document dicDocument) throws DictionaryException
    {
        Element root = dicDocument.getRootElement();
        Element element = root.getChild(TRAILER_TAG);
        if (element != null)
            trailerSection = new DictionaryTrailer(this, element);
    }

//  process functions
    public void startDictionary(SwiftParser parser) throws DictionaryException, SwiftParserException,
        SwiftTypeException, SAXException
    {
        // The dictionary ID names the outer element that every block's elements are nested inside.
        // endDictionary must close it with the same name.
        parser.startElement(dictionaryId);
    }

    public void endDictionary(SwiftParser parser) throws DictionaryException, SwiftParserException,
        SwiftTypeException, SAXException
    {
        parser.endElement(dictionaryId);
    }

    public void processBasic(SwiftParser parser, String inputBasic, int row, int col) throws DictionaryException,
        SwiftParserException, SwiftTypeException, SAXException
    {
        // A message block with no matching dictionary section is an error here, whereas toMessage
        // simply skips that section.
        if (basicSection != null)
            basicSection.parseInput(parser, inputBasic, row, col);
        else
            throw new DictionaryException(null, "transform.msg.swift.dictionary.segment.missing", new String[] {BASIC_TAG});
    }

    /**
     * The tag character selects which segment of the APP section parses the text.
     */
    public void processApp(SwiftParser parser, char tag, String inputApp, int row, int col) throws DictionaryException,
        SwiftParserException, SwiftTypeException, SAXException
    {
        if (appSection != null)
            appSection.processSegment(parser, tag, inputApp, row, col);
        else
            throw new DictionaryException(null, "transform.msg.swift.dictionary.segment.missing", new String[] {APP_TAG});
    }

    /**
     * This opens the user block; processUserField and endUser use the section with no null check,
     * so they expect this call to have succeeded first.
     */
    public void processUser(SwiftParser parser) throws DictionaryException, SwiftParserException,
        SwiftTypeException, SAXException
    {
        if (userSection != null)
            userSection.openUser(parser);
        else
            throw new DictionaryException(null, "transform.msg.swift.dictionary.segment.missing", new String[] {USER_TAG});
    }
    public void processUserField(SwiftParser parser, String tag, String inputTag, int row, int col) throws DictionaryException,
        SwiftParserException, SwiftTypeException, SAXException
    {
        userSection.parseField(parser, tag, inputTag, row, col);
    }
    public void endUser(SwiftParser parser) throws DictionaryException, SwiftParserException,
        SwiftTypeException, SAXException
    {
        userSection.closeUser(parser);
    }

    /**
     * The trailer follows the same open, field, close order as the user block.
     */
    public void processTrailer(SwiftParser parser) throws DictionaryException, SwiftParserException,
        SwiftTypeException, SAXException
    {
        if (trailerSection != null)
            trailerSection.openTrailer(parser);
        else
            throw new DictionaryException(null, "transform.msg.swift.dictionary.segment.missing", new String[] {TRAILER_TAG});
    }
    public void processTrailerField(SwiftParser parser, String tag, String inputTag, int row, int col) throws DictionaryException,
        SwiftParserException, SwiftTypeException, SAXException
    {
        trailerSection.parseField(parser, tag, inputTag, row, col);
    }
    public void endTrailer(SwiftParser parser) throws DictionaryException, SwiftParserException,
        SwiftTypeException, SAXException
    {
        trailerSection.closeTrailer(parser);
    }

    /**
     * The transaction set gets every input item as one list, rather than one call per field.
     */
    public void processTransactionSet(SwiftParser parser, List inputTransactionSet) throws DictionaryException,
        SwiftParserException, SwiftTypeException, SAXException
    {
        if (transactionSetSection != null)
            transactionSetSection.parse(parser, inputTransactionSet);
        else
            throw new DictionaryException(null, "transform.msg.swift.dictionary.segment.missing", new String[] {TRANSACTION_SET_TAG});
    }

//  formatter
    public String toMessage(Node tree) throws DictionaryException, SwiftOutputException, SwiftTypeException
    {
        // Blocks are written in a fixed order: basic, app, user, transaction set, trailer. Each
        // section returns its own text, so an app section whose node is missing from the tree adds
        // nothing.
        StringBuffer output = new StringBuffer();
        // format basic block
        if (basicSection != null)
            output.append(basicSection.formatOutput(tree));

        // format applicable block
      if (appSection != null)
          output.append(appSection.toMessage(tree));

        // format optional user block
      if (userSection != null)
          output.append(userSection.render(tree));

        // format TransactionSet block
        if (transactionSetSection != null)
            output.append(transactionSetSection.render(tree));

        // format optional trailer block
        if (trailerSection != null)
            output.append(trailerSection.render(tree));

        return output.toString();
    }

//  output functions
    public String toString()
    {
        try {
            return toXml(0);
        }
        catch (Exception ex) {
            return ex.toString();
        }
    }

    /**
     * Child sections are indented one level deeper. The root tag is SWIFT_TAG, whatever the ID is.
     */
    public String toXml(int indentLevel) throws DictionaryException
    {
        String indent = SwiftToolkit.makeIndent(indentLevel);
        StringBuffer sb = new StringBuffer();
        sb.append(indent);
        sb.append("<").append(SWIFT_TAG).append(" ").append(ID_ATTR).append("=\"").append(dictionaryId).append("\">\n");
        if (basicSection != null)
            sb.append(basicSection.toXml(indentLevel + 1));
        if (appSection != null)
            sb.append(appSection.toXml(indentLevel + 1));
        if (userSection != null)
            sb.append(userSection.toXml(indentLevel + 1));
        if (transactionSetSection != null)
            sb.append(transactionSetSection.toXml(indentLevel + 1));
        if (trailerSection != null)
            sb.append(trailerSection.toXml(indentLevel + 1));
        sb.append(indent);
        sb.append("</").append(SWIFT_TAG).append(">\n");
        return sb.toString();
    }

    /**
     * Absent sections are left out, so the element holds only the sections that were loaded.
     */
    public Element toElement() throws DictionaryException
    {
        Element dic = new Element(SwiftToolkit.toElementName(dictionaryId));
        if (basicSection != null)
            dic.addContent(basicSection.toElement());

        if (appSection != null)
            dic.addContent(appSection.toElement());

        if (userSection != null)
            dic.addContent(userSection.toElement());

        if (transactionSetSection != null)
            dic.addContent(transactionSetSection.toElement());

        if (trailerSection != null)
            dic.addContent(trailerSection.toElement());

        return dic;
    }

//  main
    public static void main(String[] args) throws DictionaryException
    {
        // This loads a sample dictionary and prints its XML dump through toString.
        SwiftDictionary dic = new SwiftDictionary(
          "sample/sample projects/swift/sampleDictionary.dic");
        System.out.println(dic.toString());
    }

// Modifiable
    public boolean isModified()
    {
      // Always reports unmodified, since nothing in this class changes a dictionary after it has
      // loaded.
      return false;
    }
}
