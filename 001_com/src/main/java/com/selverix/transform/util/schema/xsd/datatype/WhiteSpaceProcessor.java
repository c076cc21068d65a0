/*
 * Normalizes strings under the three XML Schema whiteSpace modes and turns a whiteSpace facet
 * value into the matching mode object. Each mode implements normalize, and collapse and replace
 * both rely on isWhiteSpace to decide which characters count as whitespace. forName runs its
 * argument through the collapse mode before comparing it with the three keywords, so the facet
 * value itself may carry stray whitespace. main feeds its first argument to all three modes and
 * prints each result between brackets.
 */
package com.selverix.transform.util.schema.xsd.datatype;

import com.selverix.transform.util.schema.SchemaException;

/**
 * The three whiteSpace modes as shared, stateless singletons; priority ranks them thePreserve 0,
 * theReplace 1, theCollapse 2.
 */
public abstract class WhiteSpaceProcessor
{
    public static final WhiteSpaceProcessor theCollapse = new WhiteSpaceProcessor()
    {
        // Drops leading and trailing whitespace and turns each inner run of whitespace into one
        // space, e.g. "  a\t\n b " becomes "a b".
        public String normalize(String str)
        {
            char[] dt = str.toCharArray();
            int len = str.length();
            StringBuffer sb = new StringBuffer(len);

            // Starting as true makes the loop skip leading whitespace the same way it skips the
            // second and later characters of a run.
            boolean prevIsSpace = true;

            for (int i = 0; i < len; i++)
            {
                boolean currentIsSpace = WhiteSpaceProcessor.isWhiteSpace(dt[i]);

                if (prevIsSpace && currentIsSpace)
                {
                    continue;
                }

                // Only characters that were not skipped reach here, so an emitted space is always
                // the first character of its run.
                prevIsSpace = currentIsSpace;

                if (prevIsSpace)
                {
                    sb.append(' ');
                }
                else
                {
                    sb.append(dt[i]);
                }
            }

            len = sb.length();

            // A trailing run was already cut to one space, so removing a single character is
            // enough; empty or all-whitespace input yields an empty string.
            if (len > 0 && sb.charAt(len - 1) == ' ')
            {
                sb.setLength(len - 1);
            }

            return sb.toString();
        }

        int priority()
        {
            return 2;
        }
    };

    public static final WhiteSpaceProcessor thePreserve = new WhiteSpaceProcessor()
    {
        public String normalize(String str)
        {
            return str;
        }

        int priority()
        {
            return 0;
        }
    };

    public static final WhiteSpaceProcessor theReplace = new WhiteSpaceProcessor()
    {
        // Maps each whitespace character to a space one for one, so the length never changes:
        // "a\tb\n" becomes "a b ".
        public String normalize(String str)
        {
            int len = str.length();
            StringBuffer sb = new StringBuffer(len);

            for (int i = 0; i < len; i++)
            {
                if (WhiteSpaceProcessor.isWhiteSpace(str.charAt(i)))
                {
                    sb.append(' ');
                }
                else
                {
                    sb.append(str.charAt(i));
                }
            }

            return sb.toString();
        }

        int priority()
        {
            return 1;
        }
    };

    public abstract String normalize(String str);
    abstract int priority();

    /**
     * Matching is exact and case-sensitive after collapsing, so " replace\n" gives the replace
     * mode but "Replace" throws SchemaException.
     */
    protected static WhiteSpaceProcessor forName(String whiteSpace) throws SchemaException
    {
        whiteSpace = theCollapse.normalize(whiteSpace);

        if (whiteSpace.equals("preserve"))
        {
            return thePreserve;
        }
        else if (whiteSpace.equals("collapse"))
        {
            return theCollapse;
        }
        else if (whiteSpace.equals("replace"))
        {
            return theReplace;
        }

        throw new SchemaException(SchemaException.SCHEMA_ERR, "invalid whiteSpace value: " + whiteSpace);
    }

    /**
     * Only tab, line feed, carriage return and space count, so characters such as a no-break space
     * pass through every mode untouched.
     */
    protected static final boolean isWhiteSpace(char ch)
    {
        return (ch == 0x09) || (ch == 0x0a) || (ch == 0x0d) || (ch == 0x20);
    }

    // ------------------------------------------
    // test
    // ------------------------------------------
    public static void main(String[] args)
    {
        try {
            // Without an argument the index error is caught below and printed as a stack trace.
            String s0 = args[0];

            print(new StringBuffer("The input is    [").append(s0).append(']').toString());

            WhiteSpaceProcessor wp = forName("preserve");
            String s1 = wp.normalize(s0);

            print(new StringBuffer("The preserve is [").append(s1).append(']').toString());

            wp = forName("collapse");
            s1 = wp.normalize(s0);

            print(new StringBuffer("The collapse is [").append(s1).append(']').toString());

            wp = forName("replace");
            s1 = wp.normalize(s0);

            print(new StringBuffer("The replace is  [").append(s1).append(']').toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void print(String msg)
    {
        System.out.println(msg);
    }
}
