package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Returns a <code>java.lang.String</code> holding the month (1-12) of a date string
 * in US short date format.
 *
 */
public class MONTH extends AbstractFunction {

	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    private static final String DEFAULT_DESCRIPTION = "Gets the Month value from the dateString";
    private static final String DESCRIPTION_KEY = "function.MONTH.description";

    
    public MONTH() {

        // this function's name
        setName("MONTH");
        // a description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // arg count
        argCount = 1;
    }

    /**
     * Gets the Month from the Datetime string specified.
     *
     * @return The result Month <code>String</code>.
     */
    public Object execute()
        throws Exception
    {
        Calendar calendar = getCalendar();
        String dateString = (String)getFunctionContext().getArgument(0).getValueInstance();
        int monthReturn = 0;
        // US SHORT style is month/day/two-digit year, for example "3/15/24" giving "3". Parsing is
        // lenient and stops once the date is read.
        DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
            Date date = fmt.parse(dateString);
            calendar.setTime(date);
            // notice that Month is 0-based, so increment so the values are human like
            monthReturn = calendar.get(Calendar.MONTH) + 1;
            // Hands the pooled calendar back once the month has been read.
            returnCalendar(calendar);
        return new Integer(monthReturn).toString();
    }

    /**
     * Verify arguments:<br>
     *    Whether argument 1 is of standard date format<br>
     *
     * @param argList the argument fields
     */
    public void verifyArgument(java.util.List argList) throws FunctionException
    {
        // Only the first argument is checked, and only when it is a constant. Variable values are
        // first parsed in execute.
        Field f = (Field)argList.get(0);
        if(!f.isConstant()) return;

        String value = null;
        try {
            value = f.getValue();
        }
        catch(TransformException e) {
            FunctionException fe =
                new FunctionException("FATAL_ERROR", "function.run.argValErr",
                        new String[] {name, "fail to get value"});
            throw fe;
        }

        // Rejects null, empty and white-space-only constants before trying to parse them.
        if(value == null || value.trim().length() == 0) {
            FunctionException fe =
                new FunctionException("FATAL_ERROR", "function.run.argValErr",
                        new String[] {name, "empty value"});
            throw fe;
        }

        try {
            // Uses the same format as execute. A constant that passes here therefore also parses
            // at run time.
            DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
            fmt.parse(value);
        }
        catch(ParseException pe) {
            // The parser's message is passed on so the failing date text is reported.
            FunctionException fe =
                new FunctionException("FATAL_ERROR", "function.run.argValErr",
                        new String[] {name, pe.getMessage()});
            throw fe;
        }
    }

    /**
     * Returns String.class
     *
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }

}// end MONTH
