/*
 * Writes a DOM tree out as flat text records, using a flat-data schema that is loaded on the first
 * call. The public writeNode(Node) sets up the schema and optional validation once, then hands the
 * tree to the recursive writeNode, which walks it depth first. Leaf elements with a single text
 * child become fields in one shared StringBuffer. When an element with element children finishes
 * and the buffer holds data, the buffer goes out as one record and is cleared. The fields
 * currentRecord, terminatorPending, recordCount and validationHandler carry state across the
 * recursion and across calls.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.LicenseException;
import com.selverix.transform.TransformException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dictionary.DictionaryException2;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.MessageFormatter;
import com.selverix.transform.util.flatdata.FlatDataDictionary;
import com.selverix.transform.util.flatdata.FlatDataException;
import com.selverix.transform.util.flatdata.FlatDataField;
import com.selverix.transform.util.FlatDataRecord;
import com.selverix.transform.util.flatdata.FlatDataRecordSet;
import com.selverix.transform.util.resource.UrlResources;
import com.selverix.transform.validation.ValidationHandler;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FlatTextWriter extends AbstractOutputWriter {

	private char fieldSeparator;

	private char segmentSeparator;
	
	private char escapeChar;
	
	private FlatDataDictionary schema;
	
	/**
	 * Stays false until the first record is written, so the segment separator goes between records
	 * and never before the first one.
	 */
	private boolean terminatorPending;
	
	private boolean validating;
	
	/**
	 * Cache of the schema record last looked up; it is replaced only when a field's parent element
	 * name differs from its name.
	 */
	private FlatDataRecord currentRecord;

	ValidationHandler validationHandler = null;
	
	/**
	 * Counts records written over the writer's lifetime and is reported in validation log
	 * messages.
	 */
	private int recordCount;
	
    public FlatTextWriter(Configure conf) {
    	config = conf;
    	recordCount = 0;
    }
    
    public void writeNode (Node element) throws CobolOutputException {
    	super.begin();
        // The flag is set before initSchema runs, so initialisation is attempted at most once even
        // if it throws.
        if (!initialized) {
        	initialized = true;
        	try {
        		initSchema();
        		if (validating) {
        			validationHandler = new ValidationHandler(schema, null, errorHandler);
        		}
        	} catch (FlatDataException ide) {
        		throw new CobolOutputException (ide.getLevel(),ide);
        	} catch (LicenseException te) {
        		throw new CobolOutputException (te.getLevel(),te);
            } catch (IOException ioe) {
                throw new CobolOutputException ("FATAL_ERROR", ioe);
        	}
        }
        if (LogConfigurator.getLog()!=null && LogConfigurator.getLog().isDebugEnabled())
        	LogConfigurator.getLog().debug("Start to write out Flat text tree");
        // Only outputType 2 produces output; -1 and any other value raise different error
        // messages.
        if (outputType == 2)  {
        	if (writer != null) {
        		writeNode(element, new StringBuffer(10*1024), writer, '\u00ff' != fieldSeparator);
        		// The flags are checked again after the whole tree to log a summary, then reset
        		// for the next call.
        		if (validating && (validationHandler.hasError() || validationHandler.isFatal())) {
        			LogConfigurator.getLog().info(MessageFormatter.format("900-1002"));
        			validationHandler.resetFlags();
        		}
        	}
        } else if (outputType == -1) {
        	throw new CobolOutputException ("ERROR", "300-0004", new String[]{"FLATTEXT"});
        } else {
        	throw new CobolOutputException ("ERROR", "300-0001", new String[]{"FLATTEXT"});
        }
    }
    
    /** Loads the definition of the flat structure
     */
    private void initSchema() throws FlatDataException, LicenseException, IOException {
    	String uri = null;
    	String validateStr = null;
    	// Parameters are looked up under upper-case keys, "STRUCTURE" and "VALIDATING".
    	VariableExpression uriVar = 
    		(VariableExpression)parameters.get("structure".toUpperCase());
    	VariableExpression validateVar = 
    		(VariableExpression)parameters.get("validating".toUpperCase());
    	if (uriVar != null) {
    		uri = uriVar.evaluate();
    	}
    	if (validateVar != null) {
    		validateStr = validateVar.evaluate();
    	}
    	if (uri != null && uri.length() != 0) {
        	try {
                // A relative structure URI is resolved against the configuration name only when
                // relative paths are enabled and that name is non-null.
                if (config.isRelativePaths()) {
                    String templateSystemId = config.getConfigName();
                    if (templateSystemId != null) {
                    	uri = UrlResources.resolveRelativeUri(templateSystemId, uri);
                    }
                }
        		schema = (FlatDataDictionary)DictionaryFactory.acquire(null, uri, (byte) 10);
        	} catch (DictionaryException2 de) {
        		throw new FlatDataException ("ERROR", "403-0001",de);
        	}
        	// Reinitialization fields:
        	fieldSeparator = schema.getFieldSeparator();
        	segmentSeparator = schema.getSegmentSeparator();
        	escapeChar = schema.getEscapeChar();
        	terminatorPending = false;
        	// Only "true", in any letter case, enables validation; a missing or other value turns
        	// it off.
        	if("TRUE".equalsIgnoreCase(validateStr)) {
        		validating = true;
        	} else {
        		validating = false;
        	}
        	currentRecord = null;
    	} else {
    		// A missing or empty structure URI fails here, so the writer has no schema to work
    		// from.
    		throw new FlatDataException("ERROR", "403-0001", new String[]{MessageFormatter.format("403-0004")});
    	}
    }
    
    
    /** Appends the contents of the tree to the buffer, using
	 * the convention for undelimited records, if <code>isDelimited</code>
	 * is <code>false</code>. When the writing of the whole flat file
	 * is ended, the buffer is empty.
	 * @param element element of the tree to write out
	 * @param buffer all flat data are appended to this buffer
	 */
    public void writeNode(Node element, StringBuffer buffer, Writer writer, boolean isDelimited) throws CobolOutputException {
    	String nodeName = element.getNodeName();
    	boolean isFieldElement = true;
    	NodeList children = element.getChildNodes();
    	int length = children.getLength();
        // The validator gets start and end events only for elements named like the schema itself
        // or one of its record sets.
        if (validating && hasRecordSet(nodeName)) {
        	try {
        		validationHandler.startElement(null, nodeName, nodeName, null);
        	} catch (SAXException se) {
        		throw new CobolOutputException ("FATAL_ERROR",se);
        	}
        }
    	for (int i =0; i<length; i++) {
    		Node child = children.item(i);
    		switch (child.getNodeType()) {
    		case Node.TEXT_NODE :
    			// Text counts only when it is the element's sole child, so whitespace between
    			// sibling elements is ignored.
    			if (length != 1) {
    				break;
    			}
				String value = child.getNodeValue();
				// A null text value is written as a single space.
				value = value != null ? value : " ";
    			if (validating || !isDelimited) {
    				// The record is located by the parent element's name within the record set
    				// named by the grandparent; the cached record is reused while the parent name
    				// matches.
    				if (currentRecord == null || !currentRecord.getName().equals(element.getParentNode().getNodeName())) {
    					currentRecord = findRecord(element.getParentNode().getNodeName(), element.getParentNode().getParentNode().getNodeName());
    				}
    				FlatDataField field = findSchemaField(currentRecord, nodeName);
    				if (validating) {
    					try {
    						validationHandler.validateElement(nodeName, value, field, null);
    					} catch (TransformException ce) {
    						throw new CobolOutputException (ce.getLevel(), ce);
    					}
    				}
    				// In fixed-width mode the field's schema definition decides padding and
    				// truncation.
    				if (!isDelimited) {
    					padField(field, value, buffer);
    				}
    			}
    			if (isDelimited) {
    				appendValue(value, buffer);
    			}
    			break;
    		case Node.ELEMENT_NODE :
    			writeNode(child,buffer, writer, isDelimited);
    			// Any element child marks this element as a record or container rather than a
    			// field.
    			isFieldElement = false;
    			break;
    		default :	
    			break;
    		}
    	}
    	try {
    		if (!isFieldElement) {
    			// Handles an empty record such as <R><F/></R>: the buffer is empty, R has one
    			// child and F has none, so the record R is looked up to see whether it is
    			// optional.
    			if (buffer.length() == 0 && length == 1 && 
    				element.getFirstChild().getChildNodes().getLength() == 0) {
    				currentRecord = findRecord(nodeName,element.getParentNode().getNodeName());
    			}
    			// A record is emitted when it collected data, or when the current record is
    			// optional, which writes it even with no data.
    			if (buffer.length()> 0 || (currentRecord != null && currentRecord.isOptional())) {
    				if (validating) {
    					try {
    						validationHandler.validateModel(currentRecord, true);
    						validationHandler.startElement(null, nodeName, nodeName, null);
    						validationHandler.endElement(null, nodeName, nodeName);
    					} catch (SAXException se) {
    						throw new CobolOutputException ("FATAL_ERROR",se);
    					} catch (TransformException ce) {
    						throw new CobolOutputException (ce.getLevel(), ce);
    					}
    				}
    				if (terminatorPending && segmentSeparator != '\u00ff') {
    					writer.write(segmentSeparator);
    				}
    				// Removes the trailing separator that appendValue adds after each field; for
    				// example "A|B|" becomes "A|B".
    				if (isDelimited && buffer.length() > 0) {
    					buffer.deleteCharAt(buffer.length() - 1);
    				}
    				writer.write(buffer.toString());
    				recordCount++;
    				if (validating) {
    					if (validationHandler.hasError()) {
    						LogConfigurator.getLog().info(MessageFormatter.format("900-1000", new String [] {buffer.toString(), String.valueOf(recordCount)}));
    					} else if (validationHandler.isFatal()) {
    						LogConfigurator.getLog().info(MessageFormatter.format("900-1001", new String [] {buffer.toString(), String.valueOf(recordCount)}));
    					}
    					validationHandler.resetFlags();
    				}
    				// The buffer is shared by the whole recursion, so it must be emptied before
    				// the next record's fields start arriving.
    				buffer.delete(0, buffer.length());
    				terminatorPending = true;
    			}
    		}
    		// Output is flushed after every element, not just after each record.
    		writer.flush();
    	} catch (IOException ioe) {
    		throw new CobolOutputException ("FATAL_ERROR",ioe);
    	}
        if (validating && hasRecordSet(nodeName)) {
        	try {
        		validationHandler.endElement(null, nodeName, nodeName);
        	} catch (SAXException se) {
        		throw new CobolOutputException ("FATAL_ERROR",se);
        	}
        }
    }
    
    /** Pads a field of undelimited file with the field's filler character
	 * so that the field length becomes equal to the field's length
	 * on return; longer values are truncated.
	 */
	private void padField(FlatDataField field, String value, StringBuffer buffer) {
		char filler = field.getFiller();
		int align = field.getAlignment();
		int length = field.getLength();
		// A negative difference means the value is cut to the field length, and then no padding
		// loop runs.
		int differ = length - value.length();
		if (differ < 0) {
			value = value.substring(0, length);
		}
		// Example with length 5, value "ab" and filler '*': alignment 0 gives "ab***", 1 gives
		// "*ab**" (the extra filler goes right), and 2 gives "***ab"; any other alignment appends
		// nothing.
		switch (align) {
		case 0:
			buffer.append(value);
			for (int i = 0; i < differ; i++) {
				buffer.append(filler);
			}
			break;
		case 1:
			int semi_differ = differ / 2;
			for (int i = 0; i < semi_differ; i++) {
				buffer.append(filler);
			}
			buffer.append(value);
			for (int i = 0; i < differ - semi_differ; i++) {
				buffer.append(filler);
			}
			break;
		case 2:
			for (int i = 0; i < differ; i++) {
				buffer.append(filler);
			}
			buffer.append(value);
			break;
		default:
			break;
		}
	}
    
    /**
	 * Appends the <code>value</code> of one 
	 * field to the buffer in canonical form, escaping the field value
	 *  if necessary, and the field separator.
	 * @param aValue field value, which has to be appended to the
	 *        output buffer
	 * @param buffer all flat data are appended to this buffer
	 */
	private void appendValue (String aValue, StringBuffer buffer) {
		String value = aValue;
		// Escaping applies only when the schema enables it and the value contains a field
		// separator, segment separator or escape character.
		if (schema.isEscapeEnabled()) {
			if (value.indexOf (fieldSeparator)!= -1 ||
				value.indexOf (segmentSeparator)!= -1 ||
				value.indexOf (escapeChar)!= -1) {
				value = escapeValue (value);
			}
		}
        buffer.append(value);
        buffer.append(fieldSeparator);
	}
	
	private FlatDataRecord findRecord (String recordName, String recordSetName)
		throws CobolOutputException {
		FlatDataRecord retRecord = null;
		FlatDataRecordSet retRecordSet = null;
		// Takes the first record set with the given name, then the first record in it with the
		// record name; if either is absent, error 503-0001 is raised.
		for (Iterator it = schema.getRecordSets().iterator(); it.hasNext();) {
			FlatDataRecordSet recordSet = (FlatDataRecordSet)it.next();
			if (recordSet.getName().equals(recordSetName)) {
				retRecordSet = recordSet;
				break;
			}
		}
		if (retRecordSet != null) {
			for (Iterator it = retRecordSet.getRecords().iterator(); it.hasNext();) {
				FlatDataRecord record = (FlatDataRecord)it.next();
				if (record.getName().equals(recordName)) {
					retRecord = record;
					break;
				}
			}
		}
		if (retRecord == null) {
			throw new CobolOutputException ("ERROR", "503-0001", new String [] {recordName});
		}
		return retRecord;
	}

	private boolean hasRecordSet (String recordSetName)
		throws CobolOutputException {
		// The schema's own name counts as a record set here, so the root element also triggers
		// validation events.
		if (schema.getName().equals(recordSetName)) {
			return true;
		}
		FlatDataRecordSet retRecordSet = null;
		for (Iterator it = schema.getRecordSets().iterator(); it.hasNext();) {
			FlatDataRecordSet recordSet = (FlatDataRecordSet)it.next();
			if (recordSet.getName().equals(recordSetName)) {
				retRecordSet = recordSet;
				break;
			}
		}
		return retRecordSet != null;
	}

	
	public FlatDataField findSchemaField (FlatDataRecord record, String fieldName) throws CobolOutputException{
		FlatDataField retField = null;
		// The first field with a matching name wins; no match raises error 503-0002 naming both
		// the field and the record.
		for (Iterator it = record.getFields().iterator(); it.hasNext();) {
			FlatDataField field = (FlatDataField)it.next();
			if (field.getName().equals(fieldName)) {
				retField = field;
				break;
			}
		}
		if (retField == null) {
			throw new CobolOutputException ("ERROR", "503-0002", new String [] {fieldName, record.getName()});
		}
		return retField;
	}
	
	/**
	 * This method doubles all escape marks in the <code>value</code>
	 * string and encloses it in escape marks if it contains a
	 * field or segment separator.
	 * @param value the string to escape.
	 * @return the escaped string.
	 */
	private String escapeValue (String value) {
		// Built with an opening escape mark that is removed at the end if no separator turns up
		// inside the value.
		StringBuffer sb = new StringBuffer (value.length() + 10);
		boolean addCloseEscape = false;
		sb.append (escapeChar);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// With '"' as escape and ',' as separator, a"b becomes a""b, while a,b becomes "a,b"
			// in escape marks.
			if (escapeChar == c) {
				sb.append(escapeChar);
			} else if (fieldSeparator == c || segmentSeparator == c) {
				addCloseEscape = true;
			}
			sb.append(c);
		}
		if (addCloseEscape) {
			sb.append (escapeChar);
		} else {
			// no separator inside: drop the opening escape mark
			sb.deleteCharAt(0);
		}
		return sb.toString();
	}
    
    private void debugPrint(Object ob) {
        System.out.println(ob);
    }
}
