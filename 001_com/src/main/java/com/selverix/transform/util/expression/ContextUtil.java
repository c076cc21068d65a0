/*
 * Builds, compares and hashes slash-separated paths held as lists of string segments.
 * makeContextList and getNameAndContext turn a string such as "a/b@c" into segments plus a final
 * name, honoring backslash escapes. calcHashCode(String) passes that output to the list-based
 * calcHashCode, which combines stringListHash of the segments with the name. getDupContext and
 * withinBlockContext compare segment lists by their leading entries.
 */
package com.selverix.transform.util.expression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContextUtil
{

    /**
     * Returns the common leading run of two segment lists, so [a,b,c] and [a,b,d] give [a,b]. A
     * null list yields the other list, and an empty list is returned as it is. Otherwise the
     * result is a subList view of dupContext1, so later changes to that list show through it.
     */
    public static List getDupContext(List dupContext1, List dupContext2)
    {

        if (dupContext2 == null)
            return dupContext1;
        if (dupContext1 == null)
            return dupContext2;
        if (dupContext1.size() == 0)
            return dupContext1;
        if (dupContext2.size() == 0)
            return dupContext2;

        int compareSize = 0;
        if (dupContext1.size() <= dupContext2.size())
            compareSize = dupContext1.size();
        else
            compareSize = dupContext2.size();

        int i;
        for (i = 0; i < compareSize; ++i)
        {
            String block = (String) dupContext1.get(i); // first string

            String input = (String) dupContext2.get(i); // second string
            if (!block.equals(input))
            {
                break;
            }
        }
        return dupContext1.subList(0, i);
    }

    /**
     * Method calcHashCode. Create a hashCode for a name within a context
     * 
     * @param context
     * @param myName
     * @param isA
     * @return Integer
     */
    public static Integer calcHashCode(List context, String myName, boolean isA)
    {
        return calcHashCode(context, myName, isA, true);

    }

    public static Integer calcHashCode(List context, String myName, boolean isA, boolean stripOfSlash)
    {

        Integer code = null;
        if (stripOfSlash && myName != null && myName.indexOf('\\') != -1)
        {
            String tmpName = myName.toString();

            int len = tmpName.length();
            StringBuffer sb = new StringBuffer(len);

            for (int i = 0; i < len; i++)
            {
                char c = tmpName.charAt(i);
                // Skipping past the escaped character means a doubled backslash leaves one
                // backslash in the name.
                if (c == '\\')
                {
                    // escape next character
                    i = i + 1;
                    c = tmpName.charAt(i);
                    sb.append(c);
                }
                else
                {
                    sb.append(c);
                }
            }
            myName = sb.toString();

        }
        // A path with no name, such as "a/", hashes with an empty name.
        if (myName == null)
            myName = "";
        // With no context, the result is the plain String hash of the name.
        if (context == null)
        {
            return new Integer(myName.hashCode());
        }
        if (isA)
        {
            String full = Integer.toString(stringListHash(context)) + "@" + myName;
            code = new Integer(full.hashCode());
        }
        else
        {
            // The name joins the caller's list only for this hash and is removed right after, so
            // context must be modifiable and is returned unchanged.
            context.add(myName);
            code = new Integer(stringListHash(context));
            context.remove(context.size() - 1);
        }
        return code;
    }

    /**
     * Hashes a path string such as "a/b@c" or "/a/b".
     */
    public static Integer calcHashCode(String str)
    {
        List contextStr = new ArrayList();
        StringBuffer sb = new StringBuffer();
        boolean isA = getNameAndContext(str, contextStr, sb);
        // A bare name such as "abc" gets a null context and so hashes as "abc".hashCode(). "/abc"
        // keeps its empty list and goes through stringListHash.
        if (contextStr.size() == 0 && !str.startsWith("/"))
        {
            contextStr = null;
        }
        Integer ret = null;
        // An empty parsed name is passed as null, which the hash then treats as "".
        if (sb != null && sb.length() > 0)
        {
            ret = ContextUtil.calcHashCode(contextStr, sb.toString(), isA);
        }
        else
        {
            ret = ContextUtil.calcHashCode(contextStr, null, isA);
        }
        return ret;
    }

    /**
     * Puts a slash before each segment, so [a,b] gives "/a/b", and null or empty gives "".
     * Segments are not re-escaped, so ["a","b/c"] comes back from makeContextList as [a,b,c].
     */
    public static String makeContextStr(List context)
    {
        StringBuffer contextStr = new StringBuffer();
        if (context != null)
        {
            Iterator it = context.iterator();
            for (; it.hasNext();)
            {
                String c = (String) it.next();
                contextStr.append("/" + c);

            }
        }
        return contextStr.toString();
    }

    /**
     * Splits on unescaped '/' after dropping one leading slash, so "/a/b\/c" gives [a, "b/c"].
     * Inner empty segments are kept as "", but a trailing one is not, so "a/" gives [a]. A null
     * input gives null.
     */
    public static List makeContextList(String str)
    {

        if (str == null)
        {
            return null;
        }
        int i = 0;
        if (str.startsWith("/"))
        {
            i = i + 1;
        }
        List ret = new ArrayList();

        int len = str.length();
        StringBuffer sb = null;
        int start = i;
        // A buffer is used only once a segment holds a backslash; plain segments are cut straight
        // from str.
        boolean useSb = false;
        for (; i < len; i++)
        {
            char ch = str.charAt(i);
            if (ch == '\\')
            {
                if (!useSb)
                {
                    sb = new StringBuffer();
                    useSb = true;
                    sb.append(str, start, i);
                }
                // Keeps the character after the backslash literally so that an escaped '/' does not
                // end the segment.
                i = i + 1;
                if (i < len)
                    sb.append(str.charAt(i));
            }
            else if (ch == '/')
            {
                if (useSb)
                {
                    ret.add(sb.toString());
                    sb.setLength(0);
                    useSb = false;
                }
                else
                {
                    ret.add(str.substring(start, i));
                }
                start = i + 1;
            }
            else
            {
                if (useSb)
                {
                    sb.append(ch);
                }
            }
        }
        if (useSb)
        {
            ret.add(sb.toString());
        }
        else
        {
            // Here i equals len, so the last segment is added only when it is non-empty.
            if (start < i && start < str.length())
                ret.add(str.substring(start, i));
        }

        return ret;
    }

    /**
     * True when block is a leading prefix of elements, compared with String.equals. An empty block
     * matches any non-null elements.
     */
    public static boolean withinBlockContext(List block, List elements)
    {
        if (elements == null || block == null)
        {
            return false;
        }
        if (elements.size() >= block.size())
        {
            int size = block.size();
            int i;
            for (i = 0; i < size; ++i)
            {
                String one = (String) elements.get(i);
                String two = (String) block.get(i);
                if (one.equals(two))
                {
                }
                else
                {
                    break;
                }
            }
            if (i == size)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Appends the context segments to contextList and the name to retName, and returns true when
     * the name follows an unescaped '@', which takes precedence over '/'. So "a/b@c" gives [a,b],
     * "c", true, and "/a/b" gives [a], "b", false. Backslashes stay in the name until calcHashCode
     * strips them.
     */
    public static boolean getNameAndContext(String str, List contextList, StringBuffer retName)
    {
        String name = null;
        int indA = str.lastIndexOf("@");
        // A separator preceded by a backslash is escaped, so the search resumes before that
        // backslash.
        while (indA > 0 && str.charAt(indA - 1) == '\\')
        {
            indA = str.lastIndexOf("@", indA - 2);
        }
        if (indA != -1)
        {
            // field is an isA
            name = str.substring(indA + 1);

            String context = str.substring(0, indA);
            List tmp = makeContextList(context);
            if (tmp != null && tmp.size() > 0)
                contextList.addAll(tmp);

            retName.append(name);

            return true;
        }

        int indD = str.lastIndexOf('/');
        while (indD > 0 && str.charAt(indD - 1) == '\\')
        {
            indD = str.lastIndexOf('/', indD - 2);
        }
        if (indD == -1)
        {
            name = str;
        }
        else
        {

            name = str.substring(indD + 1);

            String context = str.substring(0, indD);

            List tmp = makeContextList(context);
            if (tmp != null && tmp.size() > 0)
                contextList.addAll(tmp);
        }
        retName.append(name);
        return false;
    }

    public static void main(String args[])
    {
        try
        {
            String firstFieldHash = args[0];
            String secondFieldHash = args[1];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void print(Object obj)
    {
    }

    /**
     * Applies the String.hashCode step h = 31*h + c to a mirrored sequence. That sequence is each
     * segment reversed with a trailing '/', then "/MULTIPLE_ROOT" reversed and forward, then '/'
     * plus each segment forward from last to first. Order matters, so [a,b] and [b,a] fold
     * different character sequences, and int overflow wraps.
     */
    public static int stringListHash(List context)
    {
        int n = context.size();
        int h = 0;
        for (int i = 0; i < n; i++)
        {
            h = reverseHash(h, (String) context.get(i));
            h = 31 * h + '/';
        }
        h = reverseHash(h, "/MULTIPLE_ROOT");

        h = forwardHash(h, "/MULTIPLE_ROOT");
        for (int i = n - 1; i >= 0; i--)
        {
            h = 31 * h + '/';
            h = forwardHash(h, (String) context.get(i));
        }
        // Adding the size also makes the result depend on the number of segments.
        h += context.size();

        return h;
    }

    private static int reverseHash(int h, String s)
    {
        for (int i = s.length() - 1; i >= 0; i--)
            h = 31 * h + s.charAt(i);
        return h;
    }

    private static int forwardHash(int h, String s)
    {
        int length = s.length();
        for (int i = 0; i < length; i++)
        {
            h = 31 * h + s.charAt(i);
        }
        return h;
    }

}
