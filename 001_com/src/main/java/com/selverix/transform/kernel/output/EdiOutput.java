/*
 * Streams an EDI document from DOM input. The first output call loads settings from the template
 * variables, picks either a SEF file or an EDI dictionary as the renderer, and remembers the
 * element. Each later call renders the remembered tree through that renderer's parseOutput, writes
 * and flushes the text, then puts the new element's loop content in its place. endDocument renders
 * what remains and can validate the written result. The renderer receives this handler, whose
 * delimiter, escaping, terminator and counter helpers use per-pass tag state that is reset before
 * each render; subclasses supply delimiter defaults, the service header and the message and group
 * tags.
 */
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

public abstract class EdiOutput extends AbstractOutputHandler 
{
	/**
	 * Delimiters start empty here. Subclass constructors set defaults, loadConfig may replace them
	 * from the formatter item, and writeHeader implementations may replace them again while the
	 * header is written.
	 */
	protected String segmentTerminator = "";
	protected boolean segmentLine;
	protected String elementDelimiter = "";
	protected String componentDelimiter = "";
	protected char escapeChar;
	protected char decimalMark = '.';
	protected boolean validating;
    
	/**
	 * Slash-separated element names. findLoopNode skips the first token, and the token count
	 * decides which counter advances loopCounter and which counters formatCounter adjusts.
	 */
	protected String loopPath;
	protected Node currentNode;
	protected Node loopNode;
	protected Node loopParent;
	/**
	 * Raised only by incrementSegmentCount and reset only on the first output call, so it
	 * accumulates across passes; formatCounter adds it when the loop path has more than three
	 * tokens.
	 */
	protected int segmentSeq;
	protected int loopCounter;
	public transient boolean started;
	public transient boolean outputStarted;
	/**
	 * Per-pass tag state written by trackTag; output and endDocument reset it to null or zero
	 * before each parseOutput call.
	 */
	protected String lastTag;
	protected int transactionCount;
	protected int groupTagCount;
	protected int segmentInLoop;
	protected EDIDictionary dictionary;
	protected SefFile sefFile;

	protected EdiOutput(Configure conf)
	{
		super.configure = conf;
		segmentLine = true;
	}   

	public abstract String getServiceTag();
	
	public abstract StringBuffer writeHeader(Node header, StringBuffer buffer) 
		throws EdiOutputException;

	protected abstract byte getDocType();

	protected abstract String getMessageStartTag();
	protected abstract String getMessageEndTag();
	protected abstract String getGroupStartTag();
	protected abstract String getGroupEndTag();

	public String getSegmentTerminator() {
		return segmentTerminator;
	}

	public boolean isSegmentLine() {
		return segmentLine;
	}

	public String getElementDelimiter() {
		return elementDelimiter;
	}
	
	public String getComponentDelimiter() {
		return componentDelimiter;
	}
	
	public char getEscapeChar() {
		return escapeChar;
	}

	public char getDecimalMark() {
		return decimalMark;
	}

	public boolean isValidating() {
		return validating;
	}

	@Override
	public void output(Node element)
		throws OutputException
	{
		super.advanceOutput();
		try {
			String ediResult;
			// The first call only prepares state and writes nothing. Each element is therefore
			// rendered one call later, so endDocument must run to emit the last one.
			if (!super.written) {
				super.written = true;
				// Initialize variables
				loadConfig(super.attributeMap);

				loopNode = findLoopNode(element);
				if (loopNode != null) {
					loopParent = loopNode.getParentNode();
				}
				currentNode = element;

				segmentSeq = 0;
				loopCounter = 0;
				started = false;
			} else { 
				// Rendering requires a stream result; an unknown result type and any other result
				// type raise different codes.
				if (super.resultType != STREAM_RESULT) {
					if (super.resultType == UNKNOWN_RESULT) {
						throw new OutputException(null, "300-0004", new String[] {DocumentType.getDocNameByType(getDocType())});
					} else {
						throw new OutputException(null, "300-0001", new String[] {DocumentType.getDocNameByType(getDocType())});
					}
				}

				lastTag = null;
				transactionCount = 0;
				groupTagCount = 0;
				segmentInLoop = 0;

				// flag1 is true on the first rendered pass or when there is no loop parent; flag2
				// is true only when there is no loop parent.
				boolean flag1 = (loopCounter == 0 || loopParent == null);
				boolean flag2 = (loopParent == null);
				
				if (dictionary != null) {
					ediResult = dictionary.parseOutput(this, currentNode, flag1, flag2);
				} else {
					ediResult = sefFile.parseOutput(this, currentNode, flag1, flag2);
				}

				super.bufferedWriter.write(ediResult);
				super.bufferedWriter.flush();

				// Example: loopPath "/Interchange/Group/Message" has three tokens, so loopCounter
				// grows by the transactions seen in this pass. Two tokens use groupTagCount
				// instead, and any other depth adds 1.
				int loopStatus = countLoopDepth();
				int count = 1;
				if (loopStatus == 2) {
					count = groupTagCount;
				} else if (loopStatus == 3) {
					count = transactionCount;
				}
				loopCounter += count;

				// Swaps the new element's loop subtree into the stored tree in place of the one
				// just rendered, keeping the stored surroundings. replaceChild needs a non-null
				// new node and needs loopNode to still be a child of loopParent.
				if (loopParent != null) {
					Node cmpNode = findLoopNode(element);
					loopParent.replaceChild(cmpNode, loopNode);
					loopNode = cmpNode;
				} else {
					currentNode = element;
				}
			}
		} catch (OutputException oex) {
			throw oex;
		} catch (Exception ex) {
			throw new EdiOutputException("ERROR", ex);
		}
	}


	@Override
	public void endDocument() throws OutputException {
		// Nothing is rendered if the writer was never opened. Otherwise the element held from the
		// last output call is rendered, with the second flag forced to true.
		if (super.bufferedWriter != null) {
			try {
				lastTag = null;
				transactionCount = 0;
				groupTagCount = 0;
				segmentInLoop = 0;
	
				boolean okFlag = (loopCounter == 0 || loopParent == null);
				boolean okFlag2 = true;
				String ediResult;
				if (dictionary != null) {
					ediResult = dictionary.parseOutput(this, currentNode, okFlag, okFlag2);
				} else {
					ediResult = sefFile.parseOutput(this, currentNode, okFlag, okFlag2);
				}
				super.bufferedWriter.write(ediResult);
				super.bufferedWriter.flush();
			} catch (Exception ioe) {
				throw new OutputException(null, ioe);
			}
		}
		super.endDocument();
		
		// Validation runs only for SEF structures with validating on, and only after the parent
		// class has ended the document.
		if (sefFile != null && validating) {
			EDIParser.parseResult(this, (Result) super.result, sefFile, errorHandler);
		}
	}

	/**
	 * Walks down from tree one token at a time. Among children with the token's name the last one
	 * wins, and a token with no matching child leaves the walk at the current node. Returns null
	 * when no loop path is set.
	 */
	private Node findLoopNode(Node tree)
	{
		Node node = null;
		if (loopPath != null) {
			StringTokenizer st = new StringTokenizer(loopPath, "/");
			// ignore the 1st token
			st.nextToken();
			node = tree;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();

				NodeList list = node.getChildNodes();
				int num = list.getLength();
				
				for (int i = 0; i < num; i++) {
					Node nd = list.item(i);
					if (nd.getNodeName().equals(token)) {
						node = nd;
					}
				}
			}
		}
		return node;
	}
	
	/**
	 * VALIDATING and STRUCTURE must be present: a missing one throws NullPointerException, which
	 * output wraps in EdiOutputException. LOOPPATH and HEADER are optional, and any failure
	 * reading them is ignored.
	 */
	private void loadConfig(Map map) 
		throws Exception
	{
		String name = "validating";
		String value = ((Variable)map.get(name.toUpperCase())).
			getValue();
		validating = "TRUE".equalsIgnoreCase(value);

		try {
			name = "LOOPPATH";
			loopPath = ((Variable)map.get(name)).getValue();
		} catch (Exception ex) {}

		Variable var;
		String structure;
		String header = null;
		
		name = "structure";
		structure = ((Variable)map.get(name.toUpperCase())).
			getValue();
		
		try {
			if (!structure.toLowerCase().endsWith(".sef")) {
				name = "HEADER";
				header = ((Variable)map.get(name.toUpperCase())).getValue();
			}
		} catch (Exception ex) {}

		// Relative structure and header paths are resolved against the template's system id, but
		// only when it has one.
		if (super.configure.isPathRelative()) {
			String systemId = super.configure.getTemplateSystemID();
			if (systemId != null) {
				structure = FileUtil.fullPath(systemId, structure);
				if (header != null && header.length() > 0) {
					header = FileUtil.fullPath(systemId, header);
				}
			}
		}
		
		// Only one of sefFile and dictionary is set here, chosen by the .sef extension; the render
		// calls use dictionary when it is set.
		if (structure.toLowerCase().endsWith(".sef")) {
			sefFile = DictionaryFactory.getSefFile(structure);
		} else {
			dictionary = (EDIDictionary)DictionaryFactory.getDictionary(header, 
				structure, getDocType());
		}
		
		var = (Variable) map.get("EDIFormatter".toUpperCase());
		Map file = null;
		if (var != null) {
			// 9: EDI formatter item
			file = super.configure.getItem(
				9, var.getValue());
		}

		// Example: with SegmentLine FALSE and no SegmentDelimiter, the subclass default terminator
		// stays. With line mode on and no delimiter, the terminator is cleared, so segments end
		// with just a newline.
		if (file != null) {
			var = (Variable) file.get("SegmentLine");
			if (var != null && "FALSE".equalsIgnoreCase(var.getValue())) {
				segmentLine = false;
			}
			var = (Variable) file.get("SegmentDelimiter");
			String delimiter = "";
			if (var != null) {
				delimiter = CommonUtil.getDelimiter(var.getValue());
			}

			if (delimiter.length() > 0) {
				segmentTerminator = delimiter;
			} else if (segmentLine) {
				segmentTerminator = "";
			}

			elementDelimiter = overrideDelimiter(file, 
				"ElementDelimiter", elementDelimiter);
			componentDelimiter = overrideDelimiter(file, 
				"ComponentElementDelimiter", componentDelimiter);
			// The current escape char is passed in as text, so an absent or empty configured value
			// keeps it; charAt(0) takes only the first character of a longer value.
			escapeChar = overrideDelimiter(file, 
				"EscapeCharacter", String.valueOf(escapeChar)).charAt(0);
		}
	}

	public String getLoopPath() {
		return loopPath;
	}

	public int getLoopCount() {
		return loopCounter;
	}

	private String overrideDelimiter(Map file, String name, 
		String defaultValue)
			throws Exception
	{
		// Returns the formatter value after CommonUtil.getDelimiter conversion, or defaultValue
		// when the item is absent or converts to an empty string.
		String delimiter = defaultValue;
		Variable var = (Variable) file.get(name);
		if (var != null) {
			String delimiterChar = CommonUtil.getDelimiter(var.getValue());
			if (delimiterChar.length() > 0) {
				delimiter = delimiterChar;
			}
		}
		return delimiter;
	}


	public StringBuffer appendTerminator (StringBuffer output)
	{
		// Example: terminator "~" with line mode appends "~\n"; an empty terminator with line mode
		// appends only the newline.
		if (segmentTerminator.length() > 0) {
			output.append(segmentTerminator);
		}
		if (segmentLine) {
			output.append('\n');
		}
		return output;
	}

	/**
	 * The escape order is the escape character, terminator, component, then element. A delimiter
	 * equal to an earlier one is skipped so that it is not escaped twice.
	 */
	public String escapeValue(String text, boolean isComponentEmbedded)
	{
		// Example with the EDIFACT defaults: "a?b'c" becomes "a??b'c" after the first step, then
		// "a??b?'c". Escaping the escape char first keeps the escape chars added by later steps
		// from being doubled.
		String content = text;
		
		if (escapeChar != '\0') {
			content = escapeSeparator(content, String.valueOf(escapeChar));
		}
		if (segmentTerminator.length() > 0) {
			content = escapeSeparator(content, segmentTerminator);
		}
		if (componentDelimiter.length() > 0 
			&& !componentDelimiter.equals(segmentTerminator)) 
		{
			content = escapeSeparator(content, componentDelimiter);
		}
		if (elementDelimiter.length() > 0 && !elementDelimiter.equals(
			segmentTerminator) && !elementDelimiter.equals(
				componentDelimiter))
		{
			content = escapeSeparator(content, elementDelimiter);
		}

		return content;
	}
	
	private String escapeSeparator(String text, String delimiter) {
		// Copies the text up to each occurrence of delimiter, puts escapeChar before the
		// delimiter, and continues after it. Null or empty text, or an empty delimiter, is
		// returned unchanged.
		StringBuffer sb = new StringBuffer(text.length());
		String content = text;
		if (content != null && content.length() > 0 
			&& delimiter != null && delimiter.length() > 0) 
		{
			int pos;
			while (text.indexOf(delimiter) > -1) {
				pos = text.indexOf(delimiter);
				String subText = text.substring(0, pos);
				sb.append(subText).append(escapeChar).append(delimiter);
				text = text.substring(pos + delimiter.length());
			}
			if (text.length() > 0) {
				sb.append(text);
			}
			content = sb.toString();
		}
		return content;
	}

	/**
	 * Trim the meaningless seperator from end of the buffer, the same loop
	 * of separator may not ne trimed if it is escaped with the escape charater. 
	 * @param buffer
	 * @return The buffer left for output
	 */
	public StringBuffer trimTrailingSeparator(StringBuffer buffer, String separator) 
	{
		// Example with separator "*" and escape '?': "A*B?**" loses its last '*'. The next '*' is
		// kept because one '?' precedes it, and the loop stops at '?', leaving "A*B?*". An even
		// run of escape chars escapes itself, so the separator after it is removed.
		int sepLen = separator.length();
		int pos = buffer.length() - sepLen;

		while (pos >= 0 && buffer.substring(pos, pos + sepLen).equals(separator)) {
			// Check if an escape charater put in front of the seperator
			int escCount = 0;
			for (int i = pos - 1; i >= 0 && buffer.charAt(i) == escapeChar; i-- ) {
				escCount++;
			}
			if (escCount % 2 == 0) {
				buffer.delete(pos, pos + sepLen);
			}
			pos -= sepLen;
		}
		
		return buffer;
	}

	public void trackTag(String tag)
	{
		// Example with X12 tags GS, ST, N1, SE, ST: GS counts one group, and the first ST counts
		// transaction one without a new group because GS preceded it. N1 makes segmentInLoop 2, SE
		// clears it, and the second ST counts transaction two. An ST that follows neither a group
		// start nor a message end counts an implied group, and repeated group start tags count
		// once.
		if (tag.equals(getGroupStartTag())) {
			if (lastTag == null || !lastTag.equals(tag)) {
				groupTagCount ++ ;
				transactionCount = 0; // reset transactions
			}
		} else if (tag.equals(getMessageStartTag())) {
			if (lastTag == null || (
				!lastTag.equals(getGroupStartTag())
				&& !lastTag.equals(getMessageEndTag())
			)) {
				groupTagCount ++;
				transactionCount = 0;
			}
			transactionCount ++;
			segmentInLoop = 1;
		} else if (tag.equals(getMessageEndTag())) {
			segmentInLoop = 0;
		} else if (segmentInLoop > 0) {
			segmentInLoop ++;
		}
		lastTag = tag;
	}
	
	private int countLoopDepth()
	{
		// Number of slash-separated tokens in loopPath, or 0 when it is unset.
		int loopDepth = 0;
		if (loopPath != null) {
			StringTokenizer st = new StringTokenizer(loopPath, "/");
			loopDepth = st.countTokens();
		}
		return loopDepth;
	}
	
	/**
	 * Counter placeholders: a value starting with one of these prefixes is replaced by
	 * formatCounter, and any digits after the prefix give the zero-padded width.
	 */
	private static final String CNT_SEG = "\u00A7CNTSEG"; 
	
	private static final String CNT_GRP = "\u00A7CNTGRP";
	
	private static final String CNT_TRN = "\u00A7CNTTRN";

	public String formatCounter(String value, int defaultCount)
	{
		// Example: "§CNTTRN9" with transactionCount 3 and a loop depth other than 3 yields
		// "000000003". Group and transaction counts add loopCounter at depths 2 and 3
		// respectively, so numbering continues across passes. An unparsable width falls back to
		// defaultCount, with 1 as the floor, and a count longer than the width is returned whole.
		int loopDepth = countLoopDepth();
		int count = 0;
		int offset = 0;
		if (value.startsWith(CNT_SEG)) {
			// The segment number counts the segments in the group and the transaction
			count = segmentInLoop + 1;
			if (loopDepth > 3) {
				count += segmentSeq;
			}
			offset = CNT_SEG.length();
		} else if (value.startsWith(CNT_GRP)) {
			// The group number counts the groups before the current position
			// Since the variables will be resolved before the loop, so 
			// the groups in the loop counted instead of the previous msgs
			count = groupTagCount;
			if (loopDepth == 2) {
				count += loopCounter;
			}
			offset = CNT_GRP.length();
		} else if (value.startsWith(CNT_TRN)) {
			//The transaction number counts the transactions before the current 
			// position, the same as above
			count = transactionCount;
			if (loopDepth == 3) {
				count += loopCounter;
			}
			offset = CNT_TRN.length();
		} else {
			return value;
		}
		
		try {
			defaultCount = Integer.parseInt(value.substring(offset));
			if (defaultCount < 1) {
				defaultCount = 1;
			}
		} catch (Exception e) {}
		
		if (defaultCount <= 0) {
			defaultCount = 1;
		}
		value = "" + count;
		if (value.length() < defaultCount) {
			// Generate format string of the length
			StringBuffer sb = new StringBuffer(defaultCount);
			for (int i = 0; i < defaultCount; i++) {
				sb.append('0');
			}
			sb.append(value);
			value = sb.substring(sb.length() - defaultCount);
		}

		return value;
	}
	
	public void incrementSegmentCount() {
		segmentSeq ++;
	}
	
	public static String getNodePath(Node node)
	{
		// Builds the path by recursing up to the root. For a node inside a DOM Document, the path
		// starts with "/#document", the Document node's name.
		String parentPath = "/" + node.getNodeName();
		Node parent = node.getParentNode();
		if (parent != null) {
			parentPath = getNodePath(parent) + parentPath;
		}
		return parentPath;
	}
}
