package com.selverix.transform.util.expression;

import java.util.ArrayList;
import java.util.List;

/**
 * Recursive-descent parser that rewrites a list of tokens into postfix order.
 */
public class ExprParser
{
    /**
     * Emits postfix order. Each binary level except the additive one parses its right side by recursion
     * at the same level; additive operators group left, so "a - b - c" yields a b - c -, grouping as
     * (a-b)-c. Relational operators do not chain.
     */
    protected List tokens = null;
    protected int position = 0; 
    protected Token current = null;
    protected List output = new ArrayList();

    public ExprParser(List tokens)
    {
	this.tokens = tokens;
    }

    protected void advance() throws Exception
    {
	current = (Token) tokens.get(position);
	position++;
    }

    protected void retreat() throws Exception
    {
	position--;
    }

    public List parse() throws Exception
    {
	// The caller's list gains a DONE_TOKEN on every call. That token lets every switch stop at the
	// end without checking bounds.
	tokens.add(Token.DONE_TOKEN);
	advance();

	// Several top-level expressions are appended to one output with no separator between them.
	while(current.type != Token.DONE_TYPE) 
	{
	    parseExpression();
	}
	return output; 
    }

    protected void parseExpression() throws Exception 
    {
	parseOr();
    }

    protected void parseOr() throws Exception
    {
	//And (|| Or)?
	parseAnd();
	switch (current.type) 
	{
	    case Token.OR_TYPE:
		Token t = current;
		match(current);
		parseOr();
		addToOutput(t);
		return;
	    default:
		return;
	}
    }

    protected void parseAnd() throws Exception // child of OR node
    {
	//Equality (&& And)?
	parseEquality();
	switch (current.type) 
	{
	    case Token.AND_TYPE:
	    	Token t = current;
	    	match(current);
	    	parseAnd();
	    	addToOutput(t);
	        return;
	    default:
	        return;
	}
    }

    protected void parseEquality() throws Exception {
		// Relational ((== | !=) Equality)?
    	parseRelational();
		switch (current.type) {
	    	case Token.EQUAL_TYPE:
	    	case Token.NOT_EQUAL_TYPE:
	        	Token t = current;
	        	match(current);
	        	parseEquality();  // root
	        	addToOutput(t);
	        	return;
	    	default:
	        	return;
		}
    }
    
    protected void parseRelational() throws Exception // Relational
		// AdditiveExpression ((< | > | <= | >=) AdditiveExpression)?
    {

	parseAdditive();
	switch (current.type) {
	case Token.LESS_TYPE:
	case Token.GREATER_TYPE:
	case Token.LESS_EQUAL_TYPE:
	case Token.GREATER_EQUAL_TYPE:
	    Token t = current;
	    match(current);
	    parseAdditive();
	    addToOutput(t);
	    return;
	default:
	    return;
	}
    }

    protected void parseAdditive() throws Exception {
		// MultiplicativeExp ((+ | -) MultiplicativeExp)*
		parseMultiplicative();
		for (;;) {
		switch (current.type) {
	    case Token.PLUS_TYPE:
	    case Token.MINUS_TYPE:
			Token t = current;
			match(current);
			parseMultiplicative();
			addToOutput(t);
			break;
		default:
			return;
		}
		}
    }

    protected void parseMultiplicative() throws Exception {
		// UnaryExp ((* | ~) MultiplicativeExp)?
		parseUnary();
		switch (current.type) {
	    case Token.TIMES_TYPE:
	    case Token.TILDE_TYPE:
			Token t = current;
			match(current);
			parseMultiplicative();
			addToOutput(t);
			return;
	    default:
			return;
		}
    }

    protected void parseUnary() throws Exception {
		// (! Primary) | Primary
		Token t;
		switch (current.type) {
	    case Token.NOT_TYPE:
			/* placeholder operand, then the operand, then the operator */
			addToOutput(Token.SPACE_TOKEN);
			t = current;
			match(current);
			parsePrimary();
			addToOutput(t);
			break;
		default:
			parsePrimary();
		}
    }

    protected void parsePrimary() throws Exception {
    	// Literal | ( Expression )
		switch (current.type) {
		case Token.LITERAL_KEYWORD:
		case Token.LITERAL_NUMBER:
		case Token.LITERAL_PATH:
		case Token.LITERAL_STRING:
	    	addToOutput(current);
		    match(current);
	    	break;
		case Token.LEFT_PAREN_TYPE:
	    	match(Token.LEFT_PAREN_TOKEN);
			parseExpression();
	    	match(Token.RIGHT_PAREN_TOKEN);
	    	return;
		default:
		    switch(current.type)
		    {
			default:
			    throw new Exception("ILLEGAL_TOKEN -- " + errorContext());
		    }
		}
    }
    
    /**
     * Only the types are compared, so the shared constant tokens can match tokens that were built
     * elsewhere.
     */
    protected void match(Token t) throws Exception {
		if (current.type == t.type) {
	    	advance();
		} else {
	    	throw new Exception("ILLEGAL_TOKEN -- "+ errorContext());
		}
    }
    
    protected void addToOutput(Token t) {
		output.add(t);
    }
    
    protected void print(String s)
    {
	System.out.println(s);
    }
    
    protected String errorContext() {
		final StringBuffer sb = new StringBuffer();
	
		/* Debugging context */
	
		Token t=null;
		
		// position already points one past current.
		int curPos = position - 1;
		
		    // If we're at the end of the list (the done token), mark the
		    // token before it instead.
		 
		if(curPos == tokens.size()-1)
		{
		    curPos--;
		}
		
		for(int i = 0; i<curPos; i++) 
		{
	    	t = (Token)tokens.get(i);
	    	sb.append(t.toBracketedString());
		}

		t = (Token)tokens.get(curPos);
		sb.append(" >"+t.toBracketedString()+"< ");

		// Stops before the final DONE token.
		for(int i = curPos+1; i<tokens.size()-1; i++) 
		{
	    	t = (Token)tokens.get(i);
	    	sb.append(t.toBracketedString());
		}
		
		return sb.toString();
    }
}
