/*
 * Cuts a number's decimal string to a chosen count of digits on each side of the point. It then
 * rounds that slice to the nearest whole number and returns it as double text.
 */
package com.selverix.transform.kernel.function;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class ROUND extends AbstractFunction
{

    public ROUND() {
        setName("ROUND");
        setDescription(descriptionKey, description);
        argCount = 3;
    }

    public Object execute()
        throws Exception
    {
        String str_targetNum   = (String)getFunctionContext().getArgument(0).getValueInstance();
        String str_extIntNum   = (String)getFunctionContext().getArgument(1).getValueInstance();
        String str_extDecNum   = (String)getFunctionContext().getArgument(2).getValueInstance();
        String str = null;
        double targetNum = 0.0;
        double roundNum  = 0.0;
        int  extIntNum = 0;
        int  extDecNum  = 0;
        int  index   = 0;
        targetNum    = Double.parseDouble(str_targetNum);
        extIntNum    = Integer.parseInt(str_extIntNum);
        extDecNum     = Integer.parseInt(str_extDecNum);
        // position of the decimal point in the number's string form
        for( StringCharacterIterator iter = new StringCharacterIterator( Double.toString(targetNum)); iter.current() != CharacterIterator.DONE; iter.next() ) {
            if( iter.current() == '.') {
              index = iter.getIndex();
            }
        }
        // Keeps extIntNum characters before the point and extDecNum after it. Example: 123.456
        // with 2 and 1 gives index 3 and substring(1, 5), which is "23.4"; rint turns that into
        // 23.0, so the result is "23.0". Asking for more integer digits than exist gives a
        // negative begin index and a StringIndexOutOfBoundsException.
        str  =  Double.toString(targetNum).substring( index - extIntNum, index + extDecNum + 1);
        // Math.rint rounds halves to even, so "2.5" becomes 2.0 and "3.5" becomes 4.0.
        roundNum = Math.rint(Double.parseDouble(str));
        return (new Double(roundNum)).toString();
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
        "This method is used to convert to an integer string to a number.";
    private static final String descriptionKey = "function.ROUND.description";
    static Class stringClass;
}
