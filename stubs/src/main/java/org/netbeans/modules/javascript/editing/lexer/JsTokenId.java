/*
 * Stand-in for the token ids of the old NetBeans JavaScript editing module, which current NetBeans
 * no longer serves. Its language splits text into whitespace, comments, string literals, numbers,
 * identifiers and single-character operators.
 */
package org.netbeans.modules.javascript.editing.lexer;

import java.util.Collection;
import java.util.EnumSet;

import org.netbeans.api.lexer.Language;
import org.netbeans.api.lexer.Token;
import org.netbeans.api.lexer.TokenId;
import org.netbeans.spi.lexer.LanguageHierarchy;
import org.netbeans.spi.lexer.Lexer;
import org.netbeans.spi.lexer.LexerInput;
import org.netbeans.spi.lexer.LexerRestartInfo;

/**
 * Scans one token per nextToken call, chosen by its first character; where a loop reads one
 * character past the token, backup(1) returns it. A '/' is followed by one more read to tell a
 * line comment, a block comment (ERROR if it never closes) or a lone operator. Unlike the real
 * JavaScript lexer, it has no keyword, regular expression or multi-character operator tokens.
 */
public enum JsTokenId implements TokenId {

    WHITESPACE("whitespace"), COMMENT("comment"), STRING("string"), NUMBER("number"),
    IDENTIFIER("identifier"), OPERATOR("operator"), ERROR("error");

    private final String primaryCategory;

    JsTokenId(String primaryCategory) {
        this.primaryCategory = primaryCategory;
    }

    public String primaryCategory() {
        return primaryCategory;
    }

    private static final Language<JsTokenId> LANGUAGE = new LanguageHierarchy<JsTokenId>() {
        @Override
        protected String mimeType() {
            return "text/javascript";
        }

        @Override
        protected Collection<JsTokenId> createTokenIds() {
            return EnumSet.allOf(JsTokenId.class);
        }

        @Override
        protected Lexer<JsTokenId> createLexer(final LexerRestartInfo<JsTokenId> info) {
            return new Lexer<JsTokenId>() {
                private final LexerInput in = info.input();

                public Token<JsTokenId> nextToken() {
                    int c = in.read();
                    JsTokenId id;
                    if (c == LexerInput.EOF) {
                        return null;
                    } else if (Character.isWhitespace(c)) {
                        id = WHITESPACE;
                        while (Character.isWhitespace(c = in.read())) { }
                        in.backup(1);
                    } else if (c == '/' && (c = in.read()) == '/') {
                        id = COMMENT;
                        while ((c = in.read()) != '\n' && c != LexerInput.EOF) { }
                        in.backup(1);
                    } else if (c == '*' && in.readLength() == 2) {
                        id = ERROR;
                        for (int prev = 0; (c = in.read()) != LexerInput.EOF; prev = c) {
                            if (prev == '*' && c == '/') {
                                id = COMMENT;
                                break;
                            }
                        }
                        if (c == LexerInput.EOF) {
                            in.backup(1);
                        }
                    } else if (in.readLengthEOF() == 2) {
                        // a '/' that starts no comment
                        in.backup(1);
                        id = OPERATOR;
                    } else if (c == '"' || c == '\'') {
                        int quote = c;
                        while ((c = in.read()) != quote && c != '\n' && c != LexerInput.EOF) {
                            if (c == '\\') {
                                in.read();
                            }
                        }
                        id = c == quote ? STRING : ERROR;
                        if (c != quote) {
                            in.backup(1);
                        }
                    } else if (Character.isDigit(c)) {
                        id = NUMBER;
                        while (Character.isLetterOrDigit(c = in.read()) || c == '.') { }
                        in.backup(1);
                    } else if (Character.isJavaIdentifierStart(c)) {
                        id = IDENTIFIER;
                        while (Character.isJavaIdentifierPart(c = in.read())) { }
                        in.backup(1);
                    } else {
                        id = OPERATOR;
                    }
                    return info.tokenFactory().createToken(id);
                }

                public Object state() {
                    return null;
                }

                public void release() {
                }
            };
        }
    }.language();

    public static Language<JsTokenId> language() {
        return LANGUAGE;
    }
}
