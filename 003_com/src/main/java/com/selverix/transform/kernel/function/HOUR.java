/*
 * Parses its one argument as an HH:mm:ss time and returns the hour of day, 0 to 23, as a decimal
 * string.
 */
package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HOUR extends AbstractFunction {
    private static Calendar calendar = new GregorianCalendar();
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    private final static String DESCRIPTION = "Returns the hour value from timeString.";
    private final static String DESCRIPTION_KEY = "function.HOUR.description";
    static Class stringClass;
    public HOUR() {
		super();
		setName("HOUR");
	    setDescription(DESCRIPTION_KEY,DESCRIPTION);
	    // Declares that this function takes one argument.
	    argCount = 1;
    }

    public Object execute() throws Exception {
        String timeString = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        int hourReturn = 0;
        Date date = null;

        // The colons are quoted literals, so "07:45:00" parses and the result is "7". Text that
        // does not match throws ParseException out of execute.
        SimpleDateFormat sdfmt = new SimpleDateFormat("HH':'mm':'ss");
        // The formatter is lenient by default, so "25:00:00" rolls over into the next day and
        // gives hour "1".
        date = sdfmt.parse(timeString);
        calendar.setTime(date);
        hourReturn = calendar.get(Calendar.HOUR_OF_DAY);
        return new Integer(hourReturn).toString();
    }

    public Class getReturnType() {
        return stringClass == null?(stringClass = classForName("java.lang.String")):stringClass;
    }
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
