package com.obvelor.lisa.ext.copybook.scc.lexer;

import com.obvelor.lisa.ext.copybook.scc.node.Token;
import com.obvelor.lisa.ext.copybook.scc.node.Token.Kind;

import java.io.IOException;
import java.io.PushbackReader;

/**
 * Splits copybook text (indicator column first, sequence areas already cut) into tokens. Blanks, commas,
 * semicolons, lines whose first mark is <code>*</code>, <code>*&gt;</code> comments and unknown characters are
 * ignored. The word after PIC or PICTURE [IS] is read whole as a picture string.
 */
public class Lexer {

    private final PushbackReader in;
    private int line = 1;
    /** Only blanks so far on the current line. */
    private boolean lineStart = true;
    /** The next word is a picture string. */
    private boolean picture;
    /** The period that ended a picture string. */
    private Token dot;
    private Token peeked;

    public Lexer(PushbackReader in) {
        this.in = in;
    }

    /** @return the next token without consuming it */
    public Token peek() throws LexerException, IOException {
        if (peeked == null) {
            peeked = read();
        }
        return peeked;
    }

    /** @return the next token */
    public Token next() throws LexerException, IOException {
        Token t = peek();
        peeked = null;
        return t;
    }

    private Token read() throws LexerException, IOException {
        if (dot != null) {
            Token t = dot;
            dot = null;
            return t;
        }
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                line++;
                lineStart = true;
            } else if (Character.isWhitespace(c) || c == ',' || c == ';') {
                // separator
            } else if (c == '*' && (lineStart || lookAhead() == '>')) {
                while ((c = in.read()) != -1 && c != '\n') {
                    // comment
                }
                if (c == '\n') {
                    in.unread(c);
                }
            } else if (picture) {
                lineStart = false;
                StringBuilder sb = word(c, false);
                if (sb.charAt(sb.length() - 1) == '.' && sb.length() > 1) {
                    sb.setLength(sb.length() - 1);
                    dot = new Token(Kind.DOT, ".", line);
                }
                picture = sb.toString().equalsIgnoreCase("IS");
                return new Token(picture ? Kind.WORD : Kind.PICTURE, sb.toString(), line);
            } else if (Character.isLetterOrDigit(c) || ((c == '+' || c == '-') && Character.isDigit(lookAhead()))) {
                lineStart = false;
                StringBuilder sb = word(c, true);
                String text = sb.toString();
                if (text.matches("[+-]?\\d+") && lookAhead() == '.') {
                    in.read();
                    if (Character.isDigit(lookAhead())) {
                        sb.append('.').append(word(in.read(), true));
                        text = sb.toString();
                    } else {
                        in.unread('.');
                    }
                }
                if (text.length() == 1 && "XxNnGgZz".indexOf(c) >= 0 && (lookAhead() == '\'' || lookAhead() == '"')) {
                    return new Token(Kind.STRING, text + literal(in.read()), line);
                }
                picture = text.equalsIgnoreCase("PIC") || text.equalsIgnoreCase("PICTURE");
                return new Token(text.matches("[+-]?[\\d.]+") ? Kind.NUMBER : Kind.WORD, text, line);
            } else if (c == '.') {
                lineStart = false;
                return new Token(Kind.DOT, ".", line);
            } else if (c == '\'' || c == '"') {
                lineStart = false;
                return new Token(Kind.STRING, literal(c), line);
            }
            // any other character is ignored
        }
        return new Token(Kind.EOF, "", line);
    }

    /** Reads a run of name characters (or, for a picture, of any non-blank characters) starting with c. */
    private StringBuilder word(int c, boolean name) throws IOException {
        StringBuilder sb = new StringBuilder().append((char) c);
        while ((c = in.read()) != -1) {
            boolean part = name ? Character.isLetterOrDigit(c) || c == '-' || c == '_'
                : !Character.isWhitespace(c) && c != ';';
            if (!part) {
                in.unread(c);
                break;
            }
            sb.append((char) c);
        }
        return sb;
    }

    /** Reads a quoted literal whose opening quote was q; a doubled quote stands for one. */
    private String literal(int q) throws LexerException, IOException {
        StringBuilder sb = new StringBuilder().append((char) q);
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            sb.append((char) c);
            if (c == q) {
                if (lookAhead() != q) {
                    return sb.toString();
                }
                in.read();
            }
        }
        throw new LexerException("Unterminated literal " + sb + " at line " + line);
    }

    private int lookAhead() throws IOException {
        int c = in.read();
        if (c != -1) {
            in.unread(c);
        }
        return c;
    }
}
