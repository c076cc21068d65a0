/*
 * Splits the type pattern string of a SwiftTypeExpression into a flat list of typed tokens, and
 * turns tokens back into readable text. parseTokens walks the string's bytes from left to right.
 * At each position it tries a digit run first, then the three fixed keywords, then
 * single-character classes. Each hit becomes a token holding its kind, its value and its starting
 * offset. A separator or an unrecognised character is merged into the previous token when that
 * token has the same kind, which keeps the list compact. toString and dumpTokens only read tokens.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SwiftTypeToken
{
	public static final byte
		OP_ASTERISK    = '*',
		OP_ACCLAMATION = '!',
		OP_HYPHEN      = '-',
		
		TYPE_N   = 'n',
		TYPE_D   = 'd',
		TYPE_H   = 'h',
		TYPE_A   = 'a',
		TYPE_C   = 'c',
		TYPE_E   = 'e',
		TYPE_X   = 'x',
		TYPE_Y   = 'y',
		TYPE_Z   = 'z',
		
		OPTION_BEGIN = '[',
		OPTION_END   = ']',
		
		SEPARATOR_COLON = ':',
		SEPARATOR_SLASH = '/';
	
	public static final String
		SIGN_STR  = "[N]",
		CRLF_STR = "CRLF",
		ISIN_STR  = "ISIN";

	/**
	 * Token kind codes; each value is also the index of its name in TYPES, so toString depends on
	 * the two lists staying in the same order.
	 */
	static final int NUMBER    = 0,
	                 OPERATOR  = 1,
	                 TYPE      = 2,
	                 OPTION0   = 3,
	                 OPTION1   = 4,
	                 SIGN      = 5,
	                 CRLF      = 6,
	                 ISIN      = 7,
	                 SEPARATOR = 8,
	                 CONSTANT  = 9;
	                 
	private static final String[]
		TYPES  = {"NUMBER", "OPERATOR", "TYPE", "OPTION0", "OPTION1",
		          "SIGN", "CRLF", "ISIN", "SEPARATOR", "CONSTANT"};

	private int type;
		
	private int intValue;
	private byte byteValue;
	private String strValue;
	
	private SwiftTypeExpression typeExpr;	
	/**
	 * Offset in the pattern where the token starts; for a merged separator or constant it is the
	 * offset of the first merged character.
	 */
	private int indexType;

	private SwiftTypeToken (int type, int value, int index,
	                        SwiftTypeExpression swiftTypeExpression)
	{
		this.type = type;
		this.intValue = value;
		this.indexType = index;
		// strValue is filled by every constructor, so any token has a printable value whichever
		// constructor built it.
		this.strValue = value + "";
		this.typeExpr = swiftTypeExpression;
	}

	private SwiftTypeToken(int type, byte value, int index,
		                   SwiftTypeExpression swiftTypeExpression)
	{
		this.type = type;
		this.byteValue = value;
		this.indexType = index;
		this.strValue = (char) value + "";		
		this.typeExpr = swiftTypeExpression;	
	}

	private SwiftTypeToken(int type, String value, int index,
		                   SwiftTypeExpression swiftTypeExpression)
	{
		this.type = type;
		this.strValue = value;
		
		this.indexType = index;
		this.typeExpr = swiftTypeExpression;
	}

	public static List parseTokens(SwiftTypeExpression expr)
	{
		String typeString = expr.getType();
	
		List answer = new ArrayList();
	
		byte[] bytes = typeString.getBytes();
		int len = bytes.length;
		for (int i = 0; i < len; i++) 
		{		
			int k, n;
			n = 0;
			// Accumulates the decimal digits starting at i; for "16x" this gives n = 16 and stops
			// with k = i + 2 on the 'x'.
			for (k = i; (k < len) && ('0' <= bytes[k] && bytes[k] <= '9'); k++) 
			{
				n = n * 10 + bytes[k] - '0';
			}
		
			if (k > i)
			{
				// A digit run whose value is zero, such as "0" or "00", is not kept as a number;
				// it becomes a CONSTANT with its original text.
				if (n > 0)
				{
					answer.add(new SwiftTypeToken(
									SwiftTypeToken.NUMBER, n, i, expr));
				} 
				else 
				{
					answer.add(new SwiftTypeToken(SwiftTypeToken.CONSTANT,
							new String(bytes, i, k - i), i, expr));
				}
			
				// Leaves i on the last digit so that the loop's i++ lands on the first character
				// after the run.
				i = k - 1;
			}
		
			else if (typeString.regionMatches(i, SwiftTypeToken.SIGN_STR, 0,
					              SwiftTypeToken.SIGN_STR.length()))
			{
				// Keywords are tested only when no digit starts here, in the order SIGN, CRLF,
				// ISIN, and the match is case-sensitive.
				answer.add(new SwiftTypeToken(SwiftTypeToken.SIGN,
							SwiftTypeToken.SIGN_STR, i, expr));
				// Skips the rest of the keyword; for "[N]" i moves forward by 2, and the loop
				// increment steps past the ']'.
				i += (SwiftTypeToken.SIGN_STR.length() - 1);
			}
		
			else if (typeString.regionMatches(i, SwiftTypeToken.CRLF_STR, 0,
					                 SwiftTypeToken.CRLF_STR.length()))
			{
				answer.add(new SwiftTypeToken(SwiftTypeToken.CRLF,
						SwiftTypeToken.CRLF_STR, i, expr));
				i += (SwiftTypeToken.CRLF_STR.length() - 1);
			}
		
			else if (typeString.regionMatches(i, SwiftTypeToken.ISIN_STR, 0,
					                 SwiftTypeToken.ISIN_STR.length()))
			{
				answer.add(new SwiftTypeToken(SwiftTypeToken.ISIN,
						SwiftTypeToken.ISIN_STR, i, expr));
				i += (SwiftTypeToken.ISIN_STR.length() - 1);
			}
			else 
			{
				// One-character text used by the option, separator and constant tokens.
				String tempStr = new String(bytes, i, 1);
				switch (bytes[i]) 
				{
					case SwiftTypeToken.TYPE_N:
					case SwiftTypeToken.TYPE_D:
					case SwiftTypeToken.TYPE_H:
					case SwiftTypeToken.TYPE_A:
					case SwiftTypeToken.TYPE_C:
					case SwiftTypeToken.TYPE_E:
					case SwiftTypeToken.TYPE_X:
					case SwiftTypeToken.TYPE_Y:
					case SwiftTypeToken.TYPE_Z:
						// Only the lowercase letters listed here are type letters; an uppercase
						// letter falls through to the default case as constant text.
						answer.add(new SwiftTypeToken(SwiftTypeToken.TYPE, 
							bytes[i], i, expr));
						break;
						
					case SwiftTypeToken.OP_ASTERISK:
					case SwiftTypeToken.OP_ACCLAMATION:
					case SwiftTypeToken.OP_HYPHEN:
						answer.add(new SwiftTypeToken(SwiftTypeToken.OPERATOR,
								bytes[i], i, expr));
						break;
						
					case SwiftTypeToken.OPTION_BEGIN:
						answer.add(new SwiftTypeToken(
							SwiftTypeToken.OPTION0, tempStr, i, expr));
						break;
						
					case SwiftTypeToken.OPTION_END:
						answer.add(new SwiftTypeToken(
							SwiftTypeToken.OPTION1, tempStr, i, expr));
						break;
						
					case SwiftTypeToken.SEPARATOR_SLASH:
					case SwiftTypeToken.SEPARATOR_COLON:
					
						// Consecutive separators join into one token, so "//" or ":/" yields a
						// single SEPARATOR whose offset is that of the first character.
						if (answer.size() > 0)
						{
							SwiftTypeToken tempToken;
							tempToken =
								(SwiftTypeToken) answer.get(answer.size() - 1);
								
							if (tempToken.type == SwiftTypeToken.SEPARATOR)
							{
								tempToken.strValue =
									tempToken.strValue + tempStr;
							}
							else
							{
								answer.add(new SwiftTypeToken(
									SwiftTypeToken.SEPARATOR, tempStr, i, expr));
							}
						}
						else 
						{
							answer.add(new SwiftTypeToken(
									SwiftTypeToken.SEPARATOR, tempStr, i, expr));
						}
						break;
				
					default:
						// Any other character extends a preceding CONSTANT; "ABC" becomes one
						// token, and because a zero digit run is also a CONSTANT, "0A" becomes the
						// single constant "0A".
						if (answer.size() > 0)
						{
							SwiftTypeToken tempToken;
							tempToken = (SwiftTypeToken)
								answer.get(answer.size() - 1);
							if (tempToken.type == SwiftTypeToken.CONSTANT)
							{
								tempToken.strValue =
									tempToken.strValue + tempStr;							
							}
							else 
							{
								answer.add(new SwiftTypeToken(
									SwiftTypeToken.CONSTANT, tempStr, i, expr));
							}
						}
						else 
						{
							answer.add(new SwiftTypeToken(
								SwiftTypeToken.CONSTANT, tempStr, i, expr));
						}
						break;
				}
			}
		}

		return answer;
	}
	
	public int getType()
	{
		return type;
	}

	public int getIntValue()
	{
		return intValue;
	}

	public byte getByteValue()
	{
		return byteValue;
	}

	public String getStrValue()
	{
		return strValue;
	}

	public int getIndexType()
	{
		return indexType;
	}

	public SwiftTypeExpression getTypeExpr()
	{
		return typeExpr;
	}

	public String toString()
	{
		// OPTION0, OPTION1, SIGN, CRLF and ISIN tokens print only their kind name, with no value.
		StringBuffer str = new StringBuffer(TYPES[type]);

		if (type == SwiftTypeToken.NUMBER)
		{
			str.append(" - ").append(intValue);		
		}
		else if (type == SwiftTypeToken.OPERATOR
		      || type == SwiftTypeToken.TYPE)
		{
			str.append(" - ").append((char) byteValue);		
		}
		else if (type == SwiftTypeToken.SEPARATOR
		      || type == SwiftTypeToken.CONSTANT)
		{
			str.append(" - ").append(strValue);		
		}
		
		return str.toString();
	}
	
	/**
	 * Writes one line per token, each ending in '\n'; an empty list gives an empty string.
	 */
	public static String dumpTokens(List toks)
	{
		StringBuffer answer = new StringBuffer();
		Iterator iter = toks.iterator();
		while (iter.hasNext())
		{
			SwiftTypeToken aToken = (SwiftTypeToken) iter.next();
			answer.append(aToken.toString()).append('\n');
		}
		
		return answer.toString();
	}
}
