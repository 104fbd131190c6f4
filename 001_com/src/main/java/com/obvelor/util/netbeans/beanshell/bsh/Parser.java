package com.obvelor.util.netbeans.beanshell.bsh;

import java.io.Reader;

/**
 * Reads BeanShell statements one at a time. The work is done by the BeanShell interpreter's own
 * parser; this class hands its nodes and errors on in the types of this package.
 */
public class Parser {

    private final bsh.Parser parser;

    public Parser(Reader reader) {
        parser = new bsh.Parser(reader);
    }

    /**
     * Parses the next statement.
     * @return true at the end of the input, false when a statement was read (take it with
     * {@link #popNode()}).
     * @throws ParseException if the statement is not valid BeanShell.
     */
    public boolean Line() throws ParseException {
        try {
            return parser.Line();
        } catch (bsh.ParseException e) {
            throw new ParseException(e.getMessage(), e);
        } catch (bsh.TokenMgrError e) {
            throw new TokenMgrError(e.getMessage(), e);
        }
    }

    /**
     * @return the syntax tree of the statement the last {@link #Line()} read.
     */
    public SimpleNode popNode() {
        return new SimpleNode(parser.popNode());
    }
}
