package com.obvelor.util.netbeans.beanshell.bsh;

/**
 * A BeanShell lexical error (for instance a string literal the line ends in). The message tells
 * the line and column, e.g. "Lexical error at line 3, column 9. ...".
 */
public class TokenMgrError extends Error {

    private static final long serialVersionUID = 1L;

    public TokenMgrError(String message, Throwable cause) {
        super(message, cause);
    }
}
