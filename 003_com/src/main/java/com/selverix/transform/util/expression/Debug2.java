/*
 * Writes a message to standard output, but only when TransformConstants.DEBUG is set at the time
 * of the call.
 */
package com.selverix.transform.util.expression;

import com.selverix.transform.debug.TransformConstants;

public class Debug2
{
    public static ExprParser newParser(String str)
    {
	ExprParser parser =  null;
	return parser;
    }
    
    public static void debugPrint(String str)
    {
		if(TransformConstants.DEBUG)
		{
		    System.out.println(str);
		}
    }
}
