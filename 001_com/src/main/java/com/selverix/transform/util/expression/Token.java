/*
 * Defines the tokens that ExpParser reads: integer type codes, shared constant instances for fixed
 * operators and markers, and a class holding a type, display text and operator classification. The
 * constructor derives isOperator and operatorType from the type code, and the setters can override
 * them afterwards. ExpParser decides by the type field alone, uses DONE_TOKEN as its end marker,
 * and uses BLANK_TOKEN as the placeholder operand of NOT.
 */
package com.selverix.transform.util.expression;

public class Token implements Cloneable
{


    /**
     * Type codes 0 to 23; ExpParser treats FIELD, CONSTANT, FUNCTION and VAR as operands.
     */
    public static final int    FIELD         = 0;

    public static final int    CONSTANT      = 1;

    public static final int    FUNCTION      = 2;

    public static final int    VAR           = 3;

    public static final int    EQ            = 4;

    public static final int    NOT           = 5;

    public static final int    GT            = 6;

    public static final int    LT            = 7;

    public static final int    GE            = 8;

    public static final int    LE            = 9;

    public static final int    PLUS          = 10;

    public static final int    MINUS         = 11;

    public static final int    MUL           = 12;

    public static final int    DIV           = 13;

    public static final int    ASSIGN        = 14;

    public static final int    ERROR         = 15;

    public static final int    NE            = 16;

    public static final int    DONE          = 17;

    public static final int    LP            = 18;

    public static final int    RP            = 19;

    public static final int    AND           = 20;

    public static final int    OR            = 21;

    public static final int    BLANK         = 22;

    public static final int    COMMA         = 23;

    /**
     * Categories for operatorType, in a range apart from the type codes; UNKNOWN marks
     * non-operators.
     */
    public static final int MATH = 100;

    public static final int LOGIC = 101;

    public static final int COMMON = 102;

    public static final int UNKNOWN = 199;

    /**
     * Shared instances, one per fixed token. A Token can be changed through its setters, so clone
     * one before changing it, or every user of the constant sees the change.
     */
    public static final Token  BLANK_TOKEN   = new Token(BLANK, "' '");

    public static final Token  ERROR_TOKEN   = new Token(ERROR, "error");

    public static final Token  EQ_TOKEN      = new Token(EQ, "==");

    public static final Token  NOT_TOKEN     = new Token(NOT, "!");

    public static final Token  GT_TOKEN      = new Token(GT, ">");

    public static final Token  LT_TOKEN      = new Token(LT, "<");

    public static final Token  GE_TOKEN      = new Token(GE, ">=");

    public static final Token  LE_TOKEN      = new Token(LE, "<=");

    public static final Token  PLUS_TOKEN    = new Token(PLUS, "+");

    public static final Token  MINUS_TOKEN   = new Token(MINUS, "-");

    public static final Token  MUL_TOKEN     = new Token(MUL, "*");

    public static final Token  DIV_TOKEN     = new Token(DIV, "~");

    public static final Token  ASSIGN_TOKEN  = new Token(ASSIGN, "=");

    

    public static final Token  NE_TOKEN      = new Token(NE, "!=");

    public static final Token  DONE_TOKEN    = new Token(DONE, "done");

    public static final Token  LP_TOKEN      = new Token(LP, "(");

    public static final Token  RP_TOKEN      = new Token(RP, ")");

    public static final Token  AND_TOKEN     = new Token(AND, "&&");

    public static final Token  OR_TOKEN      = new Token(OR, "||");

    public static final Token  COMMA_TOKEN      = new Token(COMMA, ",");

    

    /**
     * reservedCharList holds every character of encodeCharList plus ',' and the NUL character.
     */
    public static final String reservedCharList = "=+()><&|!'${},\0 \\"; 
    
    public static final String encodeCharList = "=+()><&|!'${} \\"; 


    


    protected int              type;

    protected String           content;

    protected boolean isOperator = false;

    protected int operatorType = UNKNOWN;

    
    

    /**
     * NOT is classed as LOGIC along with the comparisons, && and ||. ASSIGN and the parentheses
     * are COMMON. Every other type, COMMA included, gets isOperator false and UNKNOWN.
     */
    public Token(int tokenType, String text)
    {
        type = tokenType;
        switch(type)
        {
        case EQ:
        case NOT:
        case GT:
        case LT:
        case GE:
        case LE:
        case NE:
        case AND:
        case OR:
            isOperator = true;
            operatorType = LOGIC;
            break;
        case PLUS:
        case MINUS:
        case MUL:
        case DIV:
            isOperator = true;
            operatorType = MATH;
            break;
            case ASSIGN:
            case LP:
            case RP:
                isOperator = true;
                operatorType = COMMON;
                break;
        default:
            isOperator = false;
            operatorType = UNKNOWN; 
            break;
        }
        content = text;
    }

    public void setIsOperator(boolean b)
    {
        isOperator = b;
    }

    public boolean isOperator()
    {
        return isOperator;
    }

    public void setOperatorType(int t)
    {
        operatorType = t;
    }

    public int getOperatorType()
    {
        return operatorType;
    }

    public String getContent()
    {
        return this.content;
    }

    public int getType()
    {
        return this.type;
    }

    /**
     * Object.clone copies field by field; the fields are primitives and a String, so the copy's
     * setters leave the source untouched.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return (Token) super.clone();
    }

    /**
     * Gives the same bracketed text as toString, e.g. "[==]" for EQ_TOKEN; ExpParser.errMsg builds
     * its messages from it.
     */
    public String dump()
    {
        return "[" + content + "]";
    }

    public String toString()
    {
        return "[" + content + "]";
    }

}
