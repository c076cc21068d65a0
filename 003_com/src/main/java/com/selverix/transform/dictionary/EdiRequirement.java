/*
 * Turns a dictionary requirement string into one of three levels: mandatory, optional or not used.
 * A plain code gives a fixed level. Otherwise the string is read as a condition, a requirement and
 * a fallback, split at the last two commas, and the condition text becomes a SegmentValidator.
 * getRequirement and getNodeRequirement then return the requirement when that validator passes and
 * the fallback when it fails.
 */
package com.selverix.transform.dictionary;

import java.util.List;

import org.w3c.dom.Node;

import com.selverix.transform.parser.EdiParser;

/**
 * Class to retrieve the requirements, including those that are affected by conditions.
 * @see SegmentValidator
 */
public class EdiRequirement {
	
	public static final int MANDATORY = 0;
	public static final int OPTIONAL_REQ = 1;
	public static final int NOT_USED = 2;
	
	private SegmentValidator condition;
	private int requirement = OPTIONAL_REQ;
	private int fallbackRequirement; // for "condition,requirement,fallbackRequirement" syntax

	/**
	 * Example: "X,M,N" fails as a plain code, so N becomes the fallback, M the requirement and X
	 * the condition. Fewer than two commas ends in the error below. pos holds the 1-based column
	 * of the part being parsed, so "X,M,Q" reports 5.
	 */
	public EdiRequirement(String path, String reqStr) throws EdiDictionaryException {
		try {
			requirement = parseRequirement(reqStr);
		} catch (Exception ex1) {
			int pos = 1;
			try {
				int index = reqStr.lastIndexOf(',');
				pos = index+2;
				fallbackRequirement = parseRequirement(reqStr.substring(index+1).trim());
				reqStr = reqStr.substring(0, index);
				index = reqStr.lastIndexOf(',');
				pos = index+2;
				requirement = parseRequirement(reqStr.substring(index+1).trim());
				reqStr = reqStr.substring(0, index);
			} catch (Exception ex) {
				throw new EdiDictionaryException("ERROR","transform.msg.edi.dictionary.element.req.error",new String[]{
					path,
					reqStr,
					""+pos
				});
			}
			condition = new SegmentValidator(path, reqStr, "transform.msg.edi.dictionary.element.req.error");
		}
	}
	
	/**
	 * A null or empty code means optional, and matching ignores case. Any other text throws, which
	 * the constructor uses to switch to the conditional syntax.
	 */
	private int parseRequirement(String reqStr) throws Exception {
		int r;
		if (reqStr==null || reqStr.length()==0)
			r = OPTIONAL_REQ;
		else if ("M".equalsIgnoreCase(reqStr))
			r = MANDATORY;
		else if ("O".equalsIgnoreCase(reqStr))
			r = OPTIONAL_REQ;
		else if ("N".equalsIgnoreCase(reqStr))
			r = NOT_USED;
		else
			throw new Exception();
		return r;
	}
	
	public int getRequirement(ElementListHolder dic, List segment, EdiParser parser, boolean skip) throws EdiDictionaryException {
		int requirement = this.requirement;
		if (condition!=null)
			requirement = condition.validate(dic, segment, parser, skip) ? this.requirement : this.fallbackRequirement;
		return requirement;
	}
	
	public int getNodeRequirement(ElementListHolder dic, Node node, boolean goChild) throws EdiDictionaryException {
		int requirement = this.requirement;
		if (condition!=null)
			requirement = condition.validate(dic, node, goChild) ? this.requirement : this.fallbackRequirement;
		return requirement;
	}
}
