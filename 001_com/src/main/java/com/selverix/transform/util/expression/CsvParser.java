/*
 * Prints a string to standard output only when TemplateConstant.zlog is set; main does nothing.
 */
package com.selverix.transform.util.expression;

import com.selverix.transform.template.TemplateConstant;

public class CsvParser
{



    public static void main(String [] args)
    {
    	
    }

    public static void print(String str)
    {
        if (TemplateConstant.zlog)
            System.out.println(str);
    }

}
