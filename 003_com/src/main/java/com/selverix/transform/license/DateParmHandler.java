/*
 * Holds a day, month and year as three int properties of a ParmHandler and plugs them into its
 * name-based access, validation and XML writing. setParmByName sends case-insensitive names to
 * string parsers that call the range-checked setters, and passes unknown names to the superclass.
 * getParmByName and getParmInfoByName follow the same routing for reading. The constructor's init
 * call sets the starting values 1, 1 and 2004, which are also the PropertyInfo defaults and the
 * values the isXxxDefault checks test, so the three places must change together. toWriter writes
 * one element whose date attributes are left out while they hold those values, unless the writer
 * asks for defaults.
 */
package com.selverix.transform.license;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.IntegerParser;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

//============================================================================

public abstract class DateParmHandler extends ParmHandler {

//----<PROPERTY Name="Day">--------------------------------------------------

    static final PropertyInfo dayInfo =
		PropertyInfo.newInt(
			"Day",
			0,
			"1",
			"");


//----<PROPERTY Name="Month">------------------------------------------------

    static final PropertyInfo monthInfo =
		PropertyInfo.newInt(
			"Month",
			0,
			"1",
			"");


//----<PROPERTY Name="Year">------------------------------------------------

    static final PropertyInfo yearInfo =
		PropertyInfo.newInt(
			"Year",
			0,
			"2004",
			"");


//============================================================================

//----<Debug CONTEXTS>-------------------------------------------------------

	private static final DebugContext initDebug
		= Debug.getDC("com.selverix.transform.license.DateParmHandler.init");

	/**
	 * Contexts are looked up once for the class and shared by all instances; methods that use one
	 * bracket their body with entry and exit, and log details at level 5 only inside an
	 * isEnabled(5) check.
	 */
	private static final DebugContext setParmByNameDebug
		= Debug.getDC("com.selverix.transform.license.DateParmHandler.setParmByName");

	private static final DebugContext writeXmlDebug
		= Debug.getDC("com.selverix.transform.license.DateParmHandler.writeXml");

	private static final DebugContext toStringDebug
		= Debug.getDC("com.selverix.transform.license.DateParmHandler.toString");

	private static final DebugContext cloneDebug
		= Debug.getDC("com.selverix.transform.license.DateParmHandler.clone");

    private static final DebugContext getDayDebug
        = Debug.getDC("com.selverix.transform.license.DateParmHandler.getDay");

    private static final DebugContext setDayDebug
        = Debug.getDC("com.selverix.transform.license.DateParmHandler.setDay");

    private static final DebugContext parseDayDebug
        = Debug.getDC("com.selverix.transform.license.DateParmHandler.parseDay");



    private static final DebugContext getMonthDebug
        = Debug.getDC("com.selverix.transform.license.DateParmHandler.getMonth");

    private static final DebugContext setMonthDebug
        = Debug.getDC("com.selverix.transform.license.DateParmHandler.setMonth");

    private static final DebugContext parseMonthDebug
        = Debug.getDC("com.selverix.transform.license.DateParmHandler.parseMonth");


    private static final DebugContext getYearDebug
        = Debug.getDC("com.selverix.transform.license.DateParmHandler.getYear");

    private static final DebugContext setYearDebug
        = Debug.getDC("com.selverix.transform.license.DateParmHandler.setYear");

    private static final DebugContext parseYearDebug
        = Debug.getDC("com.selverix.transform.license.DateParmHandler.parseYear");


//============================================================================

// XML tag names

	public static final String dateName = "date";

//----<XML format>-----------------------------------------------------------

    private static final WritingTips writingTips = WritingTips.ATTS_ON_MANY_LINES;

   //============================================================================

//----<INSTANCE VARIABLES>--------------------------------------------------

	protected int day;
	/**
	 * The fields are protected so subclasses can read them directly, but only the setters enforce
	 * the ranges (day 1 to 31, month 1 to 12, year at most 9999). equals also reads them directly
	 * from the other object.
	 */
	protected int month;
	protected int year;

//----<Object Constructor>---------------------------------------------------

    public DateParmHandler() {
        // Running init here means a new handler starts with the date values that isDefault and
        // writePrimatives treat as default.
        init();
    }

//----<void init()>----------------------------------------------------------

	public void init() {
		DebugContext dc = initDebug;
		dc.entry();

		super.init();

		// These assignments bypass the setters and must match isDayDefault, isMonthDefault,
		// isYearDefault and the default strings in dayInfo, monthInfo and yearInfo; otherwise a
		// fresh handler would write its fields as non-default.
		day = 1;
		month = 1;
		year = 2004;

		dc.exit();
	}

//----<void setParmByName(String name, String value)>------------------------

	public void setParmByName(
		String name,
		String value) 

		throws ParmException 
	{
		DebugContext dc = setParmByNameDebug;
		dc.entry();

		// The guard means the message string is built only when level 5 logging is on.
		if (dc.isEnabled(5))
			dc.log(5, "name=" + name + " : value=" + value);


		// Names match case-insensitively, so "DAY" and "day" both reach setDayFromString; name
		// must be non-null because equalsIgnoreCase is called on it. Text that fails to parse, or
		// a number outside the range, raises ParmException and leaves the field unchanged.
		if (name.equalsIgnoreCase("Day"))
			setDayFromString(value);
        else if (name.equalsIgnoreCase("Month"))
			setMonthFromString(value);
        else if (name.equalsIgnoreCase("Year"))
			setYearFromString(value);
		else
			super.setParmByName(name, value);  // ...otherwise see if super can do it.

		dc.exit();
	}

    public void toWriter(IParmObjectWriter writer, boolean includeClass,  String nodeNameOrNull) throws IOException {

        // A null or empty node name falls back to getParmDefaultNode, which returns "Date" here;
        // for example, toWriter(w, false, "") writes a Date element.
        String nodeName = (nodeNameOrNull != null && nodeNameOrNull.length() != 0) ? nodeNameOrNull : getParmDefaultNode();

        // Tips are set before startElement so they are already in effect when this element is
        // opened.
        writer.setWritingTips(writingTips);
        writer.startElement(nodeName);

            // Attributes are written before nested objects, and both are written before endElement
            // closes the element.
            writePrimatives(writer);
            writeObjects(writer);

        writer.endElement(nodeName);

    }

    protected void writePrimatives(IParmObjectWriter writer) throws IOException {
        // Each field is written as an attribute only when it differs from its init value or the
        // writer wants defaults; for example, day 15, month 1, year 2004 writes only day="15".
        // Attribute names are lowercase.
        boolean wantsDefaults = writer.wantsDefaults();

        if (wantsDefaults || !isDayDefault())
            writer.writePrimativeAsAttribute("day", Integer.toString(getDay()));

        if (wantsDefaults || !isMonthDefault())
            writer.writePrimativeAsAttribute("month", Integer.toString(getMonth()));

        if (wantsDefaults || !isYearDefault())
            writer.writePrimativeAsAttribute("year", Integer.toString(getYear()));


        // Superclass attributes come after the three date attributes.
        super.writePrimatives(writer);
    }

    protected void writeObjects(IParmObjectWriter writer) throws IOException {

        boolean wantsDefaults = writer.wantsDefaultObjects();


        // Only the superclass's nested objects are written; this class adds none of its own.
        super.writeObjects(writer);
    }

	public boolean isDefault() {


        // Returns true only when all three fields hold their init values and the superclass also
        // reports default; the first non-default field ends the check.
        if (!isDayDefault()) return false;
        if (!isMonthDefault()) return false;
        if (!isYearDefault()) return false;

		return super.isDefault();
	}


//----<boolean equals(Object anotherObject)>---------------------------------

	public boolean equals(Object anotherObject) {

		if (anotherObject == null) return false;
		// The instanceof test lets any subclass instance compare equal when the three fields and
		// super.equals agree.
		if (!(anotherObject instanceof DateParmHandler)) return false;

		DateParmHandler obj = (DateParmHandler) anotherObject;


        if (this.day != obj.day) return false;
        if (this.month != obj.month) return false;
        if (this.year != obj.year) return false;

		return super.equals(anotherObject);
	}

//----<String toReportString(int indent)>------------------------------------

	public String toReportString(int indent) {
		// Builds into a fresh buffer and returns its text.
		return toReportString(indent, new StringBuffer()).toString();
	}

	/**
	 * Appends to the caller's buffer and returns that same buffer, so report pieces can be
	 * chained.
	 */
	public StringBuffer toReportString(
		int indent,
		StringBuffer sb) 

	{
		DebugContext dc = toStringDebug;
		dc.entry();


        // Each field gets its own indented "Name = value" line, and the superclass report is then
        // appended to the same buffer after the Year line.
        fillWithIndentation(sb, indent);
        sb.append("Day = ");
        sb.append(getDay());
        sb.append(ParmHandler.LINE_SEPARATOR);

        fillWithIndentation(sb, indent);
        sb.append("Month = ");
        sb.append(getMonth());
        sb.append(ParmHandler.LINE_SEPARATOR);

        fillWithIndentation(sb, indent);
        sb.append("Year = ");
        sb.append(getYear());

		super.toReportString(indent, sb);

		dc.exit();
		return sb;
	}

//----<Object clone()>-------------------------------------------------------

	public Object clone() throws CloneNotSupportedException {
		DebugContext dc = cloneDebug;
		dc.entry();

		// The cast requires super.clone to return an instance of this class; the three primitive
		// int fields need no deeper copy.
		DateParmHandler clone = (DateParmHandler) super.clone();

		dc.exit();
		return clone;
	}

//============================================================================
//  <PROPERTY Name="Day"> accessor methods
//============================================================================


    public int getDay() { /* get */
        DebugContext dc = getDayDebug;
        dc.entry();

        int value = day;

        dc.exit(value);
        return value;
    } /* get */

    public void setDay(int value) throws ParmException { /* set */
        DebugContext dc = setDayDebug;
        dc.entry();

        if (dc.isEnabled(5))
            dc.log(5, "value = " + value);

        // Accepts 1 to 31 inclusive, checked without regard to month or year. For example, 0 or 32
        // throws INVALID_MINMAX carrying the value, 1 and 31, and day keeps its old value.
        if ( ((1 <= value) && (value <= 31)) )
            this.day = value;
        else
            throw new ParmException(new ParmMessage(
                ParmMessageID.INVALID_MINMAX, "Day", new Integer(value), new Integer(1), new Integer(31)));

        dc.exit();
    } /* set */

    private void setDayFromString(String value) throws ParmException { /* parse */
        DebugContext dc = parseDayDebug;
        dc.entry();

        // A NumberFormatException from parsing becomes INVALID_INT with the raw string, while a
        // number out of range reaches setDay and surfaces as INVALID_MINMAX; for example, "x"
        // gives INVALID_INT and "40" gives INVALID_MINMAX.
        try
        { setDay(IntegerParser.parseInt(value)); }
        catch (NumberFormatException nfe)
        { throw new ParmException(new ParmMessage(
            ParmMessageID.INVALID_INT, "Day", value)); }

        dc.exit();
    } /* parse */

    private boolean isDayDefault() {
        // Must match the value init assigns, because writePrimatives and isDefault rely on it.
        return (day == 1);
    }



//============================================================================
//  <PROPERTY Name="Month"> accessor methods
//============================================================================


    public int getMonth() { /* get */
        DebugContext dc = getMonthDebug;
        dc.entry();

        int value = month;

        dc.exit(value);
        return value;
    } /* get */

    public void setMonth(int value) throws ParmException { /* set */
        DebugContext dc = setMonthDebug;
        dc.entry();

        if (dc.isEnabled(5))
            dc.log(5, "value = " + value);

        // Accepts 1 to 12 inclusive; 0 or 13 throws INVALID_MINMAX and month keeps its old value.
        if ( ((1 <= value) && (value <= 12)) )
            this.month = value;
        else
            throw new ParmException(new ParmMessage(
                ParmMessageID.INVALID_MINMAX, "Month", new Integer(value), new Integer(1), new Integer(12)));

        dc.exit();
    } /* set */

    private void setMonthFromString(String value) throws ParmException { /* parse */
        DebugContext dc = parseMonthDebug;
        dc.entry();

        // Follows the same pattern as setDayFromString: bad text gives INVALID_INT, and an
        // out-of-range number gives the setter's INVALID_MINMAX.
        try
        { setMonth(IntegerParser.parseInt(value)); }
        catch (NumberFormatException nfe)
        { throw new ParmException(new ParmMessage(
            ParmMessageID.INVALID_INT, "Month", value)); }

        dc.exit();
    } /* parse */

    private boolean isMonthDefault() {
        return (month == 1);
    }


//============================================================================
//  <PROPERTY Name="Year"> accessor methods
//============================================================================


    public int getYear() { /* get */
        DebugContext dc = getYearDebug;
        dc.entry();

        int value = year;

        dc.exit(value);
        return value;
    } /* get */

    public void setYear(int value) throws ParmException { /* set */
        DebugContext dc = setYearDebug;
        dc.entry();

        if (dc.isEnabled(5))
            dc.log(5, "value = " + value);

        // Only an upper bound is checked: 9999 is stored, 10000 throws INVALID_MAX with the value
        // and 9999, and zero or negative years are stored as given.
        if ( (value <= 9999) )
            this.year = value;
        else
            throw new ParmException(new ParmMessage(
                ParmMessageID.INVALID_MAX, "Year", new Integer(value), new Integer(9999)));

        dc.exit();
    } /* set */

    private void setYearFromString(String value) throws ParmException { /* parse */
        DebugContext dc = parseYearDebug;
        dc.entry();

        try
        { setYear(IntegerParser.parseInt(value)); }
        catch (NumberFormatException nfe)
        { throw new ParmException(new ParmMessage(
            ParmMessageID.INVALID_INT, "Year", value)); }

        dc.exit();
    } /* parse */

    private boolean isYearDefault() {
        // Compares against the value init assigns, so a year explicitly set to that value still
        // counts as default and is left out by writePrimatives; the same holds for day and month.
        return (year == 2004);
    }


//============================================================================
//============================================================================


	public Object getParmByName(String name) {

		Object rc = null;

        // Returns the field as a decimal string, so day 7 gives "7"; for any other name rc stays
        // null, which triggers the superclass lookup.
        if (name.equalsIgnoreCase("day"))
            rc = day + "";

        else if (name.equalsIgnoreCase("month"))
            rc = month + "";

        else if (name.equalsIgnoreCase("year"))
            rc = year + "";


		if (rc == null)
			rc = super.getParmByName(name);

		return rc;
	}

	/**
	 * One shared DateParmInfo describes every instance, and getParmInfo returns it rather than a
	 * new object.
	 */
	public static final DateParmInfo parmInfo = new DateParmInfo();

	public IParmInfo getParmInfo() { return parmInfo; }

	public PropertyInfo getParmInfoByName(String name) {
		PropertyInfo info = null;
        // Returns the same static PropertyInfo objects that DateParmInfo lists, so both views of
        // the metadata stay in step.
        if (name.equalsIgnoreCase("day"))
			info = dayInfo;
        else if (name.equalsIgnoreCase("month"))
			info = monthInfo;
        else if (name.equalsIgnoreCase("year"))
			info = yearInfo;

		if (info == null)
			info = super.getParmInfoByName(name);

		return info;
	}

	public boolean isStandardStyle() { return false; }

	public ParmHandler getParmObjectByName(String name) {
		// parmObject is always null at this point, so every lookup goes to the superclass; this
		// class exposes no nested parameter objects of its own.
		ParmHandler parmObject = null;

		// Otherwise see if super can find it...

		if (parmObject == null)
			parmObject = super.getParmObjectByName(name);

		return parmObject;
	}

	public void applyParmObjectByName(
		String name,
		ParmHandler parmObject)

		throws ParmException
	{
		super.applyParmObjectByName(name, parmObject);
	}

	//--------------------------------------------------------------------------


	public String getParmDefaultNode() { return "Date"; }

}
