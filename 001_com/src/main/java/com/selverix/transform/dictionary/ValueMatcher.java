/*
 * Holds a set of literal strings and regular expressions parsed from SEF lines, and tells whether
 * a value matches any of them. The constructor records the text of the line from the given offset.
 * Each parseLine call then adds one entry from the current line in the shared SefFile. matches
 * tests a value against the entries until one succeeds, and format prints them back with a marker
 * showing their kind.
 */
package com.selverix.transform.dictionary;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

class ValueMatcher extends SefLineParser
{
    String text;
    Collection values;
    
    ValueMatcher(SefFile sefFile, String arg_text, int offset) throws SefException
    {
        super(sefFile, arg_text, offset);
        text = sefFile.m_line.substring(offset);
        // A HashSet drops repeated literals, and iteration order is not fixed, so format may list
        // the entries in any order.
        values = new HashSet();
    }
    
    // a line starting with a quote is a literal, otherwise a regular expression
    void parseLine() throws SefException
    {
        char c1 = sefFile.m_line.charAt(0);
        String value = sefFile.m_line.substring(1);
        // A leading quote marks a literal, compared exactly. Any other first character is dropped
        // and the rest is compiled as a pattern.
        if (c1 == '\'')
        {
            values.add(value);
        }
        else
        {
            try
            {
                values.add(Pattern.compile(value));
            }
            catch(Exception ex)
            {
                // The column is reported as 2, the first character after the marker.
                throw new SefException(null, "sef.line.error", new String[]
                    {
                        sefFile.m_lineNo+"", (1+1)+"", "Exception is thrown while parsing regular expression."
                    }, ex);
            }
        }
    }
    
    public boolean matches(String val)
    {
        boolean ret = false;
        // With no entries the result is false. The loop stops at the first entry that matches.
        for (Iterator iter = values.iterator(); !ret && iter.hasNext(); )
        {
            Object v = iter.next();
            if (v instanceof String)
            {
                ret = v.equals(val);
            }
            else
            {
                // Pattern.matches needs the whole value to match, so pattern "A+" accepts "AAA"
                // but not "AAB".
                ret = ((Pattern)v).matcher(val).matches();
            }
        }
        return ret;
    }
    
    public String toString()
    {
        return format("");
    }
    
    String format(String tab)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(tab+name+"="+text);
        
        for (Iterator iter = values.iterator(); iter.hasNext(); )
        {
            sb.append("\r\n"+tab+"    ");
            Object value = iter.next();
            // Literals print with a leading quote and patterns with '&'; the pattern prints as its
            // source text.
            if (value instanceof String) sb.append('\''); else sb.append('&');
            sb.append(value);
        }
        return sb.toString();
    }
}
