/*
 * Returns January 1 of the year of a date given as MM/dd/yy, formatted with the same MM/dd/yy
 * pattern.
 */
package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SOY extends AbstractFunction {
    
    
    public SOY() {
        setName("SOY");
        setDescription(descriptionKey, description);
        argCount = 1;
    }

    public Object execute() throws Exception {
        String dateString = (String)getFunctionContext().getArgument( 0 ).getValueInstance();
        // Parsing is lenient by default, so an out-of-range month or day rolls into a neighbouring
        // month or year before the year is taken. SimpleDateFormat places a two-digit year
        // relative to the time the formatter is created.
        SimpleDateFormat formatter = new SimpleDateFormat( "MM'/'dd'/'yy" );
        String myStr = null;
        Date myDate = formatter.parse( dateString ) ;
        // calendar is local to this call. Both fields are set before getTime
        // recomputes, so the order of the two set calls does not change the result.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime( myDate );
        // getMinimum gives 1 for DAY_OF_MONTH and 0, which is January, for MONTH; these are fixed
        // lower bounds on a Gregorian calendar. Example: "07/04/23" gives "01/01/23".
        int myDay = calendar.getMinimum( Calendar.DAY_OF_MONTH );
        int myMonth = calendar.getMinimum( Calendar.MONTH );
        calendar.set( Calendar.MONTH, myMonth );
        calendar.set( Calendar.DAY_OF_MONTH, myDay );
        Date date = calendar.getTime(); 
        myStr = formatter.format( date );  
        return myStr;
    }
    
    public Class getReturnType() {
        return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static Calendar calendar = new GregorianCalendar();
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();
    private static final String description = "Return a String representation of the start of year given by the date String argument.";
  	private static final String descriptionKey = "function.SOY.description";
    static Class stringClass;
}
