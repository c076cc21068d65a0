/*
 * Converts slash-separated paths to and from lists of segment strings, and reduces a path to an
 * Integer code. hashCodeOfPath uses splitNameAndContext to cut a string at its last unescaped '@',
 * or failing that its last unescaped '/', into a context list and a name. nameHashCode then strips
 * backslash escapes from the name and combines it with contextHashCode of that context. The other
 * methods compare paths or segment lists by common prefix and pull out the name or the context
 * part.
 */
package com.selverix.transform.util.expression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NamePath 
{
    /**
     * Returns the leading run of equal segments as a subList of l1, so it shares storage with l1;
     * a null list yields the other list and an empty list is returned as is; ["a","b","c"] and
     * ["a","x"] give ["a"].
     */
    public static List commonPrefixList(List l1, List l2)
    {
	if(l2 == null)
	    return l1;
	if(l1 == null)
	    return l2;

	if(l1.size() == 0)
	    return l1;
	if(l2.size() == 0)
	    return l2;
	    
	int comparesize = 0;
	if(l1.size() <= l2.size())
	    comparesize = l1.size();
	else
	    comparesize = l2.size();

	int i = 0;
	for(i = 0; i < comparesize; i++)
	{
	    String s1 = (String)l1.get(i);
	    String s2 = (String)l2.get(i);
	    if(!s1.equals(s2))
	    {
		break;
	    }
	}
	return l1.subList(0, i);
    }

    /**
     * Works on characters, not segments: "/a/b" and "/a/c" share "/a/", whose trailing slash is
     * dropped to give "/a"; two nulls, no shared first character or a bare "/" give "/", and one
     * null side returns the other path.
     */
    public static String commonPrefix(String path1, String path2)
    {
	String result = null;
	if(path1 == null && path2 == null)
	{
	    return "/";
	}
	else if(path1 == null && path2 != null)
	{
	    return path2;
	}
	else if(path1 != null && path2 == null)
	{
	    return path1;
	}

	if(path1.equals(path2))
	{
	    return path1;
	}	

	result = commonPrefixString(path1, path2);	
	if(result == null || result.length() == 1)
	{
	    return "/";
	}

	if(result.endsWith("/"))
	    return result.substring(0, result.length() - 1);
	
	return result;	
    }

    /**
     * Returns null when the first characters differ or either string is empty, because i then
     * stays 0.
     */
    public static String commonPrefixString(String path1, String path2)
    {
	int size = -1;

	if(path1.length() > path2.length())
	    size = path2.length();
	else
	    size = path1.length();

	char[] arr1 = path1.toCharArray();
	char[] arr2 = path2.toCharArray();

	int i = -1;
	for(i = 0; i < size; i++)
	{
	    if(arr1[i] == arr2[i])
	    {
		continue;
	    }
	    else
	    {
		break;
	    }
	}

	String result = null;

	if(i-1 != -1)
	{
	    result = path1.substring(0, i);
	}

	return result;
    }


    /**
     * Rewrites name in place with each backslash dropped and the character after it kept, so the
     * caller's buffer changes; the name must not end in a lone backslash, since the character
     * after one is read unconditionally. With no context the code is simply the name's String
     * hash.
     */
    public static Integer nameHashCode(List context, StringBuffer name, boolean isA)
    {    
	Integer code = null;
	if(name != null)
	{
	    String s = name.toString();
	    name.delete(0, name.length());
	    
	    char c;
	    int len = s.length();
	    for(int i = 0; i < len; i++)
	    {
		c = s.charAt(i);		
		if(c == '\\')
		{
		    c = s.charAt(++i);
		    name.append(c);
		}
		else
		{
		    name.append(c);
		}
	    }
	}

	if(context == null)
	{
	    log("context is null.");
	    code = new Integer(name.toString().hashCode());
	    return code;
	}

	if(isA)
	{
	    String retString = (Integer.toString(contextHashCode(context))) + 
		"@" + name.toString();
	    code = new Integer(retString.hashCode());	
	}
	else
	{
	    // The name is treated as one more segment: it is appended for contextHashCode and removed
	    // again, so context must be modifiable and ends unchanged.
	    context.add(name.toString());
	    code = new Integer(contextHashCode(context));	
	    context.remove(context.size() - 1);	
	}

	return code;	    
    }

    /**
     * A string with no context and no leading slash hashes by name alone, while "/foo" keeps an
     * empty context list and so goes through contextHashCode.
     */
    public static Integer hashCodeOfPath(String str)
    {
	List contextStr = new ArrayList();
	StringBuffer sb = new StringBuffer();
	boolean isA = splitNameAndContext(str, contextStr, sb);
	if(contextStr.size() == 0 && !str.startsWith("/"))
	    contextStr = null;

	Integer ret = null;
	if(sb != null && sb.length() > 0)
	    ret = nameHashCode(contextStr, sb, isA);
	else
	    ret = nameHashCode(contextStr, new StringBuffer(), isA);
	return ret;
    }

    /**
     * ["a","b"] gives "/a/b"; null or empty gives "". Segments are written without adding
     * backslashes.
     */
    public static String contextToPath(List c)
    {
	StringBuffer contextStr = new StringBuffer();
	if(c != null)
	{
	    for(Iterator i = c.iterator(); i.hasNext();)
	    {
                String context = (String)i.next();
                contextStr.append("/").append(context);
	    }
	}

	return contextStr.toString();
    }

    // /a/b/c/d
    //a/b/c/d
    // a/b/c/d
    public static List pathToContext(String str)
    {
	if(str == null)
	    return null;

	// One leading slash is dropped, so "/a/b" and "a/b" both give ["a","b"]; a trailing slash adds
	// no empty segment, but "a//b" keeps an empty middle one.
	if(str.startsWith("/"))
	    str = str.substring(1);

	List ret = new ArrayList();
	int len = str.length();
	//buffer for the current path segment.
	StringBuffer sb = new StringBuffer();
	char ch;
	for(int i = 0; i < len; i++)
	{
	    ch = str.charAt(i);
	    //a backslash is dropped and the character after it is kept literally
	    if(ch == '\\')
	    {
	        ch = str.charAt(++i);
	        sb.append(ch);
	    }
	    else if(ch == '/')
	    { 
	        ret.add(sb.toString());  //add the split part.
	        sb = new StringBuffer();  //start the next segment.
	    }
	    else
	    {
	        sb.append(ch);
	    }
	}
	if(sb.length() > 0)
	    ret.add(sb.toString());
	return ret;
    }


    /**
     * True when contextOne is an element-wise prefix of contextTwo; an empty contextOne matches
     * any non-null contextTwo, and a null on either side gives false.
     */
    public static boolean startsWithContext(List contextOne, List contextTwo)
    {
        if(contextTwo == null || contextOne == null)
            return false;
        
        if(contextTwo.size() >= contextOne.size())
        {
            int oneSize = contextOne.size();

            String one;
            String two;
            int i = 0;
            for(i = 0; i < oneSize; i++)
            {
                one = (String)contextTwo.get(i);
                two = (String)contextOne.get(i);
                if(one.equals(two))
                    continue;
                else
                    break;
            }
            if(i == oneSize)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public static String getName(String str)
    {
        String name = null;
        int indA = str.lastIndexOf("@");
        if(indA != -1)
        {
            name = str.substring(indA);
        }
        else
        {
            int indD = str.lastIndexOf('/');
            if(indD == -1)
            {
                name = str;
            }
            else
            {
                name = str.substring(indD + 1);
            }
        }
        return name;
    }

    public static String getContext(String str)
    {
        String context = null;
        int indA = str.lastIndexOf("@");
        if(indA != -1)
        {
            context = str.substring(0, indA);
        }
        else
        {
            int indD = str.lastIndexOf('/');
            if(indD == -1)
            {
                ;
            }
            else
            {
                context = str.substring(0, indD);
            }
        }
        return context;
    }

    /**
     * Appends the context segments to cList and the still-escaped name to retName, returning
     * whether the split was at an '@': "/a/b@c" gives [a, b], "c", true; "a/b" gives [a], "b",
     * false; "/foo" gives no segments, "foo", false.
     */
    public static boolean splitNameAndContext(String str, List cList, StringBuffer retName)
    {
        String name = null;
	int indA;
	for(indA = str.lastIndexOf("@");
	    indA > 0 && str.charAt(indA - 1) == '\\';
	    indA = str.lastIndexOf("@", indA - 2));	
        if(indA != -1)
        {
	    log("getNameAndContext: indA is " + indA);
            name = str.substring(indA + 1);
            String context = str.substring(0, indA);
            List tmp = pathToContext(context);
	    if(tmp != null && tmp.size() > 0)
	        cList.addAll(pathToContext(context));
            retName.append(name);
            return true;
        }
        else
        {
            int indD; 
            for(indD = str.lastIndexOf('/'); 
		indD > 0 && str.charAt(indD - 1) == '\\'; 
		indD = str.lastIndexOf('/', indD - 2));		
            if(indD == -1)
            {
                name = str;
            }
            else
            {
                name = str.substring(indD + 1);
                String context = str.substring(0, indD);
                List tmp = pathToContext(context);
		if(tmp != null && tmp.size() > 0)
		    cList.addAll(pathToContext(context));
            }
            retName.append(name);
            return false;
        }
    }


    public static void main(String args[])
    {
	try
	{
	    String str1 = args[0];
	    String str2 = args[1];
	    log(commonPrefix(str1, str2));
	}
	catch(Exception e)
	{
	    e.printStackTrace();	    
	}
    }


    /**
     * Discards its argument, so every log call in this class produces no output.
     */
    public static void log(Object str)
    {
	// debug output is disabled
    }


    /**
     * Builds "/MULTIPLE_ROOT" followed by the segments in reverse order, appends that string to
     * its own reverse, and adds the segment count and the combined length to the String hash; for
     * ["a","b"] the string is "/MULTIPLE_ROOT/b/a", 18 chars, so 2 + 36 is added.
     */
    public static int contextHashCode(List context)
    {
	StringBuffer sb = new StringBuffer();
	int n = context.size();
        sb.append("/MULTIPLE_ROOT");
	for(int i = n - 1; i >= 0; i--)
	{
	    sb.append("/");
	    sb.append((String)context.get(i));
	}
	String org = sb.toString();
	sb.reverse().append(org);
	int hash = sb.toString().hashCode(); 
	hash += context.size();
	hash += sb.length();
	return hash;
    }
}
