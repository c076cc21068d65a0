package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Function ADD_TIME: ADD_TIME returns time with hr,min, sec, (numerically)
 * added to timeString. timeString is in HH:mm:ss format.
 * 
 */
public class ADD_TIME extends AbstractFunction{

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    private static final String DESCRIPTION_KEY     = "function.ADD_TIME.description";
    private static final String DEFAULT_DESCRIPTION = "Return time with hr,min,"
            + " sec added (numerically) to timestring.";

    /**
     * Initialize the function metadata.
     */
    public ADD_TIME()
    {

        // Set the function name
        setName("ADD_TIME");

        // Set the function description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

        // Set the required number of arguments
        argCount = 4;

    }

    /**
     * Overwrite the execute() method from the AbstractFunction
     * @return a string resulting from adding hr,min,sec (numerically) to timeString
     */
    public Object execute() throws Exception{
        String myStr;

        // The pooled calendar may carry an earlier time; setTime below replaces it before any add.
        Calendar calendar = getCalendar();

    	//Retrieve the function arguments
    	String timeString = (String) getFunctionContext().getArgument(0).getValueInstance();
    	String hr = (String) getFunctionContext().getArgument(1).getValueInstance();
    	String min = (String) getFunctionContext().getArgument(2).getValueInstance();
    	String sec = (String) getFunctionContext().getArgument(3).getValueInstance();
    		
        //Perform the calculation
    	SimpleDateFormat formatter = new SimpleDateFormat ("HH':'mm':'ss");
    	
        // Parsing is lenient by default, so "25:00:00" is accepted and reads as 01:00:00 on the
        // next day.
        Date myTime = formatter.parse(timeString);
        calendar.setTime(myTime);
        // Seconds, minutes and hours have fixed lengths, so the add order does not change the
        // result. Carries past midnight are dropped by the format, e.g. "23:30:00" plus 1 hour
        // gives "00:30:00".
        calendar.add(Calendar.SECOND,Integer.parseInt(sec));
        calendar.add(Calendar.MINUTE,Integer.parseInt(min));
        calendar.add(Calendar.HOUR,Integer.parseInt(hr));

        Date time = calendar.getTime();  // convert to a Date
        myStr = formatter.format(time);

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
        // Only a constant time string can be checked before execution; it must parse as HH:mm:ss.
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
                SimpleDateFormat formatter = new SimpleDateFormat ("HH':'mm':'ss");
                formatter.parse(value);
            } catch(ParseException pe) {
                FunctionException fe = new FunctionException("FATAL_ERROR", "function.run.argValErr"
                                            , new String[]{name, pe.getMessage()});
                throw fe;
            }
        }

        // Arguments 1 to 3 are hr, min and sec and must each parse as an int; negative values
        // subtract.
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
