package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;

/**
 * Returns a <code>java.lang.String</code> representing the result of
 * a multiplication of argument one by argument two
 *
 */
public class MULTIPLY extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Returns a string resulting from multiplying arg "
            + "two and arg one";
    private static final String DESCRIPTION_KEY = "function.MULTIPLY.description";

    public MULTIPLY() {

        // this function's name
        setName("MULTIPLY");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 2;
    }

    /**
     * Performs a floating point multiplication of arg one by arg two;
     * null or empty arguments count as zero
     *
     * @return The result <code>String</code>.
     */
    public Object execute()
            throws Exception {
        String one =
                (String) getFunctionContext().getArgument(0).getValueInstance();
        String two =
                (String) getFunctionContext().getArgument(1).getValueInstance();
        // Null and empty strings count as zero, so the product is 0.0. A white-space-only string
        // still throws in parseDouble.
        if (one == null || one.length() == 0) {
            one = "0";
        }
        if (two == null || two.length() == 0) {
            two = "0";
        }
        // For example "2.5" × "4" is 10.0, formatted as "10.0".
        double answer = Double.parseDouble(one) * Double.parseDouble(two);
        DecimalFormat df = new DecimalFormat("####.###");
        // At least one and at most ten fraction digits are shown; a longer tail is rounded
        // half-even.
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(10);

        return df.format(answer);
    }

    /**
     * Returns java.lang.String
     *
     * @return java.lang.String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end MULTIPLY
