/*
 * Represents one piece of a parsed type expression and matches that piece against input text. A
 * piece is a typed character run, an optional sign, a line break, four upper-case characters, a
 * literal separator or constant, or a bracketed optional sub-expression. TypeExpression feeds its
 * token list to parseToken, which appends factors to the expression's own list and returns the
 * index of the last token it used. The caller's loop increment then moves to the next unread
 * token. Matching runs in list order: each match call takes a start position and returns the
 * position after what it consumed. It throws SwiftTypeException with a line and column when
 * required text is absent or of the wrong character type.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.SwiftToolkit;

import java.util.List;

/**
 * 对类型表达式中的一个组件进行建模，种类见本类的常量。
 */
public class ExpressionFactor {

    public static final int TYPE = 0; // 指定字符类型与长度的字段
    public static final int SIGN = 1; // 可选的正负号
    public static final int CRLF = 2; // 换行
    public static final int ISIN = 3; // 四个大写字母
    public static final int SEPARATOR = 4; // 分隔符字面量

    public static final int CONSTANT = 5; // 常量字面量

    public static final int OPTIONAL = 6; // 方括号中的可选组



    /**
     * Indexed by kind in describe, so the order must follow the constants above; entry 4 is
     * "SEPARATOR" because SEPARATOR is 4.
     */
    private static final String[] KIND_NAMES = {
        "TYPE", "SIGN", "CRLF", "ISIN", "SEPARATOR", "CONSTANT", "OPTIONAL",
        };

    /**
     * kind selects the branch in match and describe; index is the token position, shown plus one
     * in error messages.
     */
    private int kind,
        index;

    /**
     * Token text: for TYPE factors it joins every token consumed, such as 4*35x, and for CONSTANT
     * and SEPARATOR it is the literal that matchLiteral requires.
     */
    private String text;

    /**
     * Set only for OPTIONAL factors, which in turn leave text, index and typeExpr at their
     * defaults.
     */
    private TypeExpression group;

    /**
     * Byte value of the type token, checked per character through SwiftToolkit.isTypeChar and
     * checkString; meaningful only for TYPE.
     */
    private byte charType;

    /**
     * Length limits for TYPE: up to maxLines lines, each holding between minChars and maxChars
     * characters.
     */
    private int maxLines,
        minChars,
        maxChars;

    /**
     * Owning expression, read for the type string and path placed in error messages.
     */
    private TypeExpression typeExpr;

    private ExpressionFactor(int kind, String text, int index, TypeExpression typeExpr, byte type,
        int mxLines, int mnChars, int mxChars) {

        this.kind = kind;
        this.text = text;
        this.index = index;

        this.typeExpr = typeExpr;

        this.charType = type;
        this.maxLines = mxLines;
        this.minChars = mnChars;
        this.maxChars = mxChars;
    }

    /**
     * Used for the single-token kinds, which carry no length limits.
     */
    private ExpressionFactor(int kind, String text, int index, TypeExpression typeExpr) {

        this.kind = kind;
        this.text = text;
        this.index = index;

        this.typeExpr = typeExpr;
    }

    private ExpressionFactor(int kind, TypeExpression group) {

        this.kind = kind;
        this.group = group;
    }

    /**
     * 分析给定的标记列表，从特定的起始索引的元素开始。
     *
     * @param typeExpr The type expression 
     *
     * @param tokens 要分析的标记列表。
     *
     * @param start 标记列表中要分析的元素的索引。
     *
     * @exception TypeExpressionException 如果标记
     * 过短或句法不正确。
     **/
    public static int parseToken(TypeExpression typeExpr, List tokens, int start)
        throws TypeExpressionException {

        // start is the index of the token to read; the return value is the index of the last token
        // consumed, which equals start for every single-token kind.
        TypeToken token = (TypeToken) tokens.get(start);

        int kind = token.getKind();
        String text = token.getText();
        int index = token.getPosition();

        List factors = typeExpr.getFactors();

        switch (kind) {
            // A number opens a length specification and consumes two to four tokens.
            case TypeToken.TOKEN_NUMBER: // 数字
                start = parseFixedLength(typeExpr, tokens, start);
                break;

            // An opening bracket consumes everything up to its closing bracket as one OPTIONAL
            // factor.
            case TypeToken.TOKEN_OPTION0: // 左括号
                start = parseGroup(typeExpr, tokens, start);
                break;

            case TypeToken.TOKEN_SIGN:
                factors.add(new ExpressionFactor(ExpressionFactor.SIGN, text, index, typeExpr));
                break;

            case TypeToken.TOKEN_CRLF:
                factors.add(new ExpressionFactor(ExpressionFactor.CRLF, text, index, typeExpr));
                break;

            case TypeToken.TOKEN_ISIN:
                factors.add(new ExpressionFactor(ExpressionFactor.ISIN, text, index, typeExpr));
                break;

            case TypeToken.TOKEN_SEPARATOR:
                factors.add(new ExpressionFactor(ExpressionFactor.SEPARATOR, text, index, typeExpr));
                break;

            case TypeToken.TOKEN_CONSTANT:
                factors.add(new ExpressionFactor(ExpressionFactor.CONSTANT, text, index, typeExpr));
                break;

            default:
                // Any other token kind aborts parsing with the token text, its one-based position,
                // the type string and the path.
                throw new TypeExpressionException("ERROR", TypeExpressionException.BAD_TOKEN,
                        new String[] {text, "" + (index + 1), typeExpr.getType(), typeExpr.getPath()});
        }

        return start;
    }

    /**
     * Parses the bracket's contents into a separate TypeExpression that shares this path and the
     * whole type string, then stores it as one OPTIONAL factor.
     */
    private static int parseGroup(TypeExpression typeExpr, List tokens, int start)
        throws TypeExpressionException {

        String type = typeExpr.getType();
        String path = typeExpr.getPath();

        TypeExpression expr = new TypeExpression(path);

        // Starts after the opening bracket; parseFrom stops on the closing token without consuming
        // it and returns its index, so the caller's increment steps past it.
        start = expr.parseFrom(type, tokens, start + 1);

        int size = tokens.size();
        // Reaching the end of the list means the group was never closed, as in [/34x with nothing
        // after it.
        if (start >= size)
            throw new TypeExpressionException("ERROR",
                TypeExpressionException.MISSING_TOKENS, new String[] {type, path});

        List factors = typeExpr.getFactors();
        factors.add(new ExpressionFactor(ExpressionFactor.OPTIONAL, expr));

        return start;
    }

    /**
     * Reads a length specification and adds one TYPE factor; with N the first number and M the
     * second, N then type gives 1 line of 1 to N characters. N*M gives up to N lines of 1 to M,
     * N-M gives 1 line of N to M, and N with any other operator gives exactly N.
     */
    private static int parseFixedLength(TypeExpression typeExpr, List tokens, int start)
        throws TypeExpressionException {

        int numChars, ix, kind;
        byte sign;
        TypeToken token;
        String type = typeExpr.getType();
        String path = typeExpr.getPath();

        token = (TypeToken) tokens.get(start);
        numChars = token.getIntValue();
        String text = token.getText();
        int position = token.getPosition();

        // Defaults for a number followed straight by the type token: one line of 1 to N
        // characters.
        int maxLines = 1,
            minChars = 1,
            maxChars = numChars;

        int size = tokens.size();

        // Each ++start moves to the next token; running off the end raises MISSING_TOKENS, so a
        // type string ending in 16 or 4*35 fails here.
        ix = ++start;
        if (ix >= size) {
            throw new TypeExpressionException("ERROR",
                TypeExpressionException.MISSING_TOKENS, new String[] {type, path});
        }

        token = (TypeToken) tokens.get(ix);
        text += token.getText();
        kind = token.getKind();

        // 标记种类 1 为长度运算符，2 为字符类型
        if (kind == TypeToken.TOKEN_OPERATOR) {
            byte ch = token.getByteValue();

            if (ch == '*' || ch == '-') {
                if (ch == '*') {
                    // For 4*35x: four lines, at least one character each, with maxChars taken from
                    // the second number, 35.
                    maxLines = numChars;
                    minChars = 1;
                } else {
                    maxLines = 1;
                    // For 3-5x: one line of 3 to 5 characters.
                    minChars = numChars;
                }

                ix = ++start;
                if (ix >= size) {
                    throw new TypeExpressionException("ERROR",
                        TypeExpressionException.MISSING_TOKENS, new String[] {type, path});
                }

                token = (TypeToken) tokens.get(ix);
                text += token.getText();
                kind = token.getKind();

                if (kind != TypeToken.TOKEN_NUMBER) {
                    throw new TypeExpressionException("ERROR",
                        TypeExpressionException.BAD_TOKEN, new String[] {token.getText(),
                            "" + (token.getPosition() + 1), type, path});
                }

                maxChars = token.getIntValue();
            } else {
                // Any other operator fixes the length exactly, with min and max both N.
                maxLines = 1;
                minChars = maxChars = numChars;
            }

            ix = ++start;
            if (ix >= size) {
                throw new TypeExpressionException("ERROR",
                    TypeExpressionException.MISSING_TOKENS, new String[] {type, path});
            }

            token = (TypeToken) tokens.get(ix);

            text += token.getText();
            kind = token.getKind();
            // After an operator a type token is mandatory; a wrong token is reported at its own
            // one-based position.
            if (kind != TypeToken.TOKEN_TYPE) {
                throw new TypeExpressionException("ERROR",
                    TypeExpressionException.BAD_TOKEN, new String[] {token.getText(),
                        "" + (token.getPosition() + 1), type, path});
            }
        } else if (kind != TypeToken.TOKEN_TYPE) {
            // Without an operator, the token right after the number must already be the type
            // token.
            throw new TypeExpressionException("ERROR", TypeExpressionException.BAD_TOKEN,
                new String[] {token.getText(), "" + (token.getPosition() + 1), type, path});
        }

        // Whichever path was taken, token now holds the type token, whose byte becomes charType.
        sign = token.getByteValue();

        List factors = typeExpr.getFactors();
        factors.add(new ExpressionFactor(ExpressionFactor.TYPE, text, position, typeExpr,
                sign, maxLines, minChars, maxChars));
        // start now indexes the type token, the last one consumed.
        return start;
    }

    public String toString() {
        return describe(0);
    }

    /**
     * Renders one line of debugging text at the given indent; an OPTIONAL factor nests its group's
     * lines one level deeper between brackets.
     */
    public String describe(int indent) {

        String s = SwiftToolkit.makeIndent(indent);
        StringBuffer sb = new StringBuffer();

        sb.append(s);
        switch (this.kind) {
            case TYPE:
                sb.append("maxLines=").append(this.maxLines);
                sb.append(" minChars=").append(this.minChars);
                sb.append(" maxChars=").append(this.maxChars);
                sb.append(" type=").append((char) this.charType);
                break;

            case CONSTANT:
            case SEPARATOR:
                sb.append(KIND_NAMES[this.kind]).append(": ").append(this.text);
                break;

            case CRLF:
            case SIGN:
            case ISIN:
                sb.append(KIND_NAMES[this.kind]);
                break;

            case OPTIONAL:
                sb.append("[\n").append(this.group.format(indent + 1)).append(s).append(']');
                break;
        }

        return sb.toString();
    }

    public int getKind() {
        return this.kind;
    }

    public byte getCharType() {
        return this.charType;
    }

    public int getMaxLines() {
        return this.maxLines;
    }

    public int getMinChars() {
        return this.minChars;
    }

    public int getMaxChars() {
        return this.maxChars;
    }

    public String getText() {
        return this.text;
    }

    public TypeExpression getGroup() {
        return this.group;
    }

    public int getIndex() {
        return this.index;
    }

    public TypeExpression getTypeExpr() {
        return this.typeExpr;
    }

    /**
     * Matches this factor at start and returns the position after it; lineNumber and colOffset
     * only locate errors and do not change what is matched.
     */
    public int match(String str, int start, int lineNumber, int colOffset)
        throws SwiftTypeException {

        switch (this.kind) {
            case SIGN:
                start = matchSign(str, start);
                break;

            case TYPE:
                start = matchLines(str, start, lineNumber, colOffset);
                break;

            case CONSTANT:
            case SEPARATOR:
                start = matchLiteral(this.text, str, start, lineNumber, colOffset);
                break;

            case CRLF:
                start = matchCrlf(str, start);
                break;

            case ISIN:
                start = matchUpperCase4(str, start, lineNumber, colOffset);
                break;

            case OPTIONAL:
                // The group is skipped without error when its first factor fails; see
                // TypeExpression.matchFirstOptional.
                start = this.group.matchFirstOptional(str, start, lineNumber, colOffset);
                break;
        }

        return start;
    }

    /**
     * Matches the first line, then up to maxLines - 1 more, each after a line break. For 4*35x
     * with a third line that fails, that failure is swallowed and the factor ends at the start of
     * the third line, having consumed the break before it.
     */
    private int matchLines(String str, int start, int lineNumber, int colOffset)
        throws SwiftTypeException {

        int n = matchChars(str, start, lineNumber, colOffset, 0);

        for (int i = 1; i < this.maxLines; i++) {
            int p = SwiftToolkit.skipCRLF(str, n);
            // No line break at n means the text has no further line for this field.
            if (p == n) break;
            n = p;

            try {
                // Continuation lines report columns relative to their own start, so colOffset is
                // 0, and lineOffset tells isTypeChar which line is being checked.
                n = matchChars(str, n, lineNumber + i, 0, i);
            } catch (SwiftTypeException ex) {
                // A bad continuation line ends the field rather than failing it; only the first
                // line is required.
                break;
            }
        }

        // A line break after the last matched line is consumed as part of this factor.
        return SwiftToolkit.skipCRLF(str, n);
    }

    /**
     * Matches one line. minChars characters are required, then more are taken greedily up to
     * maxChars while they pass isTypeChar. The whole run is then checked with checkString, whose
     * result other than -1 is the offset of the offending character within the run.
     */
    private int matchChars(String str, int start, int lineNumber, int colOffset, int lineOffset)
        throws SwiftTypeException {

        int n = start;
        String type = this.typeExpr.getType();
        String path = this.typeExpr.getPath();

        int len = str.length();

        // In the required part, running out of text raises the missing-text message and a wrong
        // character raises the matching error at that character.
        for (int i = 0; i < this.minChars; i++) {
            if (n >= len) {
                // The column is absolute on the first line and plain colOffset on continuation
                // lines; the reported span is the rest of the string from start.
                throw new SwiftTypeException(null, "transform.msg.swift.type.matching.missing", new String[] {
                        this.text, "" + (this.index + 1), type, path, str,
                        "" + (lineNumber + 1), "" + (start + 1)}, lineNumber, lineOffset == 0
                        ? colOffset + start
                        : colOffset, len - start);
            }

            char ch = str.charAt(n);
            if (!SwiftToolkit.isTypeChar(ch, this.charType, lineOffset)) {
                throw new SwiftTypeException(null, "transform.msg.swift.type.matching.error", new String[] {
                        this.text, "" + (this.index + 1), type, path, str,
                        "" + (lineNumber + 1), "" + (n + 1)}, lineNumber, lineOffset == 0
                        ? colOffset + n
                        : colOffset + n - start, 1);
            }
            n++;
        }

        // The optional part stops without error at maxChars, at the end of the text, or at the
        // first character not of this type.
        for (int i = this.minChars; i < this.maxChars && n < len; i++) {
            char ch = str.charAt(n);
            if (!SwiftToolkit.isTypeChar(ch, this.charType, lineOffset)) break;

            n++;
        }

        if (n <= len) {
            // For ix = 2 and start = 10 the reported position is 13 on the first line, and the
            // span runs from n to the end of the string.
            int ix = SwiftToolkit.checkString(str.substring(start, n), this.charType);
            if (ix != -1) {
                throw new SwiftTypeException(null, "transform.msg.swift.type.matching.error", new String[] {
                        this.text, "" + (this.index + 1), type, path, str,
                        "" + (lineNumber + 1), "" + (ix + start + 1)}, lineNumber, lineOffset == 0
                        ? colOffset + ix + start
                        : colOffset + ix, len - n);
            }
        }

        return n;
    }

    /**
     * Requires four characters that Character.isUpperCase accepts; the error always points at the
     * first of the four with length 4, whichever one failed.
     */
    private int matchUpperCase4(String str, int start, int lineNumber, int colOffset)
        throws SwiftTypeException {

        String type = this.typeExpr.getType();
        String path = this.typeExpr.getPath();

        if (start + 4 > str.length()) {
            throw new SwiftTypeException(null, "transform.msg.swift.type.matching.missing", new String[] {
                    this.text, "" + (this.index + 1), type, path, str, "" + (lineNumber + 1),
                    "" + (start + 1)}, lineNumber, colOffset + start, str.length() - start);
        }

        for (int i = 0; i < 4; i++) {
            char ch = str.charAt(start + i);
            if (!Character.isUpperCase(ch)) {
                throw new SwiftTypeException(null, "transform.msg.swift.type.matching.error", new String[] {
                        this.text, "" + (this.index + 1), type, path, str,
                        "" + (lineNumber + 1), "" + (start + 1)}, lineNumber,
                    colOffset + start, 4);
            }
        }

        return start + 4;
    }

    private int matchCrlf(String str, int start)
        throws SwiftTypeException {

        return SwiftToolkit.skipCRLF(str, start);
    }

    private int matchSign(String str, int start)
        throws SwiftTypeException {

        // The sign is optional: at the end of text or on any other character nothing is consumed.
        if (start >= str.length()) return start;

        char ch = str.charAt(start);
        if (ch != '+' && ch != '-') return start;

        return start + 1;
    }

    private int matchLiteral(String lit, String str, int start, int lineNumber, int colOffset)
        throws SwiftTypeException {

        int len = lit.length();
        // regionMatches is case-sensitive and returns false when fewer than lit.length()
        // characters remain, so a literal cut off by the end of text fails like a mismatch.
        if (str.regionMatches(start, lit, 0, len)) return start + len;

        String type = this.typeExpr.getType();
        String path = this.typeExpr.getPath();

        throw new SwiftTypeException(null, "transform.msg.swift.type.matching.error", new String[] {lit,
                "" + (this.index + 1), type, path, str,
                "" + (lineNumber + 1), "" + (start + 1)}, lineNumber, colOffset + start,
            len);
    }

    /**
     * Kinds that can match without consuming anything; TypeExpression uses this to decide whether
     * a type has any required part.
     */
    public static boolean isSkippable(int kind) {
        return kind == OPTIONAL || kind == CRLF || kind == SIGN;
    }

}
