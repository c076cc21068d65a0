package com.selverix.transform.kernel.function;

import java.util.Random;

/**
 * Returns a <code>java.lang.String</code> holding a random int.
 *
 */
public class RANDOM extends AbstractFunction {

    private static final String DEFAULT_DESCRIPTION = "Returns an random int with seed at startNumber.";
    private static final String DESCRIPTION_KEY = "function.RANDOM.description";

    public RANDOM() {

        // this function's name
        setName("RANDOM");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // arg count
        argCount = 1;
    }

    /**
     * Gets a random number given startNumber as seed.
     * If startNumber = -1 then generate random without a fixed seed
     *
     * @return The result <code>String</code>.
     */
    public Object execute()
            throws Exception {
        String str_startNumber =
                (String) getFunctionContext().getArgument(0).getValueInstance();
        int startNumber = Integer.parseInt(str_startNumber);
        int myRandomNum = 0;
        // -1 gives an unseeded generator, so the result differs from call to call.
        if (startNumber == -1) {
            Random myRandom = new Random();
            myRandomNum = myRandom.nextInt();
        }
        else {
            // A fresh generator is built on every call. The same seed therefore always returns the
            // same first value.
            Random myRandom = new Random(startNumber);
            myRandomNum = myRandom.nextInt();
        }
        return (new Integer(myRandomNum)).toString();
    }

    /**
     * Returns java.lang.String
     *
     * @return java.lang.String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end RANDOM
