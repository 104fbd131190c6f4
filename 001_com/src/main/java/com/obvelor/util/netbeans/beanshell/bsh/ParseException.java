package com.obvelor.util.netbeans.beanshell.bsh;

/**
 * A BeanShell syntax error. The message tells the line and column, e.g.
 * "Parse error at line 2, column 5. ...".
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
