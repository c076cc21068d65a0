package com.selverix.transform.kernel.output;

import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.EDIDictionary;
import com.selverix.transform.dictionary.SefFile;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.io.FileUtil;

import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.transform.Result;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>base class to write EDI ouput.</p>
 * 
 */
public abstract class EDIOutputHandler extends AbstractOutputHandler {

	/** the segment separator of this EDI document */
	protected String segmentSeparator = "";
	/** flag to indicate if segments are on different lines */
	protected boolean segmentLine;
	/** the default element separator of this EDI document */
	protected String elementSeparator = "";
	/** the default component element separator of this EDI document */
	protected String componentSeparator = "";
	/** escape mark */
	protected char escapeMark;
	/** decimal notation */
	protected char decimalNotation = '.';
	/** validating */
	protected boolean validating;
	/** loop path */
	protected String loopPath;
	/** the whole tree */
	protected Node tree;
	/** loop node */
	protected Node loopNode;
	/** parent of loop node */
	protected Node loopNodeParent;
	/** number of segment of tree */
	protected int numSegments;
	/** number of groups/sets written */
	protected int accessed;
	/**
	 * the flag indicates if all the source document is written out (that is,
	 * to write out the segments generated at the end of the Transaction Set,
	 * like trailer)
	 */
	public transient boolean writeToEnd;

	//bookkeeping
	/** previous segment */
	protected String prevSegment;
	/** counts */
	protected int transactions, groups, segments;
	/**
	 * config sets only one of these, depending on the ".sef" suffix, and output uses whichever is
	 * non-null.
	 */
	protected EDIDictionary dictionary;
	protected SefFile m_sefFile;

	/** 
	 * constructor with a <code>Configure</code> object
	 * @param conf <code>Configure</code>
	 */
	protected EDIOutputHandler(Configure conf) {
		configure = conf;
		// Segments go on separate lines unless the formatter sets SegmentLine to FALSE.
		segmentLine = true;
	}

	/**
	 * to return the name of the header segment of the EDI document
	 * 
	 * @return String
	 */
	public abstract String getHeaderName();

	/**
	 * to write the header segment of the EDI document
	 * 
	 * @param header Node
	 * @param buffer StringBuffer
	 * @return StringBuffer
	 * @throws EDIOutputException
	 */
	public abstract StringBuffer writeHeader(Node header, StringBuffer buffer) throws EDIOutputException;

	/**
	 * to get the default format type of the EDI document
	 * 
	 * @return byte
	 */
	protected abstract byte getFormatType();

	/**
	 * to get the transaction set header
	 * 
	 * @return String
	 */
	protected abstract String getTransactionSetHeaderName();

	/**
	 * to get the transaction set trailer
	 * 
	 * @return String
	 */
	protected abstract String getTransactionSetTrailerName();

	/**
	 * to get the group header
	 * 
	 * @return String
	 */
	protected abstract String getGroupHeaderName();

	/**
	 * to get the group trailer
	 * 
	 * @return String
	 */
	protected abstract String getGroupTrailerName();

	/**
	 * return <code>segmentSeparator</code>
	 * 
	 * @return String
	 */
	public String getSegmentSeparator() {
		return this.segmentSeparator;
	}
	
	/**
	 * to return <code>segmentLine</code>
	 * 
	 * @return boolean
	 */
	public boolean getSegmentLine() {
		return this.segmentLine;
	}

	/**
	 * return <code>elementSeparator</code>
	 * 
	 * @return String
	 */
	public String getElementSeparator() {
		return this.elementSeparator;
	}

	/**
	 * return <code>componentSeparator</code>
	 * 
	 * @return String
	 */
	public String getComponentSeparator() {
		return this.componentSeparator;
	}

	/**
	 * return <code>escapeMark</code>
	 * 
	 * @return char
	 */
	public char getEscapeMark() {
		return this.escapeMark;
	}

	/**
	 * return <code>decimalNotation</code>
	 * 
	 * @return char
	 */
	public char getDecimalNotation() {
		return this.decimalNotation;
	}

	/**
	 * return <code>validating</code>
	 * 
	 * @return boolean
	 */
	public boolean validating() {
		return validating;
	}

	/**
	 * to configure the handler on the first call and to write out the EDI
	 * result of the previous tree on the following calls
	 * 
	 * @param element org.w3c.dom.Node
	 */
	public void output(Node element) throws OutputException {
		super.newWriter();
		try {
			// The first call only configures the handler and keeps the tree, writing nothing. Each
			// later call writes the kept tree and then takes the new loop content. endDocument
			// writes the last tree.
			if (!txStarted_) {
				txStarted_ = true;
				config(attrMap);
				loopNode = getLoopNode(element);
				if (loopNode != null) {
					loopNodeParent = loopNode.getParentNode();
				}
				tree = element;
				numSegments = 0;
				accessed = 0;
				writeToEnd = false;
			} else {
				if (resultType != 2) {
					if (resultType == -1) {
						throw new OutputException(null, "300-0004", new String[]{DocumentType.getDocNameByType(getFormatType())});
					} else {
						throw new OutputException(null, "300-0001", new String[]{DocumentType.getDocNameByType(getFormatType())});
					}
				} else {
					prevSegment = null;
					transactions = groups = segments = 0;
					// Without a loop parent, each tree is written as a complete document, both
					// first and last.
					boolean first = (accessed == 0) || (loopNodeParent == null);
					boolean last = (loopNodeParent == null);
					String ediResult = (dictionary != null ?
						dictionary.parseOutput(this, tree, first, last) :
						m_sefFile.parseOutput(this, tree, first, last));
					outputWriter.write(ediResult);
					outputWriter.flush();
					// accessed grows by the number of groups written at loop depth 2, by
					// transactions at depth 3, and by 1 otherwise. It offsets the counts on the
					// next pass.
					int loopDepth = getLoopDepth(), count = 1;
					if (loopDepth == 2) {
						count = groups;
					} else if (loopDepth == 3) {
						count = transactions;
					}
					accessed += count;
					// for next loop
					if (loopNodeParent != null) {
						// Only the loop node is replaced, so the rest of the first tree is reused
						// for each pass.
						Node loopNode1 = getLoopNode(element);
						loopNodeParent.replaceChild(loopNode1, loopNode);
						loopNode = loopNode1;
					} else {
						tree = element;
					}
				}
			}
		} catch (OutputException oex) {
			// Rethrown unchanged so it is not wrapped again below.
			throw oex;
		} catch (Exception ex) {
			throw new EDIOutputException("ERROR", ex);
		}
	}

	public void endDocument() throws OutputException {
		if (outputWriter != null) {
			try {
				prevSegment = null;
				transactions = groups = segments = 0;
				// The tree still kept is written here with last set, so the trailers are produced.
				boolean first = (accessed == 0) || (loopNodeParent == null);
				boolean last = true;
				String ediResult = (dictionary != null ?
					dictionary.parseOutput(this, tree, first, last) :
					m_sefFile.parseOutput(this, tree, first, last));
				outputWriter.write(ediResult);
				outputWriter.flush();
			} catch(Exception ioe) {
				throw new OutputException(null, ioe);
			}
		}
		super.endDocument();
		// Validation applies only to SEF structures and runs after super.endDocument.
		if ((m_sefFile != null) && validating) {
			EDIParser.validateSefOutput(this, (Result) result, m_sefFile, this.errorHandler);
		}
	}

	/**
	 * to return the loop node of the tree.
	 * 
	 * @param tree Node
	 * @return Node
	 */
	private Node getLoopNode(Node tree) {
		Node node = null;
		if (loopPath != null) {
			// The first token is skipped because it names the root. Each further token steps to
			// the last child with that name; if no child matches, the node stays where it is.
			StringTokenizer st = new StringTokenizer(loopPath, "/");
			st.nextToken();
			for (node = tree; st.hasMoreTokens(); ) {
				String nodeName = st.nextToken();
				NodeList list = node.getChildNodes();
				int length = list.getLength();
				for (int i=0; i<length; i++) {
					Node child = list.item(i);
					if (child.getNodeName().equals(nodeName)) {
						node = child;
					}
				}
			}
		}
		return node;
	}

	/**
	 * 	To set the fields of this instance
	 * 
	 * @param map Map
	 * @throws Exception
	 */
	private void config(Map map) throws Exception {

		// VALIDATING and STRUCTURE must be present. If either is missing, the first output call
		// fails with an EDIOutputException.
		validating = "TRUE".equalsIgnoreCase(((Variable)map.get("validating".toUpperCase())).getValue());
		try {
			loopPath = ((Variable)map.get("LOOPPATH")).getValue();
		} catch (Exception e) {
			// the loop path is optional
		}
		String structure = ((Variable)map.get("structure".toUpperCase())).getValue();
		String header = null;
		try {
			// A header file is used only for non-SEF structures; the suffix test ignores case.
			if (!structure.toLowerCase().endsWith(".sef")) {
				header = ((Variable)map.get("HEADER".toUpperCase())).getValue();
			}
		} catch (Exception e) {
			// the header is optional
		}
		if (configure.isPathRelative()) {
			String templateSystemId = configure.getTemplateSystemID();
			if (templateSystemId != null) {
				structure = FileUtil.fullPath(templateSystemId, structure);
				// An empty header is not turned into a path.
				if (header != null && header.length() > 0) {
					header = FileUtil.fullPath(templateSystemId, header);
				}
			}
		}
		//To get the dictionary
		if (structure.toLowerCase().endsWith(".sef")) {
			m_sefFile = DictionaryFactory.getSefFile(structure);
		} else {
			dictionary = (EDIDictionary)DictionaryFactory.getDictionary(header,
				structure, getFormatType());
		}
		//To set the EDIFormatter
		Variable var = (Variable)map.get("EDIFormatter".toUpperCase());
		if (var != null) {
			Map formatter = configure.getItem(9, var.getValue());
			if (formatter != null) {
				Variable var1 = (Variable)formatter.get("SegmentLine");
				if (var1 != null && "FALSE".equalsIgnoreCase(var1.getValue())) {
					segmentLine = false;
				}
				var1 = (Variable)formatter.get("SegmentDelimiter");
				// A non-empty SegmentDelimiter wins. Otherwise, with segment lines on, the
				// separator is cleared so the newline alone ends a segment; with SegmentLine
				// FALSE, the handler default stays.
				String separator = "";
				if (var1 != null) {
					separator = CommonUtil.getDelimiter(var1.getValue());
				}
				if (separator.length() > 0) {
					segmentSeparator = separator;
				} else if (segmentLine) {
					segmentSeparator = "";
				}
				elementSeparator = getSeparator(formatter, "ElementDelimiter", elementSeparator);
				componentSeparator = getSeparator(formatter, "ComponentElementDelimiter", componentSeparator);
				// getSeparator never returns an empty string here, because the default has one
				// char; only the first char of a longer value is used.
				escapeMark = getSeparator(formatter, "EscapeCharacter", String.valueOf(escapeMark)).charAt(0);
			}
		}
	}

	/**
	 * return <code>loopPath</code>
	 * 
	 * @return String
	 */
	public String getLoopPath() {
		return this.loopPath;
	}

	/**
	 * return <code>accessed</code>
	 * 
	 * @return int
	 */
	public int getAccessed() {
		return this.accessed;
	}

	/**
	 * to return <code>separator</code> default=<code>separatorChar</code>
	 * 
	 * @param formatter Map
	 * @param key String
	 * @param separatorChar String
	 * @return String
	 * @throws Exception
	 */
	private String getSeparator(Map formatter, String key, String separatorChar) throws Exception {
		// An absent or empty formatter value keeps the default.
		Variable var = (Variable)formatter.get(key);
		if (var != null) {
			String separator = CommonUtil.getDelimiter(var.getValue());
			if (separator.length() > 0) {
				separatorChar = separator;
			}
		}
		return separatorChar;
	}

	/**
	 * to apend <code>segmentSeparator</code> and a line break to <code>output</code>
	 * 
	 * @param output StringBuffer
	 * @return StringBuffer
	 */
	public StringBuffer appendSegmentSeparator(StringBuffer output) {
		if (segmentSeparator.length() > 0) {
			output.append(segmentSeparator);
		}
		if (segmentLine) {
			output.append('\n');
		}
		return output;
	}

	/**
	 * to escape all chars needed escaping
	 * 
	 * @param value String
	 * @param component boolean
	 * @return <code>value</code>
	 */
	public String escape(String value, boolean component) {
		String escape = value;
		if (escapeMark != '\0') {
			escape = insertEscape(escape, String.valueOf(escapeMark));
		}
		if (segmentSeparator.length() > 0) {
			escape = insertEscape(escape, segmentSeparator);
		}
		// A separator equal to one already escaped is skipped, so its occurrences are not escaped
		// twice.
		if (componentSeparator.length() > 0 && !componentSeparator.equals(segmentSeparator)) {
			escape = insertEscape(escape, componentSeparator);
		}
		if (elementSeparator.length() > 0 && !elementSeparator.equals(segmentSeparator) && !elementSeparator.equals(componentSeparator)) {
			escape = insertEscape(escape, elementSeparator);
		}
		return escape;
	}

	/**
	 * to escape all chars 'separator' in <code>value</code>
	 * 
	 * @param value String
	 * @param separator String
	 * @return <code>value</code>
	 */
	private String insertEscape(String value, String separator) {
		StringBuffer sb = new StringBuffer(value.length());
		String result = value;
		if (result != null && result.length() > 0 && separator != null && separator.length() > 0) {
			// value is cut down to the part after each match. With "+" and escape mark '?', "a+b+"
			// becomes "a?+b?+".
			for (int index; value.indexOf(separator) > -1; value = value.substring(index + separator.length())) {
				index = value.indexOf(separator);
				String substring = value.substring(0, index);
				sb.append(substring).append(escapeMark).append(separator);
			}
			if (value.length() > 0) {
				sb.append(value);
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * to remove the trailing separators in a StringBuffer
	 * 
	 * @param sb StringBuffer
	 * @param separator String
	 * @return StringBuffer
	 */
	public StringBuffer removeTrailingSeparators(StringBuffer sb, String separator) {
		// Works backwards one separator width at a time and stops at the first chunk that is not a
		// separator. With "+" and '?', "a++" becomes "a", and "a??+" becomes "a??".
		for (int i, j, k, n=sb.length()-(k=separator.length()); n>=0; n -=k) {
			if (sb.substring(i=n, j=n+k).equals(separator)) {
				// an odd number of escape marks means the separator is escaped
				int count = 0;
				for (int m=i-1; m>=0 && sb.charAt(m)==escapeMark; m--) {
					count++;
				}
				// An odd run of escape marks means the separator is escaped, so it is kept.
				if (count%2 == 0) {
					sb.delete(i, j);
				}
			} else {
				break;
			}
		}
		return sb;
	}

	/**
	 * To calculate the counts of transactions, groups and segments
	 * 
	 * @param tag String
	 */
	public void calculateCounts(String tag) {
		if (tag.equals(getGroupHeaderName())) {
			// A repeated group header does not start a new group.
			if (prevSegment==null || !prevSegment.equals(tag)) {
				groups++;
				transactions = 0;
			}
		} else if (tag.equals(getTransactionSetHeaderName())) {
			// A transaction header not preceded by a group header or a transaction trailer counts
			// as starting a new group.
			if (prevSegment==null || (!prevSegment.equals(getGroupHeaderName()) && !prevSegment.equals(getTransactionSetTrailerName()))) {
				groups++;
				transactions = 0;
			}
			transactions++;
			// Counting restarts at the transaction header and stops at the trailer; segments
			// outside a transaction are not counted.
			segments = 1;
		} else if (tag.equals(getTransactionSetTrailerName())) {
			segments = 0;
		} else if (segments > 0) {
			segments++;
		}
		prevSegment = tag;
	}

	/**
	 * To return loop depth relative to the root
	 * 
	 * @return int
	 */
	private int getLoopDepth() {
		int loopDepth = 0;
		if (loopPath != null) {
			// The root token counts, so "/ROOT/GRP" has depth 2.
			loopDepth = new StringTokenizer(loopPath, "/").countTokens();
		}
		return loopDepth;
	}

	/**
	 * to return string representation of count value
	 * 
	 * @param value String
	 * @param minLen int
	 * @return String
	 */
	public String getCount(String value, int minLen) {
		int loopDepth = getLoopDepth(), count = 0, len = 0;
		// Markers are §CNTSEG, §CNTGRP or §CNTTRN, optionally followed by a width. Any other value
		// is returned unchanged.
		if (value.startsWith("\u00a7CNTSEG")) {
			// The +1 counts one segment beyond those counted: with ST and two body segments
			// counted, segments is 3 and the result is 4.
			count = segments + 1;
			// Below depth 3, segments from earlier passes are added through numSegments.
			if (loopDepth > 3) {
				count += numSegments;
			}
			len = "\u00a7CNTSEG".length();
		} else if (value.startsWith("\u00a7CNTGRP")) {
			count = groups;
			if (loopDepth == 2) {
				count += accessed;
			}
			len = "\u00a7CNTGRP".length();
		} else if (value.startsWith("\u00a7CNTTRN")) {
			count = transactions;
			if (loopDepth == 3) {
				count += accessed;
			}
			len = "\u00a7CNTTRN".length();
		} else {
			return value;
		}

		try {
			// A width in the marker overrides minLen; if it cannot be parsed, minLen is kept.
			// Either way the width is at least 1.
			minLen = Integer.parseInt(value.substring(len));
			if (minLen < 1) {
				minLen = 1;
			}
		} catch (Exception ex) {}
		if (minLen <= 0) {
			minLen = 1;
		}
		// left-pad the count with zeros up to minLen
		for (value = ""+count; value.length() < minLen; ) {
			StringBuffer sb = new StringBuffer(minLen);
			for (int n=0; n<minLen; n++) {
				sb.append('0');
			}
			sb.append(value);
			value = sb.substring(sb.length()-minLen);
		}
		return value;
	}

	/**
	 * to increase the number of segment by 1
	 */
	public void increaseNumSegments() {
		numSegments++;
	}

	/**
	 * to return the path of a <code>Node</code> relative to root
	 * 
	 * @param node Node
	 * @return String
	 */
	public static String getPathString(Node node) {
		// Recurses up to the top node. For a node in a Document, the path starts with
		// "/#document".
		String path = "/" + node.getNodeName();
		Node parent = node.getParentNode();
		if (parent != null) {
			path = getPathString(parent) + path;
		}
		return path;
	}
}
