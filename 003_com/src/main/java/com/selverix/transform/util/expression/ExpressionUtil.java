/*
 * Turns expression text into tokens with a character state machine, turns token lists into field
 * nodes, and evaluates postfix token lists in which every value is a string. tokenize is the
 * common entry: its list feeds buildExpression and tokenToNode through parseWithLocation,
 * ExprParser in testParse and main, or tokenTexts. evaluatePostfix and validateStack walk a
 * postfix list with a stack, and evaluatePostfix calls evaluate for each binary token, parsing
 * numbers and booleans from the strings as it goes. The static variables map is shared state read
 * when a ${...} token becomes a MapField, so setVariables has to run before such tokens are built.
 * The other helpers split text on a separator outside brackets and quotes, split paths with
 * escaped slashes, and escape or unescape the special characters.
 */
package com.selverix.transform.util.expression;

import com.selverix.transform.debug.Expression;
import com.selverix.transform.debug.TransformException;
import com.selverix.transform.debug.TransformFunction;
import com.selverix.transform.dom.MapField;
import com.selverix.transform.dom.PathField;
import com.selverix.transform.dom.ValueField;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.util.CommonUtil;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * All members are static, so the variables map is the only state, and every caller in the process
 * shares it.
 */
public class ExpressionUtil {
    /**
     * Token type codes. tokenize builds tokens itself only for TEXT_TYPE, QUOTE_TYPE, PAREN_TYPE
     * and BRACE_TYPE; operators come from the shared Token constants. tokenToNode turns only these
     * four codes into nodes.
     */
    protected final static int TEXT_TYPE = 0;
    protected final static int QUOTE_TYPE = 1;
    protected final static int PAREN_TYPE = 2;
    protected final static int BRACE_TYPE = 3;
    protected final static int EQUAL_TYPE = 4;
    protected final static int NOT_TYPE = 5;
    protected final static int GREATER_TYPE = 6;
    protected final static int LESS_TYPE = 7;
    protected final static int GREATER_EQUAL_TYPE = 8;
    protected final static int LESS_EQUAL_TYPE = 9;
    protected final static int PLUS_TYPE = 10;
    protected final static int AMP_TYPE = 11;
    protected final static int TIMES_TYPE = 12;
    protected final static int DOLLAR_TYPE = 13;

    /**
     * Map handed to each MapField made from a ${...} token; it stays null until setVariables is
     * called.
     */
    protected static Map variables = null;

    /**
     * Replaces the shared map for all later tokenToNode calls; the map is stored as given, not
     * copied.
     */
    public static void setVariables(Map vars) {
        ExpressionUtil.variables = vars;
    }

    /**
     * End mark that tokenize appends, so that the state machine always meets a delimiter after the
     * last real character.
     */
    protected static final char NUL_CHAR = '\0';
    /**
     * Characters that escape prefixes with a backslash; the set includes the NUL end mark, the
     * space and the backslash itself.
     */
    public static final String SPECIAL_CHARS = "/@=+()><&|!'${},\0 \\";

    /**
     * Holds the six comparison operator spellings, filled once when the class loads.
     */
    protected static final List COMPARISON_OPERATORS = new ArrayList();

    static {
        COMPARISON_OPERATORS.add("==");
        COMPARISON_OPERATORS.add("!=");
        COMPARISON_OPERATORS.add("<");
        COMPARISON_OPERATORS.add(">");
        COMPARISON_OPERATORS.add("<=");
        COMPARISON_OPERATORS.add(">=");
    }

    /**
     * Removes leading spaces and trailing spaces, but keeps a trailing space that a backslash
     * escapes. For "  a\ " the two leading spaces go, then the last space is kept because the char
     * before it is '\', which gives "a\ ". An empty string is returned as it is.
     */
    public static String trimSpaces(String expression) {
        if (expression.length() == 0)
            return expression;
        StringBuffer sb = new StringBuffer(expression);
        char margin = NUL_CHAR;
        while ((margin = sb.charAt(0)) == ' ') {
            sb.deleteCharAt(0);
        }
        while ((margin = sb.charAt(sb.length() - 1)) == ' ') {
            if (sb.length() <= 1)
                continue;
            // An escaped final space belongs to the value, so trimming stops here rather than
            // dropping it.
            if (sb.charAt(sb.length() - 2) == '\\')
                break;
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Scans one character at a time. state selects how the current char is read, curToken gathers
     * multi-char text, and the finished tokens go into the list in source order. Malformed input
     * throws an Exception whose message marks the bad position with "_?_".
     */
    public static List tokenize(String expression) throws Exception {
        //spaces at the beginning and end of an expression are ignored.
        expression = trimSpaces(expression) + NUL_CHAR;//add an end mark
        List tokens = new ArrayList();

        StringBuffer curToken = new StringBuffer();
        char c;
        Token t;
        int len = expression.length();
        int pos = 0, state = 0;
        int parenCount = 0;
        int bParenCount = 0;
        int singleQuoteCount = 0;

        // The loop ends only when pos passes the end mark or an error state throws; no state moves
        // pos backwards.
        while (true) {
            if (pos >= len)
                break;
            switch (state) {
            // Single-char tokens are added at once and the state stays 0. Chars that can begin a
            // longer token are consumed and switch to the state that finishes it.
            case 0: // between tokens
                c = expression.charAt(pos);
                switch (c) {
                case '|':
                    state = 12;
                    pos++;
                    break;
                case '&':
                    state = 11;
                    pos++;
                    break;
                case '=':
                    state = 3;
                    pos++;
                    break;
                case '<':
                    state = 6;
                    pos++;
                    break;
                case '>':
                    state = 5;
                    pos++;
                    break;
                case '\'':
                    state = 7;
                    pos++;
                    break;
                // '@' is kept in the token, so function tokens carry their full text such as
                // "@f(x)".
                case '@':
                    state = 8;
                    curToken.append(c);
                    pos++;
                    break;
                // '$' is dropped here; state 13 drops the braces too, so only the inner name
                // reaches the BRACE token.
                case '$':
                    state = 13;
                    pos++;
                    break;
                case '+':
                    state = 0;
                    pos++;
                    tokens.add(Token.PLUS_TOKEN);
                    break;
                case '!':
                    state = 4;
                    pos++;
                    break;

                case '(':
                    state = 0;
                    pos++;
                    tokens.add(Token.LEFT_PAREN_TOKEN);
                    break;
                case ')':
                    state = 0;
                    pos++;
                    tokens.add(Token.RIGHT_PAREN_TOKEN);
                    break;
                case '*':
                    state = 0;
                    pos++;
                    tokens.add(Token.TIMES_TOKEN);
                    break;
                case ' ':
                    state = 0;
                    pos++;
                    break;
                case ',':
                    state = 0;
                    pos++;
                    tokens.add(Token.COMMA_TOKEN);
                    break;
                case '-':
                    state = 0;
                    pos++;
                    tokens.add(Token.MINUS_TOKEN);
                    break;
                case '~':
                    state = 0;
                    pos++;
                    tokens.add(Token.TILDE_TOKEN);
                    break;
                // State 1 has no case and falls to default, which does nothing; since NUL is the
                // last char, pos now equals len and the loop stops.
                case NUL_CHAR:
                    state = 1;
                    pos++;
                    break;
                // Any other char starts plain text, including '/', '.', '*' and '-' when they
                // follow a delimiter or begin the text.
                default:
                    state = 10;
                    curToken.append(c);
                    pos++;
                    break;
                } //inner case
                break;

            case 2: // syntax error at the current position
                // Reports the whole text with the marker at the failing char, e.g. "a|b" fails on
                // 'b' and the message is "a|_?_b" followed by the NUL end mark.
                throw new Exception(expression.substring(0, pos) + "_?_" + expression.substring(pos));

            // pos is advanced only when '=' follows; otherwise the char is read again in state 0,
            // so "!a" gives NOT then text "a".
            case 4: // after '!'
                c = expression.charAt(pos);
                state = 0;
                if (c == '=') {
                    tokens.add(Token.NOT_EQUAL_TOKEN);
                    pos++;
                }
                else
                    tokens.add(Token.NOT_TOKEN);
                break;

            // Gathers text until a delimiter; the delimiter is not consumed, so state 0 reads it
            // next.
            case 10: // plain text
                c = expression.charAt(pos);
                // Keeps the backslash only before '/', '@' or '\', so splitEscapedPath can still
                // see escaped slashes; before any other char the backslash is dropped, e.g. "a\ b"
                // becomes text "a b".
                if (c == '\\') {
                    pos++;
                    c = expression.charAt(pos);
                    if (c == '/' || c == '@' || c == '\\')
                        curToken.append('\\');
                    curToken.append(c);
                    pos++;
                } else if ("=+()><&|!'${},\0 \\".indexOf(c) == -1) {
                    curToken.append(c);
                    pos++;
                } else {
                    // pos is not advanced, so the delimiter that ended the text is handled in
                    // state 0.
                    state = 0;
                    t = new Token(TEXT_TYPE, curToken.toString());
                    tokens.add(t);
                    curToken = new StringBuffer();
                }
                break;

            // "a=b" yields ASSIGN and "a==b" yields EQUAL; a lone '=' leaves the next char for
            // state 0.
            case 3: // after '='
                c = expression.charAt(pos);
                state = 0;
                if (c == '=') {
                    tokens.add(Token.EQUAL_TOKEN);
                    pos++;
                } else
                    tokens.add(Token.ASSIGN_TOKEN);
                break;

            // Collects everything up to the first '}', skipping every '{', so "${x}" gives BRACE
            // token "x" and "${a{b}" gives "ab".
            case 13: // inside ${...}
                c = expression.charAt(pos);
                if (c == '}') {
                    state = 0;
                    t = new Token(BRACE_TYPE, curToken.toString());
                    tokens.add(t);
                    curToken = new StringBuffer();
                }
                else if (c == '{') {
                } else
                    curToken.append(c);
                pos ++;
                break;

            case 5: // after '>'
                c = expression.charAt(pos);
                state = 0;
                if (c == '=') {
                    tokens.add(Token.GREATER_EQUAL_TOKEN);
                    pos++;
                } else
                    tokens.add(Token.GREATER_TOKEN);
                break;

            case 6: // after '<'
                c = expression.charAt(pos);
                state = 0;
                if (c == '=') {
                    tokens.add(Token.LESS_EQUAL_TOKEN);
                    pos++;
                } else
                    tokens.add(Token.LESS_TOKEN);
                break;

            // A single '|' is not an operator; the next pass hits state 2 and throws.
            case 12: // after '|'
                c = expression.charAt(pos);
                state = 0;
                if (c == '|') {
                    tokens.add(Token.OR_TOKEN);
                    pos++;
                } else
                    state = 2;
                break;

            case 11: // after '&', either "&&" or an escaped "&gt;" / "&lt;"
                c = expression.charAt(pos);
                if (c == '&') {
                    state = 0;
                    tokens.add(Token.AND_TOKEN);
                    pos++;
                } else {
                    // Decodes the XML entity forms: "&gt;=" goes through state 5 and becomes
                    // GREATER_EQUAL_TOKEN, and "&lt;" becomes LESS_TOKEN.
                    String next3 = expression.substring(pos, pos+3);
                    if (next3.equals("gt;")) {
                        pos += 3;
                        state = 5;
                    } else if (next3.equals("lt;")) {
                        pos += 3;
                        state = 6;
                    } else
                        state = 2;
                }
                break;

            // Copies the call text until the parentheses balance again. Parens inside
            // single-quoted strings are not counted, so "@f('(',x)" ends at the last ')'.
            case 8: // function call starting with '@'
                c = expression.charAt(pos);
                // Unlike quoted strings, the backslash stays in the function text along with the
                // char it escapes.
                if (c == '\\') {
                    curToken.append(c);
                    pos++;

                    c = expression.charAt(pos);
                    curToken.append(c);
                    pos++;
                } else  if (c == '\'') { //handling single quotation
                    // Only parity matters: an odd count means the scan is inside a quoted
                    // argument.
                    singleQuoteCount++;
                    curToken.append(c);
                    pos++;
                } else if (c == '(') {
                    if ((singleQuoteCount%2) == 0) //not inside a string
                        parenCount++;
                    curToken.append(c);
                    pos++;
                } else if (c == ')') {
                    if ((singleQuoteCount%2) == 0) //not inside a string
                        parenCount--;
                    curToken.append(c);
                    pos++;
                    // Balance back to zero closes the call, e.g. "@f(a,(b))" counts 1,2,1,0 and
                    // gives one PAREN token with that whole text.
                    if (parenCount == 0) {
                        state = 0;
                        // Reset so the next function token starts outside any string.
                        singleQuoteCount = 0;
                        t = new Token(PAREN_TYPE, curToken.toString());
                        tokens.add(t);
                        curToken = new StringBuffer();
                    }
                }
                else {
                    curToken.append(c);
                    pos++;
                }
                break;

            // Text between single quotes becomes a QUOTE token without the quotes; the closing
            // quote is consumed by the shared pos++ below.
            case 7: // inside a quoted string
                c = expression.charAt(pos);
                // The backslash is dropped and the next char is taken literally, so 'it\'s' gives
                // it's.
                if (c == '\\') {
                    pos++;
                    c = expression.charAt(pos);
                    curToken.append(c);
                } else if (c == '\'') {
                    state = 0;
                    t = new Token(QUOTE_TYPE, curToken.toString());
                    tokens.add(t);
                    curToken = new StringBuffer();
                } else {
                    curToken.append(c);
                }
                pos++;
                break;

            default:
                break;
            } //end of outer switch
        }

        // The list can be empty, e.g. for "" only the end mark is read and no token is made.
        return tokens;
    }

    /**
     * Splits on one separator char, which counts only when it lies outside (), [] and {} and
     * outside single or double quotes. Only ' ', '+', '/' and ',' can act as separators; any other
     * seperator value returns the whole trimmed text as one piece.
     */
    public static List splitBySeparator(String expression, char seperator) {
        ArrayList strTokens = new ArrayList();
        // Outer whitespace is trimmed first, so a leading or trailing separator space does not
        // make an empty piece.
        expression = expression.trim();
        char[] caMapChars = expression.toCharArray();
        StringBuffer sbCurToken = new StringBuffer();

        // Bracket depths and quote counts; a quote count that is odd means inside a string.
        int parenCount = 0;
        int bracketCount = 0;
        int bigPCount = 0;
        int singleQuoteCount = 0;
        int doubleQuoteCount = 0;

        for (int i = 0; i < caMapChars.length; i++) {
            char ch = caMapChars[i];
            switch (ch) {
                case ' ':
                    if (seperator == ' ') {
                        // "a (b c) d" split on ' ' gives ["a", "(b c)", "d"]; the space inside
                        // parens is kept.
                        if (parenCount == 0 &&
                            bracketCount == 0 &&
                            bigPCount == 0 &&
                            (singleQuoteCount%2) == 0 &&
                            (doubleQuoteCount%2) == 0) { //space is considered as separator only when out of brackets and strings
                            // Empty pieces are kept here: "a  b" gives ["a", "", "b"] because the
                            // second space closes an empty piece.
                            strTokens.add(sbCurToken.toString().trim());
                            sbCurToken = new StringBuffer();
                            // At this point the depths are zero and the quote counts even, so
                            // resetting starts the next piece from zero.
                            parenCount = 0;
                            bigPCount = 0;
                            bracketCount = 0;
                            singleQuoteCount = 0;
                            doubleQuoteCount = 0;
                        } else
                            sbCurToken.append(ch);
                    } else //space is treated as a normal char
                        sbCurToken.append(ch);
                    break;
                case '+':
                    if (seperator == '+') {
                        if (parenCount == 0 &&
                            bracketCount == 0 &&
                            bigPCount == 0 &&
                            (singleQuoteCount%2) == 0 &&
                            (doubleQuoteCount%2) == 0) { //+ is considered as separator only when out of brackets and strings
                            strTokens.add(sbCurToken.toString().trim());
                            sbCurToken = new StringBuffer();
                            parenCount = 0;
                            bigPCount = 0;
                            bracketCount = 0;
                            singleQuoteCount = 0;
                            doubleQuoteCount = 0;
                        } else //+ is treated as a normal char
                            sbCurToken.append(ch);
                    } else
                        sbCurToken.append(ch);
                    break;
                case '/':
                    if (seperator == '/') {
                        if (parenCount == 0 &&
                            bracketCount == 0 &&
                            bigPCount == 0 &&
                            (singleQuoteCount%2) == 0 &&
                            (doubleQuoteCount%2) == 0) { /// is considered as separator only when out of brackets and strings
                            strTokens.add(sbCurToken.toString().trim());
                            sbCurToken = new StringBuffer();
                            parenCount = 0;
                            bigPCount = 0;
                            bracketCount = 0;
                            singleQuoteCount = 0;
                            doubleQuoteCount = 0;
                        } else /// is treated as a normal char
                            sbCurToken.append(ch);
                    } else
                        sbCurToken.append(ch);
                    break;
                case ',':
                    if (seperator == ',') {
                        if (parenCount == 0 &&
                            bracketCount == 0 &&
                            bigPCount == 0 &&
                            (singleQuoteCount%2) == 0 &&
                            (doubleQuoteCount%2) == 0) { //, is considered as separator only when out of brackets and strings
                            // Unlike the other separators, ',' drops empty pieces: "a,,b" gives
                            // ["a", "b"], while '+' on "a++b" gives ["a", "", "b"].
                            String tmpStr = sbCurToken.toString().trim();
                            if (tmpStr.length() > 0)
                                strTokens.add(tmpStr);
                            sbCurToken = new StringBuffer();
                            parenCount = 0;
                            bigPCount = 0;
                            bracketCount = 0;
                            singleQuoteCount = 0;
                            doubleQuoteCount = 0;
                        } else //, is treated as a normal char
                            sbCurToken.append(ch);
                    } else
                        sbCurToken.append(ch);
                    break;
                // Quotes are counted, not matched, so an escaped quote still flips the parity.
                case '\'': //handling single quotation
                    singleQuoteCount++;
                    sbCurToken.append(ch);
                    break;
                case '"': //handling double quotation
                    doubleQuoteCount++;
                    sbCurToken.append(ch);
                    break;

                // Brackets inside quotes are plain text and do not change depth.
                case '(':
                    if ((singleQuoteCount % 2) == 0
                            && (doubleQuoteCount % 2) == 0) //not inside a string
                    {
                        parenCount++;
                    }
                    sbCurToken.append(ch);
                    break;
                case ')':
                    if ((singleQuoteCount % 2) == 0
                            && (doubleQuoteCount % 2) == 0) //not inside a string
                    {
                        parenCount--;
                    }
                    sbCurToken.append(ch);
                    break;

                case '[':
                    if ((singleQuoteCount % 2) == 0
                            && (doubleQuoteCount % 2) == 0) {
                        bracketCount++;
                    }
                    sbCurToken.append(ch);
                    break;
                case ']':
                    if ((singleQuoteCount % 2) == 0
                            && (doubleQuoteCount % 2) == 0) {
                        bracketCount--;
                    }
                    sbCurToken.append(ch);
                    break;

                case '{':
                    if ((singleQuoteCount % 2) == 0
                            && (doubleQuoteCount % 2) == 0) {
                        bigPCount++;
                    }
                    sbCurToken.append(ch);
                    break;
                case '}':
                    if ((singleQuoteCount % 2) == 0
                            && (doubleQuoteCount % 2) == 0) {
                        bigPCount--;
                    }
                    sbCurToken.append(ch);
                    break;

                default:
                    sbCurToken.append(ch);
                    break;
            }
        }
        // The last piece is added only if it has chars; an empty input gives an empty list.
        if (sbCurToken.length() > 0) {
            strTokens.add(sbCurToken.toString().trim());
        }

        return strTokens;
    }

    /**
     * Splits a path on '/' while a backslash makes the next char literal, so "/a/b\/c" gives ["a",
     * "b/c"]. One leading '/' is ignored; null gives null.
     */
    public static List splitEscapedPath(String path) {
        if (path == null)
            return null;
        if (path.startsWith("/"))
            path = path.substring(1);
        List ret = new ArrayList();
        int len = path.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            char ch = path.charAt(i);
            // The escaped char is appended as is, so an escaped '/' does not split and the
            // backslash is dropped.
            if (ch == '\\')
                ch = path.charAt(++i);
            else if (ch == '/') {
                ret.add(sb.toString());
                sb = new StringBuffer();
                continue;
            }
            sb.append(ch);
        }
        // The last segment is always added, so "a/" gives ["a", ""] and "" gives [""].
        ret.add(sb.toString());
        return ret;
    }

    /**
     * Returns each token's text in order, or null when tokenize finds no tokens, e.g. for "".
     */
    public static List tokenTexts(String expression)
    throws Exception {
        List tokens = tokenize(expression);
        if (tokens == null || tokens.size() == 0)
            return null;
        List sb = new ArrayList();
        for (Iterator it = tokens.iterator(); it.hasNext();) {
            Token t = (Token) it.next();
            sb.add(t.text);
        }
        return sb;
    }

    /**
     * Checks that a postfix list reduces to one value without evaluating it: every binary token
     * takes two entries and leaves one placeholder. ["a", "b", "+", "c"] leaves two entries and
     * fails.
     */
    public static void validateStack(List parsedList)
    throws Exception {
        Stack operandStack = new Stack();
        try {
            for (Iterator it = parsedList.iterator(); it.hasNext();) {
                Token token = (Token) it.next();
                if (token.isBinary()) {
                    operandStack.pop();
                    operandStack.pop();
                    // A placeholder stands for the result, so only the stack depth is tracked.
                    operandStack.push(Token.SPACE_TOKEN);
                } else
                    operandStack.push(token);
            }
        } catch (EmptyStackException e1) {
            // A binary token found fewer than two operands below it.
            throw new Exception("ErrorCodes.PARSER_ERROR");
        }
        // Zero entries (empty list) or more than one unused operand both fail.
        if (operandStack.size() != 1)
            throw new Exception("ErrorCodes.PARSER_ERROR");
    }

    /**
     * Builds a node for the expression; element is used only to add its location to a
     * FunctionException message.
     */
    public static PathField parseWithLocation(String expression, org.jdom.Element element)
    throws TransformException, FunctionException, Exception {
        PathField ret = null;
        // tokenize runs outside the try, so syntax errors from it reach the caller unchanged.
        List expressionTokens = tokenize(expression);
        try {
            ret = buildExpression(expressionTokens);
        } catch (FunctionException fe) {
            // The failing element's path is appended before the same exception is rethrown.
            String place = CommonUtil.getElementPath(element);
            fe.addErrMsg(place);
            throw fe;
        } catch (Exception e) {
        }
        // ret stays null when buildExpression failed with any exception other than
        // FunctionException, since that catch discards it.
        return ret;
    }

    /**
     * One token becomes its own node through tokenToNode; any other count, including zero, is
     * wrapped whole in an Expression.
     */
    public static PathField buildExpression(List expressionTokens)
    throws TransformException, FunctionException, Exception {
        if (expressionTokens.size() == 1) {
            Token firstToken = (Token) expressionTokens.get(0);
            return tokenToNode(firstToken);
        }
        return new Expression(expressionTokens, null);
    }

    /**
     * Maps the four operand token types to nodes: text to a PathField named by the text, a quoted
     * string to a value-only field, a function call to a TransformFunction, a ${...} name to a
     * MapField over the shared variables.
     */
    public static PathField tokenToNode(Token expressionToken)
    throws TransformException, FunctionException, Exception {
        PathField ret = null;
        String content = expressionToken.getText();
        switch (expressionToken.getType()) {
        case ExpressionUtil.TEXT_TYPE:
            ret = new PathField(content);
            break;
        case ExpressionUtil.QUOTE_TYPE:
            // A quoted token is a literal, so it gets a field with the null name and the text as
            // its value rather than being read as a path.
            ret = new PathField(PathField.NULL_NAME, PathField.NULL_VALUE);
            ret.setValue(content);
            break;
        case ExpressionUtil.PAREN_TYPE:
            ret = new TransformFunction(content, null);
            break;
        case ExpressionUtil.BRACE_TYPE:
            // Reads the shared map as it is at this moment; null if setVariables was never called.
            ret = new MapField(content, variables);
            break;
        default:
            // Any operator token on its own reaches this branch and is rejected.
            throw new Exception("BAD_EXPRESSION_SYNTAX: token type is "
                                + expressionToken.getType() + "token content is "
                                + content);
        }
        return ret;
    }

    /**
     * Applies one operator to two fields and returns the result as a string: booleans as
     * "true"/"false", numbers as decimal text. Unknown type codes return null.
     */
    public static String evaluate(Token t, ValueField left, ValueField right)
    throws com.selverix.transform.LicenseException {
        String ret = null;
        String s1 = null;
        String s2 = null;

        // Operators listed by isBinaryOperator need both values; &&, || and ! read theirs inside
        // their cases so the right side can be skipped.
        if (isBinaryOperator(t)) {
            s1 = left.getValue();
            s2 = right.getValue();
        }

        // Case labels are raw type codes, each labelled with the operator it handles.
        switch (t.getType()) {
        // Two nulls count as equal, so != gives "false"; one null gives "true".
        case 16: // !=
            if (s1 != null && s2 != null) {
                ret = new Boolean(!s1.equals(s2)).toString();
            } else {
                if (s1 == null && s2 == null) {
                    ret = Boolean.FALSE.toString();
                } else {
                    ret = Boolean.TRUE.toString();
                }
            }
            break;
        // Values are compared as text, so "1" == "1.0" is "false"; two nulls give "true".
        case 4: // ==
            if (s1 != null && s2 != null)
                ret = new Boolean(s1.equals(s2)).toString();
            else if (s1 == null && s2 == null)
                ret = Boolean.TRUE.toString();
            else
                ret = Boolean.FALSE.toString();
            break;
        // Only the right field is read; new Boolean(s) is true only for "true" in any case, so
        // "yes" gives !false, which is "true".
        case 5: // !
            s2 = right.getValue();
            if (s2 == null)
                return "false";
            ret = new Boolean(!new Boolean(s2).booleanValue()).toString();
            break;
        // Numbers compare by value when both parse as float, e.g. "10" >= "9" is "true"; otherwise
        // String.compareTo decides, so "10" >= "9x" is "false".
        case 8: // >=
            if (s1 != null && s2 != null) {
                try {
                    ret = new Boolean(new Float(s1).floatValue() >=
                                      new Float(s2).floatValue()).toString();
                } catch (NumberFormatException nfe) {
                    ret = new Boolean(s1.compareTo(s2) >= 0).toString();
                }
            } else
            if (s1 == null && s2 == null)
                ret = Boolean.TRUE.toString();
            else
                ret = Boolean.FALSE.toString();
            break;
        // Same float-then-text rule as >=; two nulls count as equal, so "true".
        case 9: // <=
            if (s1 != null && s2 != null) {
                try {
                    ret = new Boolean(new Float(s1).floatValue() <=
                                      new Float(s2).floatValue()).toString();
                } catch (NumberFormatException nfe) {
                    ret = new Boolean(s1.compareTo(s2) <= 0).toString();
                }
            } else
            if (s1 == null && s2 == null)
                ret = Boolean.TRUE.toString();
            else
                ret = Boolean.FALSE.toString();
            break;
        // Unlike >= and <=, any null operand gives "false", two nulls included.
        case 6: // >
            if (s1 != null && s2 != null) {
                try {
                    ret = new Boolean(new Float(s1).floatValue() >
                                      new Float(s2).floatValue()).toString();
                } catch (NumberFormatException nfe) {
                    ret = new Boolean(s1.compareTo(s2) > 0).toString();
                }
            } else
                ret = new Boolean(false).toString();
            break;
        // Float comparison first, then String.compareTo; any null operand gives "false".
        case 7: // <
            if (s1 != null && s2 != null) {
                try {
                    ret = new Boolean(new Float(s1).floatValue() <
                                      new Float(s2).floatValue()).toString();
                } catch (NumberFormatException nfe) {
                    ret = new Boolean(s1.compareTo(s2) < 0).toString();
                }
            } else
                ret = Boolean.FALSE.toString();
            break;

        // Tries int addition, then float, then joining: "2"+"3" gives "5", "2.5"+"1" gives "3.5",
        // "a"+"b" gives "ab".
        case 10: // +
            // integer_answer and answer are declared in this case but belong to the whole switch
            // block, so the -, * and / cases reuse them.
            Integer integer_answer;
            try {
                Integer integerOne = new Integer(s1);
                Integer integerTwo = new Integer(s2);
                integer_answer = new Integer(integerOne.intValue() +
                                             integerTwo.intValue());
                ret = integer_answer.toString();
                // Leaves the switch at once so the float attempt below does not override the int
                // result.
                break;
            } catch (NumberFormatException nfe1) {
            }
            Float answer;
            // new Integer(null) throws NumberFormatException, but new Float(null) throws
            // NullPointerException, so a null operand reaches the join branch below.
            try {
                Float floatOne = new Float(s1);
                Float floatTwo = new Float(s2);
                answer = new Float(floatOne.floatValue() + floatTwo.floatValue());
                ret = answer.toString();
            } catch (NullPointerException npe) {
                // a value that is null adds nothing to the joined text
                ret = (s1 == null ? "" : s1) + (s2 == null ? "" : s2);
            } catch (NumberFormatException nfe2) {
                // Any non-numeric text joins the two strings, e.g. "3"+"x" gives "3x".
                ret = s1 + s2;
            }
            break;
        // Int subtraction, then float; if either is not a number or is null the result is "0.0",
        // e.g. "5"-"a".
        case 11: // -
            try {
                Integer integerOne = new Integer(s1);
                Integer integerTwo = new Integer(s2);
                integer_answer = new Integer(integerOne.intValue() -
                                             integerTwo.intValue());
                ret = integer_answer.toString();
            } catch (NumberFormatException nfe1) {
                try {
                    Float floatOne = new Float(s1);
                    Float floatTwo = new Float(s2);
                    answer = new Float(floatOne.floatValue() - floatTwo.floatValue());
                    ret = answer.toString();
                } catch (NumberFormatException | NullPointerException nfe2) {
                    // Subtraction has no text form, so non-numeric input gives the fixed "0.0".
                    ret = "0.0";
                }
            }
            break;
        // Int product first; non-numeric or null operands give "0.0" like subtraction.
        case 12: // *
            try {
                Integer integerOne = new Integer(s1);
                Integer integerTwo = new Integer(s2);
                integer_answer = new Integer(integerOne.intValue() *
                                             integerTwo.intValue());
                ret = integer_answer.toString();
            } catch (NumberFormatException nfe1) {
                try {
                    Float floatOne = new Float(s1);
                    Float floatTwo = new Float(s2);
                    answer = new Float(floatOne.floatValue() * floatTwo.floatValue());
                    // Float products are formatted with two decimals, so "1500.5"*"2"
                    // gives "3001.00", while the int product "3"*"4" stays "12".
                    java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
                    ret = df.format(answer);
                } catch (NumberFormatException | NullPointerException nfe) {
                    ret = "0.0";
                }
            }
            break;

        // Int division first; non-numeric or null operands give "0.0".
        case 13: // /
            try {
                Integer integerOne = new Integer(s1);
                Integer integerTwo = new Integer(s2);
                // Integer division truncates, so "7"/"2" gives "3". A zero int divisor takes the
                // float path like "7.5"/"2", which gives "3.75".
                integer_answer = new Integer(integerOne.intValue() /
                                             integerTwo.intValue());
                ret = integer_answer.toString();
            } catch (NumberFormatException | ArithmeticException nfe1) {
                try {
                    Float floatOne = new Float(s1);
                    Float floatTwo = new Float(s2);
                    answer = new Float(floatOne.floatValue() / floatTwo.floatValue());
                    java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
                    ret = df.format(answer);
                } catch (NumberFormatException | NullPointerException nfe) {
                    ret = "0.0";
                }
            }
            break;

        // A null left gives "false", and the right field is read only when the left is "true", so
        // "false" && x never evaluates x.
        case 20: // &&
            s1 = left.getValue();
            if (s1 == null)
                ret = Boolean.FALSE.toString();
            else {
                boolean v1 = new Boolean(s1).booleanValue();
                if (v1 == true) {
                    s2 = right.getValue();
                    if (s2 == null)
                        ret = Boolean.FALSE.toString();
                    else {
                        boolean v2 = new Boolean(s2).booleanValue();
                        boolean z = (v1 && v2); //true && true
                        ret = new Boolean(z).toString();
                    }
                } else
                    ret = Boolean.FALSE.toString(); //FALSE && ..
            }
            break;
        // A "true" left gives "true" without reading the right. A null left gives "false" even
        // when the right would be true.
        case 21: // ||
            s1 = left.getValue();
            if (s1 == null)
                ret = Boolean.FALSE.toString();
            else {
                boolean v1 = new Boolean(s1).booleanValue();
                if (v1 == true)
                    ret = Boolean.TRUE.toString();
                else {
                    s2 = right.getValue();
                    if (s2 != null) {
                        boolean v2 = new Boolean(s2).booleanValue();
                        boolean z = (v1 || v2);
                        ret = new Boolean(z).toString();
                    } else
                        ret = Boolean.FALSE.toString();
                }
            }
            break;
        // Types not handled above, including ones isBinaryOperator lists, leave ret null.
        default:
        }
        return ret;
    }

    /*
        Whether both operands are evaluated before the operator is applied.
     */
    private static boolean isBinaryOperator(Token t) {
        // &&, || and ! are left out, so evaluate reads their operands itself, lazily.
        switch (t.type) {
        case 10: // +
        case 11: // -
        case 12: // *
        case 13: // /
        case 4: // ==
        case 16: // !=
        case 6: // >
        case 7: // <
        case 8: // >=
        case 9: // <=
            return true;
        default:
            return false;
        }
    }

    /**
     * Evaluates a list of tokens in postfix order.
     */
    public static String evaluatePostfix(List parsedList)
    throws com.selverix.transform.LicenseException {
        // Each token is either pushed as a literal value or, if binary, replaces the top two
        // values with the string result of evaluate. The answer is the value on top at the end.
        Stack operandStack = new Stack();

        for (Iterator it = parsedList.iterator(); it.hasNext();) {
            Token tok = (Token) it.next();
            if (tok.isBinary()) {
                // The top entry is the right operand because postfix pushes left first, e.g.
                // ["8","2","-"] gives evaluate("8" - "2") = "6".
                PathField s2 = (PathField) operandStack.pop();
                PathField s1 = (PathField) operandStack.pop();
                String result = evaluate(tok, s1, s2);
                // Results are wrapped as unnamed fields so a later operator reads them like any
                // other operand.
                PathField field = new PathField(null, result);
                operandStack.push(field);
            } else {
                String text = tok.getText();
                // Operand text is used as a literal value; it is not resolved as a path or
                // variable here.
                PathField field = new PathField(null, text);
                operandStack.push(field);
            }
        }
        // Only the top value is returned; validateStack can be used first to check that exactly
        // one is left.
        return ((PathField) operandStack.pop()).getValue();
    }

    /**
     * Prefixes every SPECIAL_CHARS char with '\', e.g. "a/b c" gives "a\/b\ c"; the backslash is
     * escaped too, so unescape undoes it exactly.
     */
    public static String escape(String text) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (SPECIAL_CHARS.indexOf(ch) != -1) {
                ret.append('\\');
            }
            ret.append(ch);
        }
        return ret.toString();
    }

    /**
     * Drops each backslash and keeps the char after it literally, so "a\/b" gives "a/b" and
     * "a\\\\b" gives "a\\b".
     */
    public static String unescape(String text) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\')
                i++;
            ret.append(text.charAt(i));
        }
        return ret.toString();
    }

    /**
     * utility test a parse
     * used in debugger
     * @param expr String
     * @throws Exception
     */
    public static void testParse(String expr)
    throws Exception {
        // The parse result is discarded; success means no exception was thrown.
        List tokens = ExpressionUtil.tokenize(expr);
        ExprParser parser = new ExprParser(tokens);
        parser.parse();
    }

    /**
     * Command-line driver: reads an XML file, takes the content attribute of the root's item
     * child, and runs the named command on that expression.
     */
    public static void main(String[] args) {
        try {
            if (args.length != 2) {
                System.out.println(
                        "java ExpUtil [token | parse | compute | magic | encode | decode] filename(which contains the expression)");
                return;
            }
            String command = args[0];
            // false means a non-validating parser, so no DTD check is made on the input file.
            org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder(false);
            org.jdom.Document doc = builder.build(new java.io.File(args[1]));
            org.jdom.Element root = doc.getRootElement();
            org.jdom.Element item = root.getChild("item");
            String exp = item.getAttributeValue("content");

            ExpressionUtil.printLine("input is [" + exp + "]");
            StringBuffer sb = new StringBuffer();
            if ("token".equals(command)) {
                List tokens = ExpressionUtil.tokenize(exp);
                // Prints the warning but goes on; an empty list just prints a count of 0.
                if (tokens == null || tokens.size() == 0) {
                    ExpressionUtil.printLine("Something is wrong...");
                }
                ExpressionUtil.printLine("There are " + tokens.size() +
                                         " tokens ...");
                for (Iterator it = tokens.iterator(); it.hasNext();) {
                    Token t = (Token) it.next();
                    sb.append("[" + t.text + "]");
                }
                ExpressionUtil.printLine("The result is " + sb.toString());
            }
            else if ("parse".equals(command)) {
                sb = new StringBuffer();
                List tokens = ExpressionUtil.tokenize(exp);
                ExprParser parser = new ExprParser(tokens);
                List result = parser.parse();
                for (Iterator it = result.iterator(); it.hasNext();) {
                    Token t = (Token) it.next();
                    sb.append("[" + t.text + "]");
                }
                ExpressionUtil.printLine("Parse result is " + sb.toString());
            }
            else if ("compute".equals(command)) {
                // Shows the parsed list and then evaluates it, so ExprParser's output is fed
                // straight into evaluatePostfix as a postfix list.
                sb = new StringBuffer();
                List tokens = ExpressionUtil.tokenize(exp);
                ExprParser parser = new ExprParser(tokens);
                List result = parser.parse();
                for (Iterator it = result.iterator(); it.hasNext();) {
                    Token t = (Token) it.next();
                    sb.append("[" + t.text + "]");
                }
                ExpressionUtil.printLine("Parse result is " + sb.toString());
                ExpressionUtil.printLine("result is " +
                                         ExpressionUtil.evaluatePostfix(
                        result));
            }
            else if ("magic".equals(command)) {
                // No element is given, so a FunctionException has no element of its own to add as
                // its location.
                PathField field = ExpressionUtil.parseWithLocation(exp, null);
                ExpressionUtil.printLine(field.getText());
            }
            else if ("encode".equals(command)) {
                ExpressionUtil.printLine("before=" + exp);
                ExpressionUtil.printLine("after =" + ExpressionUtil.escape(exp));
            }
            else if ("decode".equals(command)) {
                ExpressionUtil.printLine("before=" + exp);
                ExpressionUtil.printLine("after =" + ExpressionUtil.unescape(exp));
            } else
                System.out.println("java ExpUtil [token | parse | compute | magic] sdafasdf");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Writes the value and a newline to standard output.
     */
    public static void printLine(Object value) {
        System.out.println(value);
    }

    /**
     * Does the same as printLine, newline included.
     */
    public static void print(Object value) {
        System.out.println(value);
    }
}
