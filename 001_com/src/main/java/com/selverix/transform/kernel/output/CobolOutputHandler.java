/*
 * Turns DOM output trees into fixed-layout COBOL records described by a copybook dictionary,
 * written as ASCII or EBCDIC bytes. setAttributeMap reads the padding and truncation settings,
 * setResult picks the destination, and the first output call loads the copybook and the encoding.
 * Each output call counts the OCCURS DEPENDING ON repetitions into loopCounts. writeElement then
 * finds elements named like top-level copybook records, and writeNode walks dictionary and output
 * nodes together, formatting leaves into the shared buffer, which is copied to the stream once a
 * record is complete. In multi-file mode every output call starts a new file or memory buffer, and
 * endDocument hands over or closes the last one.
 */
package com.selverix.transform.kernel.output;

import com.selverix.d2e.io.D2EOutputStream;
import com.selverix.d2e.io.IoUtility;
import com.selverix.d2e.util.translate.Translate;
import com.selverix.transform.CascadeException;
import com.selverix.transform.MultiResults;
import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.Cobol.SupportObject.CobolUtil;
import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;
import com.selverix.transform.util.Cobol.SupportObject.Occurs;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.flattext.InvalidDictionaryException;
import com.selverix.transform.util.io.FileUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes output trees as COBOL copybook records.
 */
public class CobolOutputHandler extends AbstractOutputHandler {

	static final byte ZERO_BYTE = (byte)0;
	static final Integer ZERO_INTEGER = new Integer(0);	
	static final char ZERO_CHAR = '0';
	static final char DECIMAL_POINT = '.';
	static final char PLUS_SIGN = '+';
	static final char MINUS_SIGN = '-';
	static final char SPACE_CHAR = ' ';
	
	public final static String ALIGN_LEFT = "left";
	public final static String ALIGN_RIGHT = "right";
	
	protected OutputStream outputStream = null;

	/**
	 * Rebuilt on each output call by collectLoopCounts and read by writeNode, both to bound
	 * depends-on tables and to fill loop-times fields.
	 */
	protected Map loopCounts = null; //depends-on field name -> occurrence count

	protected int bytesWritten;
	
	/**
	 * Root of the copybook loaded on the first output call; its direct children are the record
	 * layouts indexed in dictionaryChildren.
	 */
	protected CopybookNode dictionaryRoot = null;
	
	protected int encodingType = 1; // 1 = ASCII, 2 = EBCDIC
	
	/**
	 * When true, writeText puts the padding before a short value, right-aligning it; otherwise the
	 * padding follows the value.
	 */
	protected boolean leftPadding = false;
	
	protected char paddingChar = SPACE_CHAR;
	
	/**
	 * Fills the bytes of table occurrences missing below the upper bound; it is translated to
	 * EBCDIC before writing when encodingType is 2.
	 */
	protected char reoccurPaddingChar = ZERO_BYTE;
	
	/**
	 * Directive string resolved from the CobolIODirective attribute; when it is set, switchOutput
	 * wraps the destination stream with it.
	 */
	protected String ioDirective = null;
	
	/**
	 * Holds the bytes of the record being built; writeElement resets it for each record and copies
	 * it to the stream only after writeNode returns, so a record that fails part way never reaches
	 * the output.
	 */
	protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	/**
	 * Top-level copybook records keyed by data name; when two records share a name, the later one
	 * wins.
	 */
	private Map dictionaryChildren = null;
	
	/**
	 * Whether text longer than its field is cut instead of rejected; truncateOption then decides
	 * which end is kept.
	 */
	private boolean truncateData = false;
	
	private String truncateOption = null;
		
	/**
	 * Set by setResult when the StreamResult has neither a stream nor a system id; the next output
	 * call then creates memoryStream.
	 */
	private boolean deferredBuffer = false;

	/**
	 * In-memory destination, used when no stream or file is given and for each file in multi-file
	 * mode without a system id; memoryBytes reads it.
	 */
	private ByteArrayOutputStream memoryStream = null;

	/**
	 * Failure from opening the system id file in setResult, kept so that the next output call can
	 * raise it as FATAL_ERROR.
	 */
	private IOException openError = null;

	/**
	 * @param conf
	 */
	public CobolOutputHandler(Configure conf) {
		super.configure = conf;
	}

	@Override
	public void setAttributeMap(Map attrMap){
		// The formatter settings depend on the attribute map, so they are reloaded whenever the
		// map is replaced.
		super.setAttributeMap(attrMap);
		loadFormatter();
	}
	
	/**
	 * Reads padding and truncation settings from the configured formatter named by the
	 * COBOLFORMATTER attribute; with no formatter the defaults stay. PaddingChar and
	 * ReoccurPaddingChar go through CommonUtil.getDelimiter, and only the first resulting
	 * character is kept. Settings applied before a failing variable stay in effect. A
	 * TransformException goes to the error handler, and any CascadeException from it is dropped;
	 * other exceptions are only logged.
	 */
	private void loadFormatter(){
		Variable key = (Variable) super.attributeMap.get(
			"COBOLFormatter".toUpperCase());
		String formatterKey = null;
		if (key != null){
			try{
			  formatterKey = key.getValue();
			}catch(Exception e){
				LoggerFactory.getLogger().warn(e.toString());
			}
		}		
		Map formatter = super.configure.getItem(12, formatterKey);

		if (formatter == null)
			return;

		Variable leftPaddingVar = (Variable) formatter
			.get("LeftPadding");
		Variable paddingCharVar = (Variable) formatter
			.get("PaddingChar");
		Variable reoccurPaddingCharVar = (Variable) formatter
			.get("ReoccurPaddingChar");
		Variable truncateDataVar = (Variable) formatter
			.get("TruncateData");		
		Variable truncateOptionVar = (Variable) formatter
			.get("TruncateOption");		

		try {
			if (leftPaddingVar != null &&
				leftPaddingVar.getValue().equalsIgnoreCase("true"))
				leftPadding = true;
			if(paddingCharVar != null &&
				paddingCharVar.getValue().length() > 0)
				paddingChar = CommonUtil.getDelimiter(paddingCharVar
					.getValue()).charAt(0);
			if(reoccurPaddingCharVar != null &&
				reoccurPaddingCharVar.getValue().length() > 0)
				reoccurPaddingChar = CommonUtil.getDelimiter(
					reoccurPaddingCharVar.getValue()).charAt(0);
			if(truncateDataVar != null && 
				truncateDataVar.getValue().equalsIgnoreCase("true")){
				truncateData = true;
				if(truncateData)
					truncateOption = truncateOptionVar.getValue();					
			}
		} catch (TransformException te) {
			try{
			  errorHandler.handleException(te);
			}catch(CascadeException ce){
			}
		} catch(Exception e){
			LoggerFactory.getLogger().error(e.toString());					
		}
	}

	@Override
	public void output(Node element) throws OutputException {
		// Dictionary and encoding are loaded only on the first call; later calls reuse them.
		if (!written) { //Applying new format
			written = true;
			try {
				loadDictionary();
				Variable encVar = (Variable)super.attributeMap.get(
					"encoding".toUpperCase());
				String enc = (encVar != null) ? encVar.getValue() : null;
				if (enc != null)
					setEncoding(enc.toUpperCase());
			} catch (InvalidDictionaryException ide) {
				throw new OutputException(ide.getErrorLevel(), ide);
			} catch (TransformException te) {
				throw new OutputException(te.getErrorLevel(), te);
			}catch(IOException ioe){
				throw new OutputException("FATAL_ERROR", ioe);
			}
		}
		if (LoggerFactory.getLogger()!=null&&LoggerFactory.getLogger().isDebugEnabled())
			LoggerFactory.getLogger().debug("Start to write out Flat text tree");
		if(super.resultType == STREAM_RESULT){ // stream result
			// An error saved by setResult surfaces here, before anything is written.
			if (openError != null)
				throw new OutputException("FATAL_ERROR", openError);
			// With an existing stream, switchOutput may apply the I/O directive; in multi-file
			// mode it also opens the next file or memory buffer for this call.
			if (outputStream != null || super.multiFile){
				try{
					switchOutput();
				}catch(IOException ioe){
					throw new OutputException("FATAL_ERROR", ioe);
				}catch(TransformException te){
					throw new OutputException(te.getErrorLevel(), te);
				}catch(Throwable e){
					e.printStackTrace();
					throw new OutputException("FATAL_ERROR", e);
				}
			}
			else if(deferredBuffer){
				memoryStream = new ByteArrayOutputStream(2048);
				outputStream = memoryStream;
				deferredBuffer = false;
			}
			if (outputStream != null) {
				try{
					// Counts are rebuilt for each element, so depends-on values from an earlier
					// record never carry over.
					loopCounts = new HashMap();
					collectLoopCounts(loopCounts, element, dictionaryRoot);
					writeElement(element);
				}catch(IOException ioe){
					throw new OutputException("FATAL_ERROR", ioe);
				}catch(Throwable e){
					e.printStackTrace();
					throw new OutputException("FATAL_ERROR", e);
				}
	 		}
	 	}else if (super.resultType == UNKNOWN_RESULT){ // undefined result type
			throw new OutputException("ERROR", "300-0004", new String[] {"COBOL"});
		}else{
			throw new OutputException("ERROR", "300-0001", new String[] {"COBOL"});
		}
	}
	
	/**
	 * Resolves the STRUCTURE attribute against the template location when paths are relative, and
	 * joins the template system id and the path with "@@@" to form the lookup key. The copybook is
	 * then loaded with the COBOL type taken from IsCOBOL85FreeFormat (default true) and
	 * CopybookFormatType (default FIX). A missing or empty STRUCTURE raises 403-0001, as does any
	 * DictionaryException. ioDirective is resolved first, so a failing directive lookup stops the
	 * call before the copybook is read.
	 */
	private void loadDictionary() 
		throws InvalidDictionaryException, TransformException, IOException{
		String uri = null;
		String validateStr = null;
		Variable uriVar = (Variable) super.attributeMap
			.get("structure".toUpperCase());
		ioDirective = resolveIoDirective();
			
		if (uriVar != null)
			uri = uriVar.getValue();
		if (uri == null || uri.length() == 0){
			throw new InvalidDictionaryException("ERROR", "403-0001",
					new String[] {MsgHelper.getLogMsg("403-0004")});
		}
			
		try {
			
			String templateSystemId = super.configure.getTemplateSystemID();
			if (super.configure.isPathRelative() && templateSystemId != null) {
				uri = FileUtil.fullPath(templateSystemId, uri);
			}
			uri = templateSystemId + "@@@"
					+ uri;		
			
			Variable tmpVar = (Variable) super.attributeMap.get("IsCOBOL85FreeFormat"
							.toUpperCase());
			String is85Free = "true";
			if(tmpVar != null)
			  is85Free = tmpVar.getValue();
			  
			tmpVar = (Variable) super.attributeMap.get("CopybookFormatType".toUpperCase());
			String copybookFormat = "FIX";
			if(tmpVar != null)
			  copybookFormat = tmpVar.getValue();
			byte cobolType = CobolUtil.getCobolType(is85Free, copybookFormat);
			dictionaryRoot = (CopybookNode) DictionaryFactory.getDictionary(null, uri, cobolType);
			dictionaryChildren = new HashMap();
			List children = dictionaryRoot.getChildren();
			int size = children.size();
			for(int i=0; i<size; i++){
				CopybookNode dicChild = (CopybookNode) children.get(i);			
				String dicName = dicChild.getDataName();
				dictionaryChildren.put(dicName, dicChild);
			}
		} catch (DictionaryException de) {
			de.printStackTrace();
			throw new InvalidDictionaryException("ERROR", 
				"403-0001", de);
		}
	}
	
	/**
	 * Sets the output encoding, ASCII or EBCDIC. A null encoding leaves
	 * the current encoding unchanged.
	 * 
	 * @param encoding type of encoding.
	 */
	public void setEncoding(String encoding) throws OutputException{
		if (encoding == null)
			return;
		if("ASCII".equalsIgnoreCase(encoding)){
			encodingType = 1;
		}else if("EBCDIC".equalsIgnoreCase(encoding)){
			encodingType = 2;
		}else{
			// Only ASCII and EBCDIC, in any letter case, are accepted; anything else raises
			// 405-0006.
			throw new OutputException("ERROR", "405-0006");
		}
	}
	
	/**
	 * Appends the bytes for one dictionary node to buffer, recursing through groups. A data length
	 * of 0 marks a group: its dictionary children are matched in order against the output node's
	 * children. A missing output child raises 505-0002 and a name mismatch raises 505-0001. Leaves
	 * are formatted by writeValue.
	 */
	public void writeNode(CopybookNode dicNode, Node outputNode) throws OutputException, IOException{
		dicNode.getDataName();
		/* The dicNode do not have the certain value, so treat it as 
		 * a group item.
		 */
		int longth = 0;
		if((longth = dicNode.getDataLength()) == 0){
			boolean isRedefineGroup = dicNode.isRedefineGroup();
			List dicChildren = dicNode.getChildren();
			int size = dicChildren.size();
			Node child = outputNode.getFirstChild();			
			for(int i=0; i<size; i++){
	   			CopybookNode dicChild = (CopybookNode) dicChildren.get(i);
	   			String dicChildName = dicChild.getDataName();
	   			if(child == null)
	   				throw new OutputException("ERROR", "505-0002", 
	   					                      new String[] {dicChildName});
	   			String outputChildName = child.getNodeName();
	   			if(!dicChildName.equals(outputChildName)){
	   				// In a REDEFINES group a non-matching dictionary child is skipped without
	   				// advancing the output child, so the next alternative is tried against the
	   				// same node.
	   				if(isRedefineGroup)
	   					continue;
	   				else{
	   					throw new OutputException("ERROR", "505-0001", 
	   						                      new String[] {outputChildName});
	   				}
	   			}
	   			
	   			if(isRedefineGroup)//REDEFINES group, consider the first matching branch only
	   				i=size;
	   			Occurs occurs = dicChild.getOccurs();
	   			if(occurs != null){
	   				// Fixed tables use the picture's upper bound; depends-on tables use the count
	   				// gathered by collectLoopCounts, or 0 when that field was never counted.
	   				int upperBound = 0;
	   				if(occurs.isFix())
	   					upperBound = occurs.getUpperBound();
	   				else{
		   				//DependsOn fields are all aggregated in loopCount
		   				String dependsOn = occurs.getDependsOn();
		   				Integer loopValue = (Integer)loopCounts.get(dependsOn);
		   				if(loopValue == null)
		   					upperBound = 0;
		   				else
		   				    upperBound = loopValue.intValue();
	   				}
	   				
	   				int loop = 0;
	   				int occurSize = 0;
	   				
	   				// Writes at least one occurrence, then keeps consuming following siblings with
	   				// the same name. occurSize is measured from the buffer each pass, so afterwards
	   				// it holds the size of the last occurrence only.
	   				do{
				   		bytesWritten = 0;
				   		int occurStart = buffer.size();
	 	  		   		writeNode(dicChild, child);
	 	  		   		occurSize = buffer.size() - occurStart;
	  	  		   		loop++;
	  	  		   		child = child.getNextSibling();
	  	  		   		if(child == null)
	  	  		   			break;
				   		outputChildName = child.getNodeName();
	  	  		    	if(!dicChildName.equals(outputChildName))
	  	  		    		break;	  	  			  
	   				}while(true);
	   				
	   				// Because at least one occurrence is always written, a bound of 0 makes the
	   				// table fail here; 505-0004 reports the bounds 0 and upperBound together with
	   				// the count actually written.
	   				if(loop > upperBound)
	   					throw new OutputException("ERROR", "505-0004", 
	   							                  new String[]{dicChildName,
	   							                               ZERO_INTEGER.toString(),
	   														   Integer.toString(upperBound),
	   														   Integer.toString(loop)});
	   				if(loop < upperBound){
	   					/*When writing fewer items than the upper bound in
	   					 * the dictionary, fill each missing occurrence with
	   					 * as many reoccur padding characters as the last
	   					 * occurrence wrote bytes.
	   					 */
	   					int padSize = upperBound - loop;
	   					int padByte = (encodingType == 2)
	   						? Translate.bytesToBytes(Translate.A2E, new byte[]{(byte) reoccurPaddingChar})[0]
	   						: reoccurPaddingChar;
	   					for(int k=0; k<padSize; k++){
	   						for(int j = 0; j < occurSize; j++){
	   							buffer.write(padByte);
	   						}
	   					}  
	   				}
	   			}//occurs != null
	   			else{
		   			writeNode(dicChild, child);
		   			child = child.getNextSibling(); 				
	   			}
	   		}
		}
		else{
			String value = null;
		    try{	
		    	// Loop-times fields take their value from the counts gathered for this record, so
		    	// the written count matches the depends-on table; a field that was never counted
		    	// writes 0.
		    	if (dicNode.isLoopTimesField()){
			        Integer occurTimes = (Integer) loopCounts
		                .get(dicNode.getDataName());
		            if(occurTimes == null)
		                occurTimes = ZERO_INTEGER;
		            value = occurTimes.toString();	            
			    }else{
				    // A leaf's value is the text of its first child; an empty element yields null.
				    Node firstChild = outputNode.getFirstChild();
				    if(firstChild != null)
	                    value = firstChild.getNodeValue();
	            }				
		    }catch(NullPointerException ex) {
		    	throw new OutputException("ERROR", ex);
		    }catch(Exception e){
		    	throw new OutputException("ERROR", e);
		    }
	        // A missing value falls back to the first dictionary default, then to an empty string,
	        // which writeText pads and formatNumeric turns into zeros.
	        value = value != null 
	        	       ? value
	        	       : dicNode.getDefaultValue() != null
	        	       ?(String)dicNode.getDefaultValue().get(0)
				   :"";
	        writeValue(dicNode, value);			
		}
	}
	
	/**
	 * Writes length copies of paddingChar, encoded the same way as the data.
	 */
	private final void writePadding(int length)throws OutputException, IOException{
		char value[] = new char[length];
		Arrays.fill(value, paddingChar);
		buffer.write(toBytes(new String(value)));
	}
	
	/**
	 * Dispatches on data type. Numeric values are formatted and encoded by toNumericBytes,
	 * alphanumeric and alphabetic values are padded or truncated by writeText, and other types
	 * write nothing. Any OutputException is replaced by 505-0003, which names the field, its
	 * picture string and the rejected value.
	 */
	private final void writeValue(CopybookNode dicNode, String value) 
		throws OutputException, IOException{
		int dataType = dicNode.getDataType();
		byte[] buf = null;
		try{
			switch(dataType){
			case CopybookNode.TYPE_NUMERIC: // numeric
				buf = toNumericBytes(dicNode, value);
				buffer.write(buf);
				bytesWritten += buf.length;
				break;
			case CopybookNode.TYPE_ALPHANUMERIC:
			case CopybookNode.TYPE_ALPHABETIC: // text
				this.writeText(value, dicNode.getDataLength());
				break;
			default:
				break;
			}
		}catch(OutputException oe){
			oe.printStackTrace();
			throw new OutputException("ERROR", "505-0003",
					new String[]{dicNode.getDataName(),
							     dicNode.getPictureString(),
								 value});
		}
		return;
	}

	/**
	 * Fits value to length characters. A shorter value gets padding on the side set by
	 * leftPadding; a longer one raises 505-0005 unless truncation is on.
	 */
	private final void writeText(String value, int length) 
		throws OutputException, IOException{
	   	
		int valueLen = value.length();
		int padding = length - valueLen;
		if(padding < 0){
			if(!truncateData)
				throw new OutputException("ERROR", "505-0005");
			//cut off the end of the value
			if(ALIGN_RIGHT.equalsIgnoreCase(truncateOption))				
				value = value.substring(0, length);
			else //default : cut off the start of the value
				value = value.substring(-padding);
			bytesWritten += value.length();
			buffer.write(toBytes(value));
		}else if (padding == 0){
			bytesWritten += value.length();
			buffer.write(toBytes(value));
		}else{
			if(leftPadding){
				writePadding(padding);
				buffer.write(toBytes(value));
			}
			else{
				buffer.write(toBytes(value));
				writePadding(padding);
			}
			bytesWritten += value.length();
			bytesWritten += padding;
		}
   }
   
   /**
    * Encodes with the platform default charset, then maps the bytes through the Translate.A2E
    * table when EBCDIC is selected.
    */
   private final byte[] toBytes(String value){
	  byte[] buf = null;
	  if( encodingType == 2){ // EBCDIC
		  buf = Translate.bytesToBytes(Translate.A2E, value.getBytes());
	  }else{
	   	  buf = value.getBytes();
	   }	
	   return buf;
   }
   
   /**
    * Formats the value into picture digits with formatNumeric and raises 505-0005 when that
    * returns null.
    */
   private final byte[] toNumericBytes(CopybookNode dicNode, String value)
   		throws OutputException{
   	   int usage = dicNode.getUsage();
   	   byte[] buf = null;
   	   String valValue = null;
   	   if((valValue= formatNumeric(dicNode, value)) != null){
   	       // Usage 5 is packed into COMP-3 bytes; binary usages become big-endian two's
   	       // complement of the field's length; usages 7 and 0 are written as character digits.
   	       if(usage == CopybookNode.USAGE_COMP_3){ // packed decimal
   		       buf = CobolUtil.constructComp3(valValue);
   	       }else if(dicNode.isBinary()){
   	           // Example: "-0001" for a 2-byte field gives the BigInteger array {0xff}; filling
   	           // with 0xff and copying it right-aligned yields {0xff, 0xff}, the two's complement
   	           // of -1. Non-negative values are filled with 0.
   	           byte[] num = new BigInteger(valValue).toByteArray();
   	           buf = new byte[dicNode.getDataLength()];
   	           Arrays.fill(buf, num[0] < 0 ? (byte) 0xff : 0);
   	           System.arraycopy(num, 0, buf, buf.length - num.length, num.length);
   	       }else if(usage == CopybookNode.USAGE_DISPLAY 
   	           	|| usage == CopybookNode.USAGE_NONE){
   	           buf = toBytes(valValue);
   		   }
   	   }else{
   		   throw new OutputException("ERROR", "505-0005");
   	   }
   	   return buf;
    }
   
    /**
     * Turns a text number into the digit string the picture needs, with the decimal point removed,
     * or returns null when it does not fit. A leading sign is stripped first, and a minus on an
     * unsigned field is rejected. Only digits and points may remain, and an empty value passes
     * through as all zeros.
     */
    private final static String formatNumeric(CopybookNode dicNode, String value){
		char first = (value.length() > 0) ? value.charAt(0) : 0;
		if (first == MINUS_SIGN || first == PLUS_SIGN) {
			if(first ==MINUS_SIGN && !dicNode.isSigned())
				return null;
			else
				value = value.substring(1);
		}
		try {
			Double.parseDouble(value);//check for value format !
		} catch (NumberFormatException e) {
			if(value.length() > 0)
				return null;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != DECIMAL_POINT && (c < '0' || c > '9'))
				return null;
		}
		int len = value.length();
		StringBuffer ret = new StringBuffer();
		boolean validate = false;
		int before = dicNode.getBeforeDecimalPoint();
		int after = dicNode.getAfterDecimalPoint();
		int index = value.indexOf(DECIMAL_POINT);
		int zeroPadding = 0;
		// Returns null when the digits exceed the picture. Example: before 4, after 0, "42" gives
		// "0042"; before 3, after 2, "7" gives "00700".
		if (index == -1) { //Integer
			if (len <= before) {
				zeroPadding = before - len;
				appendZeros(ret, zeroPadding);
				ret.append(value);
				appendZeros(ret, after);
				validate = true;
			}

		} else {
			// Example: before 3, after 2 and "12.5" give index 2 and rAfter 1, which fit, so one
			// leading and one trailing zero produce "01250".
			int rAfter = len - index - 1;
			if (before >= index && rAfter <= after) {
				zeroPadding = before - index;
				appendZeros(ret, zeroPadding);
				ret.append(value.substring(0, index));
				ret.append(value.substring(index+1));
				zeroPadding = after - rAfter;
				appendZeros(ret, zeroPadding);
				validate = true;
			}
		}
		String retValue = null;
		if (validate) {
			// On an unsigned field a plus sign is simply dropped; on a signed field a value
			// without a sign counts as positive.
			if(dicNode.isSigned()){
				if(first != MINUS_SIGN)
				  first = PLUS_SIGN;
				// A packed or binary number keeps a minus in front, where it is read. A
				// separate sign goes in front when the sign position is 0, otherwise at the end;
				// any other sign is folded into the last digit character.
				if(dicNode.getUsage() == CopybookNode.USAGE_COMP_3 || dicNode.isBinary()){
					if(first == MINUS_SIGN)
						ret.insert(0, first);
				}
				else if(dicNode.isSeperateSign()){
					if(dicNode.getSignPosition() == CopybookNode.SIGN_LEADING)
						ret.insert(0, first);
					else
					  	ret.append(first);
				}	  
				else{
					int lastChar = ret.length()-1;
					ret.setCharAt(lastChar,
						CobolUtil.getSignNumberChar(first, ret.charAt(lastChar)));
				}
			}
			retValue = ret.toString();
		}
		return retValue;
    }
	
	private final static void appendZeros(StringBuffer sb, int len) {
		for (int i = 0; i < len; i++) {
			sb.append(ZERO_CHAR);
		}
	}

	/**
	 * Chooses the destination. A StreamResult's own stream is used as given. A system id opens a
	 * buffered file at once, except in multi-file mode, where switchOutput opens one file per
	 * output call. With neither, output is deferred to memory. A result that is not a StreamResult
	 * leaves resultType as it was.
	 */
	@Override
	public void setResult(Result result) {
		super.result = result;
		openError = null;
		if(result instanceof StreamResult){
			super.resultType = STREAM_RESULT; // stream result
			super.multiFile = result instanceof MultiResults;
			StreamResult sr = (StreamResult)result;
			if(sr.getOutputStream() != null)
			  outputStream = sr.getOutputStream();
			else if(sr.getSystemId() != null){
				this.systemId = sr.getSystemId();
				try{
					if(!super.multiFile)
				      outputStream = new BufferedOutputStream(FileUtil.getOutputStream(systemId));
				}catch(IOException ioe){
					LoggerFactory.getLogger().warn(ioe.getMessage());
					outputStream = null;
					openError = ioe;
				}	
			}else
				deferredBuffer = true;
		}
		return;
	}

	/**
	 * Closes the destination, including a stream that the caller supplied through the
	 * StreamResult. In multi-file mode without a system id, the last memory buffer is first added
	 * to the MultiResults. Flush and close failures are only logged.
	 */
	@Override
	public void endDocument()  throws OutputException {
		//When output of the last file, use outputStream
		if(super.multiFile && this.systemId == null){
			if(outputStream == null)
				return;
			try{
				outputStream.flush();
			}catch(IOException ioe){
				LoggerFactory.getLogger().warn(ioe.toString());
			}
			((MultiResults)super.result).addResult(memoryBytes());
			try{
				outputStream.close();
			}catch(IOException ioe){
				LoggerFactory.getLogger().warn(ioe.toString());					
			}
			return;
		}
		if(outputStream != null){
			try{
				outputStream.flush();
				outputStream.close();			
			}catch(IOException ioe){
				LoggerFactory.getLogger().warn(ioe.toString());					
			}
		}
	}
	
	/**
	 * Returns the bytes of memoryStream, or, when memoryStream is unset, those of the current
	 * stream cast to ByteArrayOutputStream.
	 */
	private byte[] memoryBytes(){
		return (memoryStream != null ? memoryStream
				: (ByteArrayOutputStream) outputStream).toByteArray();
	}

	/**
	 * Prepares the destination for one output call. In multi-file mode with a system id, it closes
	 * the previous file and opens the next one, named by FileUtil.appendPostfix from the current
	 * fileCounter, which is then incremented; the name is registered with MultiResults before the
	 * file is opened. Without a system id, it hands the previous memory buffer's bytes to
	 * MultiResults and starts a new 2048-byte buffer. Finally, any I/O directive wraps the stream
	 * unless it already is a D2EOutputStream.
	 */
	public void switchOutput() throws Exception{
		if(super.multiFile){
			if(systemId != null){
 				if(outputStream != null){
					try{
						outputStream.flush();
						outputStream.close();
					}catch(IOException ioe){
						LoggerFactory.getLogger().warn(ioe.toString());				
					}	
				} 				 		
				String filename = FileUtil.appendPostfix(systemId, super.fileCounter++);
				((MultiResults)super.result).addResult(filename);			
				try{
					outputStream = new BufferedOutputStream(FileUtil.getOutputStream(filename));
				}catch(IOException ioe){
					LoggerFactory.getLogger().warn(ioe.getMessage());
					outputStream = null;
					throw ioe;
				}				
			}else{
				if(outputStream != null){
					outputStream.flush();
					((MultiResults)super.result).addResult(memoryBytes());
					try{
						outputStream.close();
					}catch(IOException ioe){
						LoggerFactory.getLogger().warn(ioe.toString());					
					}					
				}
				memoryStream = new ByteArrayOutputStream(2048);
				outputStream = memoryStream;
			}
		}
		if(ioDirective != null 
		      && !(outputStream instanceof D2EOutputStream)){
			IoUtility ioUtility = new IoUtility();
			outputStream = ioUtility.createOutputStream(ioDirective,
					"cobolOutput", outputStream);
		}
		return;
	}
	/*
	 * Counts the occurrences of each OCCURS DEPENDING ON item, keyed by
	 * its depends-on field name.
	 */
	private final void collectLoopCounts(Map map,
			               Node outputNode, CopybookNode dicNode)
		throws OutputException{
		// For a depends-on table, the given node and every directly following sibling of the same
		// name count as occurrences: three consecutive ITEM elements store 3. When the same
		// depends-on key is met again, its count must match or 505-0006 is raised. The node's own
		// children are searched last, by collectChildren.
		Occurs occurs = dicNode.getOccurs();
		if(occurs != null && !occurs.isFix()){
			int loop = 1; //number of table occurrence values
			String key = occurs.getDependsOn();
			Node next = outputNode.getNextSibling();
			String dicName = dicNode.getDataName();
			while(next != null){
				if(!dicName.equals(next.getNodeName()))
					break;
				loop++;
				collectChildren(map, next, dicNode);
				next = next.getNextSibling();
			}
			Integer value = (Integer)map.get(key);
			if(value == null)
				map.put(key, new Integer(loop));
			else{
				if(loop != value.intValue()){
					throw new OutputException("ERROR", "505-0006",
							new String[]{key, value.toString(),
							             (new Integer(loop)).toString()});
				}
			}
		}
		collectChildren(map, outputNode, dicNode);
	}
	
	/**
	 * Walks the dictionary children in order against the output children. A match recurses through
	 * collectLoopCounts and then skips every consecutive output node of the same name, since that
	 * call has already covered them. A dictionary child with no matching output child is passed
	 * over without moving the output cursor.
	 */
	private final void collectChildren(Map map,
			              Node outputNode, CopybookNode dicNode)
		throws OutputException{
		
	    Node outputChild = outputNode.getFirstChild();
	    List dicChildren = dicNode.getChildren();
	    int childrenSize = dicChildren.size();
		  
	    for(int i=0; i<childrenSize; i++){
	    	CopybookNode dicChild = (CopybookNode) dicChildren.get(i);
	    	String dicChildName = dicChild.getDataName();
	    	if(outputChild != null 
	    			&& dicChildName.equals(outputChild.getNodeName())){
	    		collectLoopCounts(map, outputChild, dicChild);
	    		while(outputChild != null 
	    				&& dicChildName.equals(outputChild.getNodeName())){
	    			outputChild = outputChild.getNextSibling();
	    		}
		    }
		}
	}
	
	/**
	 * Finds records by element name among the top-level copybook entries. A match is written as
	 * one record, any other element is searched through its children, and an unmatched element
	 * without children raises 505-0001.
	 */
	private void writeElement(Node outputNode) 
		throws OutputException, IOException{
		String outputName = outputNode.getNodeName();
		CopybookNode dicNode = (CopybookNode)dictionaryChildren.get(outputName);
		Node child = null;
		if(dicNode != null){
			buffer.reset();
			writeNode(dicNode, outputNode);
			buffer.writeTo(outputStream);
			return;
		}else{
			if((child = outputNode.getFirstChild())==null){
				throw new OutputException("ERROR", "505-0001",
						          new String[]{outputName});
			}
		    while(child != null){
		    	writeElement(child);
		    	child = child.getNextSibling();
		    }			
		}
	}
	
	/**
	 * Returns null when no CobolIODirective attribute is set. Otherwise the upper-cased name is
	 * resolved by CobolUtil.getIODirStr, and any failure there becomes a FATAL_ERROR
	 * TransformException.
	 */
	public String resolveIoDirective() throws TransformException{
		Variable ioVar = (Variable) super.attributeMap
  	  		.get("CobolIODirective".toUpperCase());
		String ioName = null;
		if(ioVar != null)
			ioName = ioVar.getValue();
		if(ioName == null)
			return null;
		ioName = ioName.toUpperCase();
		String ioDirStr = null;
		try{
			ioDirStr = CobolUtil.getIODirStr(ioName, super.configure);
		}catch(Exception e){
			throw new TransformException("FATAL_ERROR", e);
		}
		
		return ioDirStr;
	}

	private static void logDebug(Object obj){
		System.out.println("<D>COBOLOutputHandler: " + obj);
	}
}
