/*
 * Implements the STRTOKEN script function. It splits the first argument on any of the delimiter
 * characters in the third argument. It then returns the token at the one-based position given by
 * the second argument, as a String.
 */
package com.selverix.transform.kernel.function;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Get the "tokenIdx"th token from the given String based on the given String delimiter.
 */
public class STRTOKEN extends AbstractFunction{
	private static final String DESCRIPTION = "Get the tokenIndexth token from the given String based on the String delimiter.";
	private static final String DESCRIPTION_KEY = "function.STRTOKEN.description";
	static Class stringClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
   * construct a STRTOKEN function
   * 
   */
	public STRTOKEN() {
		setName("STRTOKEN");
		setDescription(DESCRIPTION_KEY, DESCRIPTION);
		argCount = 3;
	}

	public Object execute() throws Exception {
		String sourceStr =
			(String) getFunctionContext().getArgument(0).getValueInstance();
		String str_tokenIndex =
			(String) getFunctionContext().getArgument(1).getValueInstance();
		String delim =
			(String) getFunctionContext().getArgument(2).getValueInstance();

		int tokenIndex = Integer.parseInt(str_tokenIndex);

		StringTokenizer tokenizer = new StringTokenizer(sourceStr, delim);
		String myStr = "";
		int count = 1;
		// The loop walks tokens from position one and keeps the latest, so it stops on the
		// requested token: "a,b,c", "2", "," yields "b". An index past the end yields the last
		// token ("5" gives "c"). An index of zero or less, or a source with no tokens, yields the
		// empty string.
		while ((tokenizer.hasMoreTokens()) && (count <= tokenIndex)) {
			try {
				myStr = tokenizer.nextToken();
			} catch (NoSuchElementException nse) {
			}
			count++;
		}
		return myStr;
	}

	/**
	 * Loads the String class once and caches it in the static field. A missing class surfaces as
	 * NoClassDefFoundError.
	 */
	public Class getReturnType() {
		return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
	}

}
