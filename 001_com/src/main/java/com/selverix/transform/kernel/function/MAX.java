package com.selverix.transform.kernel.function;

/**
 * Maximum function. Not implemented; always returns <code>null</code>.
 *
 */
public class MAX extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Returns maximum of one input field";
    private static final String DESCRIPTION_KEY = "function.MAX.description";

    public MAX() {

        // this function's name
        setName("MAX");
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
}// end MAX
