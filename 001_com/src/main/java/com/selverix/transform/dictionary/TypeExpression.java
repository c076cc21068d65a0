/*
 * Turns a type string into an ordered list of ExpressionFactor objects and matches text against
 * them. The two-argument constructor stores the string, tokenizes it with TypeToken and lets
 * ExpressionFactor.parseToken build the factors. It then records a leading and a trailing
 * separator token as the prefix and suffix used by wrap and stripAffixes. Bracketed groups become
 * nested TypeExpression instances, built through parseFrom and matched through matchFirstOptional,
 * where a group whose first factor fails is skipped.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表示从类型字符串解析得到的表达式，由一组表达式要素（ExpressionFactor）组成。
 */
public class TypeExpression {

    private String path;

    /**
     * Top-level factors in type-string order; nested groups live inside OPTIONAL factors, not
     * here.
     */
    private List factors;

    private String type;

    /**
     * Two slots, prefix then suffix, each null when absent; the array itself stays null for an
     * expression built with the path-only constructor, including every nested group.
     */
    private String[] affixes;

    /**
     * 创建空的TypeExpression，只关联上给定的路径。
     * */
    public TypeExpression(String path) {
        this.path = path;
        this.factors = new ArrayList();
    }

    /**
     * 解析传递过来的类型字符串，构造TypeExpression.
     *
     * @param path 传递过来的数据结构路径。在将被抛出的异常中被使用。
     *
     * @param type 要解析的字符串。
     *
     * @exception TypeExpressionException 如果类型字符串语法错了或者太短了，就将抛出此异常。
     * */
    public TypeExpression(String path, String type) throws TypeExpressionException {
        this(path);
        parse(type);
    }

    private void parse(String type) throws TypeExpressionException {
        // Stored first so that error messages built during parsing, which read getType, already
        // carry it.
        this.type = type;
        List tokens = TypeToken.tokenize(this);
        parseTokens(tokens);

        // Prefix: skip tokens of kind 3 from the front, and if the first other token is of kind 8,
        // its text is the prefix. Suffix: the same from the back, skipping kind 4, but only above
        // the prefix position, so one token is never both.
        this.affixes = new String[2];
        int n;
        TypeToken token;
        int kind;
        int size = tokens.size();
        // 跳过开头的左括号标记，开头的分隔符标记作为前缀
        for (n = 0; n < size; n++) {
            token = (TypeToken) tokens.get(n);
            kind = token.getKind();
            if (kind == 3) continue;
            if (kind == 8) {
                this.affixes[0] = token.getText();
            }
            break;
        }
        // 跳过结尾的右括号标记，结尾的分隔符标记作为后缀
        for (int m = size - 1; m > n; m--) {
            token = (TypeToken) tokens.get(m);
            kind = token.getKind();
            if (kind == 4) continue;
            if (kind == 8) {
                this.affixes[1] = token.getText();
            }
            break;
        }
    }

    /**
     * 为字符串加上此类型的前缀和后缀（如果存在的话）；若类型以CRLF结尾，则保证结果以换行结束。
     * null字符串，或没有必需要素时的空字符串，原样返回。
     */
    public String wrap(String str) {

        // An empty string is returned unwrapped when every factor is skippable, so an all-optional
        // field that is empty gains no prefix, suffix or line break.
        if (str == null) return str;
        if (!hasRequiredFactor() && str.length() <= 0) return str;
        if (this.affixes == null && !endsWithCrlf()) return str;
        // With prefix / and a type ending in CRLF, ABC becomes /ABC followed by a line break; a
        // string that already ends in a break gets no second one.
        if (this.affixes[0] != null) str = this.affixes[0] + str;
        if (this.affixes[1] != null) str = str + this.affixes[1];

        if (endsWithCrlf() && !str.endsWith("\n")) {
            str = str + '\n';
        }

        return str;
    }

    /**
     * Looks only at the last top-level factor; a CRLF inside a trailing optional group does not
     * count.
     */
    private boolean endsWithCrlf() {

        int size = this.factors.size();
        if (size > 0) {
            ExpressionFactor factor = (ExpressionFactor) this.factors.get(size - 1);
            return factor.getKind() == ExpressionFactor.CRLF;
        }
        return false;
    }

    private boolean hasRequiredFactor() {

        Iterator iter = this.factors.iterator();
        while (iter.hasNext()) {
            ExpressionFactor factor = (ExpressionFactor) iter.next();
            if (!ExpressionFactor.isSkippable(factor.getKind())) return true;
        }
        return false;
    }

    /**
     * Each affix is removed only where it actually appears: with prefix /, /ABC gives ABC while
     * ABC comes back unchanged.
     */
    public String stripAffixes(String str) {

        if (str == null || str.length() <= 0) return str;
        if (this.affixes == null) return str;

        if (this.affixes[0] != null) {
            if (str.startsWith(this.affixes[0])) {
                str = str.substring(this.affixes[0].length());
            }
        }

        if (this.affixes[1] != null) {
            if (str.endsWith(this.affixes[1])) {
                str = str.substring(0, str.length() - this.affixes[1].length());
            }
        }
        return str;
    }

    public void parseTokens(List tokens) throws TypeExpressionException {

        int size = tokens.size();
        for (int n = 0; n < size; n++) {
            // parseToken returns the index of the last token it used, and the loop increment moves
            // past it.
            n = ExpressionFactor.parseToken(this, tokens, n);
        }
    }

    /**
     * Fills a group's factors from index n up to a token of kind 4; returns that token's index
     * without consuming it, or the list size if none was found, which parseGroup reports as
     * missing tokens.
     */
    int parseFrom(String type, List tokens, int n) throws TypeExpressionException {

        this.type = type;

        TypeToken token;
        int size = tokens.size();
        for (; n < size; n++) {
            token = (TypeToken) tokens.get(n);
            // 遇到右括号标记时结束
            if (token.getKind() == 4) break;
            n = ExpressionFactor.parseToken(this, tokens, n);
        }
        return n;
    }

    public List getFactors() {
        return this.factors;
    }

    public String getType() {
        return this.type;
    }

    public String getPath() {
        return this.path;
    }

    public String toString() {
        return format(0);
    }

    public String format(int indent) {

        StringBuffer sb = new StringBuffer();
        ExpressionFactor factor;
        Iterator iter = factors.iterator();
        while (iter.hasNext()) {
            factor = (ExpressionFactor) iter.next();
            sb.append(factor.describe(indent)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Runs every factor in order from start; any failure propagates, otherwise the result is the
     * position after the last factor.
     */
    public int match(String str, int start, int lineNumber, int colOffset) throws SwiftTypeException {

        int n = start;
        ExpressionFactor factor;
        Iterator iter = factors.iterator();
        while (iter.hasNext()) {
            factor = (ExpressionFactor) iter.next();
            n = factor.match(str, n, lineNumber, colOffset);
        }

        return n;
    }

    /**
     * Matches a bracketed group: if its first factor throws, the group counts as absent and start
     * is returned. Once the first factor has matched, the rest are required and their errors
     * propagate; an empty group consumes nothing.
     */
    int matchFirstOptional(String str, int start, int lineNumber, int colOffset) throws SwiftTypeException {

        int n = start;
        ExpressionFactor factor;
        Iterator iter = this.factors.iterator();

        if (iter.hasNext()) {
            factor = (ExpressionFactor) iter.next();

            try {
                n = factor.match(str, n, lineNumber, colOffset);
            } catch (SwiftTypeException ex) {
                return n;
            }
        }

        while (iter.hasNext()) {
            factor = (ExpressionFactor) iter.next();
            n = factor.match(str, n, lineNumber, colOffset);
        }

        return n;
    }

    public static void main(String[] args) throws TypeExpressionException, SwiftTypeException {

        String type = "[/34x]CRLF";
        System.out.println("type=" + type);
        TypeExpression expr = new TypeExpression("PATH", type);

        String text = "/LL\nBICCOD12";
        System.out.println("text=" + text);

        int start = 0;
        // match returns an end position, which equals the consumed length here only because start
        // is 0.
        int len = expr.match(text, start, 0, 0);
        System.out.println("len=" + len);

        String result = expr.stripAffixes(text.substring(start, start + len));
        System.out.println("result=" + result + "#");
    }
}
