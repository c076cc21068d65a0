/*
 * An error raised while producing EDI output, carrying a level, message code, arguments and cause
 * up to CobolOutputException. Most constructors chain to the four-argument form, which replaces a
 * null level with FATAL_ERROR. The (errorCode, args) form passes a null level straight to the
 * superclass, and ensureErrorCode later fills that gap. The string constants are message keys for
 * errors raised while writing.
 */
package com.selverix.transform.kernel.output;

public class EdiWriteException extends CobolOutputException {

    public static final String MORE_NODES = "transform.msg.edi.output.more.nodes";

    public static final String SOURCE_ENDS = "transform.msg.edi.output.source.ends";

    public static final String SOURCE_NOT_MATCHED = "transform.msg.edi.output.source.not.matched";

    public static final String SEGMENT_TYPE = "transform.msg.edi.output.segment.type";

    public static final String ELEMENT_MANDATORY = "transform.msg.edi.output.element.mandatory";

    public static final String ELEMENT_NULL = "transform.msg.edi.output.element.null";

    public static final String ELEMENT_INVALID = "transform.msg.edi.output.element.invalid";

    public static final String LOOPKID_MANDATORY = "transform.msg.edi.output.loopkid.mandatory";

    public static final String NO_LOOP_PATH = "transform.msg.edi.output.no.loop.path";

    /**
     * Starts at -1; nothing in this class assigns it.
     */
    public int position = -1;

    public EdiWriteException(String level, String errorCode) {
        this(level, errorCode, (String[])null);
    }

    public EdiWriteException(String level, Throwable cause) {
        this(level, (String)null, cause);
    }

    public EdiWriteException(String level, String errorCode, String[] args) {
        this(level, errorCode, args, null);
    }

    public EdiWriteException(String errorCode, String[] args) {
        super(null, errorCode, args);
    }

    public EdiWriteException(String level, String errorCode, Throwable cause) {
        this(level, errorCode, (String[])null, cause);
    }

    public EdiWriteException(String level, String errorCode, String[] args, Throwable cause) {
        super(level == null ? "FATAL_ERROR" : level, errorCode, args, cause);
    }

    /**
     * Acts only while level is still null, which among these constructors only the (errorCode,
     * args) form leaves. The level is set to FATAL_ERROR inside the logError call, so that call
     * logs with the new level.
     */
    public synchronized void ensureErrorCode() {
        if (level == null) {
            super.logError(
                    level = "FATAL_ERROR", errorCode, args, cause);
        }
    }
}
