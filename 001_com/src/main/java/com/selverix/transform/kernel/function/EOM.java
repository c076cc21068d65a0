package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * EOM
 * _____________________________________________________________________
 *
 * Return the last day of the month represented by the String argument
 * _____________________________________________________________________
 *
 * Syntax:
 * EOM(dateString)
 *
 *
 */

public class EOM extends AbstractFunction {

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

    /** Description key. */
    private static final String DESCRIPTION_KEY = "function.EOM.description";

    /** Default description. */
    private static final String DEFAULT_DESCRIPTION = "Returns the last day of the month represented by the String arg";

    /** Class constructor. */
    public EOM() {
        super();
        this.setName("EOM");
        this.setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
        argCount = 1;
    }

    /**
     * Executes the function.
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */
    public Object execute() throws Exception { 
    	
    	Calendar calendar = getCalendar();
        // Get input date string
        String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
         
        // The two-digit-year pattern shapes the output: "02/10/24" becomes "02/29/24". When
        // parsing, a year with more than two digits is taken as written, and a two-digit year is
        // placed within about 80 years before and 20 years after the present.
        SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
        
        Date myDate = null;
        // Parse date string and return it as date object
        myDate = formatter.parse( dateString ); 
        
       calendar.setTime(myDate); 
       // getActualMaximum uses the parsed month and year, so February gives 28 or 29 and April
       // gives 30.
       int myDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);   
         calendar.set(Calendar.DAY_OF_MONTH, myDay); 
         Date date = calendar.getTime();
      String myStr= formatter.format(date);  
        // The calendar goes back only after its last use. A parse failure throws before this line.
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
        // This check uses a four-digit-year pattern. A two-digit year still parses here, as a year
        // in the first century, while execute reads it as a recent year.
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
