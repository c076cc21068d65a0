/*
 * Extracts the year from a date string in the US short date form and returns it as a decimal
 * string. execute parses the single argument at run time, using a calendar borrowed from the base
 * class and handed back to it. verifyArgument checks a constant argument ahead of time with the
 * same format, so a bad constant fails before any execution.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * YEAR
 */
public class YEAR extends AbstractFunction {
    /**
     * Property key
     */
    private static final String DESCRIPTION_KEY = "function.YEAR.description";

    private static final String DEFAULT_DESCRIPTION = "Get the year from the dateString.";

    /**
     * Construct it
     */
    public YEAR() {
        super();
        setName("YEAR");
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        // Exactly one argument is taken: the date string.
        argCount = 1;
    }

    /**
     * @see com.selverix.transform.kernel.function.Function#execute()
     */
    public Object execute() throws Exception {
        Calendar cal = getCalendar();
        String date = (String) getFunctionContext().getArgument(0).getValueInstance();
        int year = 0;

        // For example, "12/25/2007" parses to a date in 2007, and execute returns "2007"; text
        // that does not parse throws ParseException out of execute.
        DateFormat dateFormater = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
        Date dateObject = dateFormater.parse(date);
        cal.setTime(dateObject);
        year = cal.get(Calendar.YEAR);
        // Hands the calendar back to the base class once its year has been read.
        returnCalendar(cal);
        return new Integer(year).toString();
    }

    /**
     * @see AbstractFunction#verifyArgument(List)
     */
    public void verifyArgument(List argList) throws FunctionException {
        Field f = (Field) argList.get(0);
        // A value computed at run time can only be checked when execute parses it.
        if (!f.isConstant()) {
            return;
        }

        String arg = null;

        try {
            arg = f.getValue();

        } catch (TransformException e) {
            FunctionException fe = new FunctionException("FATAL_ERROR",
                    "function.run.argValErr", new String[] { name, "fail to get value" });
            throw fe;
        }

        // Null, empty and whitespace-only constants are rejected before any parse is tried.
        if (arg == null || arg.trim().length() == 0) {
            FunctionException fe = new FunctionException("FATAL_ERROR",
                    "function.run.argValErr", new String[] { name, "empty value" });
            throw fe;
        }

        try {
            // The parsed date is discarded; only whether the text parses matters here.
            DateFormat dateFormater = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
            dateFormater.parse(arg);

        } catch (ParseException pe) {
            FunctionException fe = new FunctionException("FATAL_ERROR",
                    "function.run.argValErr", new String[] { name, pe.getMessage() });
            throw fe;
        }

    }

    public Class getReturnType() {
        return String.class;
    }

}
