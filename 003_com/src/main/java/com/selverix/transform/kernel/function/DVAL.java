package com.selverix.transform.kernel.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Parse the first argument according to the given format, and return it as the number of days since 0 AD.
 * note Function DVAL
 */



public class DVAL extends AbstractFunction {

	private static Calendar calendar = new GregorianCalendar();
	private static final String description = "Parse the first argument according to the given format, and return it as the number of days since 0 AD.";
    private static final String descriptionKey = "function.DVAL.description";
	static Class stringClass;
	
	public DVAL() {
		this.setName("DVAL");
		this.setDescription(descriptionKey, description);

		this.argCount = 2;
	}

	/**
	 * Returns a day count in which the first day of year 1 is 1. January 1 of year 2 gives 365 + 0
	 * + 1 = 366.
	 */
	public Object execute() throws Exception {

		FunctionContext context = this.getFunctionContext();
		
		String dateString = (String) context.getArgument(0).getValueInstance();
		String fmtString = (String) context.getArgument(1).getValueInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(fmtString);

		Date myDate = new SimpleDateFormat(fmtString).parse(dateString);
		
		String myStr = formatter.format(myDate);
		
		Date date = formatter.parse(myStr);
		
		// Calendar local to this call, in the default time zone. Execute sets its time before reading
		// fields.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		
		int dateDay = calendar.get(Calendar.DAY_OF_MONTH);
		int dateMonth = calendar.get(Calendar.MONTH);
		int dateYear = calendar.get(Calendar.YEAR);

		int numOfLeapYear = 0;
		// Counts Gregorian leap years before dateYear. For 2000 that is 499 - 19 + 4 = 484.
		for(int i = 1; i < dateYear; i++){
			if(( (i%4 == 0) && (i%400 == 0) ) || ( (i%4 == 0) && (i%400 != 0) && (i%100 != 0) )){
				numOfLeapYear++;
			}
		}
				
		// finds number of days in February
		int daysInFebruary = 0;
		// Same leap rule for the current year. It matters only when the date falls after February.
		if(dateYear%4 != 0)
			daysInFebruary = 28;
		else if(dateYear%400 == 0)
			daysInFebruary = 29;
		else if(dateYear%100 == 0)
			daysInFebruary = 28;
		else
			daysInFebruary = 29;
		
		// number of days in the year up until the date to be converted (excluding the current month)
		int daysInYearOfConvertedDate = 0;
		int daysInMonth = 0;
		
		for(int j = 0; j < dateMonth; j++)
		{
			// j follows Calendar.MONTH, which is 0-based, so case 1 is February.
			switch(j){
				case 1:	// February
					daysInMonth = daysInFebruary;
					break;
				case 3:	// April
				case 5:	// June
				case 8:	// September
				case 10: // November
					daysInMonth=30;
					break;
				case 0:	// January:
				case 2:	// March:
				case 4:	// May:
				case 6:	// July:
				case 7:	// August:
				case 9: // October:
				case 11: // December:
					daysInMonth=31;
					break;
				// Calendar.MONTH for a GregorianCalendar is 0 to 11 and j stays below it, so this
				// branch is not reached.
				default:
					// unexpected month index
					return "1";
			}
			daysInYearOfConvertedDate += daysInMonth;
		}
		
		int daysInCurrentMonthOfConvertedDate = dateDay;
		int totalDaysInYearOfConvertedDate = daysInYearOfConvertedDate + daysInCurrentMonthOfConvertedDate;
		
		int DVALNumber = ( (dateYear-1) * 365 ) + (numOfLeapYear * 1) + totalDaysInYearOfConvertedDate;
		return new Integer(DVALNumber).toString();
	}
	
	@Override
	public Class getReturnType() {
		return stringClass == null ? ( stringClass = classForName( "java.lang.String" ) ) : stringClass;
	}
	
	static Class classForName( String className ) {
		try {
			return Class.forName( className );                
		} catch( java.lang.ClassNotFoundException e ) {
			throw new java.lang.NoClassDefFoundError( e.getMessage() );
		}
	}
}
