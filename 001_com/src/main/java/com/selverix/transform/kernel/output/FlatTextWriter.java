/*
 * Writes a DOM tree as flat text records, either delimited or fixed width, following a flat text
 * dictionary named by the "structure" attribute. The first output call advances the output target
 * and loads the dictionary. When the "validating" attribute is TRUE, that call also builds a
 * ValidatingHandler, and later calls reuse it. writeElement walks the tree recursively and
 * collects field values in one shared buffer. It emits a record whenever an element with element
 * children finishes with buffered data, and puts the record separator before every record but the
 * first on a target. Record and field definitions are looked up by element name, and the record
 * set is taken from the record element's parent.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.CascadeException;
import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.DictionaryException;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.flattext.Field;
import com.selverix.transform.util.flattext.FlatDataDef;
import com.selverix.transform.util.flattext.InvalidDictionaryException;
import com.selverix.transform.util.flattext.Record;
import com.selverix.transform.util.flattext.RecordSet;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.validate.ValidatingHandler;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FlatTextWriter extends AbstractOutputHandler {

	/**
	 * Both separators hold the dictionary values after unescapeSeparators, so a dictionary text
	 * such as \t arrives here as a real tab character.
	 */
	private String fieldSeparator;
	
	private String recordSeparator;
	
	private char escapeChar;
	
	/**
	 * Set by loadDictionary on the first output call. Every lookup, separator and escape setting
	 * used by writeElement comes from it, so writeElement relies on output having run first.
	 */
	private FlatDataDef dataDef;
	
	/**
	 * True once a record has gone to the current target. It decides whether the record separator
	 * goes before the next record, so separators fall between records and never after the last
	 * one.
	 */
	private boolean recordWritten;
	
	private boolean validating;
	
	/**
	 * Record definition that matched the fields now being buffered. It is cleared after each
	 * written record so the next record is looked up afresh.
	 */
	private Record currentRecord;
	
	ValidatingHandler validator = null;
	
	/**
	 * Counts records over the writer's whole life, across output targets. It only numbers records
	 * in the validation log messages.
	 */
	private int recordCount;
	
	// when set, every call that advances to a new output target starts without a leading record separator
	private boolean rootLoop = true;
	
	/**
	 * Creates a flat text writer for the given configuration.
	 * 
	 * @param conf
	 */
	public FlatTextWriter(Configure conf, boolean root_loop) {
		super.configure = conf;
		recordCount = 0;
		rootLoop = root_loop;
	}

	/**
	 * Writes the XML tree to the output defined in the <code>Configure</code> object,
	 * using the flat text dictionary named by the structure attribute.
	 * 
	 * @param element xml tree need to write
	 * @throws OutputException thrown by loadDictionary() and writeElement()
	 */
	@Override
	public void output(Node element) throws OutputException {
		// The written check keeps this out of the first call, which advances the output in the
		// block below instead.
		if( written && 
			rootLoop && 
			super.advanceOutput() )
			recordWritten = false;
		
		if (!written) 
		{
		    if( super.advanceOutput() )
		        recordWritten = false;
		    
		    written = true;
			try {
				// loadDictionary sets both dataDef and validating, so it must run before the
				// validator is created from them.
				loadDictionary();
				
				if (validating) {
					validator = new ValidatingHandler(dataDef, null, errorHandler);
				}
			} catch (InvalidDictionaryException ide) {
				// Each failure is rewrapped as an OutputException that keeps the original error
				// level; plain I/O failures always get FATAL_ERROR.
				throw new OutputException(ide.getErrorLevel(), ide);
			} catch (TransformException te) {
				throw new OutputException(te.getErrorLevel(), te);
			} catch (IOException ioe) {
				throw new OutputException("FATAL_ERROR", ioe);
			}
		}
		
		if (LoggerFactory.getLogger() != null && LoggerFactory.getLogger().isDebugEnabled()) {
			LoggerFactory.getLogger().debug("Start to write out Flat text tree");
		}
		
		if (super.resultType == STREAM_RESULT) {
			// Without a buffered writer the call returns without writing anything.
			if (super.bufferedWriter != null) {
				// Delimited mode is chosen whenever the field separator is anything other than the
				// single character 0xff; with exactly that separator, fields are written fixed
				// width through padField. A fresh 10 KB buffer is made per call, so buffered
				// values never carry over between calls.
				writeElement(element, new StringBuffer(10 * 1024), super.bufferedWriter, !String.valueOf((char)0xff).equals(fieldSeparator));

				// Flags still set after the whole tree are logged once and cleared, so they are
				// not reported again on the next call.
				if (validating && (validator.hasFieldErrors() || validator.hasFatalError())) {
					LoggerFactory.getLogger().error(MsgHelper.getLogMsg("900-1002"));
					validator.resetFlags();
				}
			}

			return; 
		} else if( super.resultType == UNKNOWN_RESULT ) {
			// Only stream results are written; an unknown result type and any other type raise
			// different message codes.
			throw new OutputException("ERROR", "300-0004", new String[] {"FLATTEXT"});
		} else {
			throw new OutputException("ERROR", "300-0001", new String[] {"FLATTEXT"});
		} 
	
	}

	/**
	 * Loads and parses the dictionary
	 * @throws InvalidDictionaryException is thrown when the dictionary cannot be found or cannot be parsed.
	 * @throws TransformException 
	 * @throws IOException 
	 */
	private void loadDictionary() throws InvalidDictionaryException, TransformException, IOException {
	    
		String uri = null;
		String validateStr = null;
		
		// Lookups use the upper-case keys STRUCTURE and VALIDATING.
		Variable uriVar = (Variable) super.attributeMap.get("structure".toUpperCase());
		Variable validateVar = (Variable) super.attributeMap.get("validating".toUpperCase());

        if (uriVar != null) {
            uri = uriVar.getValue();
        } 

        if (validateVar != null) {
            validateStr = validateVar.getValue();
        }
              
		// A missing or empty structure attribute is an error, because no separators or definitions
		// exist without the dictionary.
		if (uri == null || uri.length() == 0) {
			throw new InvalidDictionaryException("ERROR", "403-0001", new String[] {MsgHelper.getLogMsg("403-0004")});
		}
		
		try{
		    // With relative paths configured, the URI is resolved against the template's system
		    // ID; without that ID it is used unchanged.
		    if( super.configure.isPathRelative()){
	            String templateSystemId = super.configure.getTemplateSystemID();
	            if (templateSystemId != null) {
	                uri = FileUtil.fullPath(templateSystemId, uri);
	            }
		    }
		    
			// Factory failures get the same 403-0001 code as a missing URI, with the
			// DictionaryException kept as the cause.
			dataDef = (FlatDataDef) DictionaryFactory.getDictionary(null, uri, DocumentType.FLATTEXT_TYPE);
		} catch(DictionaryException de){
			throw new InvalidDictionaryException("ERROR", "403-0001", de);
		}
		
		fieldSeparator = dataDef.getFieldSeparator();
		recordSeparator = dataDef.getRecSeparator();
		escapeChar = dataDef.getEscapeChar();
		
		// Cleared so the first record after loading gets no leading separator.
		recordWritten = false;
		
		// Unescape the separators
		recordSeparator = unescapeSeparators(recordSeparator);
		fieldSeparator = unescapeSeparators(fieldSeparator);
		
		// Validation turns on only for the text TRUE in any letter case; any other value, or no
		// attribute, turns it off.
		if ("TRUE".equalsIgnoreCase(validateStr)) {
		    validating = true;
		} else {
		    validating = false;
		}
		
		
		
		currentRecord = null;
	}
		
	
	/**
	 * Writes the tree node and its descendant to the Writer
	 * @param element tree node need to write
	 * @param writer Writer to write the XML tree
	 * @param isDelimited tells if current element is from Delimited or not
	 * @throws OutputException which encapsulate the IOException from the Writer or a lookup or validation error
	 */
	public void writeElement(Node element, StringBuffer buffer, Writer writer, boolean isDelimited) throws OutputException {
	    // Stays true unless a child element is found; only elements with element children can end
	    // a record below.
	    boolean isFieldElement = true;
	    String nodeName = element.getNodeName();
	    NodeList children = element.getChildNodes();
	    int length = children.getLength();
	    Field field = null;
	    

	    // Record-set elements, and an element carrying the dictionary's own name, open a validator
	    // scope here; the matching end tag is sent once the children are done.
	    if (validating && hasRecordSet(nodeName)) {
	        try {
                validator.startElement(null, nodeName, nodeName, null);
            } catch (SAXException se) {
                throw new OutputException("FATAL_ERROR", se);
            }
	    }
	    
		for (int i = 0; i < length; ++i) {
			Node child = children.item(i);

			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE :
			    
				// Recursion runs first and shares the buffer, so a record element's field values
				// are all buffered before its own end-of-record step below.
				writeElement(child, buffer, writer,isDelimited);
				isFieldElement = false;
				
				break;
			case Node.TEXT_NODE : // is a field element

			    // only a lone text child carries a field value
			    if( length != 1 ){
			        continue;
			    }
			    
				String value = child.getNodeValue();
				// A null node value becomes a single space, so padding and escaping always get a
				// string.
				value = (value == null) ? " " : value;
			    
			    // The dictionary is consulted only when validating or writing fixed width; plain
			    // delimited output appends values without any lookup.
			    if (validating || !isDelimited)
			    {
			        // Here element is the field, its parent the record and the grandparent the
			        // record set. For SET > REC > NAME > text, REC is looked up in SET, and only
			        // when it differs from the cached record, so the fields of one record share
			        // one lookup.
			        if( currentRecord == null || 
			            !(currentRecord.getName().equals(element.getParentNode().getNodeName())) ){
			            
	                    // If not found it throws OutputException
	                    currentRecord = findRecord(
	                                    element.getParentNode().getNodeName(),
	                                    element.getParentNode().getParentNode().getNodeName());
			        }
			        
			        
			        // Find the field. If not found it throws OutputException
			        field = findField(currentRecord, nodeName);
					
					
					if (validating) {					    
						try {							
							// The validator gets the name, value and definition of each field; a
							// CascadeException keeps its error level.
							validator.onField(nodeName, value, field, null);
						} catch (CascadeException ce) {
							throw new OutputException(ce.getErrorLevel(), ce);
						} 
					}

				
					if (!isDelimited) 
					{						
						padField(field, value, buffer);
					}
			    }
			    
			    // In delimited mode each value is appended, escaped if needed, followed by a field
			    // separator.
			    if (isDelimited) {
			        appendValue(value, buffer);
			    }
			}
			
		}
		
		try {
			if (!isFieldElement) {
			    
			    // With nothing buffered and a single child element that has no children of its
			    // own, this element is looked up as a record under its own name. This lets a
			    // record defined as empty still be written; if the dictionary has no such record,
			    // findRecord throws.
			    if (buffer.length() == 0 && 
			        length == 1 && 
			        element.getFirstChild().getChildNodes().getLength() == 0) {				    
				    currentRecord = findRecord(nodeName, element.getParentNode().getNodeName());
			    }
			    
			    // A record is emitted when fields were buffered or when the matched record is
			    // defined as empty. Otherwise this element only grouped nested records and writes
			    // nothing.
			    if (buffer.length() > 0 || ( currentRecord != null && currentRecord.isEmpty() ) ) {
			    
			        if (validating) {
			            try {
                            // The validator sees the finished record, then a start and an end tag
                            // for its element.
                            validator.onRecord(currentRecord, true);
                            validator.startElement(null, nodeName, nodeName, null);
                            validator.endElement(null, nodeName, nodeName);
                        } catch (SAXException se) {
                            throw new OutputException("FATAL_ERROR", se);
                        } catch (CascadeException ce) {
                            throw new OutputException(ce.getErrorLevel(), ce);
                        }
			        }

			        
			        // The separator is written only between records: never before the first record
			        // on a target, and never when the separator is exactly the character 0xff.
			        if (recordWritten 
			            && !recordSeparator.equals(String.valueOf((char)0xff))) {
			            writer.write(recordSeparator);
			        }
			    
			        // Every appendValue call leaves a separator at the end, so that many
			        // characters are dropped. For example, buffer "a,b," with separator ","
			        // becomes "a,b".
			        if (isDelimited && buffer.length() > 0) { //remove trailing fieldseparator
			            for(int i = 0; i < fieldSeparator.length(); i++) {
			                buffer.deleteCharAt(buffer.length() - 1);
			            }
			        }
			    
			        writer.write(buffer.toString());

			        // Incremented before logging, so messages number the record just written,
			        // starting at 1.
			        recordCount++;
			        if (validating) {
					// Field errors take precedence over fatal errors in the log. Flags are reset
					// after every record so errors are reported per record.
					if (validator.hasFieldErrors()) {
						LoggerFactory.getLogger().error(MsgHelper.getLogMsg("900-1000", new String[] {buffer.toString(), String.valueOf(recordCount)}));
					} else if (validator.hasFatalError()) {
						LoggerFactory.getLogger().error(MsgHelper.getLogMsg("900-1001", new String[] {buffer.toString(), String.valueOf(recordCount)}));
					}
					
					validator.resetFlags();
			        }

			        // Clearing the buffer and currentRecord lets the next record start empty and
			        // forces a new record lookup.
			        buffer.delete(0, buffer.length());		
			        recordWritten = true;
			        currentRecord = null;
			    } 
			}
			
			// Flushed after every element, whether or not a record was written.
			writer.flush();
		} catch (IOException ioe) {
			throw new OutputException("FATAL_ERROR", ioe);
		}
		
		// Closes the validator scope opened at the start for record-set elements.
		if (validating && hasRecordSet(nodeName)) {
	        try {
                validator.endElement(null, nodeName, nodeName);
            } catch (SAXException se) {
                throw new OutputException("FATAL_ERROR", se);
            }
	    }

	}
	
	/**
	 * Pad the field to the length designated, and let it align according to the alignment defined
	 * in metadata
	 * @param field field defined in metadata
	 * @param value value of current field in the xml tree to be written
	 * @param buffer StringBuffer which hold the value of a data record before writing out
	 */
	private void padField(Field field, String value, StringBuffer buffer) {
		char filler = field.getFillerChar();
		int align = field.getAlign();
		int length = field.getLength();
		// A negative difference means the value is too long. It is cut to the field length, and
		// the filler loops below then run zero times.
		int differ = length - value.length();
		
		if(differ < 0) {
			value = value.substring(0, length);
		}
		
		// An alignment other than 0, 1 or 2 appends nothing for this field.
		switch (align) 
		{
		case 0 : // left
		{
		    buffer.append(value);
			for (int i = 0; i < differ; i++) {
			    buffer.append(filler);
			}
			
			break;
		}
		case 1 : // center
		{
		    // An odd difference puts the extra filler on the right; for length 5, value "ab" and
		    // filler '.', the result is ".ab..".
		    int semi_differ = differ / 2;
			for (int i = 0; i < semi_differ; i++) {
			    buffer.append(filler);
			}
		    buffer.append(value);
			for (int i = 0; i < differ - semi_differ; i++) {
			    buffer.append(filler);
			}
		    
		    break;
		}
		case 2 : // right
		{
			for (int i = 0; i < differ; i++) {
			    buffer.append(filler);
			}
		    buffer.append(value);
		    break;
		}
		}
	}
	
    /**
     * Escaping applies only when the dictionary enables it and the value contains a field
     * separator, a record separator or the escape character.
     */
    private void appendValue(String aValue, StringBuffer buffer) {
        String value = aValue;
        
        if (dataDef.toEscape()) {
            if (value.indexOf(fieldSeparator) != -1
                    || value.indexOf(recordSeparator) != -1
                    || value.indexOf(escapeChar) != -1) {
                value = escapeValue(value);
            }
        }

        buffer.append(value);
        buffer.append(fieldSeparator);	    
	}
	
	/**
	 * Searches the first record set with the given name for the first record with the given name.
	 * An unknown set and an unknown record both raise 503-0001 naming the record.
	 */
	private Record findRecord(String recordName, String recordSetName) throws OutputException {
	    Record retRecord = null;
	    RecordSet retRecordSet = null;
	    Iterator it, it2;

	    it = dataDef.getAllRecordSets().iterator();
	    
	    while (it.hasNext()) {
	        RecordSet recordSet = (RecordSet) it.next();
	        
	        if (recordSet.getName().equals(recordSetName)) {
	            retRecordSet = recordSet;
	            break;
	        }
	    }
	    
	    if (retRecordSet != null) {
	        it2 = retRecordSet.getRecords().iterator();
	        
	        while (it2.hasNext()) {
	            Record record = (Record) it2.next();
	            
	            if (record.getName().equals(recordName)) {
	                retRecord = record;
	                break;
	            }
	        }
	    }
	    
	    if (retRecord == null) {
	        throw new OutputException("ERROR", "503-0001", new String[] {recordName});
	    }

	    return retRecord;
	}
	
	/**
	 * True for the dictionary's own name or any record set's name; writeElement uses this to
	 * decide which elements open and close validator scopes.
	 */
	private boolean hasRecordSet(String recordSetName) throws OutputException {
	    
	    if( dataDef.getName().equals(recordSetName) ){
	        return true;
	    }
	    
	    RecordSet retRecordSet = null;

	    Iterator it = dataDef.getAllRecordSets().iterator();
	    
	    while (it.hasNext()) {
	        RecordSet recordSet = (RecordSet) it.next();
	        
	        if (recordSet.getName().equals(recordSetName)) {
	            retRecordSet = recordSet;
	            break;
	        }
	    }

	    return (retRecordSet != null);
	}
	
	// Returns the field definition of the given name in the record; throws
	// an OutputException if the record has no such field.
	public Field findField(Record record, String fieldName) throws OutputException
	{
	    Field retField = null;
	    Iterator it;

	    it = record.getFields().iterator();
	    
	    while (it.hasNext()) {
	        Field field = (Field) it.next();
	        
	        // The first field with a matching name wins, in dictionary order.
	        if (field.getName().equals(fieldName)) {
	            retField = field;
	            break;
	        }
	    }
	    
	    if (retField == null) {
	        throw new OutputException("ERROR", "503-0002", new String[] {fieldName, record.getName()});
	    }
	    
	    return retField;
	}
	
	/**
	 * Doubles each escape character, and wraps the value in escape characters only if a separator
	 * occurs in it; otherwise the provisional leading escape is removed. With escape '"' and
	 * separator ",": a,b becomes "a,b" and x"y becomes x""y.
	 */
	private String escapeValue(String value) {
		StringBuffer sb = new StringBuffer(value.length() + 10);
		
		boolean addCloseEscape = false;

		sb.append(escapeChar);
		
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);

			if (escapeChar == ch) {
				sb.append(escapeChar);		
			} else if (value.startsWith(fieldSeparator, i) || value.startsWith(recordSeparator, i)) {
				addCloseEscape = true;
			}

			sb.append(ch);
		}

		if (addCloseEscape) {
			sb.append(escapeChar);
		} else {
			sb.deleteCharAt(0);
		}
		
		
		return sb.toString();
	}
	
	private void printObject(Object ob) {
	    System.out.println(ob);
	}

	/**
	 * Turns the two-character texts \r, \t, \n, \b and \' from the dictionary into the characters
	 * they name; for example, the text \r\n becomes a carriage return followed by a line feed.
	 */
	private String unescapeSeparators(String seprator) {
	    seprator = seprator.replaceAll("\\\\r", "\r");
	    seprator = seprator.replaceAll("\\\\t", "\t");
	    seprator = seprator.replaceAll("\\\\n", "\n");
	    seprator = seprator.replaceAll("\\\\b", "\b");
	    seprator = seprator.replaceAll("\\\\'", "\'");
	    
	    return seprator;
	}
}
