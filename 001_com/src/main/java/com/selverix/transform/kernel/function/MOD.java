package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;

/**
 * Returns a <code>java.lang.String</code> representing the result of
 * a modulus argument one by argument two
 *
 */
public class MOD extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Returns a string resulting from perform a modulus " +
            "operation on arg one by arg two";
    private static final String DESCRIPTION_KEY = "function.MOD.description";

    public MOD() {

        // this function's name
        setName("MOD");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // arg count
        argCount = 2;
    }

    /**
     * Performs a floating point modulus of arg one by arg two
     *
     * @return The result <code>String</code>.
     */
    public Object execute()
            throws Exception {
        String one =
                (String) getFunctionContext().getArgument(0).getValueInstance();
        String two =
                (String) getFunctionContext().getArgument(1).getValueInstance();
        // Java's floating-point remainder takes the sign of the dividend: "-7" % "3" is -1.0 and
        // "7.5" % "2" is 1.5. A null argument throws, and a zero divisor gives NaN.
        double answer = Double.parseDouble(one) % Double.parseDouble(two);
        DecimalFormat df = new DecimalFormat("####.###");
        // At least one fraction digit is always shown, so an integral result appears as "1.0". The
        // pattern has no grouping separator.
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
}// end MOD
