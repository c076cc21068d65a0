package com.selverix.transform.dictionary;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import com.selverix.transform.kernel.output.SwiftOutputException;
import com.selverix.transform.parser.SwiftInputException;
import com.selverix.transform.parser.SwiftParser;
import com.selverix.transform.util.XmlUtils;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A SWIFT dictionary describes the structure of a SWIFT document. The
 * structural definition comprises
 * <p>
 * <ul>
 * <li>the BASIC Header Block</li>
 * <li>the APP Header Block</li>
 * <li>the User Block</li>
 * <li>the Transaction Block</li>
 * <li>the Trailer Block</li>
 * </ul>
 * <p>
 */
public class SwiftDictionary implements Dictionary, Pathable {

    /** Swift dictionary tag. */
    public static final String SWIFT_TAG = "SWIFT";

    /** BASIC Header Block dictionary tag. */
    public static final String BASIC_TAG = "BASIC";

    /** APP Header Block dictionary tag. */
    public static final String APP_TAG = "APP";

    /** User Block dictionary tag. */
    public static final String USER_TAG = "USER";

    /** Transaction Set dictionary tag. */
    public static final String TRANSACTION_SET_TAG = "TransactionSet";

    /** Trailer Block dictionary tag. */
    public static final String TRAILER_TAG = "TRAILER";
    
    /** Loop dictionary tag. */
    public static final String LOOP_TAG = "Loop";

    /** Segment dictionary tag. */
    public static final String SEGMENT_TAG = "Segment";

    /** Element dictionary tag. */
    public static final String ELEMENT_TAG = "Element";

    /** ID attribute name. */
    public static final String ID_ATTR = "ID";

    /** Name attribute name. */
    public static final String NAME_ATTR = "Name";

    /** Required attribute name. */
    public static final String REQ_ATTR = "Req";

    /** Type attribute name. */
    public static final String TYPE_ATTR = "Type";

    /** Options dictionary tag. */
    public static final String OPTIONS_TAG = "Options";

    /** Note dictionary tag. */
    public static final String NOTE_TAG = "Note";

    /** Separator string. */
    public static final String SEPARATOR = "/";

    /** ID of the dictionary. */
    private String dictionaryId;

    /** Parsing handler for the basic swift segment. */
    private SwiftBasicBlock basicSegment;

    /** Parsing handler for the App swift segment. */
    private SwiftAppBlock appSegment;

    /** Parsing handler for the user swift segment. */
    private SwiftUserDictionary userSegment;

    /** Parsing handler for the transaction set. */
    private SwiftTransactionSet transactionSetDefinition;

    /** Parsing handler for the Trailer swift segment. */
    private TrailerDefinition trailerSegment;

    /**
     * Contructor that instantiates the dictionary from an external file.
     *
     * @param filename
     *            filename of the dictionary
     * @exception DictionaryException
     *                if unable to load the dictionary
     */
    public SwiftDictionary(String filename) throws DictionaryException {
        // This constructor opens the reader itself and closes it after loading. The Reader
        // constructor below leaves closing to its caller.
        try {
            Reader reader = XmlUtils.openReader(filename);
            try {
                loadDictionary(reader);
            } finally {
                reader.close();
            }
        } catch (Exception ioe) {
            // Every failure is rewrapped under the loading message, with the filename as its only
            // parameter, so callers see one error kind. This includes a DictionaryException raised
            // by a block loader.
            throw new DictionaryException("ERROR",
                    "transform.msg.swift.dictionary.loading", new String[] { filename }, ioe);
        }
    }

    /**
     * Constructor that instantiates the dictionary from a Reader object.
     *
     * @param reader
     *            stream to load the dictionary from
     * @throws DictionaryException
     *             if dictionary contents unexpected or invalid
     * @throws IOException
     *             if the dictionary cannot be read
     */
    public SwiftDictionary(Reader reader) throws DictionaryException, IOException {
        // Load errors surface here unwrapped, unlike in the filename constructor, and the reader
        // stays open for the caller to close.
        loadDictionary(reader);
    }

    /**
     * Loads the dictionary from a XML input stream. Converts the XML dictionary document to
     * an internal representation.
     *
     * @param reader
     *            input stream to the dictionary
     * @throws DictionaryException
     *             if dictionary file cannot be built to an internal representation
     */
    private void loadDictionary(Reader reader) throws DictionaryException, IOException {
        Document dicDocument;
        try {
            // Parse using SAX
            SAXBuilder builder = new SAXBuilder();
            // Any failure while building is reported as a building error, whether it is malformed
            // XML or an I/O error from the reader. Nothing after this point runs on a partial
            // document.
            dicDocument = builder.build(reader);
        } catch (Exception ex) {
            throw new DictionaryException("ERROR", "transform.msg.swift.dictionary.building", ex);
        }
        // The dictionary ID comes from the ID attribute of the root element, whatever the root is
        // named. If the attribute is absent the ID stays null.
        Element root = dicDocument.getRootElement();
        dictionaryId = root.getAttributeValue(ID_ATTR);

        // Blocks load in the same order they are rendered. Each handler receives this dictionary
        // while the later blocks are still null, so a handler constructor can only see blocks
        // loaded before it. Every block is optional: a missing element leaves its handler null.
        loadBasic(dicDocument);
        loadApp(dicDocument);
        loadUser(dicDocument);
        loadTransactionSet(dicDocument);
        loadTrailer(dicDocument);
    }

    /**
     * Returns the ID of the dictionary.
     *
     * @return dictionary ID
     */
    public String getId() {
        return dictionaryId;
    }

    /**
     * Loads the BASIC header block of the XML dictionary file.
     *
     * @param dicDocument
     *            swift dictionary document
     * @throws DictionaryException
     *             if basic block section contains error
     */
    private void loadBasic(Document dicDocument) throws DictionaryException {
        Element root = dicDocument.getRootElement();
        // JDOM returns only the first direct child with this name and no namespace. Repeated or
        // namespaced BASIC elements are ignored.
        Element element = root.getChild(BASIC_TAG);
        if (element != null) {
            basicSegment = new SwiftBasicBlock(this, element);
        }
    }

    /**
     * Loads the APP header block of the XML dictionary file.
     *
     * @param dicDocument
     *            swift dictionary document
     * @throws DictionaryException
     *             if app block section contains error
     */
    private void loadApp(Document dicDocument) throws DictionaryException {
        Element root = dicDocument.getRootElement();
        Element element = root.getChild(APP_TAG);
        if (element != null) {
            appSegment = new SwiftAppBlock(this, element);
        }
    }

    /**
     * Loads the USER header block of the XML dictionary file.
     *
     * @param dicDocument
     *            swift dictionary document
     * @throws DictionaryException
     *             if user block section contains error
     */
    private void loadUser(Document dicDocument) throws DictionaryException {
        Element root = dicDocument.getRootElement();
        Element element = root.getChild(USER_TAG);
        if (element != null) {
            userSegment = new SwiftUserDictionary(this, element);
        }
    }

    /**
     * Loads the TransactionSet block of the XML dictionary file.
     *
     * @param dicDocument
     *            swift dictionary document
     * @throws DictionaryException
     *             if transactionSet block section contains error
     */
    private void loadTransactionSet(Document dicDocument) throws DictionaryException {
        Element root = dicDocument.getRootElement();
        Element element = root.getChild(TRANSACTION_SET_TAG);
        if (element != null) {
            transactionSetDefinition = new SwiftTransactionSet(this, element);
        }
    }

    /**
     * Loads the Trailer block of the XML dictionary file.
     *
     * @param dicDocument
     *            swift dictionary document
     * @throws DictionaryException
     *             if trailer block section contains error
     */
    private void loadTrailer(Document dicDocument) throws DictionaryException {
        Element root = dicDocument.getRootElement();
        Element element = root.getChild(TRAILER_TAG);
        if (element != null) {
            trailerSegment = new TrailerDefinition(this, element);
        }
    }

    /**
     * Starts the tag named after the dictionary's Id on the parser.
     *
     * @param parser
     *            input stream
     * @throws DictionaryException
     *             if any error occurs loading the dictionary
     * @throws SwiftInputException
     *             input stream contains unexpected symbol or I/O error
     * @throws SwiftMatchException
     *             token does not match dictionary identifier
     * @throws SAXException
     *             if unable to start the target tag
     */
    public void parseDictionaryId(SwiftParser parser)
            throws DictionaryException, 
            SwiftInputException, 
            SwiftMatchException, 
            SAXException {
        
        // Opens the tag that wraps the parsed message. checkDictionaryId closes a tag of the same
        // name, and dictionaryId is only assigned while loading, so the two names always match.
        parser.startTag(dictionaryId);
    }

    /**
     * Ends the tag named after the dictionary's Id on the parser.
     *
     * @param parser
     *            input stream
     * @throws DictionaryException
     *             any error occurs loading the dictionary
     * @throws SwiftInputException
     *             input stream contains unexpected symbol or I/O error
     * @throws SwiftMatchException
     *             when token does not match dictionary identifier
     * @throws SAXException
     *             if unable to close the tag
     */
    public void checkDictionaryId(SwiftParser parser)
            throws DictionaryException, 
            SwiftInputException,
            SwiftMatchException, 
            SAXException {
        
        // Counterpart of parseDictionaryId, using the same dictionaryId as the tag name.
        parser.endTag(dictionaryId);
    }

    /**
     * Delegates to basic block handler to match input to the BASIC BLOCK
     * dictionary definition.
     *
     * @param parser
     *            input stream
     * @param inputBasic
     *            output node to store matched tokens
     * @throws DictionaryException
     *             if the BASIC block is not defined
     * @throws SwiftInputException
     *             input is syntactically ill-formed or I/O error
     * @throws SwiftMatchException
     *             if encounters a grammatical error while matching
     * @throws SAXException
     *             if unable to handle the match
     */
    public void parseBasic(SwiftParser parser, String[] inputBasic)
            throws DictionaryException, 
            SwiftInputException, 
            SwiftMatchException,
            SAXException {
        
        // Parsing treats an absent block as an error, while rendering and description skip it. The
        // missing-segment message names the block tag and passes no severity.
        if (basicSegment != null) {
            basicSegment.parseInto(parser, inputBasic);
        } else {
            throw new DictionaryException(null,
                    "transform.msg.swift.dictionary.segment.missing", new String[] { BASIC_TAG });
        }
    }

    /**
     * Delegates to app block handler to match input to the APP BLOCK
     * dictionary definition.
     *
     * @param parser
     *            input stream
     * @param inputApp
     *            output node to store matched tokens
     * @throws DictionaryException
     *             if the APP block is not defined
     * @throws SwiftInputException
     *             input is syntactically ill-formed or I/O error
     * @throws SwiftMatchException
     *             if encounters a grammatical error while matching
     * @throws SAXException
     *             if unable to handle the match
     */
    public void parseApp(SwiftParser parser, String[] inputApp)
            throws DictionaryException, 
            SwiftInputException, 
            SwiftMatchException,
            SAXException {
        
        if (appSegment != null) {
            // Same rule as for the BASIC block: the APP definition must be present before input
            // can be matched.
            appSegment.parseInto(parser, inputApp);
        } else {
            throw new DictionaryException(null,
                    "transform.msg.swift.dictionary.segment.missing", new String[] { APP_TAG });
        }
    }

    /**
     * Delegates to user block handler to match input to the USER BLOCK
     * dictionary definition.
     *
     * @param parser
     *            input stream
     * @throws DictionaryException
     *             if the USER block is not defined
     * @throws SwiftInputException
     *             input is syntactically ill-formed or I/O error
     * @throws SwiftMatchException
     *             if encounters a grammatical error while matching
     * @throws SAXException
     *             if unable to handle the match
     */
    public void parseUser(SwiftParser parser)
            throws DictionaryException, 
            SwiftInputException, 
            SwiftMatchException,
            SAXException {
        
        if (userSegment != null) {
            // Registration opens the user block. parseUserInput and validateUser then work on the
            // same handler, and validateUser ends it with unregisterUser.
            userSegment.registerUser(parser);
        } else {
            throw new DictionaryException(null,
                    "transform.msg.swift.dictionary.segment.missing", new String[] { USER_TAG });
        }
    }

    /**
     * Delegates to user segment handler to parse <i>matched</i> user block
     * nodes.
     *
     * @param parser
     *            parsing delegate
     * @param inputUser
     *            user block nodes
     * @throws DictionaryException
     *             if any error occurs loading the dictionary
     * @throws SwiftInputException
     *             input is syntactically ill-formed or I/O error
     * @throws SwiftMatchException
     *             if encounters a grammatical error while matching
     * @throws SAXException
     *             if unable to handle the match
     */
    public void parseUserInput(SwiftParser parser, String[] inputUser)
            throws DictionaryException, 
            SwiftInputException, 
            SwiftMatchException,
            SAXException {
        
        // Precondition: the USER block is defined. There is no null check here, so call this only
        // after parseUser has gone through.
        userSegment.parseUser(parser, inputUser);
    }

    /**
     * Delegates to user segment handler to finish user segment matching.
     *
     * @param parser
     *            parsing delegate
     * @throws DictionaryException
     *             if any error occurs loading the dictionary
     * @throws SwiftInputException
     *             input is syntactically ill-formed or I/O error
     * @throws SwiftMatchException
     *             if encounters a grammatical error while matching
     * @throws SAXException
     *             if unable to handle the match
     */
    public void validateUser(SwiftParser parser)
            throws DictionaryException, 
            SwiftInputException, 
            SwiftMatchException,
            SAXException {
        
        // Ends the user block started by parseUser. The same precondition as for parseUserInput
        // applies.
        userSegment.unregisterUser(parser);
    }

    /**
     * Delegates to trailer segment handler to match input to the TRAILER
     * BLOCK dictionary definition.
     *
     * @param parser
     *            input stream
     * @throws DictionaryException
     *             if the TRAILER block is not defined
     * @throws SwiftInputException
     *             input is syntactically ill-formed or I/O error
     * @throws SwiftMatchException
     *             when encounters a grammatical error while matching
     * @throws SAXException
     *             if unable to handle the match
     */
    public void parseTrailer(SwiftParser parser)
            throws DictionaryException, 
            SwiftInputException, 
            SwiftMatchException,
            SAXException {
        
        if (trailerSegment != null) {
            // Opens the trailer. parseTrailerInput and checkTrailer continue on the same handler.
            trailerSegment.readTrailer(parser);
        } else {
            throw new DictionaryException(null,
                    "transform.msg.swift.dictionary.segment.missing", new String[] { TRAILER_TAG });
        }
    }

    /**
     * Delegates to trailer segment handler to parse <i>matched</i> trailer
     * block nodes.
     *
     * @param parser
     *            parsing delegate
     * @param inputTrailer
     *            trailer block nodes
     * @throws DictionaryException
     *             if any error occurs loading the dictionary
     * @throws SwiftInputException
     *             input is syntactically ill-formed or I/O error
     * @throws SwiftMatchException
     *             if encounters a grammatical error while matching
     * @throws SAXException
     *             if unable to handle the match
     */
    public void parseTrailerInput(SwiftParser parser, String[] inputTrailer)
            throws DictionaryException, 
            SwiftInputException, 
            SwiftMatchException,
            SAXException {
        
        // Precondition: the TRAILER block is defined. Unlike parseTrailer, this method does not
        // check, so call it only after parseTrailer.
        trailerSegment.parseTrailerLoop(parser, inputTrailer);
    }

    /**
     * Delegates to trailer segment handler to finish trailer segment
     * matching.
     *
     * @param parser
     *            parsing delegate
     * @throws DictionaryException
     *             if any error occurs loading the dictionary
     * @throws SwiftInputException
     *             input is syntactically ill-formed or I/O error
     * @throws SwiftMatchException
     *             if encounters a grammatical error while matching
     * @throws SAXException
     *             if unable to handle the match
     */
    public void checkTrailer(SwiftParser parser)
            throws DictionaryException, 
            SwiftInputException, 
            SwiftMatchException,
            SAXException {
        
        // Finishes the trailer started by parseTrailer. The same precondition as for
        // parseTrailerInput applies.
        trailerSegment.endTrailer(parser);
    }

    /**
     * Delegates to transaction set handler to match input to the
     * TRANSACTIONSET BLOCK dictionary definition.
     *
     * @param parser
     *            input stream
     * @param inputTransactionSet
     *            segment list to store matched tokens
     * @throws DictionaryException
     *             if the TransactionSet block is not defined
     * @throws SwiftInputException
     *             input is syntactically ill-formed or I/O error
     * @throws SwiftMatchException
     *             if encounters a grammatical error while matching
     * @throws SAXException
     *             if unable to handle the match
     */
    public void parseTransactionSet(SwiftParser parser, List inputTransactionSet) 
            throws DictionaryException, 
                   SwiftInputException, 
                   SwiftMatchException,
                   SAXException {
        
        if (transactionSetDefinition != null) {
            // The caller's list is handed over as the same object, so whatever the handler stores
            // in it is visible to the caller afterwards.
            transactionSetDefinition.parse(parser, inputTransactionSet);
        } else {
            throw new DictionaryException(null,
                    "transform.msg.swift.dictionary.segment.missing", new String[] { TRANSACTION_SET_TAG });
        }
    }

    /**
     * Generate a Swift data stream from an output tree. The defined blocks are
     * generated in this order: basic, app, user, transaction set, trailer.
     *
     * @param tree
     *            the root node of the output tree
     * @return the generated Swift data
     * @throws DictionaryException
     *             if dictionaries cannot be parsed
     * @throws SwiftOutputException
     *             if any error occurs validating the node structure
     * @throws SwiftMatchException
     *             node and dictionary schema mismatch
     */
    public String renderFromTree(Node tree) 
            throws DictionaryException, 
                   SwiftOutputException, 
                   SwiftMatchException {
        
        // Blocks are concatenated with no separator, in a fixed order. A block missing from the
        // dictionary contributes nothing, and a dictionary with no blocks renders the empty
        // string. Any handler exception aborts the whole render, and no partial result is
        // returned.
        StringBuffer output = new StringBuffer();
        if (basicSegment != null) {
            // generate the basic field
            output.append(basicSegment.render(tree));
        }
        if (appSegment != null) {
            // generate the application segment
            output.append(appSegment.render(tree));
        }
        if (userSegment != null) {
            // generate the user segment
            output.append(userSegment.toSwiftOutput(tree));
        }
        if (transactionSetDefinition != null) {
            // generate the transaction set
            output.append(transactionSetDefinition.generate(tree));
        }
        if (trailerSegment != null) {
            // generate the trailer
            output.append(trailerSegment.writeTrailer(tree));
        }
        return output.toString();
    }

    /**
     * Generates a comprehensive description string of the dictionary
     * definition.
     *
     * @return description of the dictionary definition
     */
    public String toString() {
        try {
            // toString never throws. A failure while describing is reported by returning the
            // exception's own string instead.
            return toIndentedString(0);
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    /**
     * Generates a comprehensive description string of the dictionary definition.
     * The string is indented and outputted in XML format.
     *
     * @param indent
     *            number of indent
     * @return XML source of the dictionary definition
     * @throws DictionaryException
     *             if dictionary cannot be generated to the string
     */
    public String toIndentedString(int indent) throws DictionaryException {
        // Each block is written one indent level deeper than the SWIFT element that wraps it.
        String ind = XmlUtils.indent(indent);

        StringBuffer sb = new StringBuffer();
        sb.append(ind);
        // The ID is appended without XML escaping. A null ID is written as the text null, because
        // StringBuffer appends null strings that way.
        sb.append("<").append(SWIFT_TAG).append(" ").append(ID_ATTR).append("=\"").append(dictionaryId).append("\">\n");

        if (basicSegment != null) {
            sb.append(basicSegment.toXml(indent + 1));
        }

        if (appSegment != null) {
            sb.append(appSegment.toXml(indent + 1));
        }

        if (userSegment != null) {
            sb.append(userSegment.toXmlString(indent + 1));
        }

        if (transactionSetDefinition != null) {
            sb.append(transactionSetDefinition.toXmlString(indent + 1));
        }

        if (trailerSegment != null) {
            sb.append(trailerSegment.format(indent + 1));
        }

        sb.append(ind);
        sb.append("</").append(SWIFT_TAG).append(">\n");
        return sb.toString();
    }

    /**
     * Generates JDOM elements that represent the schema definitions of this
     * dictionary.
     *
     * @return top level element of the JDOM elements generated
     * @throws DictionaryException
     *             if dictionary contents cannot be generated to the tree
     */
    public Element toElement()
        throws DictionaryException {
        
        // The root here is named after the dictionary ID, passed through XmlUtils.toXmlName,
        // whereas toIndentedString always uses the SWIFT tag. Blocks follow in render order.
        Element dic = new Element(XmlUtils.toXmlName(dictionaryId));

        if (basicSegment != null) {
            dic.addContent(basicSegment.toElement());
        }

        if (appSegment != null) {
            dic.addContent(appSegment.toElement());
        }

        if (userSegment != null) {
            dic.addContent(userSegment.toElement());
        }

        if (transactionSetDefinition != null) {
            dic.addContent(transactionSetDefinition.toElement());
        }

        if (trailerSegment != null) {
            dic.addContent(trailerSegment.toElement());
        }

        return dic;
    }

    /** Loads the sample swift dictionary and prints its description. */
    public static void main(String[] args) throws DictionaryException {
        SwiftDictionary dic = new SwiftDictionary("sample/sample projects/swift/sampleDictionary.dic");
        System.out.println(dic.toString());
    }
}
