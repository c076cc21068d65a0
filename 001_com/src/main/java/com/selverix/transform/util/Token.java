/*
 * Lexical tokens for a small boolean expression language read by Tree. Each token records its
 * kind, optional text and a position. The static add helpers append tokens to a caller-owned list,
 * and addId grows identifiers one character at a time.
 */
package com.selverix.transform.util;

import java.util.Iterator;
import java.util.List;

class Token {
    /**
     * Kind codes double as indexes into TOKEN_STRING, so the two must keep the same order.
     */
    static final int ID = 0;
    static final int EQ = 1;
    static final int NEQ = 2;
    static final int GT = 3;
    static final int LT = 4;
    static final int GE = 5;
    static final int LE = 6;
    static final int VAL = 7;
    static final int OR = 8;
    static final int AND = 9;
    static final int NOT = 10;
    static final int LP = 11;
    static final int RP = 12;

    static final String[] TOKEN_STRING = {"ID", "EQ", "NEQ", "GT", "LT", "GE", "LE", "VAL",
            "OR", "AND", "NOT", "LP", "RP"};

    int token;
    String value;
    int pos;

    Token(int token, int pos) {
        this.token = token;
        // Stored one-based: a token found at index 0 reports position 1.
        this.pos = pos + 1;
    }

    Token(int token, String value, int pos) {
        this(token, pos);
        this.value = value;
    }

    static void add(List tokens, int token, int pos) {
        tokens.add(new Token(token, pos));
    }

    static void add(List tokens, int token, String value, int pos) {
        tokens.add(new Token(token, value, pos));
    }

    /**
     * Appends c to the last token when that token is an ID, otherwise starts a new ID. Feeding
     * 'a', 'b' gives one token "ab", while 'a', EQ, 'b' gives two IDs.
     */
    static void addId(List tokens, char c, int pos) {
        Token last = null;
        int size = tokens.size();
        if (size > 0) {
            last = (Token) tokens.get(size - 1);
            if (last.token != ID) {
                last = null;
            }
        }
        if (last == null) {
            add(tokens, ID, "" + c, pos);
        } else {
            last.value = last.value + c;
        }
    }

    /**
     * Prints kind, value and position separated by '|', for example "EQ|null|3" for a token with
     * no text.
     */
    public String toString() {
        return TOKEN_STRING[token] + "|" + value + "|" + pos;
    }

    static String tokensToString(List tokens) {
        StringBuffer sb = new StringBuffer();
        Iterator iter = tokens.iterator();
        Token t;
        while (iter.hasNext()) {
            t = (Token) iter.next();
            sb.append(t).append('\n');
        }
        return sb.toString();
    }
}
