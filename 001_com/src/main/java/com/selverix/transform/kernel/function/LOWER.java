package com.selverix.transform.kernel.function;

/**
 * Returns a <code>java.lang.String</code> holding arg one in lower case.
 *
 */
public class LOWER extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Returns lowercase string of 'str'";
    private static final String DESCRIPTION_KEY = "function.LOWER.description";

    public LOWER() {

        // this function's name
        setName("LOWER");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // arg count
        argCount = 1;
    }

    /**
     * Returns all lower case character string
     *
     * @return LowerString of arg one
     */
    public Object execute()
        throws Exception
    {
        String str =
            (String)getFunctionContext().getArgument(0).getValueInstance();
        // Uses the default locale's case rules. A null argument throws here rather than returning
        // null.
        String lowerString = str.toLowerCase();

        // The result has the same content as the input when it holds no upper-case letters.
        return lowerString;
    }

    /**
     * Returns java.lang.String
     *
     * @return java.lang.String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end LOWER
