/*
 * Holds three parsed JDOM documents: a message dictionary, a data type dictionary and an optional
 * batch dictionary. Lookups turn their elements into wrapper objects on demand. The message list
 * and the Batch object are cached after their first build, while each SegmentDefinition and
 * DataType lookup builds a new object. parse and validate choose one definition: the batch
 * definition if a batch document was loaded, otherwise the message found by the type in the first
 * segment or element. They run that definition over a TreeBuilder or SegmentCursor and gather
 * errors there. Any failure, or any segment left over, is turned into one exception carrying all
 * collected errors.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.EdiSegmentUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

public class Hl7Dictionary implements Dictionary {

	/**
	 * Element and attribute names looked up in the dictionary XML. HL7_ROOT also names the root of
	 * toElement's output and of the parse tree.
	 */
	public static final String HL7_ROOT = "HL7";
    public static final String MESSAGE_STRUCTURE = "MessageStructure";
    public static final String MESSAGE = "Message";
    public static final String SEGMENTS = "Segments";
    public static final String SEGMENT = "Segment";
    public static final String GROUP = "Group";
    public static final String FIELD = "Field";
    public static final String FIELD_REPEAT = "FieldRepeat";
    public static final String DATA_TYPE = "DataType";
    public static final String DATA_TYPES = "DataTypes";
    public static final String COMPONENT = "Component";
    public static final String SUB_COMPONENT = "SubComponent";
    public static final String TABLE = "Table";
    public static final String VALUE = "Value";

    public static final String ID = "ID";
    public static final String DESCRIPTION = "Description";
    public static final String MIN = "Min";
    public static final String MAX = "Max";
    public static final String SEQ = "Seq";
    public static final String LENGTH = "Len";
    public static final String DT = "DT";
    public static final String REQ = "Req";
    public static final String RP = "RP";
    public static final String TBL = "TBL";
    public static final String ITEM = "Item";

    public static final String FORMAT = "Format";
    /**
     * Same text as VALUE, but meant for use as an attribute name rather than an element name.
     */
    public static final String VALUE_ATTR = "Value";

    public static final String TYPE = "Type";
    public static final String EVENT = "Event";
    public static final String NAME = "Name";
    public static final String NOTE = "Note";

    /**
     * Every lookup in every instance uses this namespace, so dictionary elements must be in no
     * namespace unless it is reassigned.
     */
    public static Namespace NAMESPACE = Namespace.NO_NAMESPACE;

	private Document dictionaryDocument;
	private Document dataTypesDocument;
	private Document batchDocument;

	/**
	 * Built lazily by getBatch and getMessages respectively, and null until then.
	 */
	private Batch batchDictionary;
	private List messages;

	/**
	 * The dictionary and data type sources are required. The batch source is opened only when it
	 * is non-null and non-empty.
	 */
	public Hl7Dictionary(String dictionary, String dataType, String batch) throws Hl7DictionaryException {
		// Opened outside the try block, so if this open fails there is nothing yet to close.
		Reader dicReader = openReader(dictionary);
		Reader dtReader = null;
		Reader bReader = null;
		try {
			dtReader = openReader(dataType);
			if (batch!=null && batch.length()>0) bReader = openReader(batch);
			load(dicReader, dtReader, bReader);
		}
		finally {
			try {
				// Readers are closed after load finishes or fails, and any close error is
				// ignored.
				dicReader.close();
				// A null reader is one that failed to open or was not requested.
				if (dtReader!=null) dtReader.close();
				if (bReader!=null) bReader.close();
			}
			catch (IOException ioe) {}
		}
	}

	/**
	 * Any failure is rethrown with the filename as its parameter, keeping the original exception
	 * as its cause.
	 */
	private Reader openReader(String filename) throws Hl7DictionaryException {
			try {
				return EdiSegmentUtil.openReader(filename);
			}
			catch (Exception ioe) {
				throw new Hl7DictionaryException("ERROR", "transform.msg.hl7.dictionary.loading", new String[] {filename}, ioe);
			}
	}

	/**
	 * bReader may be null, in which case no batch dictionary is loaded.
	 */
	public Hl7Dictionary(Reader dicReader, Reader dtReader, Reader bReader) throws Hl7DictionaryException {
		load(dicReader, dtReader, bReader);
	}

	/**
	 * Documents are assigned one by one, so after a failure the ones built earlier stay set.
	 */
	private void load(Reader dicReader, Reader dtReader, Reader bReader) throws Hl7DictionaryException {
		try {
			SAXBuilder builder = new SAXBuilder();
			dictionaryDocument = builder.build(dicReader);
			dataTypesDocument = builder.build(dtReader);
			if (bReader != null) {
				batchDocument = builder.build(bReader);
			}
		}
		catch(Exception ex) {
			throw new Hl7DictionaryException("ERROR", "transform.msg.hl7.dictionary.building", ex);
		}
	}

	/**
	 * Returns null when no batch document exists. Otherwise the Batch is built from its
	 * MessageStructure element once and then reused.
	 */
	private Batch getBatch() {
		if (batchDocument!=null && batchDictionary==null) {
			Element root = batchDocument.getRootElement();
			Element dicBatchElement = root.getChild(MESSAGE_STRUCTURE, NAMESPACE);
			batchDictionary = new Batch(this, dicBatchElement);
		}
		return batchDictionary;
	}

	/**
	 * Only Message children of MessageStructure are used, in document order.
	 */
	public List getMessages() {
		if (messages==null) {
			Element root = dictionaryDocument.getRootElement();
			Element messageElements = root.getChild(MESSAGE_STRUCTURE, NAMESPACE);

			//build messages
			messages = new ArrayList();
			Iterator iter = messageElements.getChildren(MESSAGE, NAMESPACE).iterator();
			while(iter.hasNext()) {
				Element message = (Element)iter.next();
				messages.add(new EdiMessage(this, message));
			}
		}

		return messages;
	}

	/**
	 * Returns the first message whose name equals messageID, or null. messageID must not be null,
	 * since equals is called on it.
	 */
	public EdiMessage findMessage(String messageID) {
		//search in messages
		List list = getMessages();
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			EdiMessage message = (EdiMessage) iter.next();
			if (messageID.equals(message.getName())) {
				return message;
			}
		}

		return null;
	}

	/**
	 * This method locate segment defination by the segment name. It iterates
	 * over the whole segment list until it finds the one with matching name.
	 * 
	 * @param segmentID -
	 * 		the segment name (case sensitive) to be located.
	 * @return the segment definition that match the segment name, or null if
	 * 		no segment matches.
	 */
	public SegmentDefinition findSegment(String segmentID) {
		// The base dictionary is searched first, so a segment defined in both documents resolves
		// to the base one.
		SegmentDefinition segment;
		// first find in base dictionary.
		segment = findSegmentIn(dictionaryDocument, segmentID);
		if (segment==null && batchDocument!=null) {
			//not found, then try to find it in the batch dictionary
			segment = findSegmentIn(batchDocument, segmentID);
		}
		return segment;
	}

	/**
	 * The first Segment whose ID attribute matches wins.
	 */
	private SegmentDefinition findSegmentIn(Document dictionary, String segmentID) {
		Element root = dictionary.getRootElement();
		Element segments = root.getChild(SEGMENTS, NAMESPACE);
		Iterator iter = segments.getChildren(SEGMENT, NAMESPACE).iterator();
		while(iter.hasNext()) {
			Element segment = (Element) iter.next();
			if (segmentID.equals(segment.getAttributeValue(ID, NAMESPACE))) {
				return new SegmentDefinition(this, segment);
			}
		}
		return null;
	}

	public DataType findDataType(String datatypeID) {
		// A null or empty ID is looked up as "ST".
		if (datatypeID==null || datatypeID.length()==0) {
			datatypeID = "ST";
		}

		Element root = dataTypesDocument.getRootElement();
		Element dts = root.getChild(DATA_TYPES, NAMESPACE);
		Iterator iter = dts.getChildren(DATA_TYPE, NAMESPACE).iterator();
		while(iter.hasNext()) {
			Element datatype = (Element) iter.next();
			if (datatypeID.equals(datatype.getAttributeValue(ID, NAMESPACE))) {
				return new DataType(this, datatype);
			}
		}
		return null;
	}

    /**
     * With a batch dictionary only its content is appended. Without one, each message's element is
     * added in list order.
     */
    public Element toElement() throws Hl7DictionaryException {
        Element dicRoot = new Element(HL7_ROOT);

        Batch batchDictionary = getBatch();
        if (batchDictionary==null) {
            Iterator iter = getMessages().iterator();
            while( iter.hasNext() ) {
                EdiMessage message  = (EdiMessage)iter.next();
                dicRoot.addContent( message.toElement() );
            }
            return dicRoot;
        }

        batchDictionary.appendTo( dicRoot );
        return dicRoot;
    }

	public com.selverix.transform.parser.ElementNode2 parse(com.selverix.transform.parser.Hl7Parser input)
		throws com.selverix.transform.parser.Hl7InputException, SAXException {
		// A loaded batch definition is used for every input, and the MSH lookup is then skipped.
		DictionaryItem2 messageDefinition = this.getBatch();
		String messageType = null;
		if (messageDefinition==null) {
			List segments = input.getSegments();

			if( segments.size() == 0 ) {
				throw new com.selverix.transform.parser.Hl7InputException( 
					null, "transform.msg.hl7.input.noMsh");
			}
			// The cast requires the first segment to be an MshSegment; any other type throws
			// ClassCastException.
			com.selverix.transform.parser.MshSegment header = (com.selverix.transform.parser.MshSegment)segments.get(0);
			messageType = header.getMessageType();
			messageDefinition = this.findMessage(messageType);
		}

		com.selverix.transform.parser.TreeBuilder locator = new com.selverix.transform.parser.TreeBuilder(input, Hl7Dictionary.HL7_ROOT);

		boolean ret = true;
		// A missing definition is recorded as an error rather than thrown here, so it ends up in
		// the same invalid-input exception.
		if( messageDefinition == null ) {
			locator.addErrorWithParams("transform.msg.hl7.dictionary.message.definition.not.found", new String[] {messageType});
			ret = false;
		}
		if( ret ) {
			int result = messageDefinition.parse(locator);
			// Only results 0 and 1 count as success; for example, a result of 2 fails.
			ret = (result==1 || result==0);
		}

		// After a successful match, only the first leftover segment is reported, as
		// unrecognizable.
		if ( ret && locator.hasNextSegment() ) {
			com.selverix.transform.parser.Segment segment = locator.nextSegment();
			locator.addErrorWithParams("transform.msg.hl7.dictionary.segment.unrecognizable", new String[] {
				segment.getSegmentId()});
			ret = false;
		}

		if (!ret) {
			throw new com.selverix.transform.parser.Hl7InputException(null, "transform.msg.hl7.input.invalid", 
				new String[] {locator.getErrors()});
		}

		return locator.getRoot();
	}

	/**
	 * Mirrors parse on the output side. It never returns false, because every failure throws.
	 */
	public boolean validate(com.selverix.transform.kernel.output.Hl7Writer output)
		throws com.selverix.transform.kernel.output.Hl7OutputException {
		DictionaryItem2 messageDefinition = this.getBatch();
		String messageType = null;
		if (messageDefinition==null) {
			List segments = output.getElements();

			if( segments.size() == 0 ) {
				throw new com.selverix.transform.kernel.output.Hl7OutputException(
					null, "transform.msg.hl7.output.noHeader", new String[] {"MSH"});
			}
			// The cast requires the first element to be an Hl7OutputFormat.
			com.selverix.transform.kernel.output.Hl7OutputFormat header = (com.selverix.transform.kernel.output.Hl7OutputFormat)segments.get(0);
			messageType = header.getMessageType();
			messageDefinition = this.findMessage(messageType);
		}

		com.selverix.transform.kernel.output.SegmentCursor locator = new com.selverix.transform.kernel.output.SegmentCursor(output);

		boolean ret = true;
		if( messageDefinition == null ) {
			locator.addError("transform.msg.hl7.dictionary.message.definition.not.found", new String[] {messageType});
			ret = false;
		}
		if( ret ) {
			// As in parse, only the results 0 and 1 are accepted.
			int result = messageDefinition.format(locator);
			ret = (result==1 || result==0);
		}

		if ( ret && locator.hasNextSegment() ) {
			com.selverix.transform.kernel.output.Section segment = locator.nextSegment();
			locator.addError("transform.msg.hl7.dictionary.segment.unrecognizable", new String[] {
				segment.describe()});
			ret = false;
		}

		if (!ret) {
			throw new com.selverix.transform.kernel.output.Hl7OutputException(
				null, "transform.msg.hl7.output.invalid", new String[] {locator.takeErrors()});
		}

		return ret;
	}

	public Document getDictionaryDocument() {
		return dictionaryDocument;
	}

	public Document getDataTypesDocument() {
		return dataTypesDocument;
	}

	public Document getBatchDocument() {
		return batchDocument;
	}

	/**
	 * Uses the batch text when a batch exists. Otherwise it concatenates each message's text.
	 */
	public String toString() {
		Batch batchDictionary = getBatch();
		if( batchDictionary != null ) {
            return batchDictionary.toString();
        }

        StringBuffer sb = new StringBuffer();
		List messages = getMessages();
        Iterator iter = messages.iterator();
        while( iter.hasNext() ) {
            EdiMessage message  = (EdiMessage)iter.next();
            sb.append( message.toString() );
        }
        return sb.toString();
    }
}
