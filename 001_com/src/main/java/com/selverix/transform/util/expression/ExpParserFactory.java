/*
 * getParser returns null for any type name; print writes to standard output only when
 * TemplateConstant.zlog is set.
 */
package com.selverix.transform.util.expression;

import com.selverix.transform.template.TemplateConstant;

public class ExpParserFactory
{




    public static ExpParser getParser(String typeName)
    {
        return null;
    }
    

    public static void print(String str)
    {
        if (TemplateConstant.zlog)
            System.out.println(str);
    }

}
