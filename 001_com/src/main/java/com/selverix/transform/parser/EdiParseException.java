/*
 * Carries an EDI parse error with a message code and format arguments. The location-based
 * constructors also build one ErrorLocator from a system id, a line and a column, and they chain
 * into initLocators. The two nine-argument constructors add an EDI error code, a segment id and a
 * segment count on top of that. A level may be given at construction or set later through
 * setLevel, which also calls logException.
 */
package com.selverix.transform.parser;

import com.selverix.transform.ErrorLocator;
import com.selverix.transform.kernel.EngineFactory;
import com.selverix.transform.util.EDIToolkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EdiParseException extends ParserException {

	/**
	 * Message key strings for the msgCode constructor argument.
	 */
	public static final String MSG_TRAILER_PARSED = "transform.msg.edi.input.trailer.parsed";
	public static final String MSG_UNB_LATE = "transform.msg.edi.input.unb.late";
	public static final String MSG_SEGMENT_MANDATORY = "transform.msg.edi.input.segment.manadatory";
	public static final String MSG_ELEMENT_MANDATORY = "transform.msg.edi.input.element.manadatory";
	public static final String MSG_ELEMENT_NULL = "transform.msg.edi.input.element.null";
	public static final String MSG_ELEMENT_INVALID = "transform.msg.edi.input.element.invalid";
	public static final String MSG_MORE_ELEMENTS = "transform.msg.edi.input.more.elements";
	public static final String MSG_MORE_COMPONENT_ELEMENTS =
			"transform.msg.edi.input.more.component.elements";
	public static final String MSG_SEGMENT_TYPE_INVALID =
			"transform.msg.edi.input.segment.type.invalid";
	public static final String MSG_GROUP_ONLY_ONE = "transform.msg.edi.input.group.only.one";
	public static final String MSG_MORE_SEGMENTS = "transform.msg.edi.input.more.segments";
	public static final String MSG_END = "transform.msg.edi.input.end";
	public static final String MSG_SEGMENT_MIN = "transform.msg.edi.input.segment.min";
	public static final String MSG_SEGMENT_MAX = "transform.msg.edi.input.segment.max";
	public static final String MSG_SEGMENT_TYPE = "transform.msg.edi.input.segment.type";
	public static final String MSG_LOOP_MIN = "transform.msg.edi.input.loop.min";
	public static final String MSG_LOOPKID_MANDATORY =
			"transform.msg.edi.input.loopkid.mandatory";
	public static final String MSG_SEGMENT_DELIMITER_REQUIRED =
			"transform.msg.edi.input.segment.delimiter.required";
	public static final String MSG_SEGMENT_REQUIRED =
			"transform.msg.edi.input.segment.required";

	/**
	 * Public and starting at -1; nothing in this class changes it.
	 */
	public int index = -1;

/* additional error data */
	private String segmentId;
	private int errorCode;
	private int segmentCount;
	private Collection locators;
	private int lineNumber;
	
	/**
	 * Wraps a cause with a level and no message code. No locators are built, so getErrorLocators
	 * returns null and the line, code and count getters return 0.
	 */
	public EdiParseException( String level, Throwable throwable )
	{
		super( level, null, null, throwable );
	}

	/**
	 * This constructor is used to create an EdiParseException with an error level
	 *  and the location given by the filename, lineNumber and charFrom.
 	 * @param systemId
	 * @param _lineNumber
	 * @param _charFrom
	 * @param level
	 * @param msgCode
	 * @param formatArgs
	 */
	public EdiParseException( String systemId, String _lineNumber, String _charFrom,
		int len, String level, String msgCode, String[] formatArgs )
	{
		super( level, msgCode, formatArgs );
		initLocators( systemId, _lineNumber, _charFrom, len );
	}
	
	/**
	 * This constructor is used to create an EdiParseException with the location
	 *  given by the filename, lineNumber and charFrom.
	 * @param systemId
	 * @param formatArg1 (lineNumber)
	 * @param formatArg2 (charFrom)
	 * @param len
	 * @param msgCode
	 * @param formatArgs
	 */
	public EdiParseException( String systemId, String formatArg1, String formatArg2,
		int len, String msgCode, String[] formatArgs )
	{
		// Passes a null level; setLevel can supply one afterwards.
		super( null, msgCode, formatArgs );
		initLocators( systemId, formatArg1, formatArg2, len );
	}
	
	private void initLocators( String systemId, String _lineNumber, String _charFrom, int len){
		locators = new ArrayList( 1 );
		int lineNumber = 0;
		try {
			lineNumber = Integer.parseInt( _lineNumber );
		} catch ( Exception e1 ) {}
		// The local lineNumber shadows the field, so this copy is what getLineNumber later
		// returns.
		this.lineNumber = lineNumber;
		int charFrom = 0;
		try {
			charFrom = Integer.parseInt( _charFrom );
		} catch ( Exception e1 ) {}
		// The locator captures detailMessage at this point, after the superclass constructor has
		// run.
		locators.add( new ErrorLocator( systemId, true, lineNumber, charFrom,
			len, detailMessage ) );
		if ( EngineFactory.gui_call ) {
		}
	}

	/**
	 * Returns errorLocator objects associated with the exception.
	 * 
	 * @return
	 */
	@Override
	public Collection getErrorLocators() {
		return locators;
	}

	public EdiParseException(String systemId, String lineNumber, String charFrom,
			int len, String msgCode,String[] formatArgs, List segment,
			int errorCode, int segmentCount) {
		// Chains through the null-level constructor, so the locators are built before the EDI
		// fields are set.
		this(systemId, lineNumber, charFrom, len, msgCode, formatArgs );
		this.errorCode = errorCode;
		// The segment id is derived from the element list by EDIToolkit, rather than passed in as
		// in the other nine-argument constructor.
		this.segmentId = EDIToolkit.getSegmentId( segment );
		this.segmentCount = segmentCount;
	}

	public EdiParseException(String systemId, String lineNumber, String charFrom,
			int len, String msgCode,String[] formatArgs, String segmentId,
			int errorCode, int segmentCount) {
		this(systemId, lineNumber, charFrom, len, msgCode, formatArgs );
		this.errorCode = errorCode;
		this.segmentId = segmentId;
		this.segmentCount = segmentCount;
	}


	/**
	 * Synchronized setter that stores the level and then calls logException, so each call runs
	 * logException again.
	 */
	public synchronized void setLevel(String level) {
		this.level = level;

		logException();
	}


	/**
	 * Zero unless one of the two nine-argument constructors set it.
	 */
	public int getEdiErrorCode() {
		return errorCode;
	}

	public int getLineNumber() {
		return lineNumber;
	}
	public String getSegmentId() {
		return segmentId;
	}

	public int getSegmentCount() {
		return segmentCount;
	}

}
