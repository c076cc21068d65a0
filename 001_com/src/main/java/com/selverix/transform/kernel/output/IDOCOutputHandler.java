package com.selverix.transform.kernel.output;

import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.Dictionary;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.DictionarySegmentFinderFactory;
import com.selverix.transform.dictionary.DictionaryUtil;
import com.selverix.transform.dictionary.IDocDictionarySegmentFinder;
import com.selverix.transform.dictionary.IDocNode;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.io.FileUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.jdom.input.DOMBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IDOCOutputHandler extends AbstractOutputHandler {
	private Writer m_writer;
	
	/** Directly append data into this string buffer */
	private StringBuffer m_stringBuffer = new StringBuffer();
	
	/** Constant to store the size of space buffer */
	private static int SPACE_BUFFER_SIZE = 100;
	
	/** Storing a number of space */
	private char[] m_spaceBuffer = new char[SPACE_BUFFER_SIZE];
	
	/** Segment finder for the dictionary */
	private IDocDictionarySegmentFinder m_segmentFinder;
	
	/** Id doc structure dictionary location */
	private String m_dictLocation;
	
	/** Dictionary */
	private Dictionary m_dictionary;
	
	/** Store the jdom builder */
	private DOMBuilder builder = new DOMBuilder();
	
	/**
	 * Constructor
	 */
	public IDOCOutputHandler(Configure conf) {
		this.configure = conf;
	  }
	
	/**
	 * Initialization.
	 * @throws OutputException 
	 * @throws TransformException 
	 */
	public void configure(Map map) throws OutputException, TransformException { 
		// The dictionary location is looked up under the key "STRUCTURE".
		Variable dictionaryLocation =  (Variable) map.get("structure".toUpperCase());
		
		if (dictionaryLocation != null && dictionaryLocation.getValue() != null) {
			m_dictLocation = dictionaryLocation.getValue();
			try {
				// A relative location is resolved against the template's system id; without one it
				// is used as given.
				if (configure.isPathRelative()){
					String templateSystemId = configure.getTemplateSystemID();
					if (templateSystemId != null) {
						m_dictLocation = FileUtil.fullPath(templateSystemId, m_dictLocation);
					}
				}				
				m_dictionary = (Dictionary)DictionaryFactory.getDictionary(null, m_dictLocation,(byte) 4);
				m_segmentFinder = (IDocDictionarySegmentFinder)DictionarySegmentFinderFactory.createFinder(m_dictionary,true);
			} catch (Exception ex) {
				throw new OutputException("ERROR", ex);
			}
			
			initSpaceBuffer();
		} else {
			throw new OutputException("ERROR", "transform.msg.dictionaryLocNotProvided");	
		}				
	}
	
	/**
	 * Write out the IDOC tree
	 *
	 */
	public void output(Node element) throws OutputException {
		super.newWriter();
		// Configuration runs only on the first call, so the dictionary and segment finder are
		// loaded once per handler.
		if(!txStarted_) {
			txStarted_ = true;
			try {
				configure(attrMap);
			} catch(TransformException te) {
				throw new OutputException(te.getErrorLevel(), te);
			}
		}
		
		if(LoggerFactory.getLogger() != null && LoggerFactory.getLogger().isDebugEnabled()) {
			LoggerFactory.getLogger().debug("Start to write out IDOC tree");
		}
		
		// Only result type 2 is written; -1 and every other type are rejected with different
		// message codes.
		if(resultType == 2){
			try {
			if(outputWriter!=null){
					try {
						setWriter(outputWriter);
						try {
							writeBlock(builder.build((Element)element));
						} finally {
							/** Close segmentFinder	 */
							m_segmentFinder.close();
						}
						
						/** Flush to file */
						this.m_writer.flush();
					} catch (IOException ioe) {
						throw new OutputException("FATAL_ERROR", ioe);
					}
			}
			} finally {
			// The dictionary is released even when no output writer was set.
			if (m_dictionary != null)
				DictionaryFactory.releaseDictionary(null, m_dictLocation, m_dictionary);
			}

		} else if(resultType == -1) {
			throw new OutputException("ERROR", "300-0004", new String[] { "IDOC" });
		} else {
			throw new OutputException("ERROR", "300-0001", new String[] { "IDOC" });
		}
	}
	
	
	/**
	 * Write the content of the idoc structure
	 * @param outputRoot
	 * @throws OutputException
	 */
	private void writeBlock(org.jdom.Element outputRoot) throws OutputException {
		org.jdom.Element rootNode = outputRoot;
		org.jdom.Element node = null;
		
		//1. write out the control record
		node = findElement(rootNode, "CONTROL");
		writeControlRecordBlock(node);
		
		//2. write out all data record
		node = findElement(rootNode, "DATA");
		writeDataRecordBlock(node);
		
		//3. write out all status record
		node = findElement(rootNode, "STATUS");
		writeStatusRecordBlock(node);
		
		//4. write out the application data block
		node = findElement(rootNode, this.getApplicationDataName());
		if (node == null)
			throw new OutputException( "ERROR", "transform.msg.idoc.outputComponentMissing", new String[] {this.getApplicationDataName()});
		// Records are written in a fixed order: control, data, status, then application data.
		System.out.println("found: "+node.getName());
		writeApplicationDataBlock(node);
	}
	
	/**
	 * Write Control Record Block
	 * 
	 * @throws OutputException
	 */
	private void writeControlRecordBlock(org.jdom.Element controlElement) throws OutputException {
		IDocNode controlNode =  m_segmentFinder.getNodeByRecordType((byte) 1);
		
		/** We only write out to file if there is some dirty data */
		if (controlElement != null && isElementDirty(controlElement)) {
			//1. write a segment into idoc through the internal string buffer.
			writeSegmentToBuffer(controlNode, controlElement);
							
			//4. Flush to writer and reset the internal buffer
			flushInternalBufferToWriter();
		} else {
			// Unlike the status record, an empty control record is an error, so output stops
			// before anything further is written.
			throw new OutputException("ERROR", "transform.msg.idoc.outputComponentMissing", new String[] { "CONTROL"});
		}		
	}
	
	/**
	 * Write Data Record Block
	 * 
	 * @throws OutputException
	 */
	private void writeDataRecordBlock(org.jdom.Element dataElement) throws OutputException {	
		IDocNode controlNode =  m_segmentFinder.getNodeByRecordType((byte) 2);
		
		/** We only write out to file if there is some dirty data */
		if (dataElement != null && isElementDirty(dataElement)) {
			//1. write a segment into idoc through the internal string buffer.
			writeSegmentToBuffer(controlNode, dataElement);
							
			//4. Flush to writer and reset the internal buffer
			flushInternalBufferToWriter();
		} else {
			throw new OutputException("ERROR", "transform.msg.idoc.outputComponentMissing", new String[] { "DATA"});
		}		
	}
	
	/**
	 * Write Status Record Block
	 * 
	 * @throws OutputException
	 */
	private void writeStatusRecordBlock(org.jdom.Element statusElement) throws OutputException {	
		if (statusElement==null) return;

		/** We only write out to file if there is some dirty data */
		if (isElementDirty(statusElement)) {
			// The status record is optional: a missing or empty STATUS element, a dictionary
			// without record type 3, or a name that differs from the dictionary's status node all
			// skip it silently.
			IDocNode statusNode =  m_segmentFinder.getNodeByRecordType((byte) 3);
			
			if (statusNode == null) return;
			
			//checking the status element is the same idoc status element or not
			if (!statusNode.getNodeName().equals(statusElement.getName())) return;
			
			//1. write a segment into idoc through the internal string buffer.
			writeSegmentToBuffer(statusNode, statusElement);
							
			//2. Flush to writer and reset the internal buffer
			flushInternalBufferToWriter();
		} 
	}
	
	/**
	 * Call this method when a full segment is ready in the buffer
	 */
	private void flushInternalBufferToWriter() throws OutputException {
		try {
			this.getWriter().write(getInternalBuffer().toString(),0,getInternalBuffer().length());
			// The buffer is cleared only after a successful write, so the next segment starts from
			// an empty buffer.
			this.resetInternalBuffer();
		} catch (IOException exc) {
			throw new OutputException("ERROR",exc);
		}			
	}	
	
	/**
	 * Write a segment into the internal buffer
	 */
	private void writeSegmentToBuffer(IDocNode segment, org.jdom.Element segmentElement) throws OutputException {
		/** Get the children */
		List children = segmentElement.getChildren();
		org.jdom.Element field = null;
		IDocNode matchedField = null;
		
		/** Iterator the children */
		for (int i = 0; i < children.size(); i ++) {
			// Fields are written in the order of the XML children, not the dictionary order, and
			// every child must match a dictionary field by name.
			field = (org.jdom.Element)children.get(i);
			matchedField = this.matchField(segment, field.getName());
							
			//checking the fields is found or not
			if (matchedField==null)
				throw new OutputException("ERROR", "transform.msg.idoc.fieldNotMatchedInDic", new String[] {field.getName(), segment.getNodeName()});
			
			formatFieldDataAndSaveIntoBuffer(matchedField,field);	
		}						
	}		

	/**
	 * Write the application data block
	 * 
	 * @throws OutputException
	 */
	private void writeApplicationDataBlock(org.jdom.Element element) throws OutputException {	
		System.out.println("writeApplicationDataBlock: "+element.getName());
		m_segmentFinder.getNodeByRecordType((byte) 4);
		
		List children = element.getChildren();
		org.jdom.Element childElement = null;
		for (int i = 0; i < children.size(); i ++) {
			childElement = (org.jdom.Element)children.get(i);
			processApplicationData(childElement);
		}				
	}
	
	/**
	 * Process application records
	 * 
	 * @param element
	 * @throws OutputException
	 */
	private void processApplicationData(org.jdom.Element element) throws OutputException {
		System.out.println("processing application data on: "+element.getName());
		List children = element.getChildren();
		
		/** Decide whether this is a real IDOC segment */
		if (isSegment(element)) {
			/** We only write out to file if there is some dirty data */
			if (isElementDirty(element)) {
				IDocNode segmentNode;
				String groupName = null;
				try {
					// The finder is asked for the next segment by name, so segments must reach it
					// in the order the elements appear in the tree.
					segmentNode = m_segmentFinder.getNextSegmentNodeByName(element.getName());		

					/** Loop checking */
					groupName = m_segmentFinder.getCurrentLoopName();

					groupName = DictionaryUtil.decorateName(groupName);

					// When the finder reports an enclosing loop, the element's parent must carry
					// the decorated loop name, otherwise the segment is rejected.
					if (groupName!= null)
					{
						if(!(element.getParentElement().getName().equals(groupName)))
						{
							throw new OutputException("ERROR", "transform.msg.idoc.outputGroupNotMatched", new String[] {element.getParentElement().getName(), groupName});
						}
					}

					//1. write a segment into idoc through the internal string buffer.
					writeSegmentToBuffer(segmentNode, element);

					//2. Paddle empty space to the right length (it is padded on the tailor)
					paddSpaceUntilTheEnd(m_segmentFinder.getDataRecordFullLength());

					//3. Flush to writer and reset the internal buffer
					flushInternalBufferToWriter();
				} catch (Exception ex) {
					// Any failure here, including the group mismatch above, is rethrown wrapped in
					// a new OutputException.
					throw new OutputException("ERROR", ex);
				}				
			} 
		} else {
			if (isField(element)) {
				// A plain field outside a segment is not written
			} else {
				// Otherwise call this function recursively
				for (int i = 0; i < children.size(); i ++) {
					this.processApplicationData((org.jdom.Element)children.get(i));
				}
			}
		}

	}
	
	/** Paddle the space into the internal buffer */
	private void paddSpaceUntilTheEnd(int requiredLength) {
		int currentLength = this.m_stringBuffer.length();
		int diff = requiredLength - currentLength;
		
		// The space buffer starts at 100 characters and is replaced by a larger one on demand; it
		// never shrinks, so later calls reuse the larger array.
		if (!isSpaceBufferEnough(diff)) {
			resizeSpaceBuffer(diff);
		}
		
		getInternalBuffer().append(getSpaceBuffer(),0,diff);
	}
	
	/**
	 * This is a little bit tricky
	 * If all the child elements are fields, then this elements is regarded as a segment
	 * @param element
	 * @return
	 * @throws OutputException
	 */
	private boolean isSegment(org.jdom.Element element) throws OutputException {
		List children = element.getChildren();
		org.jdom.Element child = null;
		
		for (int i = 0; i < children.size(); i ++) {
			// An element with no children also counts as a segment, because the loop never runs.
			if (!isField((org.jdom.Element)children.get(i))) {
				return false;
			}
		}
		
		return true;
	}
	
	/** Reset the internal buffer */
	private void resetInternalBuffer() {
		m_stringBuffer.setLength(0);
	}
	
	/** Return the buffer */
	private StringBuffer getInternalBuffer() {
		return m_stringBuffer;
	}
	
	/**
	 * Return true if the element does not have any children
	 * @param element
	 * @return
	 */
	private boolean isField(org.jdom.Element element) {
		List children = element.getChildren();
		return (children.size() == 0);
	}
	
	/**
	 * Output only if the element is effective
	 * 
	 * @param element
	 * @return
	 */
	private boolean isElementDirty(org.jdom.Element element) {
		List children = element.getChildren();
		
		for (int i = 0; i < children.size(); i ++) {
			// One child with non-empty text is enough; whitespace-only text still counts as
			// content.
			if (((org.jdom.Element)children.get(i)).getText().length() != 0) 
				return true;
		}
		
		return false;
	}
	
	/**
	 * Format a field and output to the internal buffer. This method will perform data validations, for example, length.
	 * 
	 * @param field
	 * @param element
	 * @throws OutputException
	 */
	private void formatFieldDataAndSaveIntoBuffer(IDocNode field, org.jdom.Element element) throws OutputException {
		String data = element.getText();
		int dataLength = data.length();
		int lengthToWrite = field.getLength();
		int diff = lengthToWrite - dataLength;
		
		// Fields are left-justified and space-padded to the dictionary length, e.g. "ABC" in a
		// field of length 10 becomes "ABC" plus 7 spaces; 12 characters in that field raise an
		// error instead of being truncated.
		if (diff > 0) {
			//1. write the data into the buffer
			m_stringBuffer.append(data);
			
			//2. write the space space into the buffer
			if (!isSpaceBufferEnough(diff)) {
				resizeSpaceBuffer(diff);
			}
			
			m_stringBuffer.append(getSpaceBuffer(),0,diff);
		} else if (diff < 0){
			throw new OutputException("ERROR", "transform.msg.idoc.fieldTooLongForIDoc", new String[] {getContextString(field), dataLength+"", data, lengthToWrite+""});
		} else {
			m_stringBuffer.append(data);
		}
	}
	
	/** Get the path of the node from the root */
	private static final String getContextString(IDocNode node) {
		// The path is built from the root down, e.g. field F in segment S under root R gives
		// "/R/S/F".
		String context = "/"+node.getNodeName();
		
		IDocNode parent = (IDocNode)node.getParent();
		while (parent != null) {
			context = "/"+parent.getNodeName()+context;
			parent = (IDocNode)parent.getParent();
		}

		return context;
	}
		
	private void setWriter(Writer writer){
		m_writer = writer;
	}
	private Writer getWriter(){
		return m_writer;
	}
	
	/**
	 * Match the field according the field name
	 * 
	 * @param segment
	 * @param fieldName
	 * @return
	 */
	private IDocNode matchField(IDocNode segment, String fieldName) {
		IDocNode node = null;
		
		List fields = segment.getChildren();
		for (int i = 0; i < fields.size(); i ++) {
			node = (IDocNode)fields.get(i);
			// The first field with a matching name wins.
			if (fieldName.equals(((IDocNode)fields.get(i)).getNodeName())) {
				return node;
			}
		}

		return null;
	}
	
	/**
	 * Return the application data name defined in the dictionary
	 */
	private String getApplicationDataName(){
		IDocNode node = m_segmentFinder.getNodeByRecordType((byte) 4);
		return node.getNodeName();
	}

	/**
	 * Find the specified element
	 */
	private org.jdom.Element findElement(org.jdom.Element output,String compareWith) throws OutputException{
		List children = output.getChildren();
		org.jdom.Element element = null;
		for(int i=0;i<children.size();i++){
			element = (org.jdom.Element)children.get(i);
			if(element.getName().equals(compareWith)){
				return element;
			}
		}
		
		for(int i=0;i<children.size();i++){
			element = (org.jdom.Element)children.get(i);
			element = findElement(element,compareWith);
			if (element!=null && element.getName().equals(compareWith)){
				return element;
			}
		}
		
		return null;
	}	
	
	/** Init the space buffer */
	private void initSpaceBuffer() {
		for (int i = 0; i < m_spaceBuffer.length; i++) {
			m_spaceBuffer[i] = ' ';
		}		
	}

	/** Check to see if space buffer enough */
	private boolean isSpaceBufferEnough(int requiredSize) {
		return (requiredSize <= m_spaceBuffer.length) ;
	}
	
	/** Change the space buffer */
	private void resizeSpaceBuffer(int requiredSize) {
		this.m_spaceBuffer = new char[requiredSize];
		initSpaceBuffer();
	}
	
	/** Return space buffer */
	private char[] getSpaceBuffer() {
		return m_spaceBuffer;
	}
}
