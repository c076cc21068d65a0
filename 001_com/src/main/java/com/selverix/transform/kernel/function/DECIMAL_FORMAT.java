package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;

/**
 * DECIMAL_FORMAT
 * _____________________________________________________________________
 *
 * Formats a numeric value to have decimal places
 * _____________________________________________________________________
 *
 * Syntax:
 * DECIMAL_FORMAT(numericValue,decimalFormatPattern)
 *
 *
 */

public class DECIMAL_FORMAT extends AbstractFunction {

    /** Description key. */
    private static final String DESCRIPTION_KEY = "function.DECIMAL_FORMAT.description";

    /** Default description. */
    private static final String DEFAULT_DESCRIPTION = "Formats a numeric value to have decimal places";

    public DECIMAL_FORMAT() {
        super();
        this.setName("DECIMAL_FORMAT");
        this.setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 2;
    }

    /**
     * Executes the function.
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */
    public Object execute() throws Exception {
        String value = (String) getFunctionContext().getArgument(0).getValueInstance();
        String format = (String) getFunctionContext().getArgument(1).getValueInstance();
        return execute(value, format);
    }

    /**
     * The pattern is applied to the parsed double. For example, value "1234.5" with pattern "0.00"
     * gives "1234.50". A non-numeric value throws NumberFormatException, and an invalid pattern
     * throws IllegalArgumentException.
     */
    private String execute(String value, String format) {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(Double.parseDouble(value));
    }

    /**
     * Gets the datatype of the function result.
     * @return The datatype of the method result.
     */
    public Class getReturnType() {
        return String.class;
    }

}
