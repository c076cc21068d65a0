/*
 * Holds a parsed SWIFT field format as an ordered list of factors and checks or formats text
 * against it. parseExpression(String) tokenizes the format through SwiftTypeToken, builds factors
 * by recursive descent with SwiftTypeFactor.parseFactor, and records any separator at each end of
 * the format. verifyString then runs each factor in order over the input, each returning the
 * position where the next begins. attachSeparators and trimSeparators add and remove those end
 * separators around a value.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SwiftTypeExpression
{
    private String path; //路径
    private String type; //类型表达式
    private List factors; //表达式元素列表
    /**
     * Leading separator at [0] and trailing at [1]; either may be null, and the array itself stays
     * null until parseExpression(String) runs.
     */
    private String[] separators;
    
    //构造方法
    public SwiftTypeExpression(String path)
    {
        this.path = path;
        factors = new ArrayList();
    }

    public SwiftTypeExpression(String path, String type)
        throws SwiftTypeParsingException
    {
        this(path);
        parseExpression(type);
    }

    //解析类型表达式
    public void parseExpression(String type) throws SwiftTypeParsingException
    {
        this.type = type;

        //生成表达式记号
        List tokens = SwiftTypeToken.parseTokens(this);

        //解析表达式元素
        parseExpression(tokens);
        
        //两端分隔符
        this.separators = new String[2];
        // Scans from the front past tokens of type 3; the first other token becomes the leading
        // separator only if it has type 8, and n keeps the position where the scan stopped.
        int size = tokens.size();
        int n = 0;
        for (; n<size; n++)
        {
	        SwiftTypeToken token = (SwiftTypeToken)tokens.get(n);
	        
	        int t = token.getType();
	        
	        //跳过[
	        if (t==3)
	            continue;
	        
	        //分隔符
	        if (t==8)
	            separators[0] = token.getStrValue();
	        
	        break;
        }
        
        // The backward scan stops above n, so a single separator token is never used as both the
        // leading and the trailing separator.
        for (int m=size-1; m>n; m--)
        {
	        SwiftTypeToken token = (SwiftTypeToken)tokens.get(m);
	        
	        int t = token.getType();
	        
	        //跳过]
	        if (t==4)
	            continue;
	        
	        //分隔符
	        if (t==8)
	            separators[1] = token.getStrValue();
	        
	        break;
        }
    }
    
    public String attachSeparators(String text)
    {
        if (text==null)
            return text;
        
        // Empty text is decorated only when some top-level factor is mandatory; for a fully
        // optional format an empty value stays empty.
        if (isManditory() || text.length()>0)
        {
	        // Example: with leading separator ':', no trailing one and a CRLF last factor, 'ABC'
	        // becomes ':ABC\n'; text already ending in a newline gets no second one.
	        if (separators!=null || isCRLFSuffixed())
	        {
		        if (separators!=null && separators[0]!=null)
		            text = separators[0] + text;
		        
		        if (separators!=null && separators[1]!=null)
		            text = text + separators[1];
		        
		        if (isCRLFSuffixed()) {
		            if (!text.endsWith("\n")) 
		                text += "\n";
		        }
	        }
        }

        return text;
    }
    
    /**
     * Looks only at the last top-level factor; a CRLF inside an optional group does not count.
     */
    private boolean isCRLFSuffixed()
    {
        int size = factors.size();
        if (size>0) {
	        SwiftTypeFactor factor = (SwiftTypeFactor)factors.get(size-1);
	        return factor.getType()==SwiftTypeFactor.CRLF;
        }
        
        return false;
    }
    
    /**
     * True if any top-level factor is not OPTIONAL, CRLF or SIGN; an empty factor list counts as
     * optional.
     */
    private boolean isManditory()
    {
        for (Iterator iter = factors.iterator(); iter.hasNext(); )
        {
	        SwiftTypeFactor factor = (SwiftTypeFactor)iter.next();

	        if (!SwiftTypeFactor.isOptionalType(factor.getType()))
	            return true;
        }
        
        return false;
    }
    
    /**
     * Each end is stripped at most once and only on an exact match; a newline added by
     * attachSeparators is not removed.
     */
    public String trimSeparators(String text)
    {
        if (text==null || text.length()==0 || separators==null)
            return text;

        if (separators[0]!=null && text.startsWith(separators[0]))
        {
            text = text.substring(separators[0].length());
        }
        
        if (separators[1]!=null && text.endsWith(separators[1]))
        {
            text = text.substring(0, text.length()-separators[1].length());
        }
        
        return text;
    }
    
    //解析表达式元素
    public void parseExpression(List tokens)
        throws SwiftTypeParsingException
    {
        //对每一个SwiftTypeToken
        int size = tokens.size();
        // parseFactor returns the index of the last token it consumed, so the increment moves to
        // the first unread token.
        for (int index=0; index<size; )
        {
            //解析元素
            index = SwiftTypeFactor.parseFactor(this, tokens, index);

            //取下一个记号
            index ++;
        }
    }


    //解析子表达式, 直到结束符]
    //用于递归下降
    int parseExpression(String type, List tokens, int index)
        throws SwiftTypeParsingException
    {
        // Keeps the parent's full format string so messages from inside the group show it; returns
        // the index of the closing OPTION1 token, or tokens.size() when none is found, leaving
        // that check to the caller.
        this.type = type;

        //对每一个SwiftTypeToken
        int size = tokens.size();
        for (; index<size; )
        {
            SwiftTypeToken token = (SwiftTypeToken)tokens.get(index);

            if (token.getType() != SwiftTypeToken.OPTION1)
            {
                //解析元素
                index = SwiftTypeFactor.parseFactor(this, tokens, index);

                //取下一个记号
                index ++;
            }
            else
            {
                //结束符]
                break;
            }
        }

        return index;
    }

    public List getFactors()
    {
        return factors;
    }

    public String getType()
    {
        return type;
    }

    public String getPath()
    {
        return path;
    }

    public String toString()
    {
        return toString(0);
    }

    public String toString(int indent)
    {
        StringBuffer sb = new StringBuffer();

        for (Iterator iter = factors.iterator(); iter.hasNext(); )
        {
            SwiftTypeFactor factor = (SwiftTypeFactor)iter.next();

            sb.append(factor.toString(indent)).append('\n');
        }

        return sb.toString();
    }

    //校验输入字串
    public int verifyString(String str, int index, int row, int col)
        throws SwiftTypeVerifyingException
    {
        // Each factor starts where the previous one ended; a failure in any factor propagates, and
        // the result is an end position, not a length.
        for (Iterator iter = factors.iterator(); iter.hasNext(); )
        {
            SwiftTypeFactor factor = (SwiftTypeFactor)iter.next();

            index = factor.verifyString(str, index, row, col);
        }
        
        return index;
    }

    //校验输入字串
    int _verifyString(String str, int index, int row, int col)
        throws SwiftTypeVerifyingException
    {
        // Used for optional groups: only a failure of the first factor means the group is absent
        // and returns the start index unchanged, while a failure after the first factor has
        // matched is thrown.
        Iterator iter = factors.iterator();
        
        if (iter.hasNext())
        {
        	SwiftTypeFactor factor = (SwiftTypeFactor)iter.next();
        	
        	try
        	{
        		index = factor.verifyString(str, index, row, col);
        	}
        	catch (SwiftTypeVerifyingException ex)
        	{
        		return index;
        	}
        }

        while (iter.hasNext())
        {
            SwiftTypeFactor factor = (SwiftTypeFactor)iter.next();

            index = factor.verifyString(str, index, row, col);
        }

        return index;
    }

    //测试主方法
    public static void main(String [] args)
        throws SwiftTypeParsingException, SwiftTypeVerifyingException 
	{
	    // Test harness: parses a format with an optional group, verifies sample text from position
	    // 0 and prints the end position and the trimmed match.
	    String type = "[/34x]CRLF";
	    
	    System.out.println("type="+type);
	    
	    SwiftTypeExpression expr = new SwiftTypeExpression("PATH",type);

	    String text = "/LL\nBICCOD12";
	    
        System.out.println("text="+text);
	    
	    int start = 0;
	    
	    int len = expr.verifyString(text, start, 0, 0);
	    
	    System.out.println("len="+len);
	    
	    // Because start is 0, the returned end position is also the length of the matched prefix.
	    System.out.println("result="+expr.trimSeparators(text.substring(start,start+len))+"#");
	}
}
