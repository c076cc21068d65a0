/*
 * Signals a syntax problem found while turning a type string into an expression: MISSING_TOKENS
 * when the token list ends early, BAD_TOKEN when a token of the wrong kind appears. Every
 * constructor funnels into the four-argument one, passing null for omitted parts.
 */
package com.selverix.transform.dictionary;

public class TypeExpressionException extends DictionaryException {
    public static final String MISSING_TOKENS = "transform.msg.swift.type.tokens.missing";
    public static final String BAD_TOKEN = "transform.msg.swift.type.tokens.error";

    public TypeExpressionException(String level, String msgId) {
        this(level, msgId, null, null);
    }

    public TypeExpressionException(String level, Throwable e) {
        this(level, null, null, e);
    }

    public TypeExpressionException(String level, String msgId, String[] args) {
        this(level, msgId, args, null);
    }

    public TypeExpressionException(String level, String msgId, Throwable e) {
        this(level, msgId, null, e);
    }

    public TypeExpressionException(String level, String msgId, String[] args, Throwable e) {
        super(level, msgId, args, e);
    }
}
