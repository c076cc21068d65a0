/*
 * Writes an IDOC tree as fixed-width text records built from a dictionary. On the first output
 * call, loadDictionary reads the STRUCTURE attribute, loads the dictionary and a segment finder,
 * and fills the space pad. Each call converts the W3C element to JDOM, and writeIdoc then writes
 * the CONTROL, DATA and optional STATUS records followed by the application data. The application
 * data is the element named after dictionary record 4. Each record is assembled field by field in
 * buffer, padded with spaces from charBuffer to the lengths the dictionary gives, and written to
 * the stream by flushBuffer. The finder and dictionary are released in finally blocks at the end
 * of each stream write.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryEntry;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.DictionaryHandlerFactory;
import com.selverix.transform.dictionary.IDocNode;
import com.selverix.transform.dictionary.EdiDictionaryReader;
import com.selverix.transform.dictionary.ElementXmlUtils;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.io.FileUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.jdom.input.DOMBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IdocOutput extends AbstractOutputHandler {
	private Writer writer;
	/**
	 * Holds exactly one record until flushBuffer writes it and empties it.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * The starting size of the space pad; larger gaps replace the pad through resizeBuffer.
	 */
	private static int BUFFER_SIZE = 100;
	/**
	 * Holds '\0' characters until fillSpaces runs in loadDictionary, and spaces after that.
	 */
	private char[] charBuffer = new char[BUFFER_SIZE];
	/**
	 * The segment finder that answers every record, segment, group-name and SDATA-length lookup
	 * made while writing.
	 */
	private EdiDictionaryReader idocDictionary;
	private String dictionaryPath;
	private DictionaryEntry dictionary;
	/**
	 * Converts the incoming W3C DOM element into the JDOM tree that all the write methods walk.
	 */
	private DOMBuilder domBuilder = new DOMBuilder();

	public IdocOutput(Configure conf) {
		super.configure=conf;
	}


    public void loadDictionary(Map map)
        throws OutputException, TransformException {
        	// STRUCTURE is required; a missing entry or a null value stops output before any path
        	// is resolved.
        	Variable dictionaryLocation = (Variable)map.get("structure".toUpperCase());
        	if (dictionaryLocation == null || dictionaryLocation.getValue() == null) {
                throw new OutputException("ERROR",
                                          	"transform.msg.dictionaryLocNotProvided");
			}
			dictionaryPath = dictionaryLocation.getValue();
			try {
	            //resolve to relative path
	            if (super.configure.isPathRelative()) {
	                String templLoc = super.configure.getTemplateSystemID();
	                if (templLoc != null) {
	                    dictionaryPath = FileUtil.fullPath(templLoc, dictionaryPath);
	                }
	            }
				// Any failure while loading the dictionary or creating the finder is wrapped as an
				// ERROR-level OutputException.
				dictionary = (DictionaryEntry)DictionaryFactory.getDictionary(null, 
						dictionaryPath, 
						DocumentType.IDOC_TYPE);
				this.idocDictionary = (EdiDictionaryReader)DictionaryHandlerFactory.createSegmentFinder(dictionary, true);
			}
			catch (Exception ex) {
				throw new OutputException("ERROR", ex);
			}

		// The pad must hold spaces before the first field or segment is padded.
		fillSpaces();
    }

    public void output(Node idoc) throws OutputException {
        super.advanceOutput();
        // The dictionary is loaded only once per handler.
        if (!written) {
            written = true;
            try {
				loadDictionary(super.attributeMap);
			} catch (TransformException te) {
				// The error level of the transform exception is kept on the rethrown
				// OutputException.
				throw new OutputException(te.getErrorLevel(), te);
			}
        }
        
    	if (LoggerFactory.getLogger() != null
        		&&  LoggerFactory.getLogger().isDebugEnabled()) {
        	LoggerFactory.getLogger().debug("Start to write out IDOC tree");
        }

        if (super.resultType == STREAM_RESULT) {
            try {
            if (super.bufferedWriter != null) {
                try {
                    // flushBuffer writes through getWriter, so the writer must be set before
                    // writeIdoc runs.
                    setWriter(super.bufferedWriter);
                    // The node must be a W3C Element; the cast is not guarded.
                    writeIdoc(domBuilder.build((Element) idoc));
                    writer.flush();
                } catch (IOException ioe) {
                    throw new OutputException("FATAL_ERROR", ioe);
                } finally {
                    // The finder is released even when writing fails.
                    idocDictionary.release();
                }
            }
            } finally {
            if (dictionary != null) {
            	DictionaryFactory.releaseDictionary(null, dictionaryPath, dictionary);
            }
            }
            // Reached even without a writer, in which case nothing is written but the dictionary
            // is still released.
            return;
        }
        // Unknown result types give code 300-0004, and every other non-stream type gives 300-0001.
        if (super.resultType == UNKNOWN_RESULT) {
            throw new OutputException("ERROR", "300-0004",
                                      new String[] { "IDOC" });
        } else {
            throw new OutputException("ERROR", "300-0001",
                                      new String[] { "IDOC" });
        }
    }

	private void writeIdoc(org.jdom.Element outputRoot) throws OutputException {
		org.jdom.Element rootNode = outputRoot;
		org.jdom.Element node = null;

		// CONTROL
		node = findElement(rootNode, "CONTROL");
		// The call order here sets the order of records in the output: control, data, status, then
		// application data.
		writeControl(node);

		// DATA
		node = findElement(rootNode, "DATA");
		writeData(node);

		// STATUS
		node = findElement(rootNode, "STATUS");
		writeStatus(node);

		// application data
		node = findElement(rootNode, getRootName());
		if (node == null) {
			throw new OutputException(
				"ERROR",
				"transform.msg.idoc.outputComponentMissing",
				new String[] { getRootName() });
		}
		System.out.println("found: " + node.getName());
		writeAppData(node);
	}
	


	private void writeControl(org.jdom.Element controlElement)
		throws OutputException {
		// Dictionary record 1 describes the control record.
		IDocNode controlNode = idocDictionary.findRecord((byte) 1);
		// hasText looks only at direct children, so a CONTROL element whose fields are all empty
		// counts as missing.
		if (controlElement == null || !hasText(controlElement)) {
			throw new OutputException(
				"ERROR",
				"transform.msg.idoc.outputComponentMissing",
				new String[] { "CONTROL" });
		}
		else {
			// Written and flushed as one record, so later records start from an empty buffer.
			writeSegment(controlNode, controlElement);
			flushBuffer();
		}
	}

	private void writeData(org.jdom.Element dataElement)
		throws OutputException {
		IDocNode controlNode = idocDictionary.findRecord((byte) 2);
		if (dataElement == null || !hasText(dataElement)) {
			throw new OutputException(
				"ERROR",
				"transform.msg.idoc.outputComponentMissing",
				new String[] { "DATA" });
		}
		else {
			writeSegment(controlNode, dataElement);
			flushBuffer();
		}
	}

	private void writeStatus(org.jdom.Element statusElement)
		throws OutputException {

		// STATUS is optional: an absent or empty element, a missing record 3, or a name that
		// differs from record 3 is skipped silently.
		if (statusElement == null) {
			return;
		}
		if (!hasText(statusElement)) {
			return;
		}

		IDocNode statusNode = idocDictionary.findRecord((byte) 3);
		if (statusNode == null) {
			return;
		}
		if (!statusNode.getNodeName().equals(statusElement.getName())) {
			return;
		}

		writeSegment(statusNode, statusElement);
		flushBuffer();
	}
	private void flushBuffer() throws OutputException {
		try {
			// Writes the whole buffer with no separator added between records, then clears it.
			getWriter().write(
				getBuffer().toString(),
				0,
				getBuffer().length());
			clearBuffer();
		}
		catch (IOException exc) {
			throw new OutputException("ERROR", exc);
		}
	}

	private void writeSegment(IDocNode segment, org.jdom.Element segmentElement) throws OutputException {
		List children = segmentElement.getChildren();
		org.jdom.Element field = null;
		IDocNode matchedField = null;

		//write the content 
		for (int i = 0; i < children.size(); i++) {
			// Fields are written in the element's child order, not the dictionary's order, and
			// each is looked up by name in the segment's dictionary fields.
			field = (org.jdom.Element)children.get(i);
			matchedField = findField(segment, field.getName());
			if (matchedField == null) {
				throw new OutputException(
					"ERROR",
					"transform.msg.idoc.fieldNotMatchedInDic",
					new String[] {
						field.getName(),
						segment.getNodeName()});
			}
			writeField(matchedField, field);
		}
	}

	private void writeAppData(org.jdom.Element element) throws OutputException {
		System.out.println("writeApplicationDataBlock: " + element.getName());
		idocDictionary.findRecord((byte) 4);
		List children = element.getChildren();
		org.jdom.Element childElement = null;
		// Each direct child of the application root is handed to writeGroup, which decides whether
		// it is a group or a segment.
		for (int i = 0; i < children.size(); i++) {
			childElement = (org.jdom.Element)children.get(i);
			writeGroup(childElement);
		}
	}

	private void writeGroup(org.jdom.Element element) throws OutputException {
		System.out.println(
			"processing application data on: " + element.getName());

		List children = element.getChildren();
		// An element with any non-leaf child is treated as a group and recursed into. Its leaf
		// children then have no children of their own, fail hasText, and are skipped.
		if (!hasOnlyLeaves(element)) { //depth-first
			if (isLeaf(element)) { //rather impossible unless it's some segment terminal
				return;
			};
			for (int i = 0; i < children.size(); i++) {
				writeGroup((org.jdom.Element)children.get(i));
			}
			return;
		}
		//it's bottom
		if (!hasText(element)) { //if this group is empty
			return;
		};
		//fill out segment
		//this is a copy, also I am to check the parent
		String groupName = null;
		try {
			// getGroupName is read after findSegment, so it reports the group of the segment just
			// found.
			IDocNode segmentNode = idocDictionary.findSegment(element.getName());	
			groupName = idocDictionary.getGroupName();
			groupName = ElementXmlUtils.toXmlName(groupName);
			if (groupName != null) {
				// When the dictionary names a group, the segment's parent element must carry that
				// name.
				if (!element.getParentElement().getName().equals(groupName)) {
					throw new OutputException(
						"ERROR",
						"transform.msg.idoc.outputGroupNotMatched",
						new String[] {
							element.getParentElement().getName(),
							groupName});
				};
			};
			writeSegment(segmentNode, element);
			// Pads the record to the dictionary's SDATA length before flushing.
			pad(idocDictionary.getSdataLength());
			flushBuffer();
		}
		catch (Exception ex) {
			// Every failure here, including the OutputExceptions above, is wrapped in another
			// OutputException.
			throw new OutputException("ERROR", ex);
		}
	}

	private void pad(int requiredLength) {
		int currentLength = buffer.length();
		// The buffer holds only the current record, so diff is the padding still needed. For
		// example, a 30-character record with a required length of 1000 gives diff 970, which
		// grows the pad to 970 spaces. A negative diff makes the append throw
		// IndexOutOfBoundsException.
		int diff = requiredLength - currentLength;
		//copy to available buffer		
		if (!fitsBuffer(diff)) {
			resizeBuffer(diff);
		}
		getBuffer().append(getCharBuffer(), 0, diff);
	}

	private boolean hasOnlyLeaves(org.jdom.Element element)
		throws OutputException {
		// Returns true for an element with no children.
		List children = element.getChildren();
		org.jdom.Element child = null;
		for (int i = 0; i < children.size(); i++) {
			if (!this.isLeaf((org.jdom.Element)children.get(i))) {
				return false;
			};
		}
		return true;
	}

	private void clearBuffer() {
		buffer.setLength(0);
	}

	private StringBuffer getBuffer() {
		return buffer;
	}

	private boolean isLeaf(org.jdom.Element element) {
		List children = element.getChildren();
		return (children.size() == 0);
	}

	private boolean hasText(org.jdom.Element element) {
		List children = element.getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (((org.jdom.Element)children.get(i)).getText().length() != 0) {
				return true;
			};
		}
		return false;
	}

	private void writeField(IDocNode field, org.jdom.Element element)
		throws OutputException {
		// For example, a field of length 10 with data "ABC" gets 7 trailing spaces. Data longer
		// than the field fails and reports the dictionary path, the data length, the data and the
		// field length.
		String data = element.getText();
		int dataLength = data.length();
		int lengthToWrite = field.getLength();
		int diff = lengthToWrite - dataLength;
		if (diff > 0) {
			buffer.append(data);
			if (!fitsBuffer(diff)) {
				resizeBuffer(diff);
			}
			buffer.append(getCharBuffer(), 0, diff);
		} else if (diff < 0) {
			throw new OutputException(
				"ERROR",
				"transform.msg.idoc.fieldTooLongForIDoc",
				new String[] {
					getPath(field),
					"" + dataLength,
					data,
					"" + lengthToWrite });
		} else {
			buffer.append(data);
		}
	}

	private static final String getPath(IDocNode node) {
		// Builds the path from the dictionary parents upward, for example /segment/field.
		String context = "/" + node.getNodeName();
		IDocNode parent = (IDocNode)node.getParent();
		while (parent != null) {
			context = "/" + parent.getNodeName() + context;
			parent = (IDocNode)parent.getParent();
		}
		return context;
	}

	private void setWriter(Writer writer) {
		this.writer = writer;
	}

	private Writer getWriter() {
		return writer;
	}

	private IDocNode findField(
		IDocNode segment,
		String fieldName) {
		IDocNode node = null;
		// Returns the first direct dictionary child whose node name equals fieldName, or null when
		// none does.
		List fields = segment.getChildren();
		for (int i = 0; i < fields.size(); i++) {
			node = (IDocNode)fields.get(i);
			if (fieldName.equals(((IDocNode)fields.get(i)).getNodeName())) {
				return node;
			};
		};
		return null;
	}


	private String getRootName() {
		// The name of dictionary record 4 is used as the application data root.
		IDocNode node = idocDictionary.findRecord((byte) 4);
		return node.getNodeName();
	}
	private org.jdom.Element findElement(org.jdom.Element output, String compareWith)
		throws OutputException {
		List children = output.getChildren();
		org.jdom.Element element = null;
		// Direct children are checked first. The descent then searches each child's subtree in
		// turn, and null is returned when no match is found anywhere.
		for (int i = 0; i < children.size(); i++) {
			element = (org.jdom.Element)children.get(i);
			if (element.getName().equals(compareWith)) {
				return element;
			};
		};
		for (int i = 0; i < children.size(); i++) {
			element = (org.jdom.Element)children.get(i);
			element = findElement(element, compareWith);
			if (element != null && element.getName().equals(compareWith)) {
				return element;
			};
		};
		return null;
	}

	private void fillSpaces() {
		for (int i = 0; i < charBuffer.length; i++) {
			charBuffer[i] = ' ';
		}
	}

	/**
	 * A gap up to the pad length is filled from the existing pad.
	 */
	private boolean fitsBuffer(int requiredSize) {
		return requiredSize <= charBuffer.length;
	}

	private void resizeBuffer(int requiredSize) {
		// The pad is replaced at exactly the requested size and is never made smaller, so later
		// smaller gaps reuse it.
		charBuffer = new char[requiredSize];
		fillSpaces();
	}

	private char[] getCharBuffer() {
		return charBuffer;
	}
}
