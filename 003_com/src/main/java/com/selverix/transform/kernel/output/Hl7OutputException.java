package com.selverix.transform.kernel.output;

/**
 * <code>Hl7OutputException</code> class implementation. displays the
 * exception error happened while writing the HL7 content
 * 
 */
public class Hl7OutputException extends CobolOutputException {

	/**
	 * Output HL7 tree is empty.
	 */
	public final static String emptyTree = "transform.msg.hl7.output.emptyTree";

	/**
	 * Output HL7 message missed root Header node.
	 */
	public final static String noHeader = "transform.msg.hl7.output.noHeader";

	/**
	 * Output HL7 message missed Message node.
	 */
	public final static String noMessage = "transform.msg.hl7.output.noMessage";

	/**
	 * Output HL7 field is invalid as the first field of a Header.
	 */
	public final static String header1 = "transform.msg.hl7.output.header1";

	/**
	 * Output HL7 field is invalid as the second field of a Header.
	 */
	public final static String header2 = "transform.msg.hl7.output.header2";

	/**
	 * Output HL7 field is invalid by not conforming to the dictionary.
	 */
	public final static String invalidField = "transform.msg.hl7.output.invalidField";

	/**
	 * Output HL7 component is invalid by not conforming to the dictionary.
	 */
	public final static String invalidComponent = "transform.msg.hl7.output.invalidComponent";

	/**
	 * Output HL7 subcomponent is invalid by not conforming to the dictionary.
	 */
	public final static String invalidSubcomponent = "transform.msg.hl7.output.invalidSubcomponent";

	/**
	 * Output HL7 message missed Message type node.
	 */
	public final static String noMessageType = "transform.msg.hl7.output.noMessageType";

	/**
	 * Output HL7 message invalid.
	 */
	public final static String invalid = "transform.msg.hl7.output.invalid";

	/**
	 * Output HL7 component with component as children missed the field data.
	 */
	public final static String componentFieldRequired = "transform.msg.hl7.output.component.field.required";

	/**
	 * Output HL7 subcomponent with subcomponent as children missed the field
	 * data.
	 */
	public final static String subcomponentFieldRequired = "transform.msg.hl7.output.subcomponent.field.required";

	/**
	 * Output HL7 group with same name of field missed the field data.
	 */
	public final static String groupRequired = "transform.msg.hl7.output.group.required";

	/**
	 * Output HL7 group ended without any segment following after it.
	 */
	public final static String end = "transform.msg.hl7.output.end";

	/**
	 * Output HL7 segment found in invalid group.
	 */
	public final static String segmentWrongGroup = "transform.msg.hl7.output.segment.wrong.group";

	/**
	 * Output HL7 segment invalid, not right sub-segment of parent.
	 */
	public final static String segmentWrong = "transform.msg.hl7.output.segment.wrong";

	/**
	 * Main constructor.
	 * 
	 * @param level
	 *            error level.
	 * @param errorCode
	 *            error code.
	 */
	public Hl7OutputException(String level, String errorCode) {
		// Every constructor ends at the four-argument one, so the null-level default applies to
		// all forms.
		this(level, errorCode, null, null);
	}

	/**
	 * Constructor for chained exception.
	 * 
	 * @param level
	 *            error level.
	 * @param cause
	 *            the root exception.
	 */
	public Hl7OutputException(String level, Throwable cause) {
		// Passes no error code or arguments, so only the cause is kept.
		this(level, null, null, cause);
	}

	/**
	 * Main constructor.
	 * 
	 * @param level
	 *            error level.
	 * @param errorCode
	 *            error code.
	 * @param args
	 *            the error arguments.
	 */
	public Hl7OutputException(String level, String errorCode, String[] args) {
		this(level, errorCode, args, null);
	}

	/**
	 * Referenced constructor.
	 * 
	 * @param level
	 *            error level.
	 * @param errorCode
	 *            error code.
	 * @param cause
	 *            the root exception.
	 */
	public Hl7OutputException(String level, String errorCode, Throwable cause) {
		// Passes no message arguments.
		this(level, errorCode, null, cause);
	}

	/**
	 * Referenced constructor.
	 * 
	 * @param level
	 *            error level, "FATAL_ERROR" when null.
	 * @param errorCode
	 *            error code.
	 * @param args
	 *            the error arguments.
	 * @param cause
	 *            the root exception.
	 */
	public Hl7OutputException(String level, String errorCode, String[] args,
			Throwable cause) {
		// Turning a null level into FATAL_ERROR is the only behaviour this class adds to
		// CobolOutputException, which passes the level on unchanged. The constants above are
		// message keys passed as errorCode.
		super((level == null ? "FATAL_ERROR" : level), errorCode, args, cause);
	}
}
