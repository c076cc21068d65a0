/*
 * Parses one SEF line, for a message or transaction set or for the envelope, into ordered tables
 * of SegmentUsage and LoopGroup entries; the constructor does the parsing through initialize.
 * After prepare assigns XML tags and link resolves the entries, the same structure is used three
 * ways: building a JDOM template, matching parser input while emitting start and end elements, and
 * writing output from a DOM node. A loop with no trigger marks where the nested sets of
 * `sefFile.m_setsSection` are tried in turn. Matching returns 0 when the set matched, 1 to try
 * another set, and 2 when there is no header.
 */
package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.util.EDIToolkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Represenation of a SEF section of a messages/transactions set.
 */
class SefMessageSet extends SefLineParser {
	//
	// internal representation of SEF
	//
	List tables;

	/**
	 * Set by prepare only when `name` is non-null, so it stays null for the envelope, and
	 * matchMessage and process then skip their header checks.
	 */
	String xmlTag;

	//
	// parsing variables
	//
	private transient int sequence = 1;

	/**
	 * Running position number; each segment adds `positionStep`. It restarts at 0 on each new
	 * table unless `m_stdSection` contains "LS".
	 */
	private transient int segmentPosition = 0;

	/**
	 * Changed by a "+n" or "-n" prefix; for example, "+20" followed by two segments gives
	 * positions 20 and 40 from 0.
	 */
	private transient int positionStep = 10;

	/**
	 * Table that receives parsed entries; parseTables replaces it at each '^'.
	 */
	private transient Table currentTable;

	/**
	 * Does not parse; loadEnvelope must load the line first and then call initialize itself.
	 */
	private SefMessageSet(SefFile sefFile) throws SefException {
		super(sefFile, null, 0);
	}

	/**
	 * Load an envelope SEF file named after the responsible agency code.
	 * @param sefFile the SEF file object:
	 *                <ul>
	 *                <li>The SefFile.m_responsibleAgencyCode has to be
	 *                loaded;</li>
	 *                </ul>
	 * @return the SEF message set representing the envelope (the segments that
	 * 		   wrap multiple messages/transactions sets).
	 */
	static SefMessageSet loadEnvelope(SefFile sefFile) throws SefException {
		// Looked up as a class resource named by the agency code plus ".sef", resolved relative to
		// this class's package.
		String envelopeFilename = sefFile.m_responsibleAgencyCode + ".sef";
		InputStream envelopeStream =
				SefMessageSet.class.getResourceAsStream(
						envelopeFilename);
		SefMessageSet envelope = null;
		if(envelopeStream != null) {
			BufferedReader rd =
					new BufferedReader(
							new InputStreamReader(
									envelopeStream));
			try {
				// Only the first line of the resource is read; the whole envelope definition must
				// be on it.
				sefFile.m_line = rd.readLine();
				envelope = new SefMessageSet(sefFile);
				envelope.lineLength = sefFile.m_line.length();
				envelope.initialize();
			} catch(IOException ignored ) {
				System.out.println(ignored.getMessage());
			} finally {
				try {
					rd.close();
				} catch(IOException ignored ) {
					System.out.println(ignored.getMessage());
				}
			}
		}
		// A missing resource and a failed read both leave `envelope` null and end in this one
		// exception.
		if(envelope == null) {
			throw new SefException(null, "sef.error", new String[] {
				"Cannot load envelope SEF file: " + envelopeFilename
			});
		}
		return envelope;
	}

	/**
	 * Constructor: parse line according SEF syntax.
	 * @param sefFile SEF file object (currently the current line only);
	 * @param name name of the transaction set or message;
	 * @param index parsing is started from the position (at the line).
	 */
	SefMessageSet(SefFile sefFile, String name, int index)
			throws SefException {
		super(sefFile, name, index);
		initialize();
	}

	/**
	 * Table 1 is created before parsing so entries before any '^' land in it. Runtime failures,
	 * such as charAt running past the end of a truncated line, are rethrown as SefException with
	 * the current column.
	 */
	private void initialize() throws SefException {
		tables = new ArrayList();
		tables.add(currentTable = new Table(1));//"1" means first table
		try {
			parseTables();
		} catch(SefException sex) {
			throw sex;
		} catch(Exception ex) {
			throw new SefException(null, "sef.line.error",
					new String[] {
							sefFile.m_lineNo + "",
							(position + 1) + "",
							"Exception was thrown while parsing the message."
					}, ex);
		}
	}

	private void parseTables() throws SefException {
		// Each pass consumes one entry; a '^' run first opens a new table, and an entry must
		// follow it.
		while(position < lineLength) {
			char c = sefFile.m_line.charAt(position);
			if(c == '^') {//move to the next table
				// A run of '^' opens just one table: for "^^[", position goes 0→1→2 and stops at
				// '['.
				while(position++ < lineLength &&
						sefFile.m_line.charAt(position) == '^');
				currentTable = new Table(currentTable.order + 1);
				tables.add(currentTable);
				// Without "LS", position numbers restart at 0 with step 10 in each table; with
				// "LS" they carry on across tables.
				if(sefFile.m_stdSection.indexOf("LS") < 0){
					segmentPosition = 0;
					positionStep = 10;
				}
			}
			currentTable.items.add(parseEntry());
		}
	}

	private Object parseEntry() throws SefException {

		char c;
		for(c = sefFile.m_line.charAt(position);
				c == '+' || c == '-' || c == '@';
				c = sefFile.m_line.charAt(position)) {
			position += 1;
			int i = parseNumber(0, true);
			if(c == '+' || c == '-') {
				positionStep = (c == '-' ? -i : i);
			} else {//@
				sequence = i;//sequence is common for segments and loops
			}
		}

		Object ret = null;
		// '[' opens a segment that must close with ']', and '{' opens a loop that must close with
		// '}'; the closer is consumed here.
		if(c == '[') {
			position += 1;
			ret = parseSegment();

			c = sefFile.m_line.charAt(position);
			if(c != ']') {
				throw new SefException(null, "sef.line.error",
						new String[] {
								sefFile.m_lineNo + "",
								(position + 1) + "",
								"] is expected."
						});
			}
			position += 1;
		} else if(c == '{') {
			position += 1;
			ret = parseLoop();

			c = sefFile.m_line.charAt(position);
			if(c != '}') {
				throw new SefException(null, "sef.line.error",
						new String[] {
								sefFile.m_lineNo + "",
								(position + 1) + "",
								"} is expected."
						});
			}
			position += 1;
		} else {
			throw new SefException(null, "sef.line.error",
					new String[] {
							sefFile.m_lineNo + "",
							(position + 1) + "",
							"[ or { is expected."
					});
		}
		return ret;
	}

	private SegmentUsage parseSegment() throws SefException {
		char c = sefFile.m_line.charAt(position);

		// Optional one-char usage flag; it stays 0 when absent.
		char uReq = 0;
		switch(c) {
			case '-':
			case '.':
			case '!':
			case '$':
			case '&':
				uReq = c;
				c = sefFile.m_line.charAt(++position);
				break;
		}

		StringBuffer sb = new StringBuffer();
		// Tag is a run of digits and uppercase letters. For example, "N1*3@5,M,>1" gives tag N1,
		// mask 3, sequence 5, requirement M and max Integer.MAX_VALUE.
		while(Character.isDigit(c) || Character.isUpperCase(c)) {
			sb.append(c);
			c = sefFile.m_line.charAt(++position);
		}
		String tag = sb.toString();
		if(tag.length() == 0) {
			throw new SefException(null, "sef.line.error",
					new String[] {
							sefFile.m_lineNo + "",
							(position + 1) + "",
							"Segment tag is required."
					});
		}

		int mask = 0;

		for(; c == '*' || c == '@'; c = sefFile.m_line.charAt(position)) {
			position += 1;
			int i = parseNumber(0, true);
			if(c == '*')
				mask = i;
			else
				sequence = i;
		}

		// Default requirement is 'O' when `m_isX` is set, otherwise 'C'; a following ",X" with one
		// of M, C, O or F replaces it.
		char dReq = sefFile.m_isX ? 'O' : 'C';
		int max = 1;
		if(c == ',') {
			c = sefFile.m_line.charAt(++position);
			switch(c) {
				case 'M':
				case 'C':
				case 'O':
				case 'F':
					dReq = c;
					c = sefFile.m_line.charAt(++position);
					break;
			}
			if(c == ',') {
				position += 1;
				max = parseRepeat(max);
			}
		}

		// Advanced before the segment is built, so the first segment of a table gets 10 rather
		// than 0.
		segmentPosition += positionStep;

		// Post-increment: this segment takes the current sequence and the next one gets one more,
		// unless '@' resets it.
		return new SegmentUsage(sefFile, this, tag, uReq, dReq, max, sequence++,
				mask, segmentPosition);
	}

	/**
	 * Loop id is digits, uppercase letters and '_', and may be empty; ":n" or ":>1" sets the
	 * repeat count. Under "LS" the loop takes a sequence number and a position slot before its
	 * children; otherwise both stay 0.
	 */
	private LoopGroup parseLoop() throws SefException {
		char c = sefFile.m_line.charAt(position);
		StringBuffer sb = new StringBuffer();
		while(Character.isDigit(c) || Character.isUpperCase(c)
				|| c == '_') {
			sb.append(c);
			c = sefFile.m_line.charAt(++position);
		}
		String id = sb.toString();

		int repeatCount = 1;
		if(c == ':') {
			position += 1;
			repeatCount = parseRepeat(repeatCount);
		}

		int ordinal = 0;
		int positionNumber = 0;
		if(sefFile.m_stdSection.indexOf("LS") >= 0) {
			ordinal = sequence++;
			segmentPosition += positionStep;
			positionNumber = segmentPosition;
		}

		LoopGroup loop =
				new LoopGroup(sefFile, this, id, repeatCount, ordinal, positionNumber);
		// Children are parsed until '}', which is left for parseEntry to check and consume.
		while(sefFile.m_line.charAt(position) != '}') {
			loop.children.add(parseEntry());
		}
		// The flag passed is true only for the envelope, whose `name` is null.
		loop.bindTrigger(position, name == null);
		return loop;
	}

	/**
	 * ">1" means unbounded and yields Integer.MAX_VALUE; any other char after '>' throws.
	 * Otherwise it reads digits, returning `current` unchanged when there are none.
	 */
	private int parseRepeat(int current) throws SefException {
		char c = sefFile.m_line.charAt(position);
		if(c == '>') {
			c = sefFile.m_line.charAt(++position);
			if(c != '1') {
				throw new SefException(null, "sef.line.error",
						new String[] {
								sefFile.m_lineNo + "",
								(position + 1) + "",
								"1 is expected."
						});
			}
			position += 1;
			current = Integer.MAX_VALUE;
		} else {
			current = parseNumber(current, false);
		}
		return current;
	}

	/**
	 * One '^'-separated section of the line; `order` counts from 1 and `items` keeps line order.
	 */
	class Table {
		int order;

		List items;

		Table(int order) {
			this.order = order;
			items = new ArrayList();
		}

		public String toString() {
			return render("");
		}

		String render(String tab) {
			StringBuffer sb = new StringBuffer();
			sb.append(tab + "Table " + order);
			for(Iterator iter = items.iterator(); iter.hasNext();) {
				sb.append("\r\n");
				Object o = iter.next();
				if(o instanceof SegmentUsage)
					sb.append(((SegmentUsage) o).format(
							tab + "    "));

				else
					if(o instanceof LoopGroup)
						sb.append(((LoopGroup) o).formatTree(
								tab + "    "));
			}
			return sb.toString();
		}
	}

	/**
	 * Visits only top-level items, freezing each segment and resolving each loop.
	 */
	void link() {
		for(Iterator iter = tables.iterator(); iter.hasNext();) {
			Table table = (Table) iter.next();
			for(Iterator iter2 = table.items.iterator(); iter2.hasNext();) {
				Object o = iter2.next();
				if(o instanceof SegmentUsage) {
					((SegmentUsage) o).freezeSegment();
				} else if(o instanceof LoopGroup) {
					((LoopGroup) o).resolveChildren();
				}
			}
		}
	}

	public String toString() {
		return render("");
	}

	String render(String tab) {
		StringBuffer sb = new StringBuffer();
		sb.append(tab + name);
		for(Iterator iter = tables.iterator(); iter.hasNext();) {
			Table table = (Table) iter.next();
			sb.append("\r\n" + table.render(tab + "    "));
		}
		return sb.toString();
	}

	/**
	 * Requires prepare to have run, since the root uses `xmlTag`.
	 */
	Element toElement() {
		Element root = new Element(xmlTag);
		root.setAttribute("label",
				EDIToolkit.getLabel(name, sefFile.m_isX ? "Message" : "Transaction Set"),
				IXmlConstants.selverixTemplateNS);
		root.addContent((sefFile.m_isX ? "Message: " : "Transaction Set: ") + name);
		for(Iterator iter = buildElements().iterator(); iter.hasNext();) {
			Element sub = (Element) iter.next();
			root.addContent(sub);
		}
		return root;
	}

	List buildElements() {
		List list = new ArrayList();
		collectElements(collectRefs(), list, sefFile);
		return list;
	}

	/**
	 * A triggered loop adds its own element. A trigger-less loop instead adds one element per set
	 * in `m_setsSection`, so the envelope template embeds every set in that collection's order.
	 */
	static void collectElements(List segmentRefOrLoops, List list, SefFile sefFile) {
		Iterator iter1 = segmentRefOrLoops.iterator();
		while(iter1.hasNext()){
			Object o = iter1.next();
			if(o instanceof SegmentUsage) {
				Element sub = ((SegmentUsage) o).toElement();
				if(sub != null)
					list.add(sub);
			} else if(o instanceof LoopGroup) {
				LoopGroup loop = (LoopGroup) o;
				if(loop.trigger != null) {
					Element sub = loop.toXmlElement();
					if(sub != null)
						list.add(sub);
				} else {
					for(Iterator iter2 =
								sefFile.m_setsSection.values().iterator();
							iter2.hasNext();) {
						list.add(((SefMessageSet) iter2.next()).toElement());
					}
				}
			}
		}
	}

	int matchMessage(EDIParser parser) throws DictionaryParseException,
			EdiParseException, SAXException, IOException {
		// Codes: 0 means matched, 1 means a header for another set, 2 means no set header at all.
		int ret = 0;//1 - try another message
		//2 - no message header
		String[] triple = parser.getFirstElement();
		if(xmlTag != null) {
			if(sefFile.m_isX) {
				if(!"ST".equals(triple[2])) {
					ret = 2;
				} else {
					triple = parser.getElement(1, -1);
					if(!name.equals(triple[2])) {
						ret = 1;
					}
				}
			} else {//edifact
				if(!"UNH".equals(triple[2])) {
					ret = 2;
				} else {
					triple = parser.getElement(2, 0);
					if(!name.equals(triple[2])) {
						ret = 1;
					}
				}
			}
			// The start element is emitted only after the header matches, so a mismatch emits
			// nothing. The end element follows only when segment matching returns without
			// throwing.
			if(ret == 0) {
				parser.emitStartElement(xmlTag, null);
			}
		}

		if(ret == 0) {
			matchSegments(collectRefs(), parser, sefFile);
		}

		if(ret == 0 && xmlTag != null) {
			parser.emitEndElement(xmlTag);
		}

		return ret;
	}

	/**
	 * For a trigger-less loop, each set is tried against the current header, and a match restarts
	 * from the first set. For example, with sets 810 and 850 and input of two 850s: 810→1, 850→0
	 * restart, 810→1, 850→0 restart, 810→2 done.
	 */
	static void matchSegments(List segmentRefOrLoops, EDIParser parser, SefFile sefFile)
			throws DictionaryParseException, EdiParseException, SAXException, IOException {
		Iterator iter = segmentRefOrLoops.iterator();
		while(iter.hasNext()) {
			Object o = iter.next();
			if(o instanceof SegmentUsage) {
				((SegmentUsage) o).parse(parser);
			} else if(o instanceof LoopGroup) {
				LoopGroup loop = (LoopGroup) o;
				if(loop.trigger != null) {
					loop.parseLoop(parser);
				} else {
					boolean allSetsDone = false;
					Collection sets = sefFile.m_setsSection.values();
					for(Iterator iter2 = sets.iterator(); iter2.hasNext();) {
						// all sets are SefMessageSets
						int ret2  = ((SefMessageSet)iter2.next()).matchMessage(parser);
						if(ret2 == 2) {//no more sets of this type
							allSetsDone = true;
							break;
						} else if(ret2 == 0) {//read proper set
							// The reset iterator lets the for loop continue from the first set, so
							// repeated and mixed sets are accepted.
							iter2 = sets.iterator();//reread from start, may be
                                                    //message repeat
						}//else continue - try next set
					}
					// Reaching here means every set returned 1 for the current header.
					if(!allSetsDone) {//throw exception
						String[] triple;
						if(sefFile.m_isX) {
							// `triple[2]` is overwritten with the message text, and the array
							// becomes the exception arguments.
							triple = parser.getElement(1, -1);
							triple[2] = "The transaction set " + triple[2] + " is not supported by the SEF file.";
						} else {//edifact
							triple = parser.getElement(2, 0);
							triple[2] = "The message " + triple[2] + " is not supported by the SEF file.";
						}
						throw new DictionaryParseException("sef.line.error",
								triple);
					}
				}
			}
		}
	}

	/**
	 * DOM counterpart of matchMessage with the same return codes. The name is compared with the
	 * text of ST's "_01" child, or with the "_01" attribute of UNH's "_02" child.
	 */
	int process(StringBuffer output, EdiOutput handler,
			List segmentRefOrLoops, Node node, boolean firstTime, boolean lastTime, boolean inLoop)
			throws EdiOutputException {
		int ret = 0;//1 - try another message
		//2 - no message header
		if(xmlTag != null) {
			if(node == null) {
				ret = 2;
			} else {
				String segmentId = node.getNodeName();
				if(sefFile.m_isX) {
					if("ST".equals(segmentId)) {
						ret = 1;
						NodeList nodes = node.getChildNodes();
						int length = nodes.getLength();
						String nameOf01 = "_01";
						for(int n = 0; n < length; n++) {
							Node child = nodes.item(n);
							// Only the first "_01" child is checked; a mismatch still breaks,
							// leaving `ret` at 1.
							if(child.getNodeName().equals(nameOf01)) {
								if(name.equals(SefFile.getNodeValue(child))) {
									ret = 0;
								}
								break;
							}
						}
					} else {
						ret = 2;
					}
				} else {//edifact
					if("UNH".equals(segmentId)) {
						ret = 1;
						NodeList nodes = node.getChildNodes();
						int length = nodes.getLength();
						String nameOf02 = "_02";
						int n;
						for(n = 0; n < length; n++) {
							Node child = nodes.item(n);
							if(child.getNodeName().equals(nameOf02)) {
								NamedNodeMap attributes = child.getAttributes();
								if(attributes != null)
									length = attributes.getLength();
								String nameOf01 = "_01";
								for(n = 0; attributes != null && n < length; n++) {
									child = attributes.item(n);
									if(child.getNodeName().equals(nameOf01)) {
										String value = child.getNodeValue();
										if(name.equals(value)) {
											ret = 0;
										}
										break;
									}
								}
								break;
							}
						}
					} else {
						ret = 2;
					}
				}
			}
		}

		if(ret == 0) {
			processSegments(output, handler,
					segmentRefOrLoops, node, firstTime, lastTime, inLoop, sefFile);
		}

		return ret;
	}

	/**
	 * Walks the entries while a node remains; each SegmentUsage.write returns the next node to
	 * consume. Returns false when it stops early after the loop at the handler's loop path.
	 */
	static boolean processSegments(StringBuffer output, EdiOutput handler,
			List segmentRefOrLoops, Node node, boolean firstTime, boolean lastTime, boolean inLoop,
			SefFile sefFile) throws EdiOutputException {
		boolean ret = true;
		for(Iterator iter = segmentRefOrLoops.iterator();
				iter.hasNext() && node != null;) {
			Object o = iter.next();
			if(o instanceof SegmentUsage) {
				node = ((SegmentUsage) o).write(output,
						handler, node, firstTime, lastTime, inLoop);
			} else {
				if(!(o instanceof LoopGroup)) {
					continue;
				}

				// True when this node's path equals the handler's loop path; once set, `inLoop`
				// stays true for the remaining entries.
				boolean rightInLoop = false;
				if(node != null) {
					rightInLoop = EdiOutput.getNodePath(node).equals(
							handler.getLoopPath());
				}
				if(!inLoop && rightInLoop) {
					inLoop = true;
				}
				LoopGroup loop = (LoopGroup) o;
				if(loop.trigger == null) {
					boolean allSetsDone = false;
					Collection sets = sefFile.m_setsSection.values();
					for(Iterator iter2 = sets.iterator();
							iter2.hasNext() && node != null;) {
						// all sets are SefMessageSets
						SefMessageSet message = (SefMessageSet)iter2.next();
						// Each candidate set gets the first child of the current node. On a match,
						// `node` moves to its next sibling and the sets are retried from the
						// start.
						int ret2 = message.process(
								output, handler,
								message.collectRefs(),
								SefFile.getFirstChild(node),
								firstTime, lastTime,
								inLoop);
						if(ret2 == 2) {//no more sets of this type
							allSetsDone = true;
							break;
						} else if(ret2 == 0) {//read proper set
							node = SefFile.getNextSibling(node);
							iter2 = sets.iterator();//reread from start,
													// may be message repeat
						}//else continue - try next set
					}
					// Throws only if nodes remain and no set returned 2.
					if(!allSetsDone && node != null) {//throw exception
						String message = sefFile.m_isX ?
								"Some transaction set is not supported by the SEF file." :
								"Some message is not supported by the SEF file.";
						throw new EdiOutputException("ERROR", "sef.error",
								new String[] { message });
					}
				} else {
					node = loop.outputLoop(
							output, handler, node, firstTime, lastTime, inLoop);
				}
				// After the loop at the handler's loop path, processing stops unless `lastTime` is
				// set.
				if(rightInLoop && !lastTime) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Must run before toElement, matchMessage or process. A null `name` leaves `xmlTag` null.
	 */
	void prepare() {
		if(name != null) {
			xmlTag = SefFile.makeXmlTag(name);
		}
		assignTags(collectRefs());
	}

	/**
	 * collectRefs builds a fresh list, so remove(0) leaves the tables intact; an empty list would
	 * throw when `skipFirst` is set.
	 */
	List listElements(boolean skipFirst) {
		List list = collectRefs();
		if(skipFirst)
			list.remove(0);
		return list;
	}

	/**
	 * Flattens all tables, in order, into a new list.
	 */
	private List collectRefs() {
		List list = new ArrayList();
		for(Iterator iter = tables.iterator(); iter.hasNext();) {
			Table table = (Table) iter.next();
			list.addAll(table.items);
		}
		return list;
	}

	/**
	 * A segment tag seen once gets a plain name. On its second occurrence, the first holder is
	 * renamed with its ordinal and the slot is nulled so this happens once, and the new one also
	 * gets its ordinal; for example, N1(3), REF, N1(7) ends as N1 with 3 and N1 with 7. Only loops
	 * with a trigger are considered.
	 */
	static void assignTags(List segmentRefOrLoops) {
		List refs = new ArrayList();
		List refNames = new ArrayList();
		List loops = new ArrayList();
		List loopNames = new ArrayList();
		for(Iterator iter1 = segmentRefOrLoops.iterator(); iter1.hasNext();) {
			Object o = iter1.next();
			if(o instanceof SegmentUsage) {
				SegmentUsage ref = (SegmentUsage) o;

				int index;
				if((index = refNames.indexOf(ref.tag)) != -1) {
					SegmentUsage ref1 = (SegmentUsage) refs.get(index);
					if(ref1 != null) {
						ref1.xmlName = SefFile.makeXmlTag(ref1.tag,
								ref1.ordinal);
						refs.set(index, null);
					}
					ref.xmlName = SefFile.makeXmlTag(ref.tag, ref.ordinal);
				} else {
					ref.xmlName = SefFile.makeXmlTag(ref.tag);
					refs.add(ref);
					refNames.add(ref.tag);
				}
			} else if(o instanceof LoopGroup) {
				LoopGroup loop = (LoopGroup) o;
				if(loop.trigger != null) {
					int index;
					if((index = loopNames.indexOf(loop.loopName)) != -1) {
						LoopGroup loop1 = (LoopGroup) loops.get(index);
						if(loop1 != null) {
							loop1.assignIndexedTag(index);
							loops.set(index, null);
						}
						// The earlier loop is indexed by its slot in `loopNames`, this one by that
						// list's size. For example, with [A, B], a second A gives the first A 0
						// and the new A 2.
						loop.assignIndexedTag(loopNames.size());
					} else {
						loop.assignTagName();
						loops.add(loop);
						loopNames.add(loop.loopName);
					}
					loop.compactChildren();
				}
			}
		}
	}
}
