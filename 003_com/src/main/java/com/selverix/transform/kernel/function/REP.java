/*
 * Overwrites part of a string. It removes a span at a 1-based position and inserts, at that
 * position, the same number of leading characters taken from a second string.
 */
package com.selverix.transform.kernel.function;

public class REP extends AbstractFunction
{

    public REP() {
        setName("REP");
        setDescription(descriptionKey, description);
        argCount = 4;
    }

    public Object execute()
        throws Exception
    {
        String str_targetStr = (String)getFunctionContext().getArgument(0).getValueInstance();
        String originStr     = (String)getFunctionContext().getArgument(1).getValueInstance();
        String str_targetPos = (String)getFunctionContext().getArgument(2).getValueInstance();
        String str_originLen = (String)getFunctionContext().getArgument(3).getValueInstance();
        StringBuffer targetStr = new StringBuffer(str_targetStr);
        int  targetPos   = Integer.parseInt(str_targetPos);
        int  originLen   = Integer.parseInt(str_originLen);        
        // originLen must not exceed the length of originStr, or substring throws
        // StringIndexOutOfBoundsException.
        String str =  originStr.substring(0, originLen);
        // The position is 1-based, hence the -1. Example: target "abcdef", origin "XYZ", position
        // 2 and length 2: delete removes "bc" to give "adef", then insert puts "XY" at index 1,
        // giving "aXYdef". If the span runs past the end, delete stops at the end, so "abc" at
        // position 3 with length 2 and origin "XYZ" gives "abXY".
        StringBuffer targetStr_ = targetStr.delete(targetPos-1, targetPos-1+originLen);
        targetStr = targetStr_.insert(targetPos-1, str);
        return targetStr.toString();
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

    private static final String description =
        "Replaces an alpha substring within a string with another substring.";
    private static final String descriptionKey = "function.REP.description";
    static Class stringClass;
}
