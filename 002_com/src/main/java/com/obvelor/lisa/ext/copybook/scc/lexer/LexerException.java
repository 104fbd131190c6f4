package com.obvelor.lisa.ext.copybook.scc.lexer;

/**
 * Copybook text that can't be split into tokens.
 */
public class LexerException extends Exception {

    public LexerException(String message) {
        super(message);
    }
}
