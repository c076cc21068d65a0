/*
 * Returns one pseudo-random int as decimal text, drawn either from a fresh unseeded generator or
 * from a generator seeded with the argument.
 */
package com.selverix.transform.kernel.function;

import java.util.Random;


public class RANDOM extends AbstractFunction
{

    public RANDOM() {
        setName("RANDOM");
        setDescription(descriptionKey, description);
        argCount = 1;
    }

    public Object execute()
        throws Exception
    {
        String str_startNumber = (String)getFunctionContext().getArgument(0).getValueInstance();
        int startNumber  = Integer.parseInt(str_startNumber);
        Random myRandom = null;
        int myRandomNum = 0;
        // The value -1 selects an unseeded generator, so each call varies. Any other value is used
        // as a seed, and a new Random with the same seed gives the same first nextInt, so seed 42
        // returns the same text on every call. The argument must parse as an int, or parseInt
        // throws NumberFormatException; the result can be any int, including a negative one.
        if (startNumber == -1) {
           myRandom = new Random();
           myRandomNum = myRandom.nextInt();
        } else {
           myRandom = new Random(startNumber);
           myRandomNum = myRandom.nextInt();
        }
        return (new Integer(myRandomNum)).toString();
    }


    public Class getReturnType()
    {
        return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static final String description = "Returns an random int with seed at startNumber.";
    private static final String descriptionKey = "function.RANDOM.description";
    static Class stringClass;
}
