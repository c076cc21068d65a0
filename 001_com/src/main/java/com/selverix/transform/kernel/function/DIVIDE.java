package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;

/**
 * DIVIDE
 * _____________________________________________________________________
 *
 * Return a String resulting from dividing arg one by arg two.
 * _____________________________________________________________________
 *
 * Syntax:
 * DIVIDE(arg1,arg2)
 *
 *
 */

public class DIVIDE extends AbstractFunction {

    /** Description key. */
    private static final String DESCRIPTION_KEY = "function.DIVIDE.description";

    /** Default description. */
    private static final String DEFAULT_DESCRIPTION = "Returns a string resulting from dividing arg one by arg two";

    /** Class constructor. */
    public DIVIDE() {
        super();
        this.setName("DIVIDE");
        this.setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 2;
    }

    /**
     * Executes the function.
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */
    public Object execute() throws Exception {
        String one = (String) getFunctionContext().getArgument(0).getValueInstance();
        String two = (String) getFunctionContext().getArgument(1).getValueInstance();
        // The division is done in double, so a zero divisor gives infinity or NaN rather than an
        // exception.
        double answer = Double.parseDouble(one) / Double.parseDouble(two);
        // The pattern requires no integer digit, so 1/2 formats as ".5". The setters below
        // override its fraction limits: 10/2 gives "5.0" and 1/3 gives ".3333333333".
        DecimalFormat df = new DecimalFormat("####.###");
        df.setMinimumFractionDigits(1); // always show at least one decimal place
        df.setMaximumFractionDigits(10); //allow up to 10 decimal places if necessary
        return (df.format(answer));
    }

    /**
     * Gets the datatype of the function result.
     * @return The datatype of the method result.
     */
    public Class getReturnType() {
        return String.class;
    }
}
