/*
 * Splits a step expression into Tokens for ExpressionIterator while keeping one token of
 * lookahead. readToken cuts the next token off the front of the remaining buffer, nextToken hands
 * back the token read on the previous call while reading the following one, and output collects
 * the text of each token handed back so that error messages can show how far parsing got. The
 * first call must be hasMoreTokens, which primes the lookahead; a first nextToken returns null.
 */
package com.selverix.transform.util.c.expr;

public class Tokenizer
{
    private String       expression;
    private StringBuffer remaining;
    private Token        currentToken;
    /**
     * Text of the tokens already returned by nextToken; passed as context in ExprException
     * arguments.
     */
    StringBuffer         output;

    public Tokenizer(String expression) throws ExprException {
	this.expression = expression;
	remaining       = new StringBuffer(expression);
	output          = new StringBuffer(1024);
        validate(expression);
    }

    /**
     * Checks only the two ends: the expression must open with '[' and close with a digit or '*',
     * so "[(A)1]2" passes and "[(A)1]" fails; the structure is left to the parser.
     */
    private void validate(String expression)
            throws ExprException{
        if(expression.charAt(0)!='[')
                throw new ExprException("ERROR",ExprException.ERROR_CODE_BAD_START,new String[] {"[",String.valueOf(expression.charAt(0)),expression});
        char lastChar = expression.charAt(expression.length()-1);
        if(!Character.isDigit(lastChar) && '*'!=lastChar)
                throw new ExprException("ERROR",ExprException.ERROR_CODE_MISMATCH,new String[]{"digit or *",String.valueOf(lastChar),expression.substring(0,expression.length()-1)});
    }

    /**
     * Indicates whether or not the scanner has more tokens to read.
     * @return <code>true</code> if more tokens are expected, and <code>false</code>
     * otherwise
     */
    public boolean hasMoreTokens() {
	if(currentToken==null) {
	    nextToken();
	}
	if(currentToken.isEof())
	    return false;
	else
	    return true;
      }

    /**
     * Returns the next token read in the stream.
     * @return Next token.
     */
    public Token nextToken() {
        // currentToken is one ahead, so the caller gets the token read on the previous call.
        Token returnToken = currentToken;
	currentToken = readToken();
	if(returnToken!=null)
	    output.append(returnToken.getValue());
	return returnToken;
    }

    protected Token readToken() {
	Token returnToken = null;
	StringBuffer nameBuf = new StringBuffer();
	// Characters other than brackets and parentheses build up in nameBuf, and the first bracket or
	// parenthesis ends the scan. If text was gathered, only the text is removed and the delimiter
	// stays for the next call; text ending at ')' becomes a NAME, and text ending at '(', '[' or
	// ']' becomes TEXT. For "(A)2]" this gives '(', NAME A, ')', TEXT 2, ']'.
	for(int i = 0; i<remaining.length()&&returnToken==null; i++) {
	    char ch = remaining.charAt(i);
            switch(ch) {
            case Token.OPEN_PAREN_CHAR:
                if(nameBuf.length()==0) {
                    returnToken = Token.OPEN_PAREN_TOKEN;
                    remaining.delete(0,i+1);
		} else {
		    returnToken = new Token(Token.TYPE_TEXT,nameBuf.toString());
		    remaining.delete(0,i);
		}
		break;
            case Token.CLOSE_PAREN_CHAR:
                if(nameBuf.length()==0) {
                    returnToken = Token.CLOSE_PAREN_TOKEN;
                    remaining.delete(0,i+1);
		} else {
		    returnToken = new Token(Token.TYPE_NAME,nameBuf.toString());
		    remaining.delete(0,i);
		}
		break;
            case Token.OPEN_BRACKET_CHAR:
                if(nameBuf.length()==0) {
                    returnToken = Token.OPEN_BRACKET_TOKEN;
                    remaining.delete(0,i+1);
		} else {
		    returnToken = new Token(Token.TYPE_TEXT,nameBuf.toString());
		    remaining.delete(0,i);
		}
		break;
            case Token.CLOSE_BRACKET_CHAR:
                if(nameBuf.length()==0) {
                    returnToken = Token.CLOSE_BRACKET_TOKEN;
                    remaining.delete(0,i+1);
		} else {
		    returnToken = new Token(Token.TYPE_TEXT,nameBuf.toString());
		    remaining.delete(0,i);
                }
		break;
            default:
                nameBuf.append(ch);
            }
	}
	// Text running to the end of the input, such as the final count, is TEXT; once nothing
	// remains, EOF is returned on every call.
	if(returnToken==null) {
	    if(nameBuf.toString().length()>0) {
		returnToken = new Token(Token.TYPE_TEXT,nameBuf.toString());
		remaining.delete(0,remaining.length());
	    } else {
		returnToken = Token.EOF_TOKEN;
	    }
	}
	return returnToken;
    }

    public String getOutput() {
        return output.toString();
    }


    public static void main (String[] args)
            throws Exception
    {
        Tokenizer scanner = new Tokenizer(args[0]);
        while(scanner.hasMoreTokens()) {
            System.out.println(scanner.nextToken());
        }
    }

}
