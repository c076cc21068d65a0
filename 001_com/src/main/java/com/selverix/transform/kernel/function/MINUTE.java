package com.selverix.transform.kernel.function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Returns a <code>java.lang.String</code> holding the minutes of a time string
 * of the form hh:mm:ss.
 *
 */
public class MINUTE extends AbstractFunction {

	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    private static final String DEFAULT_DESCRIPTION = "Gets the Minutes from the timeString.";
    private static final String DESCRIPTION_KEY = "function.MINUTE.description";

    public MINUTE() {

        // this function's name
        setName("MINUTE");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
    }

    /**
     * Gets the Minutes from the time string specified.
     *
     * @return The result minute <code>String</code>.
     */
    public Object execute()
        throws Exception
    {
        Calendar calendar = getCalendar();
        String timeString = (String)getFunctionContext().getArgument(0).getValueInstance();
        int minuteReturn = 0;
        // Only exactly eight characters are accepted. For example "07:45:30" gives "45"; anything
        // else throws ParseException.
        if(timeString.length() == 8) {
            // The hh field is the 12-hour clock, and the quotes make the colons literal. Parsing
            // is lenient, so "07:75:00" rolls over and gives "15".
            SimpleDateFormat sdfmt = new SimpleDateFormat("hh':'mm':'ss");
            Date date = sdfmt.parse(timeString);
            calendar.setTime(date);
            minuteReturn = calendar.get(Calendar.MINUTE);
            // The pooled calendar is handed back before the result is built.
            returnCalendar(calendar);
            return new Integer(minuteReturn).toString();
        }
        else  // throw parse exception
            throw new java.text.ParseException(timeString, timeString.length() - 1);
    }

    /**
     * Returns String.class
     *
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}// end MINUTE
