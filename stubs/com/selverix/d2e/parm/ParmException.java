/* Stand-in for the parameter error of the maker's d2e library (not available). */
package com.selverix.d2e.parm;

public class ParmException extends Exception
{
	public ParmException(ParmMessage message)
	{
		super(message.toString());
	}
}
