package com.selverix.transform.dictionary;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.selverix.transform.kernel.output.AbstractEdiWriter;
import com.selverix.transform.kernel.output.EdiWriteException;
import com.selverix.transform.parser.CountedValue;
import com.selverix.transform.parser.EdiInputException;
import com.selverix.transform.parser.EdiParser;
import com.selverix.transform.util.TextUtils;

/**
 * The dictionary of an EDi type. EdiDictionary contains top level dictionary nodes such as
 * Loop and Segment.
 */
public class EdiDictionary implements Dictionary, PathSource, Identifiable {

	public final static String EDI_TAG = "EDI";
	public final static String TRANSACTION_SET_TAG = "TransactionSet";
	public final static String LOOP_TAG = "Loop";
	public final static String SEGMENT_TAG = "Segment";
	public final static String ELEMENT_TAG = "Element";
	public final static String COMPOSITE_ELEMENT_TAG = "CompositeElement";
	public final static String COMPONENT_ELEMENT_TAG = "ComponentElement";

	public final static String TYPE_ATTR = "Type";
	public final static String VERSION_ATTR = "Version";
	public final static String STANDARD_ATTR = "Standard";

	public final static String ID_ATTR = "ID";
	public final static String XID_ATTR = "XID";
	public final static String NAME_ATTR = "Name";
	public final static String REQ_ATTR = "Req";
	public final static String MAX_USE_ATTR = "MaxUse";
	public final static String MIN_LENGTH_ATTR = "MinLength";
	public final static String MAX_LENGTH_ATTR = "MaxLength";
	public final static String NOTE_ATTR = "Note";
	public final static String RANDOM_ATTR = "Random";

	public final static String SLASH = "/";
	public final static String AT = "@"; // Attribute

	private String dictionaryType;
	private String rootElementName;
	private String description; // includes std ver

	private List/* <DictionaryNode> */children;

	/**
	 * The constructor where the dictionary file names are used.
	 */
	public EdiDictionary(String dicFo, String dicFu) throws EdiDefinitionException {
		Reader foReader = openReader(dicFo);
		Reader fuReader = null;
		try {
			fuReader = openReader(dicFu);
			loadDocuments(foReader, fuReader);
		} finally {
			try {
				// Errors on closing are ignored.
				foReader.close();
				if (fuReader != null)
					fuReader.close();
			} catch (IOException i) {
				// nothing
			}
		}
	}

	/**
	 * Open a reader for the dictionary file.
	 */
	private Reader openReader(String name) throws EdiDefinitionException {
		try {
			return TextUtils.openReader(name);
		} catch (Exception ioe) { // wrap checked exception
			throw new EdiDefinitionException("ERROR",
					"transform.msg.edi.dictionary.loading", new String[] { name }, ioe);
		}
	}

	/**
	 * The constructor where the dictionary readers are used.
	 */
	public EdiDictionary(Reader dicFo, Reader dicFu) throws EdiDefinitionException {
		// Readers passed in here are not closed; the caller keeps ownership of them.
		loadDocuments(dicFo, dicFu);
	}

	/**
	 * Routine used to load the structure and the header documents. Used by both constructors above.
	 */
	private void loadDocuments(Reader dicFo, Reader dicFu) throws EdiDefinitionException {
		Document docFo;
		Document docFu;
		try {
			SAXBuilder builder = new SAXBuilder();
			docFo = builder.build(dicFo);
			docFu = builder.build(dicFu);
		} catch (Exception ex) {
			throw new EdiDefinitionException("ERROR",
					"transform.msg.edi.dictionary.building", ex);
		}

		// The id is always "EDI", whatever the dictionary files contain.
		dictionaryType = EDI_TAG;
		rootElementName = TextUtils.toXmlName(dictionaryType);
		Element rootFo = docFo.getRootElement();
		Element rootFu = docFu.getRootElement();
		StringBuffer sb = new StringBuffer();
		// Missing attributes appear as "null". Standard "X12" and Version "4010" in both files
		// give "X12 4010 (Header: X12 4010)".
		sb.append(rootFo.getAttributeValue(STANDARD_ATTR)).append(" ");
		sb.append(rootFo.getAttributeValue(VERSION_ATTR));
		sb.append(" (Header: ").append(rootFu.getAttributeValue(STANDARD_ATTR)).append(" ");
		sb.append(rootFu.getAttributeValue(VERSION_ATTR)).append(")");
		description = sb.toString();

		// create Dic loops and segs for header
		children = new ArrayList();
		Element ele;
		DictionaryNode kid = null;
		String tag;
		// Only Loop and Segment are accepted under the header root, and any other tag stops
		// loading. Children keep document order.
		for (Iterator iter = rootFu.getChildren().iterator(); iter.hasNext();) {
			ele = (Element) iter.next();
			tag = ele.getName();
			kid = null;
			if (tag.equals(LOOP_TAG))
				kid = new EdiLoop(this, ele);
			else if (tag.equals(SEGMENT_TAG))
				kid = new EdiSegmentDefinition(this, ele);
			else // unknown tag in the header dictionary
				throw new EdiDefinitionException("ERROR",
						"transform.msg.edi.dictionary.not.recognizable", new String[] { getId(), tag });
			children.add(kid);
		}

		// Only the first TransactionSet element of the structure root is used.
		Element dicTransactionSets = rootFo.getChild(TRANSACTION_SET_TAG);
		if (dicTransactionSets == null)
			throw new EdiDefinitionException("ERROR",
					"transform.msg.edi.dictionary.no.transaction.set");

		// The header needs an empty loop to receive the transaction set. The return value is
		// ignored, so loading goes on even when none is found.
		attachLoopToTransactionSet(dicTransactionSets, children);
	}

	/**
	 * Replace the first empty loop found (depth first) with a loop built from the transaction set.
	 * Stops after that replacement.
	 */
	private boolean attachLoopToTransactionSet(Element dicTransactionSets, List children)
			throws EdiDefinitionException {
		boolean ret = false;
		int size = children.size();
		Object kidO;
		for (int n = 0; n < size; n++) {
			kidO = children.get(n);
			if (kidO instanceof EdiLoop) {
				EdiLoop dicLoop = (EdiLoop) kidO;
				List kidsOfLoop = dicLoop.getChildren();
				// An empty loop is the placeholder for the transaction set. It is replaced in
				// place in its parent's list, and the new loop keeps the placeholder's dictionary.
				if (kidsOfLoop.size() == 0) {
					EdiLoop dicTs = new EdiLoop(dicLoop.getDictionary(), dicTransactionSets);
					children.set(n, dicTs);
					ret = true;
					break;
				} else if (attachLoopToTransactionSet(dicTransactionSets, kidsOfLoop)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Return the dictionary id of this <code>EdiDictionary</code>.
	 * <P>
	 * For example, <font color="blue"><u> EDI </u></font>
	 */
	public String getId() {
		return dictionaryType;
	}

	/**
	 * Return the dictionary string representation of this <code>Dictionary</code> object.
	 */
	public String toString() {
		// Never throws; a failure is returned as the exception text.
		try {
			return TextUtils.toXmlString(toElement());
		}
		catch (Exception ex) {
			return ex.toString();
		}
	}

	/**
	 * Return the Element representation for this <code>Dictionary</code>.
	 * 
	 * @throws EdiDefinitionException
	 */
	public Element toElement() throws EdiDefinitionException {
		Element dic = new Element(rootElementName);
		// The description goes in as text before the child elements.
		dic.addContent(description);

		DictionaryNode kid;
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			kid = (DictionaryNode) iter.next();
			dic.addContent(kid.toElement());
		}
		return dic;
	}

	/**
	 * Find the segment with the Tag id.
	 */
	private EdiSegmentDefinition findSegment(String id) {
		EdiSegmentDefinition ret = null;
		Object kidO;
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			kidO = iter.next();
			if (kidO instanceof EdiSegmentDefinition) {
				EdiSegmentDefinition seg = (EdiSegmentDefinition) kidO;
				// The first matching top-level segment wins; loops are not searched.
				if (seg.getTagId().equals(id)) {
					ret = seg;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Parse the input EDI data. The real work of parsing starts here for EDI messages. The
	 * Dictionary tree is navigated and each child parses its part of the EDI message.
	 */
	public void parse(EdiParser parser) throws EdiDefinitionException, EdiInputException,
			SAXException, IOException {
		parser.startTag(rootElementName, null);
		int currentKid = 0;
		DictionaryNode kid;
		int max = children.size();
		for (int n = 0; n < max; n++) {
			kid = (DictionaryNode) children.get(n);
			try {
				// Each child returns the segment index the next child starts from.
				currentKid = kid.parseInput(parser, currentKid);
			} catch (EdiInputException ex) {
				// Any input error at this level is marked fatal before it propagates.
				ex.markFatal();
				throw ex;
			}
		}
		if (parser.isStrict()) {
			// in strict mode no segment may follow
			List nextSegment = parser.readSegment();
			if (nextSegment != null) {
				String lineNo = "?";
				String pos = "?";
				CountedValue country;
				if (nextSegment.size() > 0) {
					country = (CountedValue) nextSegment.get(0);
					lineNo = "" + country.index;
					pos = "" + country.occurrence;
				}
				throw new EdiInputException(null, "transform.msg.edi.input.more.segments", new String[] {
						lineNo, pos });
			}
		}
		parser.endTag(rootElementName);
	}

	/**
	 * Generate the EDI encoded messages. The real work of generation starts here for EDI messages.
	 * The tree structure is navigated and EDI messages is generated by the formatter for top
	 * level nodes like Header, Loop and Segment during tree node navigation.
	 */
	public String generate(AbstractEdiWriter formatter, Node tree, boolean checkRequired,
			boolean stringAllowed) throws EdiDefinitionException, EdiWriteException {
		StringBuffer messages = new StringBuffer();
		Iterator iter = children.iterator();
		int nextKidIndex = 0;
		String headerTag = formatter.getHeaderTag();
		Node header = tree.getFirstChild();
		// If the first node is the header and there is at least one child, the header segment
		// is checked.
		if (header != null && header.getNodeName().equals(headerTag) && iter.hasNext()) {
			DictionaryNode kid = (DictionaryNode) iter.next();
			// The first child must be the header segment. Otherwise the children are processed
			// from the first one.
			if (kid instanceof EdiSegmentDefinition && headerTag.equals(kid.getTagId())) {
				// Without checkRequired the header is neither matched nor written, but it is still
				// skipped below.
				boolean isHeaderOk = true;
				if (checkRequired) {
					EdiSegmentDefinition segment = (EdiSegmentDefinition) kid;
					isHeaderOk = segment.matchHeader(formatter, header);
					if (isHeaderOk)
						formatter.writeHeader(header, messages);
				} // end of if(checkRequired)
				// Tree child 0 is the header node, so formatting starts at tree index 1.
				nextKidIndex = 1;
			} else
				iter = children.iterator();
		}
		while (iter.hasNext()) {
			DictionaryNode kid = (DictionaryNode) iter.next();

			// Format the child; stop when it returns a negative index.
			try {
				// Each child returns the index of the next tree node to format.
				nextKidIndex = kid.formatOutput(formatter, tree, messages, nextKidIndex,
						checkRequired, stringAllowed, false);
				if (nextKidIndex < 0)
					break;
			} catch (EdiWriteException ex) {
				// An error code is set before the exception propagates.
				ex.ensureErrorCode();
				throw ex;
			}
		}
		if (stringAllowed) {
			NodeList nodes = tree.getChildNodes();
			// Nodes from nextKidIndex on were not consumed by any child, and the first of them is
			// named in the error.
			if (nextKidIndex < nodes.getLength())
				throw new EdiWriteException(null, "transform.msg.edi.output.more.nodes", new String[] {
						getId(), nodes.item(nextKidIndex).getNodeName() });
		}
		return messages.toString();
	}
}
