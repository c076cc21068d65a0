package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputException;
import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.kernel.output.Hl7Element;
import com.selverix.transform.kernel.output.Hl7Header;
import com.selverix.transform.kernel.output.Hl7Output;
import com.selverix.transform.parser.HL7Parser;
import com.selverix.transform.parser.MessageHeader;
import com.selverix.transform.parser.ParseCursor;
import com.selverix.transform.parser.HL7ParseException;
import com.selverix.transform.parser.Segment;
import com.selverix.transform.parser.XmlNode;
import com.selverix.transform.util.HL7Toolkit;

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

/**
 * All the information about the message structures is stored as XML text or 
 * document in HL7 dictionary.
 * 
 * Dictionary holds message definitions and, optionally, a batch definition. 
 */
public class HL7Dictionary implements Modifiable {
	
	//xml tags
	/** root element of dictionary xml */
	public static final String HL7Element            = "HL7";
	/** element contains all message structures */
	public static final String MessageStructureElement  = "MessageStructure";
	/** xml element for message */
	public static final String MessageElement           = "Message";
	
	/** segments defination in dictionariy xml */
	public static final String SegmentsElement       = "Segments";
	/** xml element for segment*/
	public static final String SegmentElement           = "Segment";
	/** xml element for group in message and batch structure */
	public static final String GroupElement          = "Group";
	/** xml element for fields in segment structure */
	public static final String FieldElement             = "Field";
	public static final String FieldRepeatElement       = "FieldRepeat";
	
	/** xml element for datatype */
	public static final String DataTypeElement          = "DataType";
	/** datatypes definition in dictionariy xml */
	public static final String DataTypesElement      = "DataTypes";
	/** xml element for component */
	public static final String ComponentElement         = "Component";
	/** xml element for subComponent */
	public static final String SubComponentElement      = "SubComponent";

	/** element for value table */
	public static final String TableElement          = "Table";
	public static final String ValueElement             = "Value";

	//xml attributes
	/** attribute ID */
	public static final String IdAttribute           = "ID";
	public static final String DescriptionElement    = "Description";
	
	/** Min attribute */
	public static final String MinAttribute          = "Min";
	/** Max attribute */
	public static final String MaxAttribute          = "Max";
	/** Seq attribute */
	public static final String SeqAttribute          = "Seq";
	/** Len attribute */
	public static final String LenAttribute          = "Len";
	/** DT attribute */
	public static final String DtAttribute           = "DT";
	/** Req attribute */
	public static final String ReqAttribute          = "Req";
	/** RP attribute */
	public static final String RpAttribute           = "RP";
	/** TBL attribute */
	public static final String TblAttribute          = "TBL";
	public static final String ItemElement              = "Item";
	
	/** Format attribute */
	public static final String FormatAttribute       = "Format";
	public static final String ValueAttribute = "Value";
	
	/** Type attribute */
	public static final String TypeAttribute         = "Type";
	public static final String EventElement             = "Event";
	/** Name attribute */
	public static final String NameAttribute         = "Name";
	/** Note attribute */
	public static final String NoteElement           = "Note";
	public static final Namespace defaultNamespace = Namespace.NO_NAMESPACE;
	
	/** the source xml document of segments and message definition */
	private Document segmentDocument;
	/** the source xml document of data type definition */
	private Document dataTypeDocument;
	/** the source xml document of batch definition */
	private Document batchDocument;
	/** the data structure for Batch */
	private DictionaryBatch batch;
	/** the message definitions of the dictionary */
	private List messages;
	
	
	/**
	 * Opens the named resources and builds the dictionary from them. The batch resource is
	 * optional: null or empty means no batch definition. All readers are closed in the finally
	 * block whether or not loading succeeds.
	 */
	public HL7Dictionary(String dictionary, String dataType, String batch) throws DictionaryException {
		
		Reader bReader = null;
		Reader dicReader = null;
		Reader dtReader = null;

		try {
			// An empty batch name is treated like null, so batchDocument stays null and getBatch
			// returns null.
			if(batch != null && batch.length() > 0) {
				bReader = openReader(batch);
			}
			// If this open fails, the batch reader opened above is still closed by the finally
			// block.
			dicReader = openReader(dictionary);
			dtReader = openReader(dataType);
			
			load(dicReader, dtReader, bReader);
		} finally {
			// Each reader is closed in its own try, so one failed close does not skip the others.
			// Close errors are only printed, so the exception from opening or loading is the one
			// that propagates.
			if(bReader != null) {
				try {
					bReader.close();
				} catch(IOException ioe) {
					System.out.println(ioe.getMessage());
				}
			}
			if(dicReader != null) {
				try {
					dicReader.close();
				} catch(IOException ioe) {
					System.out.println(ioe.getMessage());
				}
			}
			if(dtReader != null) {
				try {
					dtReader.close();
				} catch(IOException ioe) {
					System.out.println(ioe.getMessage());
				}
			}
		}


	}
	
	/**
	 * open a reader for the named resource
	 * @param filename
	 */
	private Reader openReader(String filename) throws DictionaryException {
		try {
			return HL7Toolkit.getReader(filename);
		} catch(Exception ioe) {
			throw new DictionaryException("ERROR", "transform.msg.hl7.dictionary.loading", new String[] {filename}, ioe);
		}
	}
	
	/**
	 * create the dictionary from readers of the dictionary, datatype and
	 * (optional, may be null) batch documents.
	 */
	public HL7Dictionary(Reader dicReader, Reader dtReader, Reader bReader) throws DictionaryException {
		// The readers are not closed here; the caller keeps ownership of them.
		load(dicReader, dtReader, bReader);
	}
	
	private void load(Reader dicReader, Reader dtReader, Reader bReader) throws DictionaryException {
		try {
			// load the segment, datatype and batch definitions
			SAXBuilder builder = new SAXBuilder();
			// One builder parses all three documents. Any parse failure is wrapped as a
			// DictionaryException.
			this.segmentDocument = builder.build(dicReader);
			
			this.dataTypeDocument = builder.build(dtReader);
			
			// A null batch reader leaves batchDocument null, so parse and validate select a
			// message definition by the MSH message type.
			if(bReader != null) {
				this.batchDocument = builder.build(bReader);
			}
			
		} catch(Exception ex) {
			throw new DictionaryException("ERROR", "transform.msg.hl7.dictionary.building", ex);
		}
	}
	
	
	/**
	 * return a dictionary represents a batch definition. 
	 * @return null if the dictionary xml is not a batch definition
	 */
	public DictionaryBatch getBatch() {
		// The batch is built once and cached. The batch root must have a MessageStructure child,
		// which is passed to DictionaryBatch unchecked.
		if(batchDocument != null && this.batch == null) {
			Element root = batchDocument.getRootElement();
			//every batch type dictionary has a MessageStructure element
			Element dicBatchElement = root.getChild(MessageStructureElement, defaultNamespace );
			// Building the batch calls getMessages, sets every message's Min to 0 and installs the
			// cached message list as the children of a batch group.
			this.batch = new DictionaryBatch(this, dicBatchElement);
		}
		return this.batch;
	}
	
	/**
	 * get all the message definitions included in one dictionary
	 */
	public List getMessages() {
		// The list is built once and returned live. DictionaryBatch puts this same list into a
		// group, so later changes to it show in both places. The root must have a MessageStructure
		// child.
		if(this.messages == null) {
			Element root = segmentDocument.getRootElement();
			Element messageElements = root.getChild(MessageStructureElement, defaultNamespace );
			this.messages = new ArrayList();

			for(Iterator iter = messageElements.getChildren(MessageElement, defaultNamespace).iterator(); iter.hasNext(); ) {
				Element message = (Element) iter.next();
				messages.add(new MessageDefinition(this, message));
			}
		}
		return this.messages;
	}
	
	/**
	 * get the message defination from the dictionary xml document
	 * @param messageID identifier of message in the document
	 */
	public MessageDefinition getMessage(String messageID) {
		List list = getMessages();

		// This is a linear scan, and the first message with a matching id wins. messageID must not
		// be null. Returns null when nothing matches.
		for(Iterator iter = list.iterator(); iter.hasNext(); ) {
			MessageDefinition message = (MessageDefinition) iter.next();
			if(messageID.equals(message.getId())) {
				return message;
			}
		}
		return null;
	}
	
	
	/**
	 * get the segment definition from the dictionary xml document. If the
	 * xml document is a Batch definition, the segment definition can also 
	 * be found in Batch xml document.
	 * 
	 * @param segmentID identifier of segment in the document
	 */
	public SegmentDefinition getSegment(String segmentID) {
		// The segment dictionary is searched first. An id defined in both documents resolves to
		// the segment dictionary's definition.
		SegmentDefinition segment = findSegment(segmentDocument, segmentID);
		if(segment == null && batchDocument != null) {
			segment = findSegment(batchDocument, segmentID);
		}
		return segment;
	}
	
	/**
	 * Each hit builds a new SegmentDefinition, and nothing is cached. The document root must have
	 * a Segments child.
	 */
	private SegmentDefinition findSegment(Document dictionary, String segmentID) {
		Element root = dictionary.getRootElement();
		Element segments = root.getChild(SegmentsElement, defaultNamespace );

		for(Iterator iter = segments.getChildren(SegmentElement, defaultNamespace).iterator(); iter.hasNext(); ) {
			Element segment = (Element) iter.next();
			if(segmentID.equals(segment.getAttributeValue(IdAttribute, defaultNamespace))) {
				return new SegmentDefinition(this, segment);
			}
		}
		return null;
	}
	
	
	/**
	 * lookup datatype definition by ID from datatype definition file 
	 * if no ID is given, the default type "ST" is looked up
	 * @param datatypeID identifier of datatype, case sensitive
	 * @return null if the datatype is not defined
	 */
	public DictionaryDataType getDataType(String datatypeID) {

		// A null or empty id looks up DEFAULT_TYPE instead. A new DictionaryDataType is built on
		// every successful call.
		if(datatypeID == null || datatypeID.length() == 0) {
			datatypeID = DictionaryDataType.DEFAULT_TYPE;
		}
		
		Element root = dataTypeDocument.getRootElement();
		Element dts = root.getChild(DataTypesElement, defaultNamespace );

		for(Iterator iter = dts.getChildren(DataTypeElement, defaultNamespace).iterator(); iter.hasNext(); ) {
			Element datatype = (Element) iter.next();
			if(datatypeID.equals(datatype.getAttributeValue(IdAttribute, defaultNamespace)) == true) {
				return new DictionaryDataType(this, datatype);
			}
		}
		return null;
	}
	
	/**
	 * For a batch dictionary only the batch children are emitted; the messages appear through the
	 * batch group. Otherwise there is one element per message.
	 */
	public Element toElement() throws DictionaryException {
		Element dicRoot = new Element(HL7Element);
		
		DictionaryBatch dicBatch = getBatch();
		if(dicBatch != null) {
			dicBatch.appendTo(dicRoot);
		} else {
			List list = getMessages();
	
			for(Iterator iter = list.iterator(); iter.hasNext(); ) {
				MessageDefinition message = (MessageDefinition) iter.next();
				dicRoot.addContent(message.toElement());
			}
		}
		return dicRoot;
	}
	
	public XmlNode parse(HL7Parser input) throws HL7ParseException, SAXException {

		//use the batch definition if possible
		StructureNode pan = getBatch();
		String messageType = null;

		if(pan == null) {
			//get the message definition according to the MSH
			List segments = input.getTopLevelTrees();
			if(segments.size() == 0) {
				// With no top-level trees there is no header to take the message type from. The
				// first tree is then cast to MessageHeader.
				throw new HL7ParseException(null, "transform.msg.hl7.input.noMsh");
			}

			MessageHeader header = (MessageHeader) segments.get(0);
			messageType = header.getMessageType();
			pan = messageType == null ? null : getMessage(messageType);
		}
		
		ParseCursor locator = new ParseCursor(input, HL7Element);
		boolean ret = true;

		if(pan == null) {
			// With a batch definition present this branch cannot run, so messageType is only null
			// here when the header gave none.
			locator.addError("transform.msg.hl7.dictionary.message.definition.not.found", new String[] {messageType});
			ret = false;
		}  
		
		if(ret) {
			int result = pan.match(locator);
			// Results 0 and 1 are accepted. For DictionaryBatch, 0 means every child returned 0;
			// results 2 and 3 stop matching and fail.
			ret = result == 1 || result == 0;
		}
		
		if(ret) {
			// if there are garbage segments after the document, match will still
			// succeed. Thus check if there are extra segments after match.
			if(locator.hasNextSegment()) {
				// Only the first leftover segment is named in the error. A null segment adds no
				// error, but the parse still fails.
				Segment segment = locator.nextSegment();
				if(segment != null) {
					locator.addError("transform.msg.hl7.dictionary.segment.unrecognizable", new String[]{segment.getSegmentId()});
				}
				ret = false;
			}
		}
		
		// The method returns the root or throws; it never returns null.
		if(ret) {
			return locator.getRoot();
		} else {
			throw new HL7ParseException(null, "transform.msg.hl7.input.invalid", new String[] {locator.dumpError()});
		}
		
	}
	
	/**
	 * Mirrors parse for output segments. Failure throws instead of returning false, so the
	 * returned value is always true.
	 */
	public boolean validate(Hl7Output output) throws HL7OutputException {

		//use the batch definition if possible
		StructureNode pan = getBatch();
		String messageType = null;

		if(pan == null) {
			//get the message definition according to the MSH
			List segments = output.getSegments();
			if(segments.size() == 0) {
				throw new HL7OutputException(null, "transform.msg.hl7.output.noHeader", new String[]{"MSH"});
			}

			// The first output segment is cast to Hl7Header.
			Hl7Header header = (Hl7Header) segments.get(0);
			messageType = header.getMessageType();
			pan = messageType == null ? null : getMessage(messageType);
		}
		
		Hl7Cursor locator = new Hl7Cursor(output);
		boolean ret = true;

		if(pan == null) {
			locator.addError("transform.msg.hl7.dictionary.message.definition.not.found", new String[] {messageType});
			ret = false;
		}  
		
		if(ret) {
			int result = pan.matchOutput(locator);
			ret = result == 1 || result == 0;
		}
		
		if(ret) {
			// if there are garbage segments after the document, match will still
			// succeed. Thus check if there are extra segments after match.
			if(locator.hasMoreSegments()) {
				// Only the first extra segment is reported.
				Hl7Element segment = locator.nextSegment();
				locator.addError("transform.msg.hl7.dictionary.segment.unrecognizable", new String[]{segment.getName()});
				ret = false;
			}
		}
		
		if(!ret){
			throw new HL7OutputException(null, "transform.msg.hl7.output.invalid", new String[] {locator.dumpError()});
		}
		return ret;
	}
	
	public Document getSegmentDocument() {
		return segmentDocument;
	}

	public Document getDataTypeDocument() {
		return dataTypeDocument;
	}

	public Document getBatchDocument() {
		return batchDocument;
	}

	/**
	 * return a string describing this dictionary.
	 */
	@Override
	public String toString() {
		// A batch dictionary describes only the batch; the messages are not listed separately.
		DictionaryBatch dicBatch = getBatch();
		if(dicBatch != null) {
			return dicBatch.toString();
		}
		
		StringBuffer sb = new StringBuffer();
		
		//go through all the message definitions to build the description
		List messages = getMessages();
		for(Iterator iter = messages.iterator(); iter.hasNext(); )
		{
			MessageDefinition message = (MessageDefinition) iter.next();
			sb.append(message.toString());
		}
		return sb.toString();
	}

	// Methods of interface Modifiable
	/**
	 * whether the dictionary has been modified; always false.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

}
