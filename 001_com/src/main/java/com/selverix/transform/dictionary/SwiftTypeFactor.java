/*
 * Represents one item of a parsed format and matches it against input text. parseFactor turns a
 * run of tokens into a factor added to the owning expression: a number with an optional operator
 * and a type letter becomes a TYPE factor with line and length limits, a bracketed group becomes
 * an OPTIONAL factor wrapping a sub-expression, and single tokens become SIGN, CRLF, ISIN,
 * SEPARATOR or CONSTANT factors. verifyString takes a position in the input, consumes what the
 * factor accepts and returns the new position, or throws SwiftTypeVerifyingException carrying row,
 * column and length.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.SwiftToolkit;

import java.util.List;

public class SwiftTypeFactor
{
    //元素类型
    public static final int TYPE = 0;
    public static final int SIGN = 1;
    public static final int CRLF = 2; //CR
    public static final int ISIN = 3;
    public static final int SEPARATOR = 4;
    public static final int CONSTANT = 5;
    public static final int OPTIONAL = 6; //[...]

    /**
     * Indexed by the type constants above, so the order must follow their values 0 to 6; toString
     * looks names up here.
     */
    private static final String[] TYPES = new String[]
    {
	    "TYPE",
	    "SIGN",
	    "CRLF",
	    "ISIN",
	    "SEPARATOR",
	    "CONSTANT",
	    "OPTIONAL"
    };

	private int type;//元素类型
	/**
	 * Type letter byte taken from the TYPE token and passed to SwiftToolkit.isTypeChar and
	 * checkString.
	 */
	private byte byteValue; //内置类型
	/**
	 * maxLines, minChars and maxChars are set only for TYPE factors and stay 0 for every other
	 * kind.
	 */
	private int maxLines; //最大行数
	private int minChars; //最小字数
	private int maxChars; //最大字数
	/**
	 * Token text for message arguments; for TYPE it joins all consumed tokens, for SEPARATOR and
	 * CONSTANT it is the exact text to match.
	 */
	private String strValue; //字串值
	/**
	 * Set only for OPTIONAL factors.
	 */
	private SwiftTypeExpression expr; //子表达式
	/**
	 * Owning expression, read for its type string and path in error messages; left null for
	 * OPTIONAL factors.
	 */
	private SwiftTypeExpression typeExpr; //父表达式
    /**
     * Token position within the format; messages show it as indexType+1.
     */
    private int indexType; //记号位置
    
    //构造方法(TYPE)
	private SwiftTypeFactor(int type, String strValue, int indexType, SwiftTypeExpression typeExpr,
        byte byteValue, int maxLines, int minChars, int maxChars)
    {
    	this.type = type;
    	this.strValue = strValue;
    	this.indexType = indexType;
    	this.typeExpr = typeExpr;
    	
        this.byteValue = byteValue;
        this.maxLines = maxLines;
        this.minChars = minChars;
        this.maxChars = maxChars;
    }

    //构造方法(CONSTANT)
    private SwiftTypeFactor(int type, String strValue, int indexType, SwiftTypeExpression typeExpr)
    {
        // Also used for SIGN, CRLF, ISIN and SEPARATOR factors, which need only text and position.
        this.type = type;
        this.strValue = strValue;
        this.indexType = indexType;
        this.typeExpr = typeExpr;        
    }

    //构造方法(OPTIONAL)
    private SwiftTypeFactor(int type, SwiftTypeExpression expr)
    {
        // Only type and expr are set, so strValue, indexType and typeExpr keep their defaults.
        this.type = type;
        this.expr = expr;
    }

    //解析元素
    public static int parseFactor(SwiftTypeExpression typeExpr, List tokens, int index)
        throws SwiftTypeParsingException
    {
        //当前记号
        SwiftTypeToken token = (SwiftTypeToken)tokens.get(index);
        
        int type = token.getType();
        String strValue = token.getStrValue();
        int indexType = token.getIndexType();
        
        //当前表达式
        List factors = typeExpr.getFactors(); //元素列表

        //生成元素
        switch (type)
        {
            // A number starts a sized item spanning several tokens; parseFactorType returns the
            // index of its last token.
            case SwiftTypeToken.NUMBER:
            {
                //构造TYPE元素
                index = parseFactorType(typeExpr, tokens, index);
            }
                break;

            // The returned index is that of the closing token, which the caller's increment then
            // skips.
            case SwiftTypeToken.OPTION0:
            {
                //构造OPTIONAL元素
                index = parseFactorOptional(typeExpr, tokens, index);
            }
                break;

            // Single-token items return index unchanged, because they consumed only the current
            // token.
            case SwiftTypeToken.SIGN:
            {
                //构造SIGN元素
		        factors.add(new SwiftTypeFactor(SIGN, strValue, indexType, typeExpr));
            }
                break;

            case SwiftTypeToken.CRLF:
            {
                //构造CRLF元素
		        factors.add(new SwiftTypeFactor(CRLF, strValue, indexType, typeExpr));
            }
                break;

            case SwiftTypeToken.ISIN:
            {
                //构造ISIN元素
		        factors.add(new SwiftTypeFactor(ISIN, strValue, indexType, typeExpr));
            }
                break;

            case SwiftTypeToken.SEPARATOR:
            {
                //构造SEPARATOR元素
		        factors.add(new SwiftTypeFactor(SEPARATOR, strValue, indexType, typeExpr));
            }
                break;

            case SwiftTypeToken.CONSTANT:
            {
                //构造CONSTANT元素
        		factors.add(new SwiftTypeFactor(CONSTANT, strValue, indexType, typeExpr));
            }
                break;
                
            // Any token type without a case is a syntax error, reported with its text and 1-based
            // position.
            default:
                //出错了
                throw new SwiftTypeParsingException("ERROR",
                    SwiftTypeParsingException.SWIFT_TYPE_TOKENS_ERROR,
                    new String [] { strValue, (""+(indexType+1)), typeExpr.getType(), typeExpr.getPath() });
        }

        return index;
    }

    //构造OPTIONAL元素
    private static int parseFactorOptional(SwiftTypeExpression typeExpr, List tokens, int index)
        throws SwiftTypeParsingException
    {
        String typeStr = typeExpr.getType();
        String path = typeExpr.getPath();
        // The sub-expression shares the path, starts after the opening token and takes the
        // parent's type string for messages.
        SwiftTypeExpression expr = new SwiftTypeExpression(path);
        index = expr.parseExpression(typeStr, tokens, index+1);

        //取闭合括号
        int size = tokens.size();
        // Running out of tokens means the closing token was never found.
        if (index >= size)
        {
            //可能缺括号
            throw new SwiftTypeParsingException("ERROR",
                SwiftTypeParsingException.SWIFT_TYPE_TOKENS_MISSING,
                new String [] { typeStr, path });
        }

        //构造OPTIONAL元素
        List factors = typeExpr.getFactors();
        factors.add(new SwiftTypeFactor(OPTIONAL, expr));
        return index;
    }

    //构造TYPE元素
    private static int parseFactorType(SwiftTypeExpression typeExpr, List tokens, int index)
        throws SwiftTypeParsingException
    {
        String typeStr = typeExpr.getType();
        String path = typeExpr.getPath();
        
        //当前记号
        SwiftTypeToken token = (SwiftTypeToken)tokens.get(index);
        // The leading number sets the defaults: one line of 1 to number characters, the case of a
        // number directly followed by a type letter.
        int number = token.getIntValue();
        String strValue = token.getStrValue();
        int indexType = token.getIndexType();
        int type;
        int maxLines, minChars, maxChars;
        
        //下一个记号
        maxLines = 1; minChars = 1; maxChars = number;
        int size = tokens.size();
        // Each advance checks the bound, because the format may end right after any part of the
        // item.
        index ++;
        if (index >= size)
        {
            //缺省的话, 可能缺括号
            throw new SwiftTypeParsingException("ERROR",
                SwiftTypeParsingException.SWIFT_TYPE_TOKENS_MISSING,
                new String [] { typeStr, path });
        }
        token = (SwiftTypeToken)tokens.get(index);
        // Token texts are joined so strValue shows the whole item in messages.
        strValue += token.getStrValue();
        type = token.getType();
        
        switch (type)
        {
            case SwiftTypeToken.OPERATOR:
            {
                //*或-

                //取得符号
                byte op = token.getByteValue();
                
                //取下一个记号
                if (op == '*' ||
                	op == '-' )
                {
                    //mXXXx
	                if (op == '*' )
	                {
                        // '*' form: number lines, each of 1 to the second number of characters;
                        // for example 4, '*', 35 gives maxLines 4, minChars 1, maxChars 35.
                        maxLines = number;
                        minChars = 1;
	                }
	                else
	                {
                        // '-' form: one line of at least the first and at most the second number
                        // of characters, so 2, '-', 8 gives minChars 2 and maxChars 8; if the
                        // first is larger, matchLine requires minChars and reads nothing beyond.
                        maxLines = 1;
                        minChars = number;	                }
	                
	                index ++;
		            if (index >= size)
		            {
		                //可能缺括号
		                throw new SwiftTypeParsingException("ERROR",
		                    SwiftTypeParsingException.SWIFT_TYPE_TOKENS_MISSING,
		                    new String [] { typeStr, path });
		            }
		            
                    token = (SwiftTypeToken)tokens.get(index);
                    strValue += token.getStrValue();
		            type = token.getType();

		            //必须是数字
		            if (type != SwiftTypeToken.NUMBER)
		            {
		                //语法错误, 必须是数字
		                throw new SwiftTypeParsingException("ERROR",
		                    SwiftTypeParsingException.SWIFT_TYPE_TOKENS_ERROR,
		                    new String [] { token.getStrValue(), (""+(token.getIndexType()+1)), typeStr, path });
		            }
		            
		            //取得字数
		            maxChars = token.getIntValue();
	            }
	            else
	            {
                    // Any other operator fixes the length: a number 3 gives exactly 3 characters
                    // on one line.
                    maxLines = 1; maxChars = number; minChars = number;
	            }
		           
	            //当前字符必须是字母
	            index ++;
		            
	            // Every form must end in a type letter token, whose byte becomes the factor's
	            // built-in type.
	            if (index >= size)
	            {
	                //可能缺括号
	                throw new SwiftTypeParsingException("ERROR",
	                    SwiftTypeParsingException.SWIFT_TYPE_TOKENS_MISSING,
	                    new String [] { typeStr, path });
	            }
	            token = (SwiftTypeToken)tokens.get(index);
	            strValue += token.getStrValue();
	            type = token.getType();

	            //必须是字母
	            if (type != SwiftTypeToken.TYPE)
	            {
	                //语法错误
	                throw new SwiftTypeParsingException("ERROR",
	                    SwiftTypeParsingException.SWIFT_TYPE_TOKENS_ERROR,
	                    new String [] { token.getStrValue(), (""+(token.getIndexType()+1)), typeStr, path });
	            }
            }
            break;
                
			// A number directly followed by a type letter keeps the defaults set above.
			case SwiftTypeToken.TYPE:
			break;
			    
			default:
			    
	        //语法错误
	        throw new SwiftTypeParsingException("ERROR",
	            SwiftTypeParsingException.SWIFT_TYPE_TOKENS_ERROR,
	            new String [] { token.getStrValue(), (""+(token.getIndexType()+1)), typeStr, path });
        }

        //取内置类型
        byte t = token.getByteValue();
        
        List factors = typeExpr.getFactors();
        // Type 0 is TYPE; the returned index points at the type letter token, the last one
        // consumed.
        factors.add(new SwiftTypeFactor(0, strValue, indexType, typeExpr, t,
            maxLines, minChars, maxChars));

        return index;
    }

    public String toString()
    {
        return toString(0);
    }

    public String toString(int indent)
    {
        String ind = SwiftToolkit.makeIndent(indent);

        StringBuffer sb = new StringBuffer();

	    sb.append(ind);

        //区分元素类型
        switch (type)
        {
            case TYPE:
            {
                sb.append("maxLines=").append(maxLines);
                sb.append(" minChars=").append(minChars);
                sb.append(" maxChars=").append(maxChars);
                sb.append(" type=").append((char)byteValue);
            }
                break;

            case SIGN:
            case CRLF:
            case ISIN:
            {
                // SIGN, CRLF and ISIN carry no extra data, so only the name is printed.
                sb.append(TYPES[type]);
            }
              break;

            case SEPARATOR:
            case CONSTANT:
            {
                sb.append(TYPES[type])
                	.append(": ")
                	.append(strValue);
            }
            break;

            case OPTIONAL:
            {
                // The sub-expression prints one level deeper, one factor per line, closed by ']'
                // at this level.
                sb.append("[").append('\n');
                sb.append(expr.toString(indent + 1));
                sb.append(ind).append("]");
            }
                break;

            default:
        }

        return sb.toString();
    }

    public int getType()
    {
        return type;
    }

    public byte getByteValue()
    {
        return byteValue;
    }

    public int getMaxLines()
    {
        return maxLines;
    }

    public int getMinChars()
    {
        return minChars;
    }

    public int getMaxChars()
    {
        return maxChars;
    }

    public String getStrValue()
    {
        return strValue;
    }

    public SwiftTypeExpression getExpression()
    {
        return expr;
    }

    public int getIndexType()
    {
        return indexType;
    }

	public SwiftTypeExpression getTypeExpr() {
		return typeExpr;
	}

    //校验输入字串, 返回匹配后的位置
    public int verifyString(
        String str, //原始字串
        int index, //当前位置
        int row, //原始字串行数
        int col)
        throws SwiftTypeVerifyingException
    {
        //区分元素类型
        switch (type)
        {
            case TYPE:
            {
                //TYPE原始字串
                index = matchType(str, index, row, col);
            }
                break;

            case SIGN:
            {
                //SIGN原始字串
                index = matchSign(str, index); //教验
            }
                break;

            case CRLF:
            {
                //CRLF原始字串
                index = matchCRLF(str, index); //校验
            }
                break;

            case ISIN:
            {
                //ISIN原始字串
                index = matchISIN(str, index, row, col); //校验
            }
                break;

            // SEPARATOR and CONSTANT both require their text to appear exactly at the current
            // position.
            case SEPARATOR:
            {
                //原始字串直接拷贝
		        index = matchConstant(strValue, str, index, row, col); //校验
            }
                break;

            case CONSTANT:
            {
                //原始字串直接拷贝
		        index = matchConstant(strValue, str, index, row, col); //校验
            }
                break;

            // A group whose first factor fails consumes nothing, as _verifyString returns the
            // start index in that case.
            case OPTIONAL:
            	//解析OPTIONAL
            	index = expr._verifyString(str, index, row, col); //校验
                break;

            default:
        }

        return index;
    }

    //匹配元素TYPE
    private int matchType(String str, int index, int row, int col)//教验
        throws SwiftTypeVerifyingException
    {
        // The first line is required, so its errors propagate with the caller's row and column.
        index = matchLine(str, index, row, col, 0);
        int row1 = row;
        
        //多行
        for (int n=1; n<maxLines; n++)
        {
            // Each extra line, at most maxLines-1 of them, must follow a line break; an unchanged
            // index means none was found and matching stops.
            int next = SwiftToolkit.skipCRLF(str, index);
            
            if (next == index) break;
            
            index = next;
            
            try
            {
            	// Continuation lines use row plus n, a column base of 0, and pass n as the
            	// relative row to isTypeChar.
            	index = matchLine(str, index, row1+n, 0, n);
            }
            catch (SwiftTypeVerifyingException ex)
            {
                // A failed line ends the repetition without error, but the line break before it
                // has already been consumed.
                break;
            }
        }

        //跳过回车换行
        return SwiftToolkit.skipCRLF(str, index);
    }        
    
    //匹配一行
    private int matchLine(String str, int index, int row, int col, int relativeRow)
    	throws SwiftTypeVerifyingException
    {
        // begin marks the line start, used for error positions and for the span checked at the
        // end.
        int begin = index;
        
        String typeStr = typeExpr.getType();
        String path = typeExpr.getPath();
        
        //原始字串长度
        int len = str.length();

        //minChars
        for (int n=0; n<minChars; n++, index++)
        {
            //原始字串结束
            if (index >= len)
            {
                // Too few characters: the error starts at the line start and spans the rest of the
                // string; on the first line the column is col plus begin, on later lines just col.
                throw new SwiftTypeVerifyingException(
                        null,
                        "transform.msg.swift.type.matching.missing",
                        new String [] { strValue, (""+(indexType+1)), typeStr, path, str, ""+(row+1), ""+(begin+1) },
                        row,
                        relativeRow==0 ? col+begin : col,
                        len-begin);
            }

            //原始字串中
            char c = str.charAt(index);

            //是否符合类型
            if (!SwiftToolkit.isTypeChar(c, byteValue, relativeRow))
                //不符合类型
                throw new SwiftTypeVerifyingException(
                        null,
                        "transform.msg.swift.type.matching.error",
                        new String [] { strValue, (""+(indexType+1)), typeStr, path, str, ""+(row+1), ""+(index+1) },
                        row,
     	 				relativeRow==0? col+index : col+index-begin,
        				1);
        }

        //maxChars
        for (int n=minChars; n<maxChars; n++, index++)
        {
            //原始字串结束
            if (index >= len) break;

            //原始字串中
            char c = str.charAt(index);

            //是否符合类型
            if (!SwiftToolkit.isTypeChar(c, byteValue, relativeRow))
                break;
        }
        
        // The bounded loop above stops at the end of str or at the first rejected character, so
        // with maxChars 16 and 20 acceptable characters index ends at begin+16. index exceeds len
        // only when the call began past the end and minChars is zero or less, and returning then
        // avoids an out-of-range substring.
        if (index>len)
            return index;
        
        // checkString checks the whole matched span by type and returns an offset within it or -1;
        // the error adds begin to give an absolute 1-based position.
        int errorIndex = SwiftToolkit.checkString(str.substring(begin, index), byteValue);
        
        if (errorIndex != -1) { //不符合类型
            throw new SwiftTypeVerifyingException(
                null,
                "transform.msg.swift.type.matching.error",
                new String [] { strValue, (""+(indexType+1)), typeStr, path, str, ""+(row+1), ""+(errorIndex+begin+1) },
                row,
     	 		relativeRow==0?col+errorIndex+begin:col+errorIndex,
        		len-index);
        }        

        return index;
    }
    
    //匹配ISIN
    private int matchISIN(String str, int index, int row, int col)
        throws SwiftTypeVerifyingException
    {
        String typeStr = typeExpr.getType();
        String path = typeExpr.getPath();
        
        //原始字串结束
        if (index+4 > str.length())
        {
            // Four characters must remain; otherwise the error spans from index to the end of str.
            throw new SwiftTypeVerifyingException(
                    null,
                    "transform.msg.swift.type.matching.missing",
                    new String [] { strValue, (""+(indexType+1)), typeStr, path, str, ""+(row+1), ""+(index+1) },
                    row,
     	 			col+index,
                    str.length()-index);
        }

        // Each of the four must pass Character.isUpperCase; a failure reports the start of the
        // four, not the failing character, with length 4.
        for (int n=0; n<4; n++)
        {
            //原始字串中
            char c = str.charAt(index+n);

            //是否符合类型
            if (!Character.isUpperCase(c))
                //不符合类型
                throw new SwiftTypeVerifyingException(
                        null,
                        "transform.msg.swift.type.matching.error",
                        new String [] { strValue, (""+(indexType+1)), typeStr, path, str, ""+(row+1), ""+(index+1) },
                        row,
     	 				col+index,
                        4);
        }

        return index+4;
    }
    
    //匹配CRLF
    private int matchCRLF(String str, int index)
        throws SwiftTypeVerifyingException
    {
        // Delegates entirely; matchType compares the result of this same call with its input to
        // detect a missing break.
        return SwiftToolkit.skipCRLF(str, index);
    }

    //匹配SIGN
    private int matchSign(String str, int index)
        throws SwiftTypeVerifyingException
    {
        // Consumes one '+' or '-' when present and otherwise nothing; it never throws, even at the
        // end of str.
        if (index >= str.length()) return index; //原始字串结束

        //原始字串中
        char c = str.charAt(index);

        //是否符合类型
        if (!(c=='+' || c=='-'))
            return index; //不符合类型, not an error since optional
        else
            return index+1;
    }

    //匹配CONSTANT
    private int matchConstant(String match, String str, int index, int row, int col)
        throws SwiftTypeVerifyingException
    {
        int len = match.length();
        // regionMatches is case-sensitive and returns false when fewer than len characters remain,
        // so truncated input also reaches the error below.
        if (str.regionMatches(index, match, 0, len)) {
        	return index+len;
        }

        String typeStr = typeExpr.getType();
        String path = typeExpr.getPath();
            
        // The error marks the constant's length starting at the current position.
        throw new SwiftTypeVerifyingException(
                    null,
                    "transform.msg.swift.type.matching.error",
                    new String [] { match, (""+(indexType+1)), typeStr, path, str, ""+(row+1), ""+(index+1) },
                    row,
     	 			col+index,
        			len);
    }
    
    public static boolean isOptionalType(int type)
    {
    	// SwiftTypeExpression.isManditory treats every factor type outside these three as
    	// mandatory.
    	return type==SwiftTypeFactor.OPTIONAL 
    		|| type==SwiftTypeFactor.CRLF 
    		|| type==SwiftTypeFactor.SIGN;
    }
}
