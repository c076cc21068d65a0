/*
 * Reports a DTD handling failure as a message plus a numeric kind that callers read back with
 * getErrType. For root-related failures it can also carry a list of root candidates, given either
 * at construction or later through setRootCandidates.
 */
package com.selverix.transform.util.dtd;

import java.util.List;

public class DTDException extends Exception {

	/**
	 * These are the codes passed as the type argument and returned by getErrType. They run 1 to 9,
	 * then 20 and 21 for null inputs and 30 for a null template.
	 */
	public static final int NO_ROOT= 1;
	public static final int MANY_ROOTS = 2;
	public static final int TOO_BIG = 3;
	public static final int CAN_NOT_PARSE = 4;
	public static final int ROOT_NOT_FOUND =5;
	public static final int PARSE_ERR = 6;
	public static final int SUB_ELE_NULL=7;
	public static final int SUB_ELE_INVALID=8;
	public static final int RECURSIVE=9;
	public static final int NULLFILENAME=20;
	public static final int NULLREADER=21;
	public static final int NULLTEMPLATE=30;
	/**
	 * These texts are meant for the msg argument. The constructors never pick a text from the
	 * type, so callers pair each code with its text themselves.
	 */
	public static final String NO_ROOT_STR="no root";
	public static final String MANY_ROOTS_STR = "many roots";
	public static final String TOO_BIG_STR = "too big";
	public static final String ROOT_NOT_FOUND_STR ="Root element isn't found";
	public static final String SUB_ELE_NULL_STR = "Substructure element could not not be null!";
	public static final String SUB_ELE_INVALID_STR = "Invalid substructure element object type!";
	public final static String RECURSIVE_STR="Contains cross referances";
	public final static String NULLFILENAME_STR="file name is null";
	public final static String NULLREADER_STR="reader is null";
	public static final String NULLTEMPLATE_STR = "Template Namespace cannot be null";
	/**
	 * This stays null unless the three-argument constructor or setRootCandidates supplies a list.
	 * The list reference is stored as given.
	 */
	private List rootCandidates = null;
	private int errType = 0;

	public DTDException(int type, String msg){
		super(msg);
		this.errType = type;
	}

	public DTDException(int type, String msg, List rc){
		super(msg);
		this.errType = type;
		this.rootCandidates = rc;
	}

	public int getErrType(){ return this.errType; }

	public void setRootCandidates(List rc){
		this.rootCandidates = rc;
	}

	public List getRootCandidates(){ return this.rootCandidates; }
}
