/*
 * Implements VAL: it parses the first String argument with a DecimalFormat built from the pattern
 * in the second argument and returns the toString() of the parsed Number.
 */
package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;

/**
 * Converts an alpha string to a number, according to a given DecimalFormat pattern.
 */
public class VAL extends AbstractFunction {
	private static final String DESCRIPTION = "Convert an alpha string to number, according to a given format(picture).";
	private static final String DESCRIPTION_KEY = "function.VAL.description";
	
	static Class stringClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
	/**
	 * construct a VAL function
	 * 
	 */
	public VAL() {
		setName("VAL");
		setDescription(DESCRIPTION_KEY, DESCRIPTION);
		argCount = 2;
	}

	public Object execute()
		throws Exception {
		String str_number =
			(String) getFunctionContext().getArgument(0).getValueInstance();
		String fmtString =
			(String) getFunctionContext().getArgument(1).getValueInstance();

		DecimalFormat formatter = null;
		Number number = null;

        // A malformed pattern makes the constructor throw IllegalArgumentException. Text whose
        // start cannot be parsed raises ParseException, while trailing unparsed characters are
        // ignored.
        formatter = new DecimalFormat(fmtString);
		number = formatter.parse(str_number);
		// parse yields a Long for integral values and a Double otherwise. With pattern "#,##0.00",
		// "1,234.00" gives "1234" and "1,234.50" gives "1234.5".
		return number.toString();
	}

	public Class getReturnType() {
		return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
	}

}
