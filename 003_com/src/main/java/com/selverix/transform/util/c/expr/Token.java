/*
 * Value object for one unit of a step expression: an int type and the text it came from.
 * Single-character tokens and end of input are shared constants that Tokenizer returns on every
 * match, while names and counts are created anew each time.
 */
package com.selverix.transform.util.c.expr;

public class Token {
    //Token types
    public static final int TYPE_OPEN_BRACKET  = 0;
    public static final int TYPE_OPEN_PAREN    = 1;
    public static final int TYPE_CLOSE_BRACKET = 2;
    public static final int TYPE_CLOSE_PAREN   = 3;
    public static final int TYPE_NAME          = 4;
    public static final int TYPE_TEXT          = 5;
    public static final int TYPE_EOF           = 6;
    public static final int TYPE_UNKNOWN       = -1;
    //Token special values
    public static final char OPEN_BRACKET_CHAR  = '[';
    public static final char OPEN_PAREN_CHAR    = '(';
    public static final char CLOSE_BRACKET_CHAR = ']';
    public static final char CLOSE_PAREN_CHAR   = ')';
    //Token instances
    public static final Token OPEN_BRACKET_TOKEN  = new Token(Token.TYPE_OPEN_BRACKET,"[");
    public static final Token CLOSE_BRACKET_TOKEN = new Token(Token.TYPE_CLOSE_BRACKET,"]");
    public static final Token OPEN_PAREN_TOKEN    = new Token(Token.TYPE_OPEN_PAREN,"(");
    public static final Token CLOSE_PAREN_TOKEN   = new Token(Token.TYPE_CLOSE_PAREN,")");
    public static final Token EOF_TOKEN           = new Token(Token.TYPE_EOF,"EOF");

    int type;
    String value;

    public Token() {
        this.type = TYPE_EOF;
        this.value= "EOF";
    }

    public Token(int type, String value) {
        this.type = type;
        this.value= value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * TYPE_UNKNOWN is printed by name and other types by number, e.g. TYPE=4;VALUE=A for a name.
     */
    public String toString() {
        if(type==TYPE_UNKNOWN)
            return "TYPE=UNKNOWN;VALUE="+value;
        else
            return "TYPE="+type+";VALUE="+value;
    }

    /**
     * Only the type is compared, so a separately built EOF token also counts.
     */
    public boolean isEof() {
        if(type==TYPE_EOF)
            return true;
        else
            return false;
    }
}
