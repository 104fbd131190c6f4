/*
 * Reads one token per call to nextToken, choosing a branch by the token's first character. Each
 * branch reads past the end of its token and then backs up one character, so the next call starts
 * exactly at the boundary; token() turns everything read since the last token into one token.
 * Because a token never depends on earlier ones, state() has nothing to keep.
 */
package com.obvelor.util.netbeans.beanshell;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.api.lexer.Token;
import org.netbeans.spi.lexer.Lexer;
import org.netbeans.spi.lexer.LexerInput;
import org.netbeans.spi.lexer.LexerRestartInfo;
import org.netbeans.spi.lexer.TokenFactory;

/**
 * Splits BeanShell text into the tokens of {@link BeanShellTokenId}. BeanShell is lexically Java,
 * so this reads Java comments, literals, keywords, operators and separators. The lexer keeps no
 * state between tokens: a comment or string that is not closed runs to the end of the input or
 * line and is an error token.
 */
public class BeanShellLexer
implements Lexer<BeanShellTokenId> {

    /**
     * The literals true, false and null are listed here, so they come out as keywords and not as
     * identifiers.
     */
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "false", "final", "finally",
        "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
        "native", "new", "null", "package", "private", "protected", "public", "return", "short",
        "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
        "transient", "true", "try", "void", "volatile", "while"));

    /**
     * The dot is not listed because it is tested on its own: a dot followed by a digit starts a
     * number, as in ".5".
     */
    private static final String SEPARATORS = "(){}[];,";
    private static final String OPERATORS = "=<>!~?:+-*/&|^%@";

    private final LexerInput input;
    private final TokenFactory<BeanShellTokenId> tokenFactory;

    public BeanShellLexer(LexerRestartInfo<BeanShellTokenId> info) {
        this.input = info.input();
        this.tokenFactory = info.tokenFactory();
    }

    @Override
    public Token<BeanShellTokenId> nextToken() {
        int c = input.read();
        // A null token tells the lexer framework that the input is used up.
        if (c == LexerInput.EOF) {
            return null;
        }
        if (Character.isWhitespace(c)) {
            while (Character.isWhitespace(c = input.read())) {
                // skip
            }
            input.backup(1);
            return token(BeanShellTokenId.ANY_WHITESPACE);
        }
        if (c == '/') {
            int next = input.read();
            if (next == '/') {
                // The line break is not part of the comment; backing up leaves it for the next
                // whitespace token.
                while ((c = input.read()) != '\n' && c != '\r' && c != LexerInput.EOF) {
                    // skip
                }
                input.backup(1);
                return token(BeanShellTokenId.ANY_COMMENT);
            }
            if (next == '*') {
                int previous = 0;
                while ((c = input.read()) != LexerInput.EOF) {
                    if (previous == '*' && c == '/') {
                        return token(BeanShellTokenId.ANY_COMMENT);
                    }
                    previous = c;
                }
                // Backs up the EOF that was read, so the error token covers the rest of the input.
                input.backup(1);
                return token(BeanShellTokenId.ERROR);
            }
            // Gives back the character after '/', so operator() reads it again, e.g. "/=" becomes
            // one operator.
            input.backup(1);
            return operator();
        }
        if (c == '"' || c == '\'') {
            return string(c);
        }
        if (Character.isDigit(c) || (c == '.' && Character.isDigit(peek()))) {
            // digits, hex digits, exponents, suffixes and the dot of a decimal
            while (Character.isLetterOrDigit(c = input.read()) || c == '.'
                   || ((c == '+' || c == '-') && isExponent(input.readText().charAt(input.readLength() - 2)))) {
                // skip
            }
            input.backup(1);
            return token(BeanShellTokenId.ANY_NUMBER_LITERAL);
        }
        if (Character.isJavaIdentifierStart(c)) {
            while (Character.isJavaIdentifierPart(c = input.read())) {
                // skip
            }
            input.backup(1);
            // After the backup, readText() no longer holds the character that ended the word, so
            // only the word is looked up.
            return token(KEYWORDS.contains(input.readText().toString())
                ? BeanShellTokenId.ANY_KEYWORD : BeanShellTokenId.ANY_IDENTIFIER);
        }
        if (c == '.' || SEPARATORS.indexOf(c) >= 0) {
            return token(BeanShellTokenId.ANY_SEPARATOR);
        }
        if (OPERATORS.indexOf(c) >= 0) {
            return operator();
        }
        return token(BeanShellTokenId.ERROR);
    }

    private boolean isExponent(char c) {
        return c == 'e' || c == 'E' || c == 'p' || c == 'P';
    }

    private int peek() {
        int c = input.read();
        input.backup(1);
        return c;
    }

    // an operator is the longest run of operator characters, e.g. "+=" or ">>>="
    private Token<BeanShellTokenId> operator() {
        int c;
        // The run stops before a '/' that starts a comment, so "=//x" gives "=" and then a
        // comment.
        while ((c = input.read()) != LexerInput.EOF && OPERATORS.indexOf(c) >= 0
               && !(c == '/' && (peek() == '/' || peek() == '*'))) {
            // skip
        }
        input.backup(1);
        return token(BeanShellTokenId.ANY_OPERATOR);
    }

    // a string or character literal; one that the line ends in is an error
    private Token<BeanShellTokenId> string(int quote) {
        int c;
        while ((c = input.read()) != quote) {
            // The escaped character is taken whatever it is, so in "a\"b" the middle quote does
            // not close the string.
            if (c == '\\') {
                c = input.read();
            }
            if (c == '\n' || c == '\r' || c == LexerInput.EOF) {
                input.backup(1);
                return token(BeanShellTokenId.ERROR);
            }
        }
        return token(BeanShellTokenId.ANY_STRING_LITERAL);
    }

    private Token<BeanShellTokenId> token(BeanShellTokenId id) {
        return tokenFactory.createToken(id);
    }

    @Override
    public Object state() {
        return null;
    }

    @Override
    public void release() {
    }
}
