/*
 * Converts an infix list of Token objects into postfix order by recursive descent, with one method
 * per precedence level from || down to a single operand. parse appends Token.DONE_TOKEN to the
 * caller's list as an end marker. lexan then moves lookAhead along the tokens, match checks each
 * expected type, and emit adds operands and operators to result. Output accumulates in result, so
 * each instance serves one parse; a + b * c yields a b c * +.
 */
package com.selverix.transform.util.expression;

import java.util.ArrayList;
import java.util.List;

public class ExpParser
{

    /**
     * The caller's list, read in place; parse adds the DONE marker to it.
     */
    protected List    tokens    = null;                                         

    /**
     * Index of the next token to read; lookAhead is the token at pos - 1.
     */
    protected int     pos       = 0;                                            

    protected Token   lookAhead = null;                                         

    /**
     * The postfix output, which never contains parentheses.
     */
    protected List    result    = new ArrayList();                              

    

    public ExpParser(List tokenList)
    {
        tokens = tokenList;
    }

    protected void lexan() throws Exception
    {
        lookAhead = (Token) tokens.get(pos);
        pos++;
    }

    protected void putback() throws Exception
    {
        pos--;
    }

    public List parse() throws Exception
    {
        tokens.add(Token.DONE_TOKEN);
        lexan();
        // Expressions that follow one another with no operator between them are each parsed in
        // turn, and their postfix forms are concatenated.
        while (lookAhead.type != Token.DONE)
        {
            wholeExpr();
        }
        return result;
    }

  

    protected void wholeExpr() throws Exception
    {
        logicOr();
    }

    protected void logicOr() throws Exception
    {
        // The logical and equality levels recurse on their right side, so those operators group
        // to the right. Additive and multiplicative levels loop, so a-b-c yields a b - c -.
        logicAnd();
        switch (lookAhead.type)
        {
            case Token.OR:
                Token t = lookAhead;
                match(lookAhead);
                logicOr();
                emit(t);
                return;
            default:
                return;
        }

    }

    protected void logicAnd() throws Exception
    {
        equality();
        switch (lookAhead.type)
        {
            case Token.AND:
                Token t = lookAhead;
                match(lookAhead);
                logicAnd();
                emit(t);
                return;
            default:
                return;
        }

    }

    protected void equality() throws Exception
    {
        relational();
        switch (lookAhead.type)
        {
            case Token.EQ:
            case Token.NE:
                Token t = lookAhead;
                match(lookAhead);
                equality();
                emit(t);
                return;
            default:
                return;
        }

    }

    /**
     * Takes only one comparison, so in a < b < c the second < is left unparsed and the next pass
     * of parse fails on it in factor.
     */
    protected void relational() throws Exception
    {
        expr();
        switch (lookAhead.type)
        {
            case Token.GT:
            case Token.GE:
            case Token.LT:
            case Token.LE:
                Token t = lookAhead;
                match(lookAhead);
                expr();
                emit(t);
                return;
            default:
                return;
        }
    }

    protected void expr() throws Exception
    {
        term();
        while (true)
        {
            switch (lookAhead.type)
            {
                case Token.PLUS:
                case Token.MINUS:
                    Token t = lookAhead;
                    match(lookAhead);
                    term();
                    emit(t);
                    break;
                default:
                    return;
            }
        }
    }

    protected void term() throws Exception
    {
        unary();
        while (true)
        {
            switch (lookAhead.type)
            {
                case Token.MUL:
                case Token.DIV:
                    Token t = lookAhead;
                    match(lookAhead);
                    unary();
                    emit(t);
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * NOT is emitted as a binary operator with BLANK_TOKEN as its left operand, so !a becomes ' '
     * a !. It binds to one factor only, so !a == b gives ' ' a ! b ==.
     */
    protected void unary() throws Exception
    {
        switch (lookAhead.type)
        {
            case Token.NOT:
                emit(Token.BLANK_TOKEN);
                Token t = lookAhead;
                match(lookAhead);
                factor();
                emit(t);
                break;
            default:
                factor();
        }
    }

    /**
     * Operands pass through as single tokens. A parenthesised group is parsed again from
     * wholeExpr, which overrides precedence, and the parentheses themselves are dropped.
     */
    protected void factor() throws Exception
    {
        switch (lookAhead.type)
        {
            case Token.VAR:
            case Token.FIELD:
            case Token.FUNCTION:
            case Token.CONSTANT:
                emit(lookAhead);
                match(lookAhead);
                break;
            case Token.LP:
                // LP_TOKEN
                match(Token.LP_TOKEN);
                wholeExpr();
                // RP_TOKEN
                match(Token.RP_TOKEN);
                break;
            default:
                throw new Exception("ILLEGAL_TOKEN -- " + errMsg());
        }
    }

    /**
     * Compares only the token type, so any token of type LP matches LP_TOKEN. A mismatch throws
     * with the errMsg view.
     */
    protected void match(Token token) throws Exception
    {
        if (lookAhead.type == token.type)
            lexan();
        else
            throw new Exception("ILLEGAL_TOKEN -- " + errMsg());
    }

    protected void emit(Token token)
    {
        result.add(token);
    }

    

    protected void error(String s)
    {
        System.out.println("" + s);
    }

    /**
     * Lists the tokens with the current one, at pos - 1, wrapped in " >...< ", and leaves out the
     * DONE marker. When the current token is that marker, the mark moves back one, so [a, +, done]
     * failing at done gives "[a] >[+]< ".
     */
    protected String errMsg()
    {
        StringBuffer sb = new StringBuffer();
        Token t = null;
        int curPos = pos - 1;

        if (curPos == tokens.size() - 1)
            curPos--;
        for (int i = 0; i < curPos; i++)
        {
            t = (Token) tokens.get(i);

            sb.append(t.dump());

        }
        t = (Token) tokens.get(curPos);
        sb.append(" >" + t.dump() + "< ");
        for (int i = curPos + 1; i < tokens.size() - 1; i++)
        {
            t = (Token) tokens.get(i);

            sb.append(t.dump());

        }

        return sb.toString();
    }

   


}
