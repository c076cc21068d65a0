/*
 * An exception that carries an integer error-type code with a message, plus an optional list of
 * candidate root elements. Callers build it from one of the code constants, usually paired with
 * the matching message constant, and read the code back with getErrType to tell failures apart.
 */
package com.selverix.transform.util.schema;

import java.util.List;

public class SchemaException extends java.lang.Exception {

	/**
	 * Codes used in this package include 1–5, 7–9, 20–23 and 30. SCHEMA_ERR has no message
	 * constant; its callers in W3CSchema pass the failing cause's message instead.
	 */
	public final static int NO_ROOT = 1;

	public final static int TOO_MANY = 2;

	public final static int SCHEMA_ERR = 3;

	public final static int STRUCTURE_ERR = 4;

	public final static int WRONG_ROOT = 5;

	public final static int SUB_ELE_NULL = 7;

	public final static int SUB_ELE_INVALID = 8;

	public final static int RECURSIVE = 9;

	public final static int NULLFILENAME = 20;

	public final static int NULLREADER = 21;

	public final static int NULLSCHEMA = 22;

	public final static int NULLQNAME = 23;

	public final static int NULLTEMPLATE = 30;

	/**
	 * Stays null unless the three-argument constructor or setRootCandidates supplies a list. The
	 * list is kept as the same reference and is not copied.
	 */
	private List rootCandidates = null;

	public final static String NO_ROOT_STR = "no root element";

	public final static String TOO_MANY_STR = "too many root elements";

	public final static String WRONG_ROOT_STR = "wrong root";

	public final static String STRUCTURE_ERR_STR = "wrong structure";

	public final static String RECURSIVE_STR = "Contains cross references!";

	public final static String NULLFILENAME_STR = "file name is null";

	public final static String NULLREADER_STR = "reader is null";

	public final static String NULLSCHEMA_STR = "schema is null";

	public final static String NULLQNAME_STR = "Qulified name cannot be null";

	public final static String NULLTEMPLATE_STR = "Template Namespace cannot be null";

	public static final String SUB_ELE_NULL_STR = "Substructure element could not not be null!";

	public static final String SUB_ELE_INVALID_STR = "Invalid substructure element !";

	/**
	 * The default of 0 matches none of the constants, but both constructors overwrite it, so every
	 * instance holds the code its creator passed.
	 */
	private int errType = 0;

	/**
	 * @param type
	 *            the error type
	 * @param msg
	 *            the error message
	 */
	public SchemaException(int type, String msg) {
		super(msg);
		errType = type;
	}

	/**
	 * @param type
	 *            the error type
	 * @param msg
	 *            the error message
	 * @param candidates
	 *            the root element candidates
	 */
	public SchemaException(int type, String msg, List candidates) {
		super(msg);
		errType = type;
		rootCandidates = candidates;
	}

	/**
	 * Returns the code given at construction. It is compared against the constants above, for
	 * example NULLFILENAME (20) for a null file name in W3CSchema.getIncludedFiles.
	 */
	public int getErrType() {
		return errType;
	}

	public void setRootCandidates(List candidates) {
		rootCandidates = candidates;
	}

	public List getRootCandidates() {
		return rootCandidates;
	}
}
