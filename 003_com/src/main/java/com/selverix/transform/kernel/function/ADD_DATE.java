/*
 * Adds whole years, months and days to an MM/dd/yyyy date string and returns the result in the
 * same format. execute parses the date, moves the class-wide calendar by days, then months, then
 * years, and formats it back. verifyArgument separately checks that the date argument parses with
 * the same pattern and that the three amounts parse as int. It throws FunctionException at the
 * first one that fails.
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

public class ADD_DATE extends AbstractFunction {
    /**
     * One calendar is shared by all ADD_DATE instances. execute sets its time before each use, so
     * no earlier date carries over.
     */
    private static Calendar          calendar = new GregorianCalendar();
    private static SimpleDateFormat  formatter = new SimpleDateFormat();

    private static final String     	DESCRIPTION = "Returns a string resulting from adding y,m,d (numerically) to dateString";
    private static final String     	DESCRIPTION_KEY = "function.ADD_DATE.description";
    
    public ADD_DATE() {
            setName("ADD_DATE");
            setDescription(DESCRIPTION_KEY, DESCRIPTION);
            
            argCount = 4;
    }
    
    public Object execute() throws Exception {
            String dateString = (String)getFunctionContext().getArgument(0).getValueInstance();
            String y = (String)getFunctionContext().getArgument(1).getValueInstance();
            String m = (String)getFunctionContext().getArgument(2).getValueInstance();
            String d = (String)getFunctionContext().getArgument(3).getValueInstance();

            // This local formatter hides the static one and fixes the pattern. Parsing is lenient
            // by default, so an out-of-range part such as month 13 rolls into the next year
            // instead of failing.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            Date myDate = formatter.parse(dateString);
            calendar.setTime(myDate);
            // The order matters because adding months clamps the day to the month's length.
            // "01/30/2021" with d=1 and m=1 goes to 01/31 and then 02/28; adding months first
            // would give 02/28 and then 03/01. Negative amounts subtract.
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(d));
            calendar.add(Calendar.MONTH, Integer.parseInt(m));
            calendar.add(Calendar.YEAR, Integer.parseInt(y));
            Date date = calendar.getTime();
            String myStr = formatter.format(date);

        return myStr;
    }
    
    /**
     * Expects at least four PathField entries. Only fields whose isNullField() returns true are
     * read and checked; any other field passes without being looked at.
     */
    public void verifyArgument(List argList) throws FunctionException {
        PathField f = (PathField)argList.get(0);
        
        if (f.isNullField()) {
                String value = null;
                FunctionException fe;
                
                // A LicenseException from getValue is reported as "fail to get value". Every
                // failure here uses FATAL_ERROR and function.run.argValErr, with this function's
                // name and a reason.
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
                                                new SimpleDateFormat("MM/dd/yyyy");
                                // Only tests that the text parses; the parsed date is discarded.
                                formatter.parse(value);
                        } catch (ParseException pe) {
                                fe = new FunctionException("FATAL_ERROR", "function.run.argValErr",
                                                            new String[] {this.name, pe.getMessage()});
                                throw fe;
                        }
                }
        }
        
        // Indexes 1 to 3 hold the year, month and day amounts. Each must parse as an int, so "1.5"
        // fails with the parser's message.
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
