package com.selverix.transform.kernel.output;

public class EdiOutputException extends OutputException 
{
	public static final String MSG_MORE_NODES = "transform.msg.edi.output.more.nodes";
	public static final String MSG_SOURCE_ENDS = "transform.msg.edi.output.source.ends";
	public static final String MSG_SOURCE_NOT_MATCHED = "transform.msg.edi.output.source.not.matched";
	public static final String MSG_SEGMENT_TYPE = "transform.msg.edi.output.segment.type";
	public static final String MSG_ELEMENT_MANDATORY = "transform.msg.edi.output.element.mandatory";
	public static final String MSG_ELEMENT_NULL = "transform.msg.edi.output.element.null";
	public static final String MSG_ELEMENT_INVALID = "transform.msg.edi.output.element.invalid";
	public static final String MSG_LOOPKID_MANDATORY = "transform.msg.edi.output.loopkid.mandatory";
	public static final String MSG_NO_LOOP_PATH = "transform.msg.edi.output.no.loop.path";

	/**
	 * Stays -1 until a caller records a position.
	 */
	public int errorPosition = -1;

	public EdiOutputException(String level, String code) {
		this(level, code, null, null);
	}

	public EdiOutputException(String level, Throwable cause) {
		this(level, null, null, cause);
	}
	
	public EdiOutputException(String level, String code, 
							  String[] values) 
	{
		this(level, code, values, null);
	}
	
	/**
	 * Unlike the other constructors, this one leaves the level null instead of defaulting it to
	 * FATAL_ERROR.
	 */
	public EdiOutputException(String code, String values[])
	{
		super(null, code, values);
	}

	public EdiOutputException(String level, String code, Throwable cause) 
	{
		this(level, code, null, cause);
	}
	
	public EdiOutputException(String level, String code, 
							  String[] values, Throwable cause) 
	{
		// A null level becomes FATAL_ERROR.
		super((level == null)? "FATAL_ERROR" : level,
			code, values, cause);
		// The logging at construction runs through the override below, which is silent once the
		// level is set, so the exception is logged here.
		super.logException();
	}

	/**
	 * Logs only while the level is still null, for example after the (code, values) constructor.
	 * It sets FATAL_ERROR first. An exception that already has a level was logged when it was
	 * created.
	 */
	@Override
	public synchronized void logException() 
	{
		if (level == null) {
			level = "FATAL_ERROR";
			super.logException();
		}
    }
	
}
