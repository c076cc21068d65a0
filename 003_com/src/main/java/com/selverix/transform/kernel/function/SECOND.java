/*
 * Parses a time of the form hh:mm:ss and returns its seconds field as decimal text.
 */
package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SECOND extends AbstractFunction {
    
    
    public SECOND() {
        setName("SECOND");
        setDescription(descriptionKey, description);
        argCount = 1;
    }
    
    
    public Object execute() throws Exception {
        String timeString = (String)getFunctionContext().getArgument( 0 ).getValueInstance(); 
        int secondReturn = 0;
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. parse
        // throws ParseException when the start of the text does not match the pattern.
        SimpleDateFormat sdfmt = new SimpleDateFormat("hh':'mm':'ss");
        Date date = sdfmt.parse(timeString);
        // calendar is a single static instance shared by every SECOND object. setTime and get are
        // therefore kept together under its lock, so another thread cannot reset it in between.
        // Example: "10:15:42" returns "42".
        synchronized (calendar) {
            calendar.setTime(date);
            secondReturn = calendar.get(Calendar.SECOND);
        }
        return (new Integer(secondReturn)).toString();
    }

    public Class getReturnType() {
        return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static Calendar calendar = new GregorianCalendar();
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    private static final String description = "Returns the seconds value from timeString.";
    private static final String descriptionKey = "function.SECOND.description";
    static Class stringClass;
}
