/*
 * Returns, as a string, the day of the month of a date written in the US short date style. execute
 * parses the date and reads the day from a calendar shared by all instances. verifyArgument
 * rejects a blank value, or one that the same style cannot parse, with FunctionException.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DAY extends AbstractFunction {
    /**
     * Shared by all DAY instances, so execute sets and reads it inside one synchronized block;
     * this stops concurrent calls from mixing their dates.
     */
    private static Calendar          calendar = new GregorianCalendar();

    private static final String     	DESCRIPTION = "Return the day of the month represented by the date String argument";
    private static final String     	DESCRIPTION_KEY = "function.DAY.description";
    
    public DAY() {
            setName("DAY");
            setDescription(DESCRIPTION_KEY, DESCRIPTION);
            
            argCount = 1;
    }
    
    public Object execute() throws Exception {
        String dateString = (String)getFunctionContext().getArgument(0).getValueInstance();
        int dayReturn = 0;

        // The US SHORT style reads month/day/year, so "3/15/24" gives day 15 and the result "15".
        DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, 
                                                    Locale.US);
        Date date = fmt.parse(dateString);
        synchronized (calendar) {
            calendar.setTime(date);
            dayReturn = calendar.get(Calendar.DATE);
        }
        // The day is returned as a String to match getReturnType.
        return new Integer(dayReturn).toString();
    }
    
    /**
     * Only a field whose isNullField() returns true is read. A LicenseException, blank text or a
     * value the US short style cannot parse throws FunctionException with FATAL_ERROR and
     * function.run.argValErr.
     */
    public void verifyArgument(List argList) throws FunctionException {
        PathField f = (PathField)argList.get(0);
        
        if (!f.isNullField()) {
                return;
        }
        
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
                        DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, 
                                                                            Locale.US);
                        fmt.parse(value);
                } catch (ParseException pe) {
                        fe = new FunctionException("FATAL_ERROR", "function.run.argValErr",
                                                    new String[] {this.name, pe.getMessage()});
                        throw fe;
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
