package com.selverix.transform.kernel.output;

import com.selverix.transform.CascadeException;
import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.flattext.Field;
import com.selverix.transform.util.flattext.FlatDataDef;
import com.selverix.transform.util.flattext.InvalidDictionaryException;
import com.selverix.transform.util.flattext.Record;
import com.selverix.transform.util.flattext.RecordSet;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.validate.FlattextSAXValidator;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Writes a DOM tree as flat text. Each element with element children becomes one record.
 * Separators, escape character and field layout come from a flat dictionary that is read on the
 * first output call.
 */
public class FLATTEXTOutputHandler extends AbstractOutputHandler{
	
	private String fieldSep;
	private String recordSep;
	private char escape;
	private FlatDataDef dict_;
	private boolean writeRecSep_;
	//used for validation
	private boolean validate_;
	//record can be reused
	private Record crtRecord_;

	FlattextSAXValidator validator = null;
	//used for flat logging
	private int lineNumber_;

	/**
	 * The constructor method,initiate the configure object
	 * @param conf contains necessary information
	 */
	public FLATTEXTOutputHandler(Configure conf) {
		super();
		this.configure = conf;	
		lineNumber_ = 0;
	}
	
	/*
	 * Serializes a DOM tree as flat text string
	 */
	public void output(Node element) throws OutputException {

		// A writer is set up on every call, but the dictionary and validator are set up only on
		// the first call and reused afterwards.
		super.newWriter();
		//reads the dictionary
		if(!txStarted_){
			try {
				//at this point we already know the dictionary ids
				readDictionary();
				if(validate_) 
					validator = new FlattextSAXValidator(dict_,null,errorHandler);
				txStarted_ = true;
			} catch (InvalidDictionaryException ide){
				throw new OutputException(ide.getErrorLevel(),ide);
			} catch(TransformException te){
				throw new OutputException(te.getErrorLevel(),te);
			} catch(IOException ioe){
				throw new OutputException("FATAL_ERROR",ioe);
			}
		}

		if(LoggerFactory.getLogger() != null && 
				LoggerFactory.getLogger().isDebugEnabled())
			LoggerFactory.getLogger().debug("Start to write out Flat text tree");

		// Only resultType 2 writes anything, and -1 and any other value raise different errors.
		// With a null writer nothing is written and no error is raised.
		if(resultType == 2){

			//checks to see if the outputWriter is null
			if(outputWriter!=null){
				
				// A field separator equal to char 255 selects columned output, and any other
				// separator selects delimited output. One buffer is shared over the whole tree and
				// is cleared after each record is written.
				serializeTree(element,
						new StringBuffer(10240),
						outputWriter,String.valueOf((char)255).equals(fieldSep)?false:true);
				//only logs an error if validation is set and
				//there is still a validation error left
				if(validate_ &&  
						(validator.isDataError() || 
								validator.isStructureError())){
					// Validation errors still pending after the whole tree are logged once here
					// and then cleared.
					LoggerFactory.getLogger().error(MsgHelper.getLogMsg("900-1002"));
					validator.resetError();
				}
			}

		} else if(resultType == -1){

			throw new OutputException("ERROR","300-0004",new String[]{"FLATTEXT"});

		} else throw new OutputException("ERROR","300-0001",new String[]{"FLATTEXT"});


	}

	/**
	 * Reads the dictionary and initiate the global variables: fieldSep,recordSep,escape,dict_
	 */
	private void readDictionary() throws InvalidDictionaryException, TransformException, IOException {
		//retrieves the dictionary uri and the validating flag from the attribute map
		String uri = null;
		String validateStr = null;
		// Attribute keys are looked up in upper case.
		Variable uriVar = (Variable)attrMap.get("structure".toUpperCase());
		Variable validateVar = (Variable)attrMap.get("validating".toUpperCase());
		if(uriVar != null) uri = uriVar.getValue();
		if(validateVar != null) validateStr = validateVar.getValue();

		// A missing or empty structure attribute fails before any dictionary lookup.
		if(uri==null || uri.length() == 0)
			throw new InvalidDictionaryException("ERROR", "403-0001", new String[] {MsgHelper.getLogMsg("403-0004")});

		try{
			//resolves a relative path against the template location
			if(configure.isPathRelative()) {
				String templateSystemId = configure.getTemplateSystemID();
				if(templateSystemId != null){
					uri = FileUtil.fullPath(templateSystemId, uri);
				}
			}
			dict_ = (FlatDataDef)DictionaryFactory.getDictionary(null,
					uri,((byte)11));
		}catch(DictionaryException de){
			throw new InvalidDictionaryException("ERROR", "403-0001",de);
		}

		fieldSep = dict_.getFieldSeparator();
		recordSep = dict_.getRecSeparator();
		escape = dict_.getEscapeChar();
		// No record separator goes before the first record; serializeTree sets this after each
		// record it writes.
		writeRecSep_ = false;
		//the control characters will always be converted no just the delimited control
		//characters.
		recordSep =  convertControlChar(recordSep);
		fieldSep =  convertControlChar(fieldSep);

		// Any value but "true" in any letter case, or no attribute at all, turns validation off.
		if("TRUE".equalsIgnoreCase(validateStr))
			validate_ = true;
		else validate_ = false;

		// Cleared so the first field always looks its record up.
		crtRecord_ = null;

	}
	 
	/*
	 * Flat Serializer modifies a StringBuffer.
	 * This function goes throught the tree and when a record is encountered
	 * it writes it to the flat file.
	 */
	public void serializeTree(Node element, StringBuffer buffer, Writer writer,boolean isDelimited)
	throws OutputException {
		
		// Recursive. An element whose only child is text is a field, an element with element
		// children is a record, and records are written after all their fields are buffered.
		String nodeName = element.getNodeName();
		//holds true if there is no element in the 
		//child node list
		boolean isFieldElement = true;
		//gets the children of the element
		NodeList children = element.getChildNodes();
		int length = children.getLength();
		//tells the validator about the record or record set element
		if(validate_ && isRecordSet(nodeName)){
			try{
				validator.startElement(null,nodeName,nodeName,null);
			}catch(SAXException se){
				throw new OutputException("FATAL_ERROR",se);
			}
		}
		for(int i=0;i<length;i++){
			//gets the child item
			Node child = children.item(i);
			//switches on the type of node
			switch(child.getNodeType()){
			
				case Node.ELEMENT_NODE:
					serializeTree(child,buffer,writer,isDelimited);
					//if there is a child then the node is a record
					//this value is used below
					isFieldElement = false;
					break;
				
				// Text is used only when it is the element's sole child. The field's record is its
				// parent and the record set is its grandparent. The record definition is cached in
				// crtRecord_ and looked up again only when the parent name changes.
				case Node.TEXT_NODE:
					//the node is a field because there are no children
					if(length==1){
						//grab the value of the node
						String value = child.getNodeValue();
						//use a single space if the value is null
						value = (value != null)? value : " "; 
						//the field definition is needed for validation
						//and for columned output
						if(validate_
							|| !isDelimited){
							//check to see if the record has changed
							if(crtRecord_ == null || 
									!crtRecord_.getName().equals(
										element.getParentNode().getNodeName())){
								//find the record using the parent node and the
								//record set
								crtRecord_ = findRecord(element.getParentNode().getNodeName(),
												element.getParentNode().getParentNode().getNodeName());
								}
							//find the field in the dictionary so that it can be passed
							//with the value to the validator
							Field field = findField(crtRecord_,nodeName);
							//send the field
							if(validate_){
								try{
								validator.sendField(nodeName,value,field,null);
								}catch(CascadeException ce){
									throw new OutputException(ce.getErrorLevel(),ce);
								}
							}
							//write out the columned fields
							if(!isDelimited){
								// Columned fields need the field definition for length, filler and
								// alignment.
								printColumnedField(field,value,buffer);
							}
						}
						//write out the delimited fields
						if(isDelimited){
							// Each delimited field is buffered with a trailing separator, which is
							// removed when the record is written.
							printDelimitedField(value,buffer);
						}
						
					}
					break;
				default:
					break;
			}
		}
		try{
			//if this is a record and the record is not empty
			//set from above
			if(!isFieldElement){
				//if the buffer is empty then find the record using the node
				//name and the parent node
				if(buffer.length()==0 && length==1
						&& element.getFirstChild().getChildNodes().getLength()==0){
					
					// A record whose single child element is empty produced no text. Its
					// definition is looked up here so the record can still be written when the
					// dictionary marks it as empty.
					crtRecord_ = findRecord(nodeName,element.getParentNode().getNodeName());
				
				}
	
				//print the record if it is not empty
				//or the current record is empty
				if((buffer.length()>0)||(crtRecord_ != null && crtRecord_.isEmpty())){
					//send the record name and the print flag to the validator						
					if(validate_){
						try{
							// The validator gets the record first, then a start and end event for
							// the record element.
							validator.sendRecord(crtRecord_,true);
							validator.startElement(null,nodeName,nodeName,null);
							validator.endElement(null,nodeName,nodeName);
						}catch(SAXException se){
							throw new OutputException("FATAL_ERROR",se);
						}catch(CascadeException ce){
							throw new OutputException(ce.getErrorLevel(),ce);
						}
					}
					// The separator goes before every record but the first, so output has no
					// trailing separator. A record separator equal to char 255 is never written.
					if(writeRecSep_ && !recordSep.equals(String.valueOf((char)255)))
						writer.write(recordSep);
					//the delimeter must be chopped off of the end of the last field.
					if(isDelimited && buffer.length() > 0){
						// Drops fieldSep.length() characters, e.g. "a||b||" with "||" becomes
						// "a||b".
						for(int i = 0; i<fieldSep.length(); i++){
							//removes the last character from the buffer.
							buffer.deleteCharAt(buffer.length()-1);
						}
					}
					//writes out the record
					writer.write(buffer.toString());
					// Counts written records; used as the line number in validation log messages.
					lineNumber_++;
					if(validate_ ){
						if(validator.isDataError()){
							LoggerFactory.getLogger().error(MsgHelper.getLogMsg("900-1000",
									new String[]{buffer.toString(),String.valueOf(lineNumber_)}));
						}else if(validator.isStructureError()){
							LoggerFactory.getLogger().error(MsgHelper.getLogMsg("900-1001",
									new String[]{buffer.toString(),String.valueOf(lineNumber_)}));
						}
						validator.resetError();
					}
					//clears the buffer
					buffer.delete(0,buffer.length());
					writeRecSep_ = true;
					crtRecord_ = null;
				}
			}
			
			//flushes the stream
			writer.flush();
		
		}catch(IOException ioe){
			//if something goes wrong throw an output exception
			//with a fatal error level
			throw new OutputException("FATAL_ERROR",ioe);
		}
		// Closes the record set event opened before the children.
		if(validate_ && isRecordSet(nodeName)){
			try{
				validator.endElement(null,nodeName,nodeName);
			}catch(SAXException se){
				throw new OutputException("FATAL_ERROR",se);
			}
		}
		
	}


	/**
	 * Fits the value to the field length: longer values are cut and shorter ones padded with
	 * filler. E.g. length 6, value "abc", centre alignment, filler '_' gives "_abc__". An unknown
	 * alignment appends nothing.
	 */
	private void printColumnedField(Field field, String aValue,StringBuffer buffer) {

		char filler = field.getFillerChar();
		int align = field.getAlign();
		int length = field.getLength();
		String value = aValue;
		int differ = length-value.length();

		if (differ < 0) {
			value = aValue.substring(0,length);
		}

		switch(align) {
		case 0: //left
			buffer.append(value);

			// padding the field
			for(int i=0;i<differ;i++) {
				buffer.append(filler);
			}

			break;
		case 1: //centre

			// With an odd difference, the extra filler goes on the right.
			int semi_differ = differ/2;

			for(int i=0;i<semi_differ;i++) 
				buffer.append(filler);
			buffer.append(value);
			for(int i=0;i<differ-semi_differ;i++)                   
				buffer.append(filler);

			break;
		case 2: //right
			for(int i=0;i<differ;i++) {
				buffer.append(filler);
			}
			buffer.append(value);

			break;
		}

	}

	/* appends the value, escaped if needed, followed by the field separator */
	private void printDelimitedField(String aValue,StringBuffer buffer) {
		String value = aValue;
		// Escaping happens only when the dictionary asks for it and the value holds a separator or
		// the escape character.
		if(dict_.toEscape()){
			if(value.indexOf(fieldSep)!=-1 ||
					value.indexOf(recordSep)!=-1 ||
					value.indexOf(escape)!=-1 ){
					
					value = addEscape(value);	
			}
	
		}
		buffer.append(value);
		buffer.append(fieldSep);
	}

	/**
	 * Find a realRecord by the specified recordName and recordSetName from the dictionary
	 * @param recordName the realRecord name
	 * @param recordSetName the realRecordSet name
	 * @return a realRecord object
	 */
	private Record findRecord(String recordName,String recordSetName) throws OutputException {

		// Record names are matched only inside the named record set, and the first match wins.
		// Throws 503-0001 when either the set or the record is not found.
		Record retRecord = null;
		RecordSet retRecordSet = null;

		//iterate through the list of recordsets to find the record set
		Iterator it = dict_.getAllRecordSets().iterator();
		while(it.hasNext()) {
			RecordSet recordSet = (RecordSet)it.next();
			if(recordSet.getName().equals(recordSetName)) {
				retRecordSet = recordSet;
				break;
			}
		}

		if(retRecordSet !=null) {
			Iterator itr = retRecordSet.getRecords().iterator();
			while(itr.hasNext()) {
				Record record = (Record)itr.next();
				if(record.getName().equals(recordName)) {
					retRecord = record;
					break;
				}
			}
		}

		if (retRecord == null)
			throw new OutputException("ERROR", "503-0001",
					new String[] { recordName });

		return retRecord;

	}

	/**
	 * Determine whether the recordSetName is record set name
	 * @param recordSetName the realRecordSet name
	 * @return boolean true/false
	 */
	private boolean isRecordSet(String recordSetName) throws OutputException {
		// The dictionary's own name also counts as a record set.
		if(dict_.getName().equals(recordSetName))
			return true;

		RecordSet retRecordSet = null;

		//iterate through the list of recordsets to find the record set
		Iterator it = dict_.getAllRecordSets().iterator();
		while(it.hasNext()) {
			RecordSet recordSet = (RecordSet)it.next();
			if(recordSet.getName().equals(recordSetName)) {
				retRecordSet = recordSet;
				break;
			}
		}
	
		return ((retRecordSet !=null)?true:false);
		
			
	}

	/**
	 * Find a field by the specified filedName from the realRecord
	 * @param aRecord the record which containing the field 
	 * @param fieldName the field Name
	 * @return a field object
	 */
	public Field findField(Record aRecord, String fieldName) throws OutputException {

		// aRecord must not be null; throws 503-0002 when no field has that name.
		Field retField = null;
		Record realRecord = aRecord;

		Iterator itr = realRecord.getFields().iterator();
		while(itr.hasNext()) {
			Field field = (Field)itr.next();
			if(field.getName().equals(fieldName)) {
				retField = field;
				break;
			}
		}

		if (retField == null)
			throw new OutputException("ERROR", "503-0002",
					new String[] { fieldName, realRecord.getName()});

		return retField;

	}


	/**
	 * Add escape characters to the specific string
	 * @param value the string to be escaped
	 * @return the string after escaped
	 */
	private String addEscape(String value) {

		// Each escape character is doubled. The whole value is wrapped in escape characters only
		// if a separator occurs; otherwise the leading one is dropped. E.g. escape '"' and
		// separator ',': a,b gives "a,b", and a"b gives a""b.
		StringBuffer sb = new StringBuffer(value.length()+10);
		sb.append(escape);
		boolean addCloseEscape = false;
		
		for(int i=0; i<value.length();i++) {
			char c = value.charAt(i);
			if(escape == c) 
				sb.append(escape);
			// separators may be longer than one character
			else if(value.startsWith(fieldSep,i) || value.startsWith(recordSep,i)) addCloseEscape = true;

			sb.append(c);
		}
		if(addCloseEscape)
			sb.append(escape);
		else
			sb.deleteCharAt(0);
		return sb.toString();
	}
	
	/**
	 * Prints the object to standard output
	 * @param ob the Object to print
	 */
	private void debug(Object ob){
		System.out.println(ob);
	}

	/**
	 * Handles \r, \t, \n, \b and \' given as two characters.
	 */
	private String convertControlChar(String seprator){

		seprator = seprator.replaceAll("\\\\r","\r");
		seprator = seprator.replaceAll("\\\\t","\t");
		seprator = seprator.replaceAll("\\\\n","\n");
		seprator = seprator.replaceAll("\\\\b","\b");
		seprator = seprator.replaceAll("\\\\'","'");
		return seprator;

	}

}
