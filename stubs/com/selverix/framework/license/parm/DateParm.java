/* Stand-in for the licence date of the maker's licence library (not available). No licence store
 * is available, so no date is ever read into it: day, month and year stay 0. */
package com.selverix.framework.license.parm;

public class DateParm
{
	private int m_day = 0;

	private int m_month = 0;

	private int m_year = 0;

	public int getDay()
	{
		return m_day;
	}

	public int getMonth()
	{
		return m_month;
	}

	public int getYear()
	{
		return m_year;
	}
}
