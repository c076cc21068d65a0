/*
 * Defines the integer token types, shared constant tokens and Token itself, which ExprParser reads
 * by type. The constructor sets binary and precedence from the type, and setBinary and
 * setPrecedence can change them afterwards. Constant tokens such as DONE_TOKEN are single shared
 * objects, so changing one affects every place that uses it; clone gives a copy whose fields can
 * be changed on their own.
 */
package com.selverix.transform.util.expression;

public class Token implements Cloneable
{
    /**
     * Type codes must stay distinct: the constructor's switch uses them as case labels, and the
     * parser tells tokens apart only by comparing these ints.
     */
    public static final int LITERAL_STRING = 0;
    public static final int LITERAL_NUMBER = 1;
    public static final int LITERAL_KEYWORD = 2;
    public static final int LITERAL_PATH = 3;

    public static final int EQUAL_TYPE = 4;
    public static final int NOT_TYPE = 5;
    public static final int GREATER_TYPE = 6;
    public static final int LESS_TYPE = 7;
    public static final int GREATER_EQUAL_TYPE = 8;
    public static final int LESS_EQUAL_TYPE = 9;

    public static final int PLUS_TYPE = 10;
    public static final int MINUS_TYPE = 11;
    public static final int TIMES_TYPE = 12;
    public static final int TILDE_TYPE = 13;
    
    public static final int ASSIGN_TYPE = 14;
    public static final int ERROR_TYPE = 15;
    
    public static final int NOT_EQUAL_TYPE = 16;
    public static final int DONE_TYPE = 17;

    public static final int LEFT_PAREN_TYPE = 18;
    public static final int RIGHT_PAREN_TYPE = 19;

    public static final int AND_TYPE = 20;
    public static final int OR_TYPE = 21;

    public static final int SPACE_TYPE = 22;
    public static final int COMMA_TYPE = 23;

    /**
     * Precedence groups set by the constructor: arithmetic operators; comparisons together with &&
     * and ||; grouping tokens; and PRECEDENCE_NONE for everything else.
     */
    public static final int PRECEDENCE_ARITHMETIC = 100;
    public static final int PRECEDENCE_COMPARISON = 101;
    public static final int PRECEDENCE_GROUPING = 102;
    public static final int PRECEDENCE_NONE = 199;

    /**
     * Text of the placeholder ExprParser emits before a '!' operand, so '!' has two output entries
     * like the other operators.
     */
    public static final Token SPACE_TOKEN = new Token(SPACE_TYPE, "' '");
    public static final Token ERROR_TOKEN = new Token(ERROR_TYPE, "error");
    public static final Token EQUAL_TOKEN = new Token(EQUAL_TYPE, "==");
    public static final Token NOT_TOKEN = new Token(NOT_TYPE, "!");
    public static final Token GREATER_TOKEN = new Token(GREATER_TYPE, ">");
    public static final Token LESS_TOKEN = new Token(LESS_TYPE, "<");
    public static final Token GREATER_EQUAL_TOKEN = new Token(GREATER_EQUAL_TYPE, ">=");
    public static final Token LESS_EQUAL_TOKEN = new Token(LESS_EQUAL_TYPE, "<=");

    public static final Token PLUS_TOKEN = new Token(PLUS_TYPE, "+");
    public static final Token MINUS_TOKEN = new Token(MINUS_TYPE, "-");
    public static final Token TIMES_TOKEN = new Token(TIMES_TYPE, "*");
    public static final Token TILDE_TOKEN = new Token(TILDE_TYPE, "~");
    public static final Token ASSIGN_TOKEN = new Token(ASSIGN_TYPE, "=");
    public static final Token NOT_EQUAL_TOKEN = new Token(NOT_EQUAL_TYPE, "!=");

    public static final Token DONE_TOKEN = new Token(DONE_TYPE, "done");

    public static final Token LEFT_PAREN_TOKEN = new Token(LEFT_PAREN_TYPE, "(");
    public static final Token RIGHT_PAREN_TOKEN = new Token(RIGHT_PAREN_TYPE, ")");
    public static final Token AND_TOKEN = new Token(AND_TYPE, "&&");
    public static final Token OR_TOKEN = new Token(OR_TYPE, "||");

    public static final Token COMMA_TOKEN = new Token(COMMA_TYPE, ",");


    public static final String SPECIAL_CHARS_ALL = "=+()><&|!'${},\0 \\";
    // does not include ',' or the null character
    public static final String SPECIAL_CHARS = "=+()><&|!'${} \\";

    /**
     * Compared by value in ExprParser.match, so two tokens of one type match whatever their text.
     */
    protected int type;
    protected String text;
    protected boolean binary = false;
    protected int precedence = PRECEDENCE_NONE;
    
    public Token(int tokentype, String text)
    {
	type = tokentype;
	switch(type)
	{
	    case AND_TYPE:
	    case OR_TYPE:
		binary = true;
		precedence = PRECEDENCE_COMPARISON;
		break;
	    case PLUS_TYPE:
	    case MINUS_TYPE:
	    case TIMES_TYPE:
	    case TILDE_TYPE:
		binary = true;
		precedence = PRECEDENCE_ARITHMETIC;
		break;
	    case EQUAL_TYPE:
	    // '!' counts as binary here, matching the SPACE_TOKEN that ExprParser outputs as its extra
	    // left operand.
	    case NOT_TYPE:
	    case NOT_EQUAL_TYPE:
	    case GREATER_TYPE:
	    case LESS_TYPE:
	    case GREATER_EQUAL_TYPE:
	    case LESS_EQUAL_TYPE:
		binary = true;
		precedence = PRECEDENCE_COMPARISON;
		break;
	    case LEFT_PAREN_TYPE:
	    case RIGHT_PAREN_TYPE:
	    case ASSIGN_TYPE:
		binary = true;
		precedence = PRECEDENCE_GROUPING;
		break;
	    // Literals, SPACE, COMMA and any unlisted type, ERROR and DONE among them, end up not
	    // binary with PRECEDENCE_NONE.
	    case LITERAL_STRING:
	    case LITERAL_NUMBER:
	    case LITERAL_KEYWORD:
	    case LITERAL_PATH:
	    case SPACE_TYPE:
	    case COMMA_TYPE:
	    default:
	        binary = false;
		precedence = PRECEDENCE_NONE;
		break;
	}
	this.text = text;
    }

    public void setBinary(boolean b)
    {
	binary = b;
    }

    public boolean isBinary()
    {
	return binary;
    }
    
    public void setPrecedence(int p)
    {
	precedence = p;
    }

    
    public int getPrecedence()
    {
	return precedence;
    }


    public String getText()
    {
	return text;
    }

    public int getType()
    {
	return type;
    }
    
    /**
     * Object.clone copies the int, the boolean and the String reference; Strings are immutable, so
     * the copy can be changed with setBinary or setPrecedence without touching the original.
     */
    public Object clone() throws CloneNotSupportedException
    {
	Token clonedToken = (Token) super.clone();
	return clonedToken;
    }

    /**
     * Same text as toString; ExprParser's errorContext builds its message from this form, for
     * example "[==]".
     */
    public String toBracketedString()
    {
	return "["+text+"]";
    }

    public String toString()
    {
	return "["+text+"]";
    }
}
