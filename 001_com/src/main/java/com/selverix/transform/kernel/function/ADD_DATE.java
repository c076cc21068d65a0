package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Function ADD_DATE: ADD_DATE returns a string resulting from 
 * adding y,m,d (numerically) to dateString, dateString is in MM/dd/yyyy format.
 * 
 */
public class ADD_DATE extends AbstractFunction{

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    private static final String DESCRIPTION_KEY     = "function.ADD_DATE.description";
    private static final String DEFAULT_DESCRIPTION = "Returns a string resulting"
            + " from adding y,m,d (numerically) to dateString";
    
    /**
     * Initialize the function metadata.
     */
    public ADD_DATE()
    {

        // Set the function name
        setName("ADD_DATE");

        // Set the function description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

        // Set the required number of arguments
        argCount = 4;

    }
    
    /**
     * Overwrite the execute() method from the AbstractFunction
     * @return a string resulting from adding y,m,d (numerically) to dateString
     */
    public Object execute() throws Exception{
    	String myStr;

        // The calendar comes from the shared pool and may still hold an earlier time, so setTime
        // resets it before use and it is handed back at the end.
        Calendar calendar = getCalendar();

    	//Retrieve the function arguments

    	String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
    	String y = (String) getFunctionContext().getArgument(1).getValueInstance();
    	String m = (String) getFunctionContext().getArgument(2).getValueInstance();
    	String d = (String) getFunctionContext().getArgument(3).getValueInstance();
    		
    	// Parsing and formatting use the same MM/dd/yyyy pattern, so the result keeps the input
    	// layout. Parsing is lenient by default, e.g. "13/01/2020" reads as 01/01/2021.
    	SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy");
    	Date myDate = formatter.parse(dateString);

        //Perform the calculation
        calendar.setTime(myDate);

        // Years, then months, then days: the order matters at month ends. 01/30/2020 plus one
        // month and one day gives 02/29/2020, then 03/01/2020; adding the day first would end at
        // 02/29/2020.
        calendar.add(Calendar.YEAR,Integer.parseInt(y));
        calendar.add(Calendar.MONTH,Integer.parseInt(m));
        calendar.add(Calendar.DATE,Integer.parseInt(d));

        Date date = calendar.getTime();  // convert to a Date
        myStr = formatter.format(date);

        returnCalendar(calendar);

        return myStr;
    }

    /**
     * Verify the constant arguments of the function
     *
     * @param argList   the list of fields which mean the arguments
     *
     * @exception FunctionException an error occurred when validating the args
     */
    public void verifyArgument(List argList)
        throws FunctionException
    {

        // Only constant arguments can be checked here; other fields have values only when execute
        // runs.
        Field f = (Field)argList.get(0);
        String value = null;

        if (f.isConstant()) {
            try {
                value = f.getValue();
            } catch (TransformException e) {
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr"
                                            , new String[]{name, "fail to get value"});
                throw fe;
            }

            // Blank text is rejected first so the error says "empty value" rather than a parse
            // message.
            if ((value == null) || (value.trim().length() == 0)) {
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr"
                                            , new String[]{name, "empty value"});
                throw fe;
            }

            try {
                SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy");
                formatter.parse(value);
            } catch(ParseException pe) {
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr"
                                            , new String[]{name, pe.getMessage()});
                throw fe;
            }
        }

        // Arguments 1 to 3 are y, m and d and must each parse as an int; negative values are
        // accepted and subtract.
        for (int i=1; i<=3; i++) {

            f = (Field)argList.get(i);

            if (f.isConstant()) {
                try {
                    value = f.getValue();
                } catch (TransformException e) {
                    FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr"
                                                , new String[]{name, "fail to get value"});
                    throw fe;
                }

                if ((value == null) || (value.trim().length() == 0)) {
                   FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr"
                      , new String[]{name, "empty value"});
                   throw fe;
                }

                try {
                    Integer.parseInt(value);
                } catch(NumberFormatException nfe) {
                    FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr"
                                                , new String[]{name, nfe.getMessage()});
                    throw fe;
                }
            }
        }
    }

   /**
    * Return the return type of the function
    * @return a string representing "STRING" type
    */
   public Class getReturnType()
   {
       return String.class;
   }
}
