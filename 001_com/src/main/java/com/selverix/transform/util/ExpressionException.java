/*
 * Signals an expression failure: the token constructor keeps error at PARSING_ERROR, the id
 * constructor sets CALCULATING_ERROR, and both record pos.
 */
package com.selverix.transform.util;

public class ExpressionException extends Exception {
    public static final int PARSING_ERROR = 0;

    public static final int CALCULATING_ERROR = 1;

    public int error = PARSING_ERROR;

    public int token;

    public String id;

    public int pos;

    public ExpressionException(int token, int pos) {
        this.token = token;
        this.pos = pos;
    }

    public ExpressionException(String id, int pos) {
        this.error = CALCULATING_ERROR;
        this.id = id;
        this.pos = pos;
    }

}
