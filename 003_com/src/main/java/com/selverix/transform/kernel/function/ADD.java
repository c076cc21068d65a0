/*
 * Adds two numeric strings and returns the sum as a string. execute first tries both values as int
 * and adds them as long. If either fails to parse as an int, it adds them as doubles, rounds half
 * up to the longer input's decimal length and cuts the text back to that length.
 */
package com.selverix.transform.kernel.function;

import java.math.BigDecimal;

public class ADD extends AbstractFunction {
	
    private static final String          DESCRIPTION     = "Returns a string resulting from adding args one and two";
    private static final String          DESCRIPTION_KEY = "function.ADD.description";

	
    public ADD() {
                    setName("ADD");
                    setDescription(DESCRIPTION_KEY, DESCRIPTION);

                    argCount = 2;
    }
    
    /**
     * Counts the characters from the point to the end, the point included, or returns 0 when there
     * is no point: "2.25" gives 3 and "7" gives 0.
     */
    private int countDecimals(String num) {
        int fl = num.indexOf('.');
        if (fl == -1) {
                fl = 0;
        } else {
                fl = num.length() - fl;
        }
        return fl;
    }
    
    public Object execute() throws Exception {
        String one = (String) getFunctionContext().getArgument(0).getValueInstance();	
        String two = (String) getFunctionContext().getArgument(1).getValueInstance();

        // find out if they represent int or decimal
        try {
                Integer integerOne = new Integer(one);
                Integer integerTwo = new Integer(two);
                // The cast to long keeps the sum from overflowing int, so "2147483647" plus "1"
                // yields "2147483648".
                long integer_answer = (long) integerOne.intValue() + integerTwo.intValue();
                return Long.toString(integer_answer);
        } catch (NumberFormatException nfe1) {
                int flen1 = countDecimals(one); 
                int flen2 = countDecimals(two);
                int flen = (flen1 > flen2)? flen1: flen2;
                Double doubleOne = new Double(one);
                Double doubleTwo = new Double(two);

                double answer = doubleOne.doubleValue() + doubleTwo.doubleValue();
                // Adds half a unit in the last kept place so the cut below rounds. For "5" plus
                // "1.5", flen is 2, 6.5 becomes 6.55, and the text "6.55" loses one character to
                // give "6.5".
                answer += 0.5 * Math.pow(10, -flen);
                // toPlainString keeps exponent notation out of the text so countDecimals can find
                // the point.
                String answerStr = BigDecimal.valueOf(answer).toPlainString();
                int flenAnswer = countDecimals(answerStr);

                if (flenAnswer > flen) {
                        return answerStr.substring(0, answerStr.length() - (flenAnswer - flen));
                } else {
                        return answerStr;
                }
        }
    }

    static Class stringClass;
    /**
     * Resolves String's Class on first use and caches it in the static field shared by every
     * instance.
     */
    public Class getReturnType() {
        return (stringClass != null ? stringClass : (stringClass =
        classForName("java.lang.String"))
        );
    }
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so callers need no checked catch.
     */
    static Class classForName(String x0){
        try{
                return Class.forName(x0);
        } catch(ClassNotFoundException x1){
                throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
