package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * DOW
 * _____________________________________________________________________
 *
 * Return the day of the week from dateString.
 * _____________________________________________________________________
 *
 * Syntax:
 * DOW(dateString)
 *
 *
 */

public class DOW extends AbstractFunction {

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

    /** Description key. */
    private static final String DESCRIPTION_KEY = "function.DOW.description";

    /** Default description. */
    private static final String DEFAULT_DESCRIPTION = "Returns day of week from dateString.";

    /** Class constructor. */
    public DOW() {
        super();
        this.setName("DOW");
        this.setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 1;
    }

    /**
     * Executes the function.
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */
    public Object execute() throws Exception{
    	// The calendar goes back through returnCalendar only after the day has been read. A parse
    	// failure throws before that call is reached.
    	Calendar calendar = getCalendar();
        String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
         
    	  // MM/dd/yyyy matches the pattern in verifyArgument. Parsing is lenient, so "13/01/2024"
    	  // rolls into January 2025 instead of failing.
    	  SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        Date myDate = null;
       myDate = formatter.parse(dateString); 
         calendar.setTime(myDate);
       // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7. "01/01/2024" is a Monday and gives
       // "2".
       int myDay = calendar.get(Calendar.DAY_OF_WEEK);   
         returnCalendar(calendar);
       return (new Integer(myDay)).toString();
      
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
            // A non-constant argument is parsed only in execute.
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
            // This is the same pattern as execute, so a constant that passes here also parses
            // there.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            formatter.parse(value);
        } catch (Exception pe) {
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
