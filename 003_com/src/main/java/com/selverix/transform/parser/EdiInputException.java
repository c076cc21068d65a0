/*
 * Carries an EDI parsing failure as a ParserException with a severity level, an error code taken
 * from the message-key constants below, optional message arguments and an optional cause. The
 * constructors that take a level delegate to the four-argument one, which replaces a null level
 * with FATAL_ERROR. The (errorCode, args) constructor instead passes a null level straight to the
 * superclass, and markFatal can later promote and log such an exception. The position field is
 * public and starts at -1.
 */
package com.selverix.transform.parser;

/**
 * EDI input exception.
 */
public class EdiInputException extends ParserException
{
    /**
     * -1 means no input position has been recorded; nothing in this class assigns it.
     */
    public int position = -1;

    /**
     * These constants are passed as the errorCode argument; each is a message key, not a numeric
     * code.
     */
    public static final String TRAILER_PARSED = "transform.msg.edi.input.trailer.parsed";
    public static final String UNB_LATE = "transform.msg.edi.input.unb.late";
    public static final String SEGMENT_MANDATORY = "transform.msg.edi.input.segment.manadatory";
    public static final String ELEMENT_MANDATORY = "transform.msg.edi.input.element.manadatory";
    public static final String ELEMENT_NULL = "transform.msg.edi.input.element.null";
    public static final String ELEMENT_INVALID = "transform.msg.edi.input.element.invalid";
    public static final String MORE_ELEMENTS = "transform.msg.edi.input.more.elements";
    public static final String MORE_COMPONENT_ELEMENTS = "transform.msg.edi.input.more.component.elements";
    public static final String SEGMENT_TYPE_INVALID = "transform.msg.edi.input.segment.type.invalid";
    public static final String GROUP_ONLY_ONE = "transform.msg.edi.input.group.only.one";
    public static final String MORE_SEGMENTS = "transform.msg.edi.input.more.segments";
    public static final String END = "transform.msg.edi.input.end";
    public static final String SEGMENT_MIN = "transform.msg.edi.input.segment.min";
    public static final String SEGMENT_TYPE = "transform.msg.edi.input.segment.type";
    public static final String LOOP_MIN = "transform.msg.edi.input.loop.min";
    public static final String LOOPKID_MANDATORY = "transform.msg.edi.input.loopkid.mandatory";
    public static final String SEGMENT_DELIMITER_REQUIRED = "transform.msg.edi.input.segment.delimiter.required";
    public static final String SEGMENT_REQUIRED = "transform.msg.edi.input.segment.required";

    /**
     * Each shorter constructor fills the missing parts with null and funnels into the
     * four-argument constructor, so they all get the FATAL_ERROR default.
     */
    public EdiInputException(String level,
                             String errorCode)
    {
        this(level,
             errorCode,
             null,
             null);
    }

    public EdiInputException(String level,
                             Throwable cause)
    {
        this(level,
             null,
             null,
             cause);
    }

    public EdiInputException(String level,
                             String errorCode,
                             String[] args)
    {
        this(level,
             errorCode,
             args,
             null);
    }

    /**
     * Goes directly to the superclass with a null level and skips the FATAL_ERROR default, which
     * leaves this exception eligible for promotion by markFatal.
     */
    public EdiInputException(String errorCode,
                             String[] args)
    {
        super(null,
              errorCode,
              args);
    }

    public EdiInputException(String level,
                             String errorCode,
                             Throwable cause)
    {
        this(level,
             errorCode,
             null,
             cause);
    }

    public EdiInputException(String level,
                             String errorCode,
                             String[] args,
                             Throwable cause)
    {
        // A null level becomes FATAL_ERROR, so markFatal finds the level already set and does
        // nothing for exceptions built here.
        super((level == null) ? "FATAL_ERROR" : level,
              errorCode,
              args,
              cause);
    }

    /**
     * Synchronized so that two threads calling it on the same exception cannot both see the null
     * level and log it twice.
     */
    public synchronized void markFatal()
    {
        //only an exception without a level is promoted to a fatal error and logged
        if (level == null)
        {
            level = "FATAL_ERROR";
            super.logError(level,
                           errorCode,
                           args,
                           cause);
        }
    }
}
