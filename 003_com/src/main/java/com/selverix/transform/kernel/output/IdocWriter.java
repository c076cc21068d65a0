package com.selverix.transform.kernel.output;

import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.DictionaryItem;
import com.selverix.transform.dictionary.EdiSegmentReader;
import com.selverix.transform.dictionary.NodeLocation;
import com.selverix.transform.dictionary.SegmentFinderFactory;
import com.selverix.transform.dictionary.XmlUtil;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.resource.UrlResources;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.jdom.input.DOMBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a DOM tree as an IDOC: the control record, an optional status record, then one
 * fixed-width record per data segment, laid out by an EDI segment dictionary. Every field is
 * padded with spaces to its dictionary length, and each data segment is also padded to the
 * dictionary's sdata length.
 */
public class IdocWriter extends AbstractOutputWriter {
    
    private Writer output;

    /**
     * Holds one record at a time; flushBuffer writes it out and empties it.
     */
    private StringBuffer buffer = new StringBuffer();
    
    private static int bufferSize = 100;
    
    private char [] padding = new char[bufferSize];

    private EdiSegmentReader dictionary;
    
    private String dictionaryPath;
    
    private DictionaryItem dictionaryDocument;

    private DOMBuilder builder = new DOMBuilder();
    
    public IdocWriter(Configure conf) {
        config = conf;
    }

    /**
     * Requires the STRUCTURE parameter to evaluate to a non-null location. When relative paths are
     * on, the location is resolved against the configuration name. Any failure while acquiring or
     * building the dictionary is rethrown as an ERROR-level CobolOutputException.
     */
    public void loadDictionary(Map map) throws CobolOutputException, LicenseException {
        VariableExpression dictionaryLocation = 
                (VariableExpression) map.get("structure".toUpperCase());
        if (dictionaryLocation == null || dictionaryLocation.evaluate() == null) {
            throw new CobolOutputException("ERROR",
                                       "transform.msg.dictionaryLocNotProvided");            
        }
        dictionaryPath = dictionaryLocation.evaluate();
        try {
        if (config.isRelativePaths()) {
            String templateSystemId = config.getConfigName();
            if (templateSystemId != null) {
                dictionaryPath = UrlResources.resolveRelativeUri(templateSystemId, dictionaryPath);
            }
        }
            
            // Acquired here and handed back to the factory at the end of writeNode.
            dictionaryDocument = (DictionaryItem) DictionaryFactory.acquire(null, dictionaryPath, (byte) 4);
            dictionary = (EdiSegmentReader) SegmentFinderFactory.create(
                                                                        dictionaryDocument, true);
        } catch (Exception ex) {
            throw new CobolOutputException("ERROR", ex);
        }
        fillPadding();
    }
    
    public void writeNode(Node element) throws CobolOutputException {
        super.begin();
        // The flag is set before loading. The dictionary is therefore loaded once per writer, and
        // a failed load is not attempted again by later calls.
        if (!initialized) {
            initialized = true;
            try {
                loadDictionary(parameters);
            } catch (LicenseException te) {
                throw new CobolOutputException(te.getLevel(),te);
            }
        }
        if (LogConfigurator.getLog()!=null && LogConfigurator.getLog().isDebugEnabled())
        	LogConfigurator.getLog().debug("Start to write out IDOC tree");
        // Only output type 2 writes anything; -1 and every other type fail with different
        // messages.
        if (outputType == 2) {
            if (writer != null) {
                try {
                    setOutput(writer);
                    // The DOM element is converted to JDOM because the envelope code walks JDOM
                    // elements.
                    writeEnvelope(builder.build((Element)element));
                    dictionary.reset();
                    getOutput().flush();
                } catch (IOException ioe) {
                    throw new CobolOutputException ("FATAL_ERROR", ioe);
                }
            }
            if (dictionaryDocument != null) {
                DictionaryFactory.release(null, dictionaryPath, dictionaryDocument);
            }
        } else if (outputType == -1) {
            throw new CobolOutputException ("ERROR", "300-0004", new String[]{"IDOC"});
        } else {
            throw new CobolOutputException ("ERROR", "300-0001", new String[]{"IDOC"});
        }
    }
    
    /**
     * Writes an envelope template out 
     * @param outputRoot Represents IDOC structure
     */
    private void writeEnvelope(org.jdom.Element outputRoot) throws CobolOutputException {
        // Records are appended in this order: control, status, data segments. Each is located by
        // name anywhere in the tree. The data element is the one named like dictionary record node
        // 4.
        org.jdom.Element rootNode = outputRoot;
        //The currently processed element from the tree
        org.jdom.Element node = null;
        //Find the control element 
        node = findElement(rootNode, "CONTROL");
        writeControl(node);
        //Find the status element
        node = findElement(rootNode, "STATUS");
        writeStatus(node);
        //Find the element holding the data segments
        node = findElement(rootNode, getTrailerName() );
        writeDataSegments(node);
    }
    
    /**
     * Writes the control portion of the IDOC
     * 
     * @param controlElement
     * @throws CobolOutputException
     */
    private void writeControl(org.jdom.Element controlElement) throws CobolOutputException {
        // Unlike data segments, the control record is not padded to the sdata length, so its
        // length is the sum of its written fields.
        NodeLocation controlNode = dictionary.getRecordNode((byte) 1);
        // A CONTROL element whose children all have empty text counts as missing and fails.
        if (hasText(controlElement)) {
            writeFields(controlNode,controlElement);
            flushBuffer();
        } else {
            throw new CobolOutputException("ERROR", 
                                       "transform.msg.idoc.outputComponentMissing", 
                                       new String [] {"CONTROL"});
        }
    }

    /**
     * Writes the status portion of the IDOC. If the input
     * doesn't contain the STATUS part, nothing will be written
     * out to the output.
     * 
     * @param statusElement
     * @throws CobolOutputException
     */
    private void writeStatus(org.jdom.Element statusElement) throws CobolOutputException{
        // The status record is optional. Nothing is written when the element is absent or has no
        // child with text. Nothing is written either when the dictionary has no record node 3 or
        // that node's label differs from the element name.
        if (statusElement == null) {
            return;
        }
        if (!hasText(statusElement)) {
            return;
        }
        NodeLocation statusNode = dictionary.getRecordNode((byte) 3);
        if (statusNode == null) {
            return;
        }
        if (!statusNode.getLabel().equals(statusElement.getName())) {
            return;
        }
        writeFields(statusNode,statusElement);
        flushBuffer();
    }
    
    /**
     * Writes the contents of internal input buffer out to the IDOC file
     * 
     * @throws CobolOutputException if an I/O error occurs
     */
    private void flushBuffer() throws CobolOutputException {
        try {
            // Failures here are ERROR level, while writeNode reports its own I/O failures as
            // FATAL_ERROR.
            getOutput().write (getBuffer().toString(), 0, getBuffer().length());
            clearBuffer();
        } catch (IOException exc) {
            throw new CobolOutputException("ERROR", exc);
        }
    }
    
    /**
     * Writes fields in the <code>segment</code> according to
     * text values of the XML elements.
     * @param segment dictionary segment representing output in
     * the hierarchy.
     * @param fieldsElement element from XML tree, which contain output
     * fields as children. Code however doesn't check the name of the
     * <code>fieldsElement</code>.
     * @throws CobolOutputException if output fields can't be 
     * found in dictionary <code>segment</code>. 
     */
    private void writeFields(NodeLocation segment, org.jdom.Element fieldsElement) throws CobolOutputException {
        // Fields are written in the order of the XML children, not in dictionary order, so the
        // element order fixes the column positions. Every child must name a direct child of
        // segment.
        List children = fieldsElement.getChildren();
        org.jdom.Element field = null;
        NodeLocation matchedField = null;
        for (int i=0; i<children.size();i++) {
            field = (org.jdom.Element)children.get(i);
            matchedField = findField(segment,field.getName());
            if (matchedField == null) {
                throw new CobolOutputException("ERROR",
                                           "transform.msg.idoc.fieldNotMatchedInDic", 
                							new String[] {field.getName(), segment.getLabel()});
            }
            writeField (matchedField, field);
        }
    }
    
    /**
     * Writes out data segments comprising the idoc, the number
     * of segment is dynamic. Each child of <code>element</code>
     * is written as a segment.
     * 
     * @param element the element holding the data segments
     * @throws CobolOutputException if a segment can't be written
     */
    private void writeDataSegments(org.jdom.Element element) throws CobolOutputException {
        dictionary.getRecordNode((byte) 4);
        List children = element.getChildren();
        org.jdom.Element childElement = null;
        for (int i=0; i<children.size();i++) {
            childElement = (org.jdom.Element)children.get(i);
            writeSegment (childElement);
        }
    }
    
    /**
     * Finds section in dictionary and select correspondent
     * children from the <code>element</code>. After all
     * matching children has been found, <code>writeFields<code> method
     * is called for this segment.
     *  
     * @param element XML element which represents 
     * segment in the IDOC structure. It is the parent of the
     * output fields.
     * @throws CobolOutputException if the segment can't be written.
     */
    private void writeSegment(org.jdom.Element element) throws CobolOutputException {
        List children = element.getChildren();
        NodeLocation segmentNode;
        String groupName = null;
        // An element whose children are all leaves is a segment; any other element is a group
        // whose children are visited recursively. Leaf children beside nested groups are visited
        // too and, having no children, are dropped by the empty check below. So is an element with
        // no children, which also passes this test.
        if (hasOnlyLeafChildren(element)) {
            /**
             * Don't write empty elements
             */
            if (!hasText(element)) {
                return;
            }
            try {
                segmentNode = dictionary.findSegment(element.getName());
                groupName = dictionary.getLabel();
                groupName = XmlUtil.toXmlName(groupName);
                // The segment's group label, converted to an XML name, must equal the parent
                // element's name; a null label skips the check.
                if (groupName != null && !element.getParent().getName().equals(groupName)) {
                    throw new CobolOutputException("ERROR",
                                               "transform.msg.idoc.outputGroupNotMatched",
                                               new String [] {element.getParent().getName(), groupName});
                }
                writeFields(segmentNode, element);
                // Example: an sdata length of 1000 and 240 characters of fields give 760 trailing
                // spaces.
                padBuffer(dictionary.getSdataLength());
                flushBuffer();
            } catch (Exception ex) {
                // Every failure, including the CobolOutputExceptions thrown above, is wrapped once
                // more as an ERROR.
                throw new CobolOutputException("ERROR",ex);
            }
        }else if (isLeaf(element)) {
            //skip element without children
            return;
        } else {
            for (int i=0; i<children.size();i++) {
                writeSegment ((org.jdom.Element)children.get(i));
            }
        }
    }
    
    /**
     * Pads buffer with Spaces, so resulting buffer length
     * will be equal to <code>desiredLength<code>. If 
     * the capacity of field-filler array is not enough,
     * it is resized before the padding is appended.
     *  
     * @param desiredLength requested length of internal buffer
     */
    private void padBuffer (int desiredLength) {
        // If the buffer is already longer than desiredLength, diff is negative, no resize happens,
        // and append throws IndexOutOfBoundsException.
        int currentLength = buffer.length();
        int diff = desiredLength - currentLength;
        if (!fitsPadding(diff)) {
            resizePadding(diff);
        }
        getBuffer().append(getPadding(), 0, diff);
    }
    
    /**
     * Lookups children of the elements
     * @return true, if all children elements dont have any
     * children itself. If element being checked does't have
     * any child elements, <code>true</code> is returned as
     * well.
     * @param element XML element for the subtree lookup in.
     */
    private boolean hasOnlyLeafChildren(org.jdom.Element element)
    throws CobolOutputException {
        // Returns true for an element without children, so callers must check emptiness
        // separately.
        List children = element.getChildren();
        org.jdom.Element child = null;
        for (int i = 0; i < children.size(); i++) {
            if (!isLeaf((org.jdom.Element) children.get(i))){
                return false;
            }
        }
        return true;
    }
    
    /**
     * Resets the length of the internal buffer to 0
     */
    private void clearBuffer() {
        buffer.setLength(0);
    }
    
    /**
     * @return internal buffer
     */
    private StringBuffer getBuffer() {
        return buffer;
    }
    
    private boolean isLeaf(org.jdom.Element element) {
        List children = element.getChildren();
        return children.size() == 0;
    }
    
    /**
     * Does not check text of non-leaf element
     * @param element
     * @return <code>true</code> if element has children comprising text
     */
    private boolean hasText (org.jdom.Element element) {
        // Only the text of direct children counts. An element whose text sits only in
        // grandchildren or in itself is treated as empty.
        List children = element.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (((org.jdom.Element) children.get(i)).getText().length() != 0){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Writes a field from <code>NodeLocation</code> and
     * string data from JDOM Element to the internal 
     * buffer. If length of XML data is less than the length of 
     * field as declared in the <code>NodeLocation</code>, 
     * Spaces are added to the buffer to pad the data to
     * the field length.
     * 
     * @param field dictionary node describing field to
     * be written
     * @param element JDOM Element holding text for the field
     * @throws CobolOutputException if length of data is greater than length of field
     */
    private void writeField(NodeLocation field, org.jdom.Element element) 
    throws CobolOutputException {
        // Example: a field of length 10 holding "ABC" is written as "ABC" followed by 7 spaces;
        // "ABC" in a field of length 2 fails.
        String data = element.getText();
        int dataLength = data.length();
        int lengthToWrite = field.getLength();
        int diff = lengthToWrite - dataLength;
        
        if (diff > 0) {
            buffer.append(data);
            if (!fitsPadding(diff)) {
                resizePadding(diff);
            }
            buffer.append(getPadding(),0,diff);
        } else if (diff < 0) {
            throw new CobolOutputException("ERROR","transform.msg.idoc.fieldTooLongForIDoc",
                                       new String [] {
                                           getPath(field), 
                                           dataLength+"" , 
                                           data, lengthToWrite+""
                                       });
        } else {
            buffer.append(data);
        }
    }
    
    /**
     * Builds the slash-separated label path from the root, e.g. "/A/B/C" for node C under B under
     * A.
     */
    private static final String getPath(NodeLocation node) {
        String context = new StringBuffer().append("/").append(node.getLabel()).toString();
        NodeLocation parent = (NodeLocation)node.getParent();
        while (parent != null) {
            context = new StringBuffer().append("/").append(parent.getLabel()).append(context).toString();
            parent = (NodeLocation)parent.getParent();
        }
        return context;
    }
    
    private void setOutput(Writer writer) {
        output = writer ;
    }
    
    private Writer getOutput() {
        return output;
    }
    
    /**
     * Searches the children of <code>segment</code> for the
     * field by comparing labels.
     * @param segment NodeLocation of the segment, which holds the field
     * @param fieldName name of the field which is to be located
     * @return the matching field, or <code>null</code> if none matches
     */
    private NodeLocation findField(NodeLocation segment, String fieldName) {
        NodeLocation node = null;
        List fields = segment.getChildren();
        
        for (int i = 0; i < fields.size(); i++) {
            node = (NodeLocation) fields.get(i);
            // Exact, case-sensitive label match against direct children only; the first match
            // wins.
            if (fieldName.equals(((NodeLocation) fields.get(i)).getLabel())){
                return node;
            }
        }
        return null;
    }
    
    /**
     * @return the label of the dictionary record node
     * holding the data segments
     */
    private String getTrailerName() {
        NodeLocation node = dictionary.getRecordNode((byte) 4);
        return node.getLabel();
    }
    
    private org.jdom.Element findElement(org.jdom.Element output, String compareWith) {
        org.jdom.Element element;
        List children = output.getChildren();
        // Direct children are checked before any subtree, so a nearer match wins. Subtrees are
        // then searched depth-first in document order. Returns null when nothing matches.
        for (int i=0; i<children.size();i++) {
            element = (org.jdom.Element)children.get(i);
            if (element.getName().equals(compareWith)) {
                return element;
            }
        }
        for (int i=0; i<children.size(); i++) {
            element = (org.jdom.Element)children.get(i);
            element = findElement(element,compareWith);
            if (element != null && element.getName().equals(compareWith)) {
                return element;
            }
        }
        return null;
    }

    /**
     * A utility method to fill field filler array with 
     * "ASCII SPACE" character, as IDOC format uses these
     * spaces to pad the longer strings to fields length.
     */
    private void fillPadding(){
        for (int i = 0; i < padding.length;i++) {
            padding[i] = ' ';
        }
    }

    /**
     * Checks requested size for filler.
     * @param requiredSize
     * @return true, if current size of field filler array
     * if large enough to handle requested size. 
     */
    private boolean fitsPadding(int requiredSize) {
        return  requiredSize <= padding.length;
    }
    
    /**
     * Resizes field filler array when data field
     * indicates it requires more padding
     * @param requiredSize the new size of the array
     */
    private void resizePadding(int requiredSize) {
        // Only called with a size larger than the current array, so the array only grows, and to
        // exactly the requested size.
        padding = new char[requiredSize];
        fillPadding();
    }
    
    /**
     * @return the field filler array
     */    
    private char[] getPadding() {
        return padding;
    }
}
