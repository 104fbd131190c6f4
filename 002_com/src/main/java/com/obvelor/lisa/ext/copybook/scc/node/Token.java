package com.obvelor.lisa.ext.copybook.scc.node;

/**
 * A token of copybook text.
 */
public class Token {

    public enum Kind { NUMBER, WORD, PICTURE, STRING, DOT, EOF }

    private final Kind kind;
    private final String text;
    private final int line;

    public Token(Kind kind, String text, int line) {
        this.kind = kind;
        this.text = text;
        this.line = line;
    }

    public Kind getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public int getLine() {
        return line;
    }

    /** @return true for a word equal to the given one, ignoring case */
    public boolean is(String word) {
        return kind == Kind.WORD && text.equalsIgnoreCase(word);
    }

    @Override
    public String toString() {
        return kind == Kind.EOF ? "end of text" : "'" + text + "' at line " + line;
    }
}
