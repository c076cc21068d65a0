/*
 * Splits a Segment's type string into an ordered list of FormatTokens. tokenize scans the string
 * once from left to right. It takes digit runs as numbers, the markers "[N]", "CRLF" and "ISIN" as
 * whole tokens, and single bytes as separators, operators, brackets, type letters or constant
 * text. Adjacent separator bytes merge into one token, as do adjacent constant bytes. Each token
 * records its kind, its value, its start offset and the segment it came from. toString and
 * formatTokens render tokens for display.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormatToken {

    public static final byte ASTERISK = (byte) '*';

    public static final byte EXCLAMATION = (byte) '!';

    public static final byte MINUS = (byte) '-';

    public static final byte LETTER_N = (byte) 'n';

    public static final byte LETTER_D = (byte) 'd';

    public static final byte LETTER_H = (byte) 'h';

    public static final byte LETTER_A = (byte) 'a';

    public static final byte LETTER_C = (byte) 'c';

    public static final byte LETTER_E = (byte) 'e';

    public static final byte LETTER_X = (byte) 'x';

    public static final byte LETTER_Y = (byte) 'y';

    public static final byte LETTER_Z = (byte) 'z';

    public static final byte OPEN_BRACKET = (byte) '[';

    public static final byte CLOSE_BRACKET = (byte) ']';

    public static final byte COLON = (byte) ':';

    public static final byte SLASH = (byte) '/';

    /**
     * Matched as a whole before the single-byte cases, so "[N]" yields one SIGN token instead of
     * OPTION0, a constant and OPTION1.
     */
    public static final String NUMERIC_MARKER = "[N]";

    public static final String LINE_BREAK_MARKER = "CRLF";

    public static final String ISIN_MARKER = "ISIN";

    /**
     * Kinds run from 0 to 9 and index TOKEN_NAMES, so their order must match that array.
     */
    static final int TOKEN_NUMBER = 0;

    static final int TOKEN_OPERATOR = TOKEN_NUMBER + 1;

    static final int TOKEN_TYPE = TOKEN_OPERATOR + 1;

    static final int TOKEN_OPTION0 = TOKEN_TYPE + 1;

    static final int TOKEN_OPTION1 = TOKEN_OPTION0 + 1;

    static final int TOKEN_SIGN = TOKEN_OPTION1 + 1;

    static final int TOKEN_CRLF = TOKEN_SIGN + 1;

    static final int TOKEN_ISIN = TOKEN_CRLF + 1;

    static final int TOKEN_SEPARATOR = TOKEN_ISIN + 1;

    static final int TOKEN_CONSTANT = TOKEN_SEPARATOR + 1;

    private static final String[] TOKEN_NAMES = { "NUMBER", "OPERATOR", "TYPE", "OPTION0", "OPTION1", "SIGN",
            "CRLF", "ISIN", "SEPARATOR", "CONSTANT" };

    private int kind;

    private int number;

    /**
     * Set only for OPERATOR and TYPE tokens; for other kinds it stays 0.
     */
    private byte charValue;

    /**
     * Set by every constructor, and extended in place when tokenize merges separator or constant
     * bytes.
     */
    private String text;

    private Segment source;

    /**
     * Byte offset of the token's first byte in the type string; merged tokens keep the offset of
     * their first byte.
     */
    private int position;

    private FormatToken(int kind, int number, int position, Segment source) {
        this.kind = kind;
        this.number = number;
        this.position = position;
        this.text = number + "";
        this.source = source;
    }

    private FormatToken(int kind, byte charValue, int position, Segment source) {
        this.kind = kind;
        this.charValue = charValue;
        this.position = position;
        this.text = ((char) charValue) + "";
        this.source = source;
    }

    private FormatToken(int kind, String text, int position, Segment source) {
        this.kind = kind;
        this.text = text;
        this.position = position;
        this.source = source;
    }

    /**
     * Works on bytes from getBytes with the platform default encoding, so positions are byte
     * offsets.
     */
    public static List tokenize(Segment node) {
        String type = node.getType();
        List ret = new ArrayList();
        byte[] bytes = type.getBytes();
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            byte b = bytes[i];
            int value = 0;
            int j = i;
            for (; j < len; j++) {
                b = bytes[j];
                if (!('0' <= b && b <= '9')) {
                    break;
                }

                // Accumulates the decimal value of the digit run; for "12a" the run gives 12 and
                // scanning resumes at 'a'.
                value = value * 10 + (b - '0');
            }
            if (j > i) {
                // a run of zeros is kept as a constant, not as a number
                if (value > 0) {
                    // Leading zeros are dropped from the value, so "007" yields NUMBER 7 at the
                    // offset of the first zero.
                    ret.add(new FormatToken(TOKEN_NUMBER, value, i, node));
                } else {
                    ret.add(new FormatToken(TOKEN_CONSTANT, new String(bytes, i, j - i), i, node));
                }

                // Set to the last digit so that the loop's increment lands on the first non-digit.
                i = j - 1;
            } else if (type.regionMatches(i, NUMERIC_MARKER, 0, NUMERIC_MARKER.length())) {
                ret.add(new FormatToken(TOKEN_SIGN, NUMERIC_MARKER, i, node));
                i += NUMERIC_MARKER.length() - 1;
            } else if (type.regionMatches(i, LINE_BREAK_MARKER, 0, LINE_BREAK_MARKER.length())) {
                ret.add(new FormatToken(TOKEN_CRLF, LINE_BREAK_MARKER, i, node));
                i += LINE_BREAK_MARKER.length() - 1;
            } else if (type.regionMatches(i, ISIN_MARKER, 0, ISIN_MARKER.length())) {
                ret.add(new FormatToken(TOKEN_ISIN, ISIN_MARKER, i, node));
                i += ISIN_MARKER.length() - 1;
            } else {
                String symbol = new String(bytes, i, 1);
                // Here b equals bytes[i], because the digit loop read that byte at j == i before
                // breaking.
                switch (b) {
                case SLASH:
                case COLON:
                    // "//" or "/:" becomes one SEPARATOR token whose text holds both bytes.
                    if (ret.size() > 0
                            && (((FormatToken) ret.get(ret.size() - 1)).kind == TOKEN_SEPARATOR)) {
                        FormatToken t = (FormatToken) ret.get(ret.size() - 1);
                        t.text += symbol;
                        break;
                    }
                    ret.add(new FormatToken(TOKEN_SEPARATOR, symbol, i, node));
                    break;
                case ASTERISK:
                case EXCLAMATION:
                case MINUS:
                    ret.add(new FormatToken(TOKEN_OPERATOR, bytes[i], i, node));
                    break;
                case OPEN_BRACKET:
                    ret.add(new FormatToken(TOKEN_OPTION0, symbol, i, node));
                    break;
                case CLOSE_BRACKET:
                    ret.add(new FormatToken(TOKEN_OPTION1, symbol, i, node));
                    break;
                case LETTER_N:
                case LETTER_D:
                case LETTER_H:
                case LETTER_A:
                case LETTER_C:
                case LETTER_E:
                case LETTER_X:
                case LETTER_Y:
                case LETTER_Z:
                    ret.add(new FormatToken(TOKEN_TYPE, bytes[i], i, node));
                    break;

                default:
                    // Any unlisted byte, including uppercase letters, extends a preceding
                    // CONSTANT, so "0X" becomes the single constant "0X".
                    if (ret.size() > 0
                            && (((FormatToken) ret.get(ret.size() - 1)).kind == TOKEN_CONSTANT)) {
                        FormatToken t = (FormatToken) ret.get(ret.size() - 1);
                        t.text += symbol;
                        break;
                    }
                    ret.add(new FormatToken(TOKEN_CONSTANT, symbol, i, node));
                    break;
                }
            }
        }
        return ret;

    }

    /**
     * Returns the token kind, one of the TOKEN_ values.
     */
    public int getUnderlying() {
        return kind;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Returns the operator or type byte, or 0 for other kinds.
     */
    public byte getErrorCode() {
        return charValue;
    }

    /**
     * Returns the token text: digits for numbers, the byte for single-byte tokens, merged text for
     * separators and constants.
     */
    public String getArgs() {
        return text;
    }

    public int getPosition() {
        return position;
    }

    public Segment getLevel() {
        return source;
    }

    /**
     * Only NUMBER, OPERATOR, TYPE, SEPARATOR and CONSTANT tokens show a value; the other kinds
     * print their name alone.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(TOKEN_NAMES[kind]);
        if (kind == TOKEN_NUMBER) {
            buf.append(" - ").append(number);
        } else if (kind == TOKEN_OPERATOR || kind == TOKEN_TYPE) {
            buf.append(" - ").append((char) charValue);
        } else if (kind == TOKEN_SEPARATOR || kind == TOKEN_CONSTANT) {
            buf.append(" - ").append(text);
        }
        return buf.toString();
    }

    /**
     * Writes one line per token, each ending in '\n'; an empty list gives "".
     */
    public static String formatTokens(List list) {
        StringBuffer buf = new StringBuffer();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            FormatToken token = (FormatToken) iter.next();
            buf.append(token.toString()).append('\n');
        }
        return buf.toString();
    }

}
