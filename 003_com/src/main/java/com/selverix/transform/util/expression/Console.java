/*
 * Prints a message to standard output only while TransformConstants.DEBUG is set; main does
 * nothing.
 */
package com.selverix.transform.util.expression;

import com.selverix.transform.debug.TransformConstants;

public class Console
{
    public static void main(String[] args)
    {
    }
    
	public static void debugPrint(String str) 
	{
		if(TransformConstants.DEBUG) 
		{
			System.out.println(str);
		}
	}
	
}
