/*
 * Reads an IDOC as fixed-length character records and reports each record, field and segment group
 * as nested contexts to the content handler. parseImpl gets a reader from the input, and
 * loadDictionary resolves the structure definition and attaches it to a new ContextHandler.
 * parseDocument then reads one header record and, when a peek shows no known segment next, a
 * status record. It then reads data records until the input ends or a segment name is unknown.
 * Each record is read into the shared buffer, and fields are cut from it by lengths and offsets
 * taken from the dictionary. The dictionary and reader are released in finally blocks.
 */
package com.selverix.transform.parser;

import com.selverix.transform.CascadeException;
import com.selverix.transform.dictionary.IDocNode;
import com.selverix.transform.dictionary.DictionaryEntry;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.DictionaryHandlerFactory;
import com.selverix.transform.dictionary.EdiDictionaryReader;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.util.ContextHandler;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.IOException;
import java.io.Reader;

import org.xml.sax.InputSource;

/**
 * This class is the driver for the IDOC Parser.
 *
 */
public class IdocParser extends AbstractDocumentParser {
	private static final boolean DEBUG = false;
	private Reader reader;

	private EdiDictionaryReader structure;
	/**
	 * Buffer to hold one whole IDOC record. It starts with 1063 characters and
	 * is replaced by a larger one when a record needs more room.
	 */
	private char[] buffer = new char[1063];

	private static final int NO_POSITION = -1;
	private boolean recordPending;
	/**
	 * Characters consumed so far; used only in the error message for a short record.
	 */
	private int bytesRead = 0;
	private String segmentName;
	private String parserName = "IDOCParser";
	
	private DictionaryEntry dictionary;
	private String structureName;
	
	private ContextHandler contextHandler;

	/**
	 * Instances are made only through create().
	 */
	private IdocParser() {
	}

	public static IdocParser create() {
		return new IdocParser();
	}

	@Override
	public String getParserName() {
		return parserName;
	}

	public void loadDictionary() throws ParserException {
		InputHandler inputHandler = (InputHandler)super.contentHandler;
		// The key is upper-cased to "STRUCTURE", so the property must be set under that name
		// before parsing.
		structureName = (String) getProperty("structure".toUpperCase());

		try {
			// A relative structure name is joined to the template's system id, when one is
			// configured.
			if (inputHandler.getConfigure().isPathRelative()) {
				String templateSystemId = inputHandler.getConfigure().getTemplateSystemID();
				if (templateSystemId != null) {
					structureName = FileUtil.fullPath(templateSystemId, structureName);
				}
			}
			
			dictionary = (DictionaryEntry) DictionaryFactory.getDictionary(null, structureName, (byte) 4);
			structure =  (EdiDictionaryReader) DictionaryHandlerFactory.createSegmentFinder(dictionary, true);
		} catch (Exception ex) {
			throw new ParserException("ERROR", ex);
        }
		
		// Built after the dictionary is loaded so the segment finder can be attached;
		// contentHandler must already be an InputHandler.
		contextHandler = new ContextHandler(super.contentHandler);
		contextHandler.setContextHandlable(structure);
	}

	public void releaseResources() {
		// Returns the dictionary to the factory; the reader is closed and close errors are
		// ignored.
		DictionaryFactory.releaseDictionary(null, structureName, dictionary);
		
		try {
			if ( reader != null)
				reader.close();
		} catch ( IOException ioe ) {
		}
	}

	@Override
	public void parseImpl(InputSource input) throws java.io.IOException,
			ParserException {
		reader = ParserHelper.getReaderFromInputSource(input);

		try {
			loadDictionary();
			parseDocument();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ParserException("ERROR", ex);
		} finally {
			releaseResources();
		}
	}

	public boolean parseDocument() throws java.io.IOException, CascadeException {
		try {
			contextHandler.addContextAndOpen("IDOC");
			parseHeader();
			parseOptionalRecord();
			parseSegments();

			contextHandler.closeAllRemainingContexts();
		} finally {
			// The segment finder is released even when parsing throws.
			structure.release();
		}

		return true;
	}

	private void parseRecord(byte recordType) throws java.io.IOException,
			CascadeException {

		IDocNode record = structure.findRecord(recordType);
		if (record == null) {
			// A record type absent from the dictionary is skipped, and no input is consumed.
			return;
		}

		int recordLength = structure.getTypeLength(recordType);

		contextHandler.addContextAndOpen(record.getNodeName());

		java.util.List fields = record.getChildren();

		int readCnt = NO_POSITION;

		int pos = 0;
		String content = null;
		IDocNode field = null;
		int fieldLength = 0;

		if (!fitsBuffer(recordLength))
			growBuffer(recordLength);

		readCnt = reader.read(getBuffer(), 0, recordLength);
		advance(readCnt);

		// For example, if the record length were 200 and only 150 characters remained, this throws
		// with both counts, the running total and the partial text; Math.max guards against -1 at
		// end of stream.
		if (readCnt != recordLength) {
			throw new ParserException("ERROR",
					"transform.msg.idoc.idocInputLengthInvalid",
					new String[] { record.getDesc(),
							recordLength + "", readCnt + "",
							getBytesRead() + "",
							new String(getBuffer(), 0, Math.max(readCnt, 0)) });
		}

		for (int i = 0; i < fields.size(); i++) {
			field = (IDocNode) fields.get(i);
			fieldLength = field.getLength();
			// Fields are taken back to back from offset 0 by length (lengths 10 and 4 give [0,10)
			// and [10,14)), unlike parseFields, which uses each field's start position.
			content = new String(getBuffer(), pos, fieldLength);

			contextHandler.addContextAndOpen(field.getNodeName());
			contextHandler.sendValue(field.getNodeName(), content);
			contextHandler.closeContext();

			pos += fieldLength;
		}
		contextHandler.closeContext(); // record
	}

	private void parseHeader() throws java.io.IOException, CascadeException {
		parseRecord((byte) 1);
	}

	private void parseOptionalRecord() throws java.io.IOException,
			CascadeException {
		// The status record is parsed only when the next record does not begin with a known
		// segment name.
		if (isStatusRecordPending())
			parseRecord((byte) 3);
	}

	private boolean fitsBuffer(int length) {
		return (length <= buffer.length);
	}

	private void growBuffer(int neededSize) {
		// The buffer is replaced, not copied; callers always refill it from index 0 right after.
		buffer = new char[neededSize];
	}

	private void parseSegments() throws java.io.IOException, CascadeException {
		int readCnt = NO_POSITION;
		int recordLength = structure.getTypeLength(EdiDictionaryReader.DATA_RECORD_TYPE);
		IDocNode segNameDefField = structure.findSegmentNameNode();

		// Dictionary positions are 1-based, so a field starting at byte 64 begins at index 63.
		int segmentNamePosition = segNameDefField.getByteFirst() - 1;
				
		int segmentNameLength = segNameDefField.getLength();

		String segmentName = null;
		String content = null;
		IDocNode foundNode = null;
		java.util.List fields = null;

		String oldLoopName = structure.getGroupName();
		String newLoopName = null;
		
		int oldLoopLevel = structure.getDepth();
		int newLoopLevel = 0;
		
		long oldLoopCount = structure.getPosition();
		long newLoopCount = 0;
		
		if (!fitsBuffer(recordLength)) {
			growBuffer(recordLength);
		}

		// Opens the context for the group the finder starts in, which is closed after the loop.
		contextHandler.addContextAndOpen(oldLoopName);
		while (true) {

			reader.mark(recordLength);
			readCnt = reader.read(getBuffer(), 0, recordLength);

			// End of stream, or a record too short to hold a segment name, ends the data section.
			if ((readCnt == NO_POSITION) || (readCnt < segmentNameLength)) {
				break;
			}

			advance(readCnt);
			if (readCnt < recordLength) {
				// Blanks pad a short last record so its fields read spaces and not characters left
				// from the previous record.
				java.util.Arrays.fill(getBuffer(), readCnt, recordLength, ' ');
			}
			segmentName = new String(getBuffer(),
					segmentNamePosition, segmentNameLength).trim();

			// Group name, position and depth are captured before findSegment and read again after
			// it, so the handler can close the loops left and open those entered.
			oldLoopName = structure.getGroupName();
			oldLoopCount = structure.getPosition();
			oldLoopLevel = structure.getDepth();
			
			foundNode = structure.findSegment(segmentName);
			if (foundNode == null) {
				// An unknown segment name stops parsing; the rest of the input is not read.
				break;
			}

			contextHandler.setNewSegmentName(foundNode.getNodeName());
			
			newLoopName = structure.getGroupName();
			newLoopCount = structure.getPosition();
			newLoopLevel = structure.getDepth();
			
			contextHandler.closeOldAndOpenNewContexts(oldLoopName, oldLoopCount, oldLoopLevel, newLoopName, newLoopCount, newLoopLevel);

			parseFields(foundNode);
			contextHandler.closeContext();
		}

		structure.finishDocument();
		contextHandler.closeContext(); // first loop context

	}

	private void parseFields(IDocNode foundNode)
			throws java.io.IOException, CascadeException {
		java.util.List fields = foundNode.getChildren();

		for (int i = 0; i < fields.size(); i++) {
			try {
				foundNode = (IDocNode) fields.get(i);

				contextHandler.addContextAndOpen(foundNode.getNodeName());

				// Relies on the whole data record sitting at buffer index 0, since offsets come
				// from each field's start position.
				String content = new String(getBuffer(),
						foundNode.getByteFirst() - 1, foundNode.getLength());
				contextHandler.sendValue(foundNode.getNodeName(), content);
				contextHandler.closeContext();
			} catch (com.selverix.transform.CascadeException ce) {
				throw new ParserException("ERROR", ce);
			}
		}
	}

	private void setRecordPending(boolean exist) {
		recordPending = exist;
	}

	private boolean isStatusRecordPending() throws java.io.IOException,
			CascadeException {
		IDocNode record = structure.findRecord((byte) 3);
		if (record == null) {
			return false;
		}

		int recordLength = structure.getTypeLength(EdiDictionaryReader.STATUS_RECORD_TYPE);

		// peek at the next record; a known segment name there means no status record
		reader.mark(recordLength);

		if (!fitsBuffer(recordLength)) {
			growBuffer(recordLength);
		}

		// Reads at most the mark's read-ahead limit, so the reset below stays valid.
		int readCnt = reader.read(getBuffer(), 0, recordLength);

		String statusRecord = new String(getBuffer());

		IDocNode segNameDefField = structure.findSegmentNameNode();
		int segmentNamePosition = segNameDefField.getByteFirst() - 1;
		int segmentNameLength = segNameDefField.getLength();

		// A record too short to reach the segment-name field, including -1 at end of stream, is
		// taken as no status record.
		if (readCnt < segmentNamePosition + segmentNameLength) {
			reader.reset();
			return false;
		}

		String possibleSegmentName = statusRecord.substring(
				segmentNamePosition, segmentNamePosition + segmentNameLength).trim();

		reader.reset();
		if (structure.isKnownSegment(possibleSegmentName)) {
			return false;
		} else {
			return true;
		}
	}

	private char[] getBuffer() {
		return buffer;
	}

	private void advance(int pos) {
		// Counts characters, since the source is a Reader.
		bytesRead += pos;
	}

	private int getBytesRead() {
		return bytesRead;
	}

}
