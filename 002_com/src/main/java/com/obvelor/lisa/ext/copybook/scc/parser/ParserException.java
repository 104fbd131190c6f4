package com.obvelor.lisa.ext.copybook.scc.parser;

import com.obvelor.lisa.ext.copybook.scc.node.Token;

/**
 * A token where the copybook grammar doesn't allow it.
 */
public class ParserException extends Exception {

    private final Token token;

    public ParserException(Token token, String message) {
        super(message);
        this.token = token;
    }

    public Token getToken() {
        return token;
    }
}
