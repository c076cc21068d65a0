package com.selverix.transform.parser;

import com.selverix.transform.ErrorLocator;
import com.selverix.transform.kernel.EngineFactory;
import com.selverix.transform.util.EDIToolkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents an error in the data exposed by an EDI input stream.
 */
public class EDIInputException extends ParserException
{
    /**
     * Keys for message lookup, not message text. They must match the properties file exactly,
     * spelling included.
     */
    public static final String EDI_INPUT_TRAILER_PARSED = "transform.msg.edi.input.trailer.parsed";
    public static final String EDI_INPUT_UNB_LATE = "transform.msg.edi.input.unb.late";
    public static final String EDI_INPUT_SEGMENT_MANDATORY = "transform.msg.edi.input.segment.manadatory";
    public static final String EDI_INPUT_ELEMENT_MANDATORY = "transform.msg.edi.input.element.manadatory";
    public static final String EDI_INPUT_ELEMENT_NULL = "transform.msg.edi.input.element.null";
    public static final String EDI_INPUT_ELEMENT_INVALID = "transform.msg.edi.input.element.invalid";
    public static final String EDI_INPUT_MORE_ELEMENTS = "transform.msg.edi.input.more.elements";
    public static final String EDI_INPUT_MORE_COMPONENT_ELEMENTS = "transform.msg.edi.input.more.component.elements";
    public static final String EDI_INPUT_SEGMENT_TYPE_INVALID = "transform.msg.edi.input.segment.type.invalid";
    public static final String EDI_INPUT_GROUP_ONLY_ONE = "transform.msg.edi.input.group.only.one";
    public static final String EDI_INPUT_MORE_SEGMENTS= "transform.msg.edi.input.more.segments";
    public static final String EDI_INPUT_END = "transform.msg.edi.input.end";
    public static final String EDI_INPUT_SEGMENT_MIN = "transform.msg.edi.input.segment.min";
    public static final String EDI_INPUT_SEGMENT_MAX = "transform.msg.edi.input.segment.max";
    public static final String EDI_INPUT_SEGMENT_TYPE = "transform.msg.edi.input.segment.type";
    public static final String EDI_INPUT_LOOP_MIN = "transform.msg.edi.input.loop.min";
    public static final String EDI_INPUT_LOOPKID_MANDATORY = "transform.msg.edi.input.loopkid.mandatory";
    public static final String EDI_INPUT_SEGMENT_DELIMITER_REQUIRED = "transform.msg.edi.input.segment.delimiter.required";
    public static final String EDI_INPUT_SEGMENT_REQUIRED = "transform.msg.edi.input.segment.required";
    
    private String m_segmentId;
    private int m_errorCode;
    private int m_segmentCount;

    // Start of support of ErrorLocators

    public int   index = -1;
    
    /**
     * Only the locating constructors fill this; the (level, Throwable) constructor leaves it null.
     */
    private Collection m_errorLocators;

	public Collection getErrorLocators() {
		return m_errorLocators;
	}

    /**
     * Report an error at current position.
     * 
     * @param level The error level.
     * @param e The exception.
     */
    public EDIInputException (String level, Throwable e) {
        super(level, null, null, e);
    }
    
    /**
     * Report an error at current position.
     * 
     * @param systemId System ID of source document 
     * @param lineNumber Line number
     * @param len Length of this token
     * @param level The error level.
     * @param msgCode The error code to find the error message properties
     * @param parameters The insert parameters.
     */
    public EDIInputException (String systemId, String lineNumber, String charFrom, int len, String level, String msgCode, String[] parameters) {
        super(level, msgCode, parameters);
        init(systemId, lineNumber, charFrom, len);
    }

    /**
     * Report an error at current position.
     * No error level is given.
     * 
     * @param systemId System ID of source document 
     * @param lineNumber Line number
     * @param len Length of this token
     * @param msgCode The error code to find the error message properties
     * @param parameters The insert parameters.
     */
    public EDIInputException (String systemId, String lineNumber, String charFrom, int len, String msgCode, String[] parameters) {
        // The level stays null until logException(String) sets one.
        super((String)null, msgCode, parameters);
        init(systemId, lineNumber, charFrom, len);
    }

    /**
     * Builds exactly one ErrorLocator. Line and column text that cannot be parsed, including null,
     * becomes 0; for example "12" gives 12 and "" gives 0.
     */
    private void init(String systemId, String lineNumber, String charFrom, int len) {
        m_errorLocators = new ArrayList(1);
        int _lineNumber;
        try {
        	_lineNumber = Integer.parseInt(lineNumber);
        }catch (Exception e){
        	_lineNumber = 0;
        }
        int _charFrom;
        try {
        	_charFrom = Integer.parseInt(charFrom);
        }catch (Exception e){
        	_charFrom = 0;
        }
        
        // detailMessage is whatever the superclass constructor left at this point.
        m_errorLocators.add(new ErrorLocator(systemId, true, _lineNumber, _charFrom, len, detailMessage));
	    if (EngineFactory.gui_call) {
	    } 
    }
    
	/**
     * Report an error at current position.
     * 
     * @param systemId System ID of source document 
     * @param lineNumber Line number
     * @param len Length of this token
     * @param msgCode The error code to find the error message properties
     * @param parameters The insert parameters.
     * @param segment The list that represents the segment in error
     * @param errorCode     error code
     * @param segmentCount  the segment count in parsing process
     */
    public EDIInputException (String systemId, String lineNumber, String charFrom, int len, String msgCode, String[] parameters,
						        List segment, int errorCode, int segmentCount) {
        // Delegates to the constructor without a level, so the level stays null here too.
        this(systemId, lineNumber, charFrom, len, msgCode, parameters);
		m_errorCode = errorCode;
		m_segmentId = EDIToolkit.getSegmentId(segment);
		m_segmentCount = segmentCount;
	}

    /**
     * Report an error at current position.
     * 
     * @param systemId System ID of source document 
     * @param lineNumber Line number
     * @param len Length of this token
     * @param msgCode The error code to find the error message properties
     * @param parameters The insert parameters.
     * @param segmentId The string represents the segment in error
     * @param errorCode     error code
     * @param segmentCount  the segment count in parsing process
     */
    public EDIInputException (String systemId, String lineNumber, String charFrom, int len, String msgCode, String[] parameters,
						        String segmentId, int errorCode, int segmentCount) {
        this(systemId, lineNumber, charFrom, len, msgCode, parameters);
		m_errorCode = errorCode;
		m_segmentId = segmentId;
		m_segmentCount = segmentCount;
	}

	/**
	 * Setting the level and logging run under this instance's lock, so two callers cannot mix
	 * one's level with the other's log.
	 */
	public synchronized void logException(String level) {
		this.level = level;
		logException();
	}

	/**
	* returns the errorCode for this specific instance of EDIInputException
	* this errorCode is an error code that applies to the segment that was being
	* parsed at the time the exception occurred.
	*/
	public int getM_ErrorCode() {
		// Returns 0 when the exception was built by a constructor without segment details; the
		// segment id is then null.
		return m_errorCode;
	}

	/**
	* returns the SegmentId for this specific instance of EDIInputException
	* this segmentId is the Id of the segment that was being
	* parsed at the time the exception occurred.
	*/
	public String getM_SegmentId(){
		return m_segmentId;	
	}

	/**
	* returns the segment count in parsing process.
	*/
	public int getM_segmentCount(){
		return m_segmentCount;
	}

}
