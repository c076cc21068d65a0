package com.selverix.transform.kernel.function;

/**
 * Returns a <code>java.lang.String</code> holding arg one, wrapped in single quotes
 * unless it is a number.
 *
 */
public class QUOTEGEN extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Generate single quote based on input type.";
    private static final String DESCRIPTION_KEY = "function.QUOTEGEN.description";


    public QUOTEGEN() {

        // this function's name
        setName("QUOTEGEN");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // arg count
        argCount = 1;
    }

    /**
     * Return String of its original with a single quote circling around
     *
     *     or just return String without single quote
     *
     * A string that parses as a Float number is returned
     * without single quote
     *
     * @return The with or without single quote String
     */
    public Object execute()
            throws Exception {
        String input =
                (String) getFunctionContext().getArgument(0).getValueInstance();
        try {
            // Float parsing trims white space and accepts exponents, NaN, Infinity and a trailing
            // f or d. Such inputs, for example "1e3", stay unquoted.
            new Float(input);
            return input;
        }
        catch (NumberFormatException nfe) {
            // Non-numeric text is wrapped as is, so "abc" becomes "'abc'". A null input throws
            // NullPointerException before this point.
            return "'" + input + "'";
        }
    }

    /**
     * Returns String.class
     *
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end QUOTEGEN
