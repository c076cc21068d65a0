package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * EOY
 * _____________________________________________________________________
 *
 * Return the last day of the year represented by the String argument
 * _____________________________________________________________________
 *
 * Syntax:
 * EOY(dateString)
 *
 *
 */

public class EOY extends AbstractFunction {

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

    /** Description key. */
    private static final String DESCRIPTION_KEY = "function.EOY.description";

    /** Default description. */
    private static final String DEFAULT_DESCRIPTION = "Returns last day of the year";

    /** Class constructor. */
    public EOY() {
        super();
        this.setName("EOY");
        this.setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 1;
    }

    /**
     * Executes the function.
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */

    public Object execute() throws Exception{
    	Calendar calendar = getCalendar();
        String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();  
         
       // The output keeps a two-digit year: "06/15/2024" gives "12/31/24". A year with more than
       // two digits is parsed as written.
       SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
        Date myDate = null;

       // Parse the input date string and return it as date object
      myDate = formatter.parse( dateString );
       calendar.setTime(myDate);
        // For a Gregorian calendar these maxima are 31 and 11 (December), whatever month was
        // parsed.
        int myDay = calendar.getMaximum(Calendar.DAY_OF_MONTH);   
      int  myMonth = calendar.getMaximum(Calendar.MONTH);
        // Both fields are set before getTime, so the date is resolved once, as December 31 of the
        // parsed year. Reading any field between the two sets would first resolve day 31 in the
        // parsed month: June 31 would roll to July 1 and the result would be December 1.
        calendar.set(Calendar.DAY_OF_MONTH, myDay);
         calendar.set(Calendar.MONTH, myMonth); 
         
        Date date = calendar.getTime(); 
        // Format date object to string to get rid of additional zeroes
      String myStr= formatter.format(date);
          // The calendar goes back only after getTime. A parse failure throws before this line.
          returnCalendar(calendar);
       return myStr;             
       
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
        // This pattern reads "06/15/24" as the year 24, while execute reads it as 2024. Both
        // accept the text.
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
