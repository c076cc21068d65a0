package com.selverix.transform.util.expression;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.template.TemplateException;
import com.selverix.transform.tree.Field;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.Variable;
import com.selverix.transform.util.CommonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Element;

public class ExpUtil {
	private final static String TRUE_STRING = Boolean.TRUE.toString();
	private final static String FALSE_STRING = Boolean.FALSE.toString();

	// states of the tokenizer
	protected static final int START = 0;
	protected static final int DONE = 1;
	protected static final int ERROR = 2;
	protected static final int EQ = 3;
	protected static final int NOT = 4;
	protected static final int GT = 5;
	protected static final int LT = 6;
	protected static final int CONSTANT = 7;
	protected static final int FUNCTION = 8;
	protected static final int EXPRESSION = 9;
	protected static final int FIELD = 10;
	protected static final int AND = 11;
	protected static final int OR = 12;
	protected static final int VAR = 13;

	/**
	 * Shared by every caller of this class; setVarMap replaces it for all later parses.
	 */
	protected static Map variables = null;


	/**
	 *  sets the variables used when parsing ${...} references
	 */
	public static void setVarMap(Map vars) {
		variables = vars;
	}
	
	
	protected static final char EOS = '\0';
	public final static String reservedCharList = "/@=+()><&|!'${}," + EOS + " \\";
	protected static final List ifOperators = new ArrayList();

	static {
		ifOperators.add("==");
		ifOperators.add("!=");
		ifOperators.add("<");
		ifOperators.add(">");
		ifOperators.add("<=");
		ifOperators.add(">=");
	}

	/**
	 * removes leading spaces and trailing spaces, keeping a trailing space that is escaped by '\\'
	 * @param expression
	 * @return the trimmed string
	 */
	public static String trim(final String expression) {
		// Empty input comes back unchanged. A trailing space stays when the character before it is
		// '\\', so "  x\\  " becomes "x\\ ".
		if(expression.length() == 0) return expression;
		StringBuffer sb = new StringBuffer(expression);
		char margin = EOS;
		while(sb.length() > 0 && (margin = sb.charAt(0)) == ' ')
			sb.deleteCharAt(0);
		if(sb.length() == 0) return sb.toString();
		
		while( (margin = sb.charAt(sb.length() - 1)) == ' ') {
			if( sb.length() > 1 ) {
				if(sb.charAt(sb.length()-2) == '\\')
					break;
				sb.deleteCharAt(sb.length() - 1);
			}
			
		}
		return sb.toString();
	}

	/**
	 * splits an expression into tokens using a small state machine
	 * @param expression
	 * @return the list of tokens
	 * @throws Exception
	 */
	public static List tokenize(String expression)  throws Exception {
		// EOS is appended so every state meets a terminator. START turns it into DONE, and
		// lookahead states read it instead of running off the end.
		expression = trim(expression) + EOS;
		List tokens = new ArrayList();
		StringBuffer curToken = new StringBuffer();
		int len = expression.length();
		int pos = 0;
		int state = START;
		int parenCount= 0;
		int bParenCount = 0;
		int singleQuoteCount = 0;
		
		while(pos < len) {
			switch(state) {
				case START:
					char c = expression.charAt(pos);
					switch(c) {
						case '=':
							state = EQ;
							pos++;
							break;
						case '!':
							state = NOT;
							pos++;
							break;
						case '>':
							state = GT;
							pos++;
							break;
						case '<': 
							state = LT;
							pos++;
							break;
						case '&':
							state = AND;
							pos++;
							break;
						case '|':
							state = OR;
							pos++;
							break;
						case '\'':
							state = CONSTANT;
							pos++;
							break;
						case '@':
							state = FUNCTION;
							curToken.append(c);
							pos++;
							break;
						case EOS:
							state = DONE;
							pos++;
							break;
						case '(':
							state = START;
							pos++;
							tokens.add(Token.LP_TOKEN);
							break;
						case ')':
							state = START;
							pos++;
							tokens.add(Token.RP_TOKEN);
							break;
						case '+':
							state = START;
							pos++;
							tokens.add(Token.PLUS_TOKEN);
							break;
						// '-' is always an operator at the start of a token, so "-5" yields MINUS
						// then field "5". Inside a field it is ordinary, so "a-b" stays one field.
						case '-':
							state = START;
							pos++;
							tokens.add(Token.MINUS_TOKEN);
							break;
						case '*':
							state = START;
							pos++;
							tokens.add(Token.MUL_TOKEN);
							break;
						// '/' is no operator here; it falls to the default case and belongs to
						// field paths, so division is written '~'.
						case '~':
							state = START;
							pos++;
							tokens.add(Token.DIV_TOKEN);
							break;
						case ',':
							state = START;
							pos++;
							tokens.add(Token.COMMA_TOKEN);
							break;
						case '$':
							state = VAR;
							pos++;
							break;
						case ' ':
							state = START;
							pos++;
							break;
						default:
							state = FIELD;
							curToken.append(c);
							pos++;
					}; break;
				case ERROR:
					// The message is the input with "_?_" inserted where tokenizing stopped; "a|b"
					// gives "a|_?_b" followed by the EOS.
					throw new Exception(expression.substring(0, pos) + "_?_" + expression.substring(pos));
				case EQ:
					// When the next character is not '=', pos is not advanced, so START reads that
					// character again. "a=b" gives ASSIGN, "a==b" gives EQ.
					c = expression.charAt(pos);
					state = START;
					if(c=='=') {
						tokens.add(Token.EQ_TOKEN);
						pos++;
					} else {
						tokens.add(Token.ASSIGN_TOKEN);
					}
					break;
				case NOT:
					c = expression.charAt(pos);
					state = START;
					if(c=='=') {
						tokens.add(Token.NE_TOKEN);
						pos++;
					} else {
						tokens.add(Token.NOT_TOKEN);
					}
					break;
				case GT: 
					c = expression.charAt(pos);
					state = START;
					if(c == '=') { 
						tokens.add(Token.GE_TOKEN);
						pos++;
					} else {
						tokens.add(Token.GT_TOKEN);
					}
					break;
				case LT:
					c = expression.charAt(pos);
					state = START;
					if (c == '=') {
						tokens.add(Token.LE_TOKEN);
						pos++;
					}
					else {
						tokens.add(Token.LT_TOKEN);
					}
					break;
				// Quotes are dropped from the constant, and '\\' makes the next character literal
				// without being kept.
				case CONSTANT:
					c = expression.charAt(pos);
					if (c == '\\') {
						pos++;
						c= expression.charAt(pos);
						curToken.append(c);
					} else
					if (c == '\'') {
						state = START;
						Token t = new Token(1, curToken.toString()); // constant token
						tokens.add(t);
						curToken = new StringBuffer();
					} else {
						curToken.append(c);
					}
					pos++;
					break;
				// "${name}" yields a type 3 token with content name. '{' is skipped wherever it
				// appears and '}' ends the token.
				case VAR:
					c = expression.charAt(pos);
					if(c=='}') {
						state = START;
						Token t = new Token(3, curToken.toString()); // variable token
						tokens.add(t);
						curToken = new StringBuffer();
					} else if (c != '{')
						curToken.append(c);
					pos++;
					break;
				case FUNCTION:
					// The function token keeps the '@', the name and the whole argument list.
					// Parentheses count only outside single quotes, and the token ends when the
					// count returns to zero, so "@f(a,'x)')" is one token.
					c = expression.charAt(pos);
					switch(c) {
						case '\'':
							singleQuoteCount ++;
							curToken.append(c);
							pos++;
							break;
						case '(':
							if(singleQuoteCount % 2 == 0) parenCount++;
							curToken.append(c);
							pos++;
							break;
						case ')':
							if(singleQuoteCount % 2 == 0) parenCount--;
							curToken.append(c);
							pos++;
							if(parenCount == 0) {
								state = START;
								singleQuoteCount = 0;
								Token t = new Token(2, curToken.toString()); // function token
								tokens.add(t);
								curToken = new StringBuffer();
							}
							break;
						case '\\':
							curToken.append(c);
							pos++;
							c = expression.charAt(pos);
							curToken.append(c);
							pos++;
							break;
						default:
							curToken.append(c);
							pos++;
							break;
					}; break;
				case FIELD:
					c = expression.charAt(pos);
					switch(c) {
						// The '\\' is kept only before '/', '@' and '\\', so getArguments can
						// still tell an escaped '/' from a path separator. Before any other
						// character only that character is kept.
						case '\\':
							pos++;
							c = expression.charAt(pos);
							if(c=='/' || c=='@' || c=='\\')
								curToken.append('\\');
							
							curToken.append(c);
							pos++;
							break;
						default:
							// unlike reservedCharList, '/' and '@' do not end a field
							if(("=+()><&|!'${}," + EOS + " \\").indexOf(c) == -1) {
								curToken.append(c);
								pos++;
							} else {
								state = START;
								Token t = new Token(0, curToken.toString()); // field token
								tokens.add(t);
								curToken = new StringBuffer();
							}
					}
					break;
				case AND:
					c = expression.charAt(pos);
					switch(c) {
						case '&':
							state = START;
							tokens.add(Token.AND_TOKEN);
							pos++;
							break;
						default:
							// "&gt;" and "&lt;" are read as '>' and '<', so entity-escaped
							// comparisons still tokenize, and "&gt;=" becomes GE. Anything else
							// after a single '&' is an error.
							String str = expression.substring(pos, Math.min(pos+3, len));
							if(str.equals("gt;")) {
								pos += 3;
								state = GT;
							}
							else if(str.equals("lt;")) {
								pos += 3;
								state = LT;
							}
							else
								state = ERROR;
					}
					break;
				case OR:
					c = expression.charAt(pos);
					state = START;
					switch(c) {
						case '|':
							tokens.add(Token.OR_TOKEN);
							pos++;
							break;
						default:
							state = ERROR;
					}
			} 
		}
		if(state == CONSTANT || state == FUNCTION)
			throw new Exception(expression + "_?_");
		return tokens;
	}


	/**
	 * splits the expression at the given separator, ignoring separators inside quotes and brackets
	 * @param expression
	 * @param seperator
	 * @return the list of trimmed parts
	 */
	public static List tokenize(String expression, char seperator) {
		// Only ' ', '+', '/' and ',' can split; any other separator never matches, and the trimmed
		// input comes back as one part. A split happens only at depth zero of (), [] and {} and
		// outside quotes, tracked by the parity of each quote count.
		ArrayList strTokens = new ArrayList();
		expression = expression.trim();
		char[] caMapChars = expression.toCharArray();
		StringBuffer sbCurToken = new StringBuffer();
		int parenCount = 0;
		int bracketCount = 0;
		int bigPCount = 0;
		int singleQuoteCount = 0;
		int doubleQuoteCount = 0;
		for(int i = 0; i < caMapChars.length; i++) {
			char ch = caMapChars[i];
			switch(ch) {
				case ' ':
				case '+':
				case '/':
					// Empty parts are kept here: "a  b" split at ' ' gives ["a", "", "b"].
					if(seperator == ch && parenCount == 0 && bracketCount == 0 && bigPCount == 0
							&& singleQuoteCount % 2 == 0 && doubleQuoteCount % 2 == 0) {
						strTokens.add(sbCurToken.toString().trim());
						sbCurToken = new StringBuffer();
						parenCount = 0;
						bigPCount = 0;
						bracketCount = 0;
						singleQuoteCount = 0;
						doubleQuoteCount = 0;
					} else
						sbCurToken.append(ch);
					break;
				case ',':
					if(seperator == ',' && parenCount == 0 && bracketCount == 0 && bigPCount == 0
							&& singleQuoteCount % 2 == 0 && doubleQuoteCount % 2 == 0) {
						String tmpStr = sbCurToken.toString().trim();
						// Unlike the other separators, empty parts are dropped: "a,,b" gives ["a",
						// "b"].
						if(tmpStr.length() > 0)
							strTokens.add(tmpStr);
						sbCurToken = new StringBuffer();
						parenCount = 0;
						bigPCount = 0;
						bracketCount = 0;
						singleQuoteCount = 0;
						doubleQuoteCount = 0;
					} else
						sbCurToken.append(ch);
					break;
				case '"':
					doubleQuoteCount++;
					sbCurToken.append(ch);
					break;
				case '\'':
					singleQuoteCount++;
					sbCurToken.append(ch);
					break;
				case '(':
					if(singleQuoteCount % 2 == 0 && doubleQuoteCount % 2 == 0)
						parenCount++;
					sbCurToken.append(ch);
					break;
				case ')':
					if(singleQuoteCount % 2 == 0 && doubleQuoteCount % 2 == 0)
						parenCount--;
					sbCurToken.append(ch);
					break;
				case '[':
					if(singleQuoteCount % 2 == 0 && doubleQuoteCount % 2 == 0)
						bracketCount++;
					sbCurToken.append(ch);
					break;
				case ']':
					if(singleQuoteCount % 2 == 0 && doubleQuoteCount % 2 == 0)
						bracketCount--;
					sbCurToken.append(ch);
					break;
				case '{':
					if(singleQuoteCount % 2 == 0 && doubleQuoteCount % 2 == 0)
						bigPCount++;
					sbCurToken.append(ch);
					break;
				case '}':
					if(singleQuoteCount % 2 == 0 && doubleQuoteCount % 2 == 0)
						bigPCount--;
					sbCurToken.append(ch);
					break;
				default:
					sbCurToken.append(ch);
					break;
			}
		}
		// An empty last part is not added, so empty input gives an empty list.
		if(sbCurToken.length() > 0)
			strTokens.add(sbCurToken.toString().trim());
		return strTokens;
	}


	/**
	 * splits a '/' separated path into its parts; '\\' escapes the following character
	 * @param str
	 * @return the parts, or null for a null string
	 */
	public static List getArguments(String str) {
		// A leading '/' is ignored, and the result always has at least one part. "" gives [""],
		// and "a/b/" gives ["a", "b", ""].
		if(str == null) return null;
		
		if(str.startsWith("/"))
			str = str.substring(1);
		List ret = new ArrayList();
		int len = str.length();
		char ch;
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < len; i++) {
			ch = str.charAt(i);
			switch(ch) {
				case '/':
					ret.add(sb.toString());
					sb = new StringBuffer();
					break;
				case '\\':
					// No break: the escaped character falls through to the default case, so a\/b
					// gives the single part a/b.
					i++;
					ch = str.charAt(i);
				default:
					sb.append(ch);
			
			}
		}
		ret.add(sb.toString());
		return ret;
	}


	/**
	 * same as tokenize, but returns the contents of the tokens
	 * @param expression
	 * @return the token contents, or null if there are no tokens
	 */
	public static List tokenTexts(String expression) throws Exception {
		List tokens = tokenize(expression);
		if( tokens == null || tokens.size() == 0) return null;
		
		List sb = new ArrayList();
		Token t ;
		for(Iterator it = tokens.iterator(); it.hasNext(); ) {
			t = (Token) it.next();
			sb.add(t.content);
		}
		return sb;
	}


	/**
	 * this is a simple parser, which doesn't differentiate between different operators
	 * @param parsedList
	 * @throws Exception
	 */
	public static void validateExpr(List parsedList) throws Exception {
		// The list must be in postfix order, and every operator takes two operands, '!' included.
		// [a, b, +] passes; [a, +] empties the stack and [a, b] leaves two values, and both fail.
		Stack operandStack = new Stack();
		
        try {
            Iterator it = parsedList.iterator();
            Token token;

            while (it.hasNext()) {
                token = (Token) it.next();
                if (token.isOperator()) {
                    // pop two elements and push one
                    operandStack.pop();
                    operandStack.pop();
                    operandStack.push(Token.BLANK_TOKEN);
                } else {
                    // push one element
                    operandStack.push(token);
                }
            }
        } catch (EmptyStackException e) {
            throw new Exception("ErrorCodes.PARSER_ERROR");
        }

        if (operandStack.size() != 1) {
            throw new Exception("ErrorCodes.PARSER_ERROR");
        }
	}


	/**
	 * tokenizes and parses the expression; returns null if parsing fails with anything but a FunctionException
	 * @param expression
	 * @param el
	 * @return
	 * @throws Exception
	 */
	public static Field parseExpression(String expression, Element el) throws TemplateException, FunctionException, Exception {
		Field ret = null;

		// Errors from tokenize propagate; only building the field is guarded. A FunctionException
		// gets the XPath of el added, and any other exception yields null, so callers must check
		// for null.
		List expressionTokens = tokenize(expression);
		try{
			ret = parseExpression(expressionTokens);
		} catch (FunctionException fe) {
			String place = CommonUtil.getXPath(el);
			fe.addErrMsg(place);
			throw fe;
		} catch (Exception e) {
		}
		return ret;
	}


	/**
	 * builds a field from a single token, or an Expression from several tokens
	 * @param expressionTokens
	 * @return
	 * @throws TemplateException
	 * @throws FunctionException
	 * @throws Exception
	 */
	public static Field parseExpression(List expressionTokens) throws TemplateException, FunctionException, Exception {
		// A single token becomes its field directly; any other count, empty included, goes to
		// Expression.
		if(expressionTokens.size() == 1) {
			Token firstToken = (Token) expressionTokens.get(0); 
			return zParseSingleTokenExpr(firstToken);
		}

		return new Expression(expressionTokens, null); // let the expression, being a field itself, do the translation.
	}


	/**
	 * builds a field from a single token
	 * @param expressionToken
	 * @return
	 * @throws TemplateException
	 * @throws FunctionException
	 * @throws Exception 
	 */
	public static Field zParseSingleTokenExpr(Token expressionToken) throws TemplateException, FunctionException, Exception {
		Field ret = null;
		String content = expressionToken.getContent();
		
		switch (expressionToken.getType()) {
			case Token.FIELD: // field
				ret = new Field(content);
				break;
			case Token.CONSTANT: // constant
				ret = new Field(Field.EMPTY_FIELD_NAME, Field.EMPTY_FIELD_CONTEXT);
				ret.setValue(content);
				break;
			case Token.FUNCTION: // function
				ret = new Function(content, null);
				break;
			case Token.VAR: // variable
				// The variable gets whatever map setVarMap last stored.
				ret= new Variable(content, variables);
				break;
			default:
				throw new Exception("BAD_EXPRESSION_SYNTAX: token type is " + expressionToken.getType() + "token content is " + content);
		}
		
		return ret;
	}


	public static String compute(Token t, SimpleField fs1, SimpleField fs2) throws TransformException {
		String ret = null;
		String s1 = null;
		String s2 = null;

		// Comparisons and arithmetic read both values up front. !, && and || read them in their
		// own cases, so an operand is fetched only when needed.
		if (isSafeToFetchBothValue(t)) {
			s1 = fs1.getValue();
			s2 = fs2.getValue();
		}

		// == is true when both values are null and false when only one is; != is the reverse.
		switch (t.getType()) {
			case Token.EQ: // ==
				if (s1 != null && s2 != null)
					ret = booleanAsString(s1.equals(s2));
				else if (s1 == null && s2 == null)
					ret = TRUE_STRING;
				else
					ret = FALSE_STRING;
				break;
			case Token.NE: // !=
				if (s1 != null && s2 != null)
					ret = booleanAsString(! s1.equals(s2));
				else if (s1 == null && s2 == null)
					ret = FALSE_STRING;
				else
					ret = TRUE_STRING;
				break;
			case Token.NOT: // !
				// Only the second operand is read. Null gives "false", and any text other than
				// "true" (case ignored) counts as false, so its negation is "true".
				s2 = fs2.getValue();
				if(s2 == null) return FALSE_STRING;
				
				ret = booleanAsString(! Boolean.parseBoolean(s2));
				break;
			case Token.GT: // >
				// Compares as floats when both parse, otherwise as strings. "10" > "9" is true,
				// but "10" > "9a" is false because '1' sorts before '9'. Either value null gives
				// false.
				if (s1 != null && s2 != null) {
					try {
						Float f1 = new Float(s1);
						Float f2 = new Float(s2);
						ret = booleanAsString(f1.floatValue() > f2.floatValue());
					} catch (NumberFormatException nfe) {
						ret = booleanAsString(s1.compareTo(s2) > 0);
					}
				} else
					ret = FALSE_STRING;
				break;
			case Token.LT: // <
				if (s1 != null && s2 != null) {
					try {
						Float f1 = new Float(s1);
						Float f2 = new Float(s2);
						ret = booleanAsString(f1.floatValue() < f2.floatValue());
					} catch (NumberFormatException nfe) {
						ret = booleanAsString(s1.compareTo(s2) < 0);
					}
				} else
					ret = FALSE_STRING;
				break;
			case Token.GE: // >=
				// Unlike > and <, both values null gives true.
				if (s1 != null && s2 != null) {
					try {
						Float f1 = new Float(s1);
						Float f2 = new Float(s2);
						ret = booleanAsString(f1.floatValue() >= f2.floatValue());
					} catch (NumberFormatException nfe) {
						ret = booleanAsString(s1.compareTo(s2) >= 0);
					}
				} else if (s1 == null && s2 == null)
					ret = TRUE_STRING;
				else
					ret = FALSE_STRING;
				break;
			case Token.LE: // <=
				if (s1 != null && s2 != null) {
					try {
						Float f1 = new Float(s1);
						Float f2 = new Float(s2);
						ret = booleanAsString(f1.floatValue() <= f2.floatValue());
					} catch (NumberFormatException nfe) {
						ret = booleanAsString(s1.compareTo(s2) <= 0);
					}
				} else if (s1 == null && s2 == null)
					ret = TRUE_STRING;
				else
					ret = FALSE_STRING;
				break;
			case Token.AND: // &&
				// fs2 is not read unless s1 is "true". A null on either side gives "false".
				s1 = fs1.getValue();
				if (s1 == null) 
					ret = FALSE_STRING; // simply not allow null string here. 
				else {
					boolean v1 = Boolean.parseBoolean(s1);
					if(v1) { // need to evaluate v2 to determine the value
						s2 = fs2.getValue();
						if(s2 == null)
							ret = FALSE_STRING;
						else {
							boolean v2 = Boolean.parseBoolean(s2);
							ret = booleanAsString(v1 && v2);
						}
					} else 
						ret = FALSE_STRING;
				} break;
			case Token.OR: // ||
				s1 = fs1.getValue();
				// fs2 is not read when s1 is "true". A null s1 gives "false" without reading fs2.
				if (s1 == null)
					ret = FALSE_STRING; // simply not allow null string here. 
				else {
					boolean v1 = Boolean.parseBoolean(s1);
					if(v1) { // no need to evaluate v2
						ret = TRUE_STRING;
					} else {
						s2 = fs2.getValue();
						if (s2 != null) { // need to evaluate v2 to determine the value
							boolean v2 = Boolean.parseBoolean(s2); 
							ret = booleanAsString(v1 || v2);
						} else
							ret = FALSE_STRING;
					}
				}
				break;
			case Token.MINUS: // -
				// Integer arithmetic first. If either value is not an int it falls back to float,
				// and text that is neither gives "0.0". "5" - "2" gives "3", "5" - "1.5" gives
				// "3.5".
				try {
					Integer integerOne = new Integer(s1);
					Integer integerTwo = new Integer(s2);
					Integer integer_answer =
						new Integer(integerOne.intValue() - integerTwo.intValue());

					// First try to find out if it is an integer.
					ret = integer_answer.toString();
				} catch (NumberFormatException nfe1) {
					try {
						Float floatOne = new Float(s1);
						Float floatTwo = new Float(s2);
						Float answer =
							new Float(floatOne.floatValue() - floatTwo.floatValue());
						ret = answer.toString();
					} catch (NumberFormatException | NullPointerException nfe2) {
						// If it is not an integer or a float, return the value zero.
						ret = "0.0";
					}
				}
				break;
			case Token.DIV: // division
				// Check first if it is integer
				try {
					// Integer division truncates: "7" ~ "2" gives "3". Float results are rounded
					// to two places, so "7.5" ~ "2" gives "3.75". An int zero
					// divisor takes the float path, as "7.0" ~ "0" does.
					Integer integerOne = new Integer(s1);
					Integer integerTwo = new Integer(s2);
					Integer integer_answer =
						new Integer(integerOne.intValue() / integerTwo.intValue());

					// First try to find out if it is an integer.
					ret = integer_answer.toString();
				} catch (NumberFormatException | ArithmeticException nfe1) {
					// Check if all are float and return.
					try {
						Float floatOne = new Float(s1);
						Float floatTwo = new Float(s2);
						Float answer =
							new Float(floatOne.floatValue() / floatTwo.floatValue());
						// Round it to 2 decimals places
						DecimalFormat df = new DecimalFormat("0.00");
						ret = df.format(answer);
					} catch (NumberFormatException | NullPointerException nfe) {
						// If it is not an integer or a float, return the value zero.
						ret = "0.0";
					}
				}
				break;
			case Token.MUL: // *
				try {
					// Float products use the same format, so "1234.5" * "2" gives "2469.00".
					Integer integerOne = new Integer(s1);
					Integer integerTwo = new Integer(s2);
					Integer integer_answer =
						new Integer(integerOne.intValue() * integerTwo.intValue());
					// First try to find out if it is an integer.
					ret = integer_answer.toString();
				} catch (NumberFormatException nfe1) {
					try {
						Float floatOne = new Float(s1);
						Float floatTwo = new Float(s2);
						Float answer =
							new Float(floatOne.floatValue() * floatTwo.floatValue());
						DecimalFormat df = new DecimalFormat("0.00");
						ret = df.format(answer);
					} catch (NumberFormatException | NullPointerException nfe) {
						// If it is not an integer or a float, return the value zero.
						ret = "0.0";
					}
				}
				break;
			case Token.PLUS: // +
				// Text that is neither int nor float is joined instead: "a" + "1" gives "a1", and
				// "1.5" + "2" gives "3.5".
				try {
					Integer integerOne = new Integer(s1);
					Integer integerTwo = new Integer(s2);
					Integer integer_answer =
						new Integer(integerOne.intValue() + integerTwo.intValue());

					// First try to find out if it is an integer.
					ret = integer_answer.toString();
				} catch (NumberFormatException nfe1) {
					try {
						Float floatOne = new Float(s1);
						Float floatTwo = new Float(s2);
						Float answer =
							new Float(floatOne.floatValue() + floatTwo.floatValue());
						ret = answer.toString();
					} catch (NullPointerException npe) {
						// a value that is null adds nothing to the joined text
						ret = (s1 == null ? "" : s1) + (s2 == null ? "" : s2);
					} catch (NumberFormatException nfe2) {
						// If it is not an integer or a float, concatenate the strings.
						ret = s1 + s2;
					}
				}
				break;
		}
		return ret;
	}


	/**
	 * tells whether both operand values may be fetched up front; && and || evaluate lazily,
	 * and ! only uses the second operand
	 * @param t
	 * @return
	 */
	private static boolean isSafeToFetchBothValue(Token t) {
		// Types not listed, such as ! (5), && (20) and || (21), return false.
		switch(t.type) {
			case Token.EQ:  // ==
			case Token.GT:  // >
			case Token.GE:  // >=
			case Token.LT:  // <
			case Token.LE:  // <=
			case Token.MINUS: // -
			case Token.DIV: // division
			case Token.MUL: // *
			case Token.PLUS: // +
			case Token.NE: // !=
				return true;
		}
		return false;
	}


	public static String computeValue(List parsedList) throws TransformException {
		Stack operandStack = new Stack();
		Iterator it = parsedList.iterator();
		Token tok;
		Field s2, s1;
		String s3, s;
		while (it.hasNext()) {
			tok = (Token) it.next();

			if (tok.isOperator()) {
				// pop two elements and push one
				s2 = (Field) operandStack.pop();
				s1 = (Field) operandStack.pop();

				s3 = compute(tok, s1, s2);
				Field f3 = new Field(null, s3);
				operandStack.push(f3);
			} else {
				// push one element
				s = tok.getContent();
				Field f = new Field(null, s);
				operandStack.push(f);
			}
		}
		return ((Field) operandStack.pop()).getValue();
	}


	/**
	 * Prefixes '\\' to every character in reservedCharList, space and '\\' included, so a/b c
	 * becomes a\/b\ c. decodeFieldName reverses this.
	 */
	public static String encodeFieldName(String str){
		StringBuffer ret = new StringBuffer();
		
		for(int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if(reservedCharList.indexOf(ch) != -1)
				ret.append('\\');
			ret.append(ch);
		}
		return ret.toString();
	}


	/**
	 * Each '\\' is dropped and the character after it kept as is, so a\\b becomes a\b.
	 */
	public static String decodeFieldName(String str) {
		StringBuffer ret = new StringBuffer();
		
		for(int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if(ch == '\\') {
				i++;
			}
			
			ret.append(str.charAt(i));
		}
		return ret.toString();
		
	}


	public static void checkExpression(String expr) throws Exception {

		List tokens = tokenize(expr);
		ExpParser p = new ExpParser(tokens);
		p.parse();
	}


	public static void log(Object str) {
		System.out.println(str);
	}

	/**
	 * Print to System.out
	 */
	public static void debug(Object str) {
		System.out.println(str);
	}

	/*****************
	 *Private Methods
	 *****************/
	private static final String booleanAsString(boolean b) {
		return b ? TRUE_STRING : FALSE_STRING;
	}
}
