package com.selverix.transform.kernel.function;

import com.selverix.framework.util.Base64;

/**
 * DECODE_BASE64 _____________________________________________________________________
 *
 * Implements Base64 decoding of the string _____________________________________________________________________
 *
 * Syntax: DECODE_BASE64(base64string)
 *
 */
public class DECODE_BASE64 extends AbstractFunction {

    /**
     * Description key.
     */
    private static final String DESCRIPTION_KEY = "function.DECODE_BASE64.description";

    /**
     * Default description.
     */
    private static final String DEFAULT_DESCRIPTION = "Implements Base64 decoding of the string";

    /**
     * Class constructor.
     */
    public DECODE_BASE64() {
        super();
        setName("DECODE_BASE64");
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
    }

    /**
     * Executes the function.
     *
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */
    public Object execute() throws Exception {
        String ret = "";
        String value = (String) getFunctionContext().getArgument(0).getValueInstance();
        // A null argument is decoded as an empty string instead of failing.
        if (value == null) {
            value = "";
        }

        byte[] decoded = Base64.decode(value);
        // The bytes become text as UTF-8, so non-ASCII output does not depend on
        // the JVM's settings.
        ret = new String(decoded, "UTF-8");

        return ret;
    }

    /**
     * Gets the datatype of the function result.
     *
     * @return The datatype of the method result.
     */
    public Class getReturnType() {
        return String.class;
    }
}
