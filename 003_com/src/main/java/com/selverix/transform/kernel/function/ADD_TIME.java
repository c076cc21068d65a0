/*
 * Adds whole hours, minutes and seconds to an HH:mm:ss time string and returns the result in the
 * same format. execute parses the time, moves the class-wide calendar by seconds, then minutes,
 * then hours, and formats it back. verifyArgument separately checks that the time argument parses
 * with the same pattern and that the three amounts parse as int. It throws FunctionException at
 * the first one that fails.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ADD_TIME extends AbstractFunction {
    /**
     * One calendar is shared by all ADD_TIME instances. execute sets its time before each use, so
     * no earlier value carries over.
     */
    private static Calendar          calendar = new GregorianCalendar();
    private static SimpleDateFormat  formatter = new SimpleDateFormat();

    private static final String     	DESCRIPTION = "Return time with hr,min, sec added (numerically) to timestring.";
    private static final String     	DESCRIPTION_KEY = "function.ADD_TIME.description";
    
    public ADD_TIME() {
            setName("ADD_TIME");
            setDescription(DESCRIPTION_KEY, DESCRIPTION);
            
            argCount = 4;
    }
    
    public Object execute() throws Exception {
            String timeString = (String)getFunctionContext().getArgument(0).getValueInstance();
            String hr = (String)getFunctionContext().getArgument(1).getValueInstance();
            String min = (String)getFunctionContext().getArgument(2).getValueInstance();
            String sec = (String)getFunctionContext().getArgument(3).getValueInstance();

            // The 24-hour pattern has literal colons and no date part, so the output wraps past
            // midnight: "23:59:50" with 15 seconds added gives "00:00:05".
            SimpleDateFormat formatter = new SimpleDateFormat("HH':'mm':'ss");
            Date myTime = formatter.parse(timeString);
            calendar.setTime(myTime);
            // Calendar.add carries overflow into the larger fields, so adding 90 seconds to
            // "10:00:00" gives "10:01:30". Negative amounts subtract.
            calendar.add(Calendar.SECOND, Integer.parseInt(sec));
            calendar.add(Calendar.MINUTE, Integer.parseInt(min));
            // Calendar.HOUR used with add moves the time by whole hours, and the HH pattern prints
            // the result on the 24-hour clock.
            calendar.add(Calendar.HOUR, Integer.parseInt(hr));
            Date time = calendar.getTime();
            String myStr = formatter.format(time);

            return myStr;
    }
    
    /**
     * Expects at least four PathField entries. Only fields whose isNullField() returns true are
     * read and checked; others pass without being looked at.
     */
    public void verifyArgument(List argList) throws FunctionException {
        PathField f = (PathField)argList.get(0);
        
        if (f.isNullField()) {
                String value = null;
                FunctionException fe;
                
                // A LicenseException from getValue is reported as "fail to get value". All
                // failures use FATAL_ERROR and function.run.argValErr, with this function's name
                // and a reason.
                try {
                        value = f.getValue();
                } catch (LicenseException e) {
                        fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", 
                                                   new String[] {this.name, "fail to get value"});
                        throw fe;
                }
                
                // Null, empty or whitespace-only text is rejected before any parse is tried.
                if (value == null || value.trim().length() == 0) {
                        fe = new FunctionException("FATAL_ERROR", "function.run.argValErr",
                                                    new String[] {this.name, "empty value"});
                        throw fe;
                } else {
                        try {
                                SimpleDateFormat formatter = 
                                                new SimpleDateFormat("HH':'mm':'ss");
                                // Only tests that the text matches HH:mm:ss; the parsed time is
                                // discarded.
                                formatter.parse(value);
                        } catch (ParseException pe) {
                                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr",
                                                            new String[] {this.name, pe.getMessage()});
                                throw fe;
                        }
                }
        }
        
        // Indexes 1 to 3 hold the hour, minute and second amounts. Each must parse as an int, so
        // "2.5" fails with the parser's message.
        for (int i = 1; i <= 3; i++) {
                f = (PathField)argList.get(i);
                if (f.isNullField()) {
                        String value = null;
                        FunctionException fe;
                        
                        try {
                                value = f.getValue();
                        } catch (LicenseException e) {
                                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr", 
                                                           new String[] {this.name, "fail to get value"});
                                throw fe;
                        }
                        
                        if (value == null || value.trim().length() == 0) {
                                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr",
                                                            new String[] {this.name, "empty value"});
                                throw fe;
                        } else {
                                try {
                                        Integer.parseInt(value);
                                } catch (NumberFormatException nfe) {
                                        fe = new FunctionException("FATAL_ERROR", "function.run.argValErr",
                                                                    new String[] {this.name, nfe.getMessage()});
                                        throw fe;
                                }
                        }
                }
        }
    }
    
    static Class stringClass;
    /**
     * Caches String's Class in the static field after the first lookup.
     */
    public Class getReturnType() {
        return (stringClass!=null ? stringClass : (stringClass = 
                 classForName("java.lang.String"))
               );
    }
    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, an unchecked error.
     */
    static Class classForName(String x0){
        try{
                return Class.forName(x0);
        } catch(ClassNotFoundException x1){
                throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
