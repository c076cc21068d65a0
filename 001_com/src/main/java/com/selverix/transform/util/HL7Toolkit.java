/*
 * Static helpers for HL7 text. chopString splits a field string on one separator and reports each
 * piece to a callback, trimSeparators strips trailing separators, and getInt parses with a
 * fallback. The remaining methods delegate unchanged to SwiftToolkit.
 */
package com.selverix.transform.util;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * HL7 utility functions
 */
public class HL7Toolkit
{
    /**
     * Private, so the class is used only through its static methods.
     */
    private HL7Toolkit(){}
    
    //-----------------------------------------
    // static fields
    //-----------------------------------------
    public static final String FHS = "FHS";
    public static final String BHS = "BHS";
    public static final String MSH = "MSH";

    public static final String BTS = "BTS";
    public static final String FTS = "FTS";


    /**
     * The two-character text of two double quotes, which chopString reports as an empty string
     * rather than as a missing value.
     */
    public static final String EMPTY_STRING = "\"\"";
    public static final String SEGMENT_TERMINATOR = "\n";

    //-----------------------------------------
    // static Methods
    //-----------------------------------------
    public static void chopString(String instr, char separator, HL7StringChoppingCallback callback)
    {
        // guards
        if(instr == null)
        {
            return;
        }

        String delimiter = String.valueOf(separator);

        // Returning delimiters as tokens lets two adjacent separators be seen as an empty field.
        StringTokenizer toker = new StringTokenizer(instr, delimiter, true);

        // Starting as the delimiter makes a leading separator produce a null chip for the empty
        // first field.
        String prev = delimiter;

        while(toker.hasMoreTokens())
        {
            String chop = toker.nextToken();

            if(chop.equals(delimiter))
            {
                // Example with '|': "a||b" yields a, null, b; "|a" yields null, a; and "" yields a
                // single null.
                if(prev.equals(delimiter))
                {
                    callback.stringChip(null);
                }
            }
            else if(chop.equals(EMPTY_STRING))
            {
                callback.stringChip("");
            }
            else
            {
                callback.stringChip(chop);
            }

            prev = chop;
        }

        // A trailing separator leaves an empty last field, so "a|" yields a, null.
        if(prev.equals(delimiter))
        {
            callback.stringChip(null);
        }
    }

    public static void trimSeparators(StringBuffer sb, char separator)
    {
        // Works back from the end and stops at the first other character. Example with '^': "a^^"
        // becomes "a", and a buffer holding only separators becomes empty.
        int n = sb.length() - 1;
        while(n >= 0)
        {
            if(sb.charAt(n) == separator)
            {
                sb.deleteCharAt(n--);
            }
            else
            {
                return;
            }
        }
    }

    public static int getInt(String intString, int defaultValue)
    {
        try
        {
            // A null or non-numeric string gives defaultValue; "12" gives 12.
            return Integer.parseInt(intString);
        }
        catch(NumberFormatException nfe)
        {
            return defaultValue;
        }
    }


    public static String makeIndent(int indentLevel)
    {
        return com.selverix.transform.util.SwiftToolkit.makeIndent(indentLevel);
    }

    public static String toElementName(String vanillaTagName)
    {
        return com.selverix.transform.util.SwiftToolkit.toElementName(vanillaTagName);
    }

    public static String elementToString(Element root)
    {
        return com.selverix.transform.util.SwiftToolkit.elementToString(root);
    }

    public static org.w3c.dom.Node getChild(org.w3c.dom.Node p, String name)
    {
        return com.selverix.transform.util.SwiftToolkit.getChild(p, name);
    }

    public static List getChildren(org.w3c.dom.Node p, String name)
    {
        return com.selverix.transform.util.SwiftToolkit.getChildren(p, name);
    }

    public static List getChildren(org.w3c.dom.Node p)
    {
        return com.selverix.transform.util.SwiftToolkit.getChildren(p);
    }

    public static String getText(org.w3c.dom.Node p)
    {
        return com.selverix.transform.util.SwiftToolkit.getText(p);
    }

    public static Reader getReader(String filename) throws IOException
    {
        return com.selverix.transform.util.SwiftToolkit.getReader(filename);
    }
}
