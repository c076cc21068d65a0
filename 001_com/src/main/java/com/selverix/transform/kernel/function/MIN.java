package com.selverix.transform.kernel.function;

/**
 * Minimum function. Not implemented; always returns <code>null</code>.
 *
 */
public class MIN extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Returns minimum of one input field";
    private static final String DESCRIPTION_KEY = "function.MIN.description";

    public MIN() {

        // this function's name
        setName("MIN");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // Declares two arguments, but execute reads neither and always yields null.
        argCount = 2;
    }

    /**
     * Returns null always
     *
     * @return null
     */
    public Object execute()
        throws Exception
    {


        // Callers get null here, not a String.
        return null;
    }

    /**
     * Returns String.class
     *
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end MIN
