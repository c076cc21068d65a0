package com.selverix.transform.kernel.function;

import java.text.StringCharacterIterator;

/**
 * Returns the int value of a string of integer digits, as a <code>java.lang.String</code>.
 * 
 */
public class NUM extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Returns the int from a string with integer digits.";
    private static final String DESCRIPTION_KEY = "function.NUM.description";

    public NUM() {

        // this function's name
        setName("NUM");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // arg count
        argCount = 1;
    }

    /**
     * Return integer string of a given string
     *
     * @return The result <code>String</code>.
     */
    public Object execute()
        throws Exception
    {
        String integerStr =
                (String)getFunctionContext().getArgument(0).getValueInstance();
        new StringCharacterIterator(integerStr);
        // Accepts an optional sign and drops leading zeros, so "007" becomes "7". Decimals, empty
        // strings and values outside the int range throw NumberFormatException.
        return new Integer(integerStr).toString();
    }

    /**
     * Returns String.class
     *
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end NUM
