package com.selverix.transform.kernel.function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The "MINUTE" function which is used to Gets the Minutes from the timeString.
 *
 */
public class MINUTE extends AbstractFunction { 

	static private Calendar calendar = new GregorianCalendar();
	static private SimpleDateFormat timeFormat = new SimpleDateFormat();

	private static final String descriptionText = "Gets the Minutes from the timeString.";

	private static final String descriptionKey = "function.MINUTE.description";

	/**
	 * Constructor: set the name and the description of this function
	 *
	 */
	public MINUTE() { 
		setName("MINUTE");
		setDescription(descriptionKey, descriptionText);
	}
	
	/**
	 * This method is called when a function is executed.
	 * It accept a string parameter formatted like this 04:24:15
	 * and returns the string value the Minutes from the timeString.
	 * it will return a string format like this '24'.
	 * Gets the Minutes from the timeString.
	 *
	 * @return Object - the string result of the extracted Minutes value from timeString.
	 * @throws Exception; ParseException can be thrown out if the parameter is an invalid value.
	 */
	public Object execute() throws Exception{  

		String timeString = (String)getFunctionContext().getArgument(0).getValueInstance();
		int minuteReturn=0;

		// Only exactly eight characters are accepted, e.g. "04:24:15". Any other length throws
		// ParseException with error offset length-1, so an empty string gives -1.
		if(timeString.length()==8)
		{
			// hh is the 1-12 hour field, and the minute read below does not depend on it. The
			// format is lenient by default, so out-of-range values roll over rather than fail.
			SimpleDateFormat sdfmt=new SimpleDateFormat("hh':'mm':'ss");
			Date date=sdfmt.parse(timeString);
			calendar.setTime(date);
			minuteReturn=calendar.get(Calendar.MINUTE);
			// Returned without a leading zero: "04:05:00" gives "5".
			return (new Integer(minuteReturn)).toString();

		}
		else
		{
			throw new ParseException(timeString,timeString.length()-1);
		}
	}	

	public Class getReturnType() {
		return (stringClass == null) 
				?
					stringClass = classForName("java.lang.String")
				: stringClass;	
	}

	static Class stringClass;

	static Class classForName(String className) {
		try {
    		return Class.forName(className);
    	} 
		catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
	}

}
