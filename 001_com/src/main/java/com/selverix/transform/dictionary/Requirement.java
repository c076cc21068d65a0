/*
 * Holds a requirement code (mandatory, optional or not used), optionally guarded by a condition,
 * and parses both from a Req string. A plain M, O or N (any case), or an empty or null string,
 * sets the code directly. Anything else is read as a condition followed by two comma-separated
 * codes. resolveForSegment and resolveForNode return the first code when the condition holds and
 * the fallback code otherwise. describe reports "Conditional" whenever a condition exists.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.EDIParser;

import java.util.List;

import org.w3c.dom.Node;

public class Requirement {

	public static final int MANDATORY = 0;
	public static final int OPTIONAL = 1;
	public static final int NOT_USED = 2;

	private ConditionEvaluator condition; // Conditional expression of Requirement
	private int requirement = OPTIONAL;
	private int fallbackRequirement;


	public Requirement(String path, String reqStr) throws EdiDefinitionException {
		try {
			requirement = parseRequirement(reqStr);
		} catch (Exception firstException) {
			// pos is the 1-based position reported on failure. For "X,M,O", the fallback comes
			// from "O" with pos 5, the requirement from "M" with pos 3, and "X" becomes the
			// condition. A string with no comma fails at pos 1.
			int pos = 1;

			try {
				int index = reqStr.lastIndexOf(',');
				pos = index + 2;
				fallbackRequirement = parseRequirement(reqStr.substring(index + 1).trim());
				reqStr = reqStr.substring(0, index);

				index = reqStr.lastIndexOf(',');
				pos = index + 2;
				requirement = parseRequirement(reqStr.substring(index + 1).trim());
				reqStr = reqStr.substring(0, index);
			} catch (Exception ex) {
				throw new EdiDefinitionException(	"ERROR",
												"transform.msg.edi.dictionary.element.req.error",
												new String[] { path, reqStr, pos + "" });
			}

			condition = new ConditionEvaluator(path, reqStr,
					"transform.msg.edi.dictionary.element.req.error");
		}
	}

	/**
	 * Matching ignores case; a null or empty string means optional.
	 */
	private int parseRequirement(String reqStr) throws Exception {
		int result;
		if (reqStr == null || reqStr.length() == 0) {
			result = OPTIONAL;
		} else if ("M".equalsIgnoreCase(reqStr)) {
			result = MANDATORY;
		} else if ("O".equalsIgnoreCase(reqStr)) {
			result = OPTIONAL;
		} else if ("N".equalsIgnoreCase(reqStr)) {
			result = NOT_USED;
		} else {
			throw new Exception();
		}
		return result;
	}

	// Label for a minimum occurrence count: 0 is optional, anything else mandatory
	public static String labelOf(int required) {
		return (required == 0) ? "Optional" : "Mandatory";
	}

	public String describe() {
		String ret = "Conditional";
		// The switch only runs without a condition; any other code also keeps "Conditional".
		if (condition == null) {

			switch (requirement) {
			case MANDATORY:
				ret = "Mandatory";
				break;

			case OPTIONAL:
				ret = "Optional";
				break;

			case NOT_USED:
				ret = "Not used";
				break;

			}
		}

		return ret;
	}

	public int resolveForSegment(Container dic, List segment,
			EDIParser parser, boolean skip) throws EdiDefinitionException {
		// Without a condition the fixed code is returned, and fallbackRequirement is never
		// consulted.
		int result = requirement;
		if (condition != null) {
			result = condition.evaluate(dic, segment, parser, skip) ? requirement
					: fallbackRequirement;
		}

		return result;
	}

	public boolean hasCondition() {
		return condition != null;
	}

	public int resolveForNode(Container dic, Node node, boolean goChild)
			throws EdiDefinitionException {
		int result = requirement;
		if (condition != null) {
			result = condition.evaluateNode(dic, node, goChild) ? requirement
					: fallbackRequirement;
		}

		return result;
	}

}
