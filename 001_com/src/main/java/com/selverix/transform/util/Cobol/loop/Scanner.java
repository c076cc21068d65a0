/*
 * Tokenizes a loop expression for LoopIterator, keeping one token of lookahead in crtToken and
 * deleting text from the front of buf as tokens are cut. Brackets and parentheses become their
 * shared constant tokens. Text ending at ) becomes RECORD_NAME, and text ending at any other
 * bracket or at the end becomes TIMES. Each token returned by next is appended to scanBuf so error
 * messages can show how far parsing got.
 */
package com.selverix.transform.util.Cobol.loop;

public class Scanner {
	private String expression;		 
	private StringBuffer buf;
	private Token crtToken;
	StringBuffer scanBuf;
	
	/**
	 * validateExp rejects text that does not start with [ or does not end in a digit or *; an
	 * empty string makes charAt throw StringIndexOutOfBoundsException.
	 */
	public Scanner(String exp) throws  LoopExpException {
		expression = exp;
		buf = new StringBuffer(expression);
		scanBuf=new StringBuffer(1024);
		validateExp(exp);		
	}
	private void validateExp(String exp ) throws LoopExpException {
		if (exp.charAt(0) != '[') {
			throw new LoopExpException("ERROR", LoopExpException.INVALID_EXP_BEGIN_KEY,new String[]{"[",String.valueOf(exp.charAt(0)),exp});
		}
	
		char lastChar = exp.charAt(exp.length()-1);
		if ((!Character.isDigit(lastChar)) && ('*' != lastChar)) {
			throw new LoopExpException("ERROR", LoopExpException.INVALID_EXP_KEY,new String[]{"digit or *",String.valueOf(lastChar),exp.substring(0,exp.length()-1)});
		}
	}
	
	/**
	 * The first call loads the first token into crtToken. Before that, next returns null, so
	 * hasNext must be called before the first next.
	 */
	public boolean hasNext() {
		if (crtToken == null) next();
		
		if (crtToken.isEOF())  {
			return false; 
		} else {
			return true;
		}
	}
	
	/**
	 * Returns the lookahead token and reads the one after it. Once buf is empty, nextToken keeps
	 * returning EOF_TOKEN.
	 */
	public Token next() {		
		Token returnToken = crtToken;

		crtToken = nextToken();
		if (returnToken != null) {
			scanBuf.append(returnToken.getValue());
		}
		return returnToken;
	}		

	/**
	 * Scans buf from the start, gathering other characters into nameBuf until it meets a bracket.
	 * A bracket with nothing before it is returned and deleted along with itself. Otherwise the
	 * gathered text is returned and only that text is deleted, leaving the bracket for the next
	 * call, e.g. 12(B) gives TIMES 12 and leaves (B). Whitespace is not skipped and becomes part
	 * of names and counts.
	 */
	protected Token nextToken(){
		Token returnToken = null;
		StringBuffer nameBuf = new StringBuffer();		
		for (int i=0;i<buf.length();i++) {					
			if (returnToken != null) break;
			
		    char ch = buf.charAt(i);
		    switch (ch) {
		        case Token.L_SQUARE_BRACKET_CHAR: 
		        	if (nameBuf.length() == 0) {
		        		returnToken = Token.L_SQUARE_BRACKET_TOKEN;
		        		buf.delete(0,i+1);
		        	} else {
		        		returnToken = new Token(Token.TIMES,nameBuf.toString());
		        		buf.delete(0,i);
		        	}		        	
		        	break;
		        case Token.R_SQUARE_BRACKET_CHAR: 
		        	if (nameBuf.length() == 0) {
		        		returnToken = Token.R_SQUARE_BRACKET_TOKEN;
		        		buf.delete(0,i+1);		        		
		        	} else {
		        		returnToken = new Token(Token.TIMES,nameBuf.toString());
		        		buf.delete(0,i);
		        	}		        	
		        	break;  
		        case Token.L_ROUND_BRACKET_CHAR: 
		        	if (nameBuf.length() == 0) {
		        		returnToken = Token.L_ROUND_BRACKET_TOKEN;
		        		buf.delete(0,i+1);		        		
		        	} else {
		        		returnToken = new Token(Token.TIMES,nameBuf.toString());
		        		buf.delete(0,i);
		        	}		        	
		        	break;       
		        case Token. R_ROUND_BRACKET_CHAR:
		        	if (nameBuf.length() == 0) {
		        		returnToken = Token.R_ROUND_BRACKET_TOKEN;
		        		buf.delete(0,i+1);		        		
		        	} else {
		        		returnToken = new Token(Token.RECORD_NAME,nameBuf.toString());
		        		buf.delete(0,i);
		        	}		        	
		        	break;  		        	
		        default:
		            nameBuf.append(ch); 
		    }
		}
		
		// Text running to the end of buf is a final count, e.g. the 5 in ]5.
		if (returnToken == null) {
	        if (nameBuf.toString().length() > 0) {
	        	returnToken = new Token(Token.TIMES,nameBuf.toString());
	        	buf.delete(0,buf.length());
	        } else {
	        	returnToken = Token.EOF_TOKEN;
	        }				
		} 
	    return returnToken;
	}
	
	/**
	 * Values of every token returned by next so far, including the latest one.
	 */
	public String crtBuffer() {
		return scanBuf.toString();
	}

	public static void main(String args[]) throws Exception {
		Scanner scanner = new Scanner(args[0]);
		while (scanner.hasNext()) {
			System.out.println(scanner.next());
		}
	}

}
