/*
 * Returns the token at a one-based index after splitting the source string on any of the
 * characters in the delimiter string.
 */
package com.selverix.transform.kernel.function;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class STRTOKEN extends AbstractFunction {
	private static final String DEFAULT_DESCRIPTION = "Get the tokenIndexth token from the given String based on the String delimiter.";
	private static final String DESCRIPTION_KEY = "function." + "STRTOKEN" + ".description";

	public STRTOKEN() {
		setName("STRTOKEN");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 3;
	}

	public Object execute() throws Exception {
		String sourceStr = (String) getFunctionContext().getArgument(0)
				.getValueInstance();
		String str_tokenIndex = (String) getFunctionContext().getArgument(1)
				.getValueInstance();
		String delim = (String) getFunctionContext().getArgument(2)
				.getValueInstance();
		int tokenIndex = Integer.parseInt(str_tokenIndex);
		StringTokenizer tokenizer = new StringTokenizer(sourceStr, delim);
		String myStr = "";
		// Each pass keeps the latest token, so an index past the end returns the last token:
		// "a,b,c" with index 5 gives "c". An index of 0 or below never enters the loop and returns
		// the empty string.
		for (int count = 1; tokenizer.hasMoreTokens()
				&& (count <= tokenIndex); count++) {
			try {
				myStr = tokenizer.nextToken();
			} catch (NoSuchElementException e) {
			}

		}
		return myStr;
	}

	public Class getReturnType() {
		return String.class;
	}

}
