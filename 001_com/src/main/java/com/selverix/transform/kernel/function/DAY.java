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
 * DAY
 * _____________________________________________________________________
 *
 * Return the day of the month represented by the date String argument
 * _____________________________________________________________________
 *
 * Syntax:
 * DAY(dateString)
 *
 *
 */

public class DAY extends AbstractFunction {

    /** Description key. */
    private static final String DESCRIPTION_KEY = "function.DAY.description";

    /** Default description. */
    private static final String DEFAULT_DESCRIPTION = "Return the day of the month represented by the date String argument";

    /** Class constructor. */
    public DAY() {
        super();
        this.setName("DAY");
        this.setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 1;
    }

    /**
     * Executes the function.
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */
    public Object execute() throws Exception {
        // The calendar goes back through returnCalendar only after DAY_OF_MONTH has been read. A
        // parse failure throws before that call is reached.
        Calendar calendar = getCalendar();
        String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
        int dayReturn = 0;
        // The SHORT US style is month/day/two-digit-year, so "3/15/24" gives "15". Parsing is
        // lenient, so "2/30/24" rolls over to March 1 and gives "1".
        DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
        Date date = fmt.parse(dateString);
        calendar.setTime(date);
        dayReturn = calendar.get(Calendar.DAY_OF_MONTH);
        returnCalendar(calendar);
        // The day is returned as text, which matches getReturnType.
        return (new Integer(dayReturn)).toString();
    }

    /**
     * Verifies the function argument for datatype. 
     * This methods makes only a superficial verification, making sure that
     * the argument values are really from the same datatype.
     * @param argList The list of the arguments fields that we're going verify.
     * @exception FunctionException If the someone of the arguments is from incorrect datatype.
     */
    public void verifyArgument(List argList) throws FunctionException {
        //Only the first argumont is lookuped.
        //CAREFUL: here we must refer to the field in the arguments list.
        Field f = (Field) argList.get(0);
        //If the field is not constant we haven't nothing to do in the validate phase.
        if (!f.isConstant()) {
            // A non-constant argument is only known at run time, so its date text is parsed in
            // execute.
            return;
        }
        String value = null;
        FunctionException fe = null;
        try {
            value = f.getValue();
        } catch (TransformException e) {
            fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, "fail to get value"});
            throw fe;
        }
        //We haven't got a null value and not an empty value.
        if (value == null || value.trim().length() == 0) {
            fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, "empty value"});
            throw fe;
        }
        //Evaluate if the string value represents a valid date.
        try {
            // This uses the same SHORT US style as execute, so a constant that passes here also
            // parses there.
            DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
            fmt.parse(value);
        } catch (ParseException pe) {
            fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", new String[]{name, pe.getMessage()});
            throw fe;
        }
    }

    /**
     * Gets the datatype of the function result.
     * @return The datatype of the method result.
     */
    public Class getReturnType() {
        return String.class;
    }

}
