package com.obvelor.util.text.tokens;

/**
 * Tokens of XML (and HTML) text: comments, tags with their attribute names and quoted values,
 * CDATA sections, declarations and processing instructions, and optionally entity references.
 * Text that is not markup stays plain, so any text can be shown with this tokenizer.
 */
public class XMLTokenizer extends Tokenizer {
    private boolean entities;

    /**
     * @param entities whether entity references such as &amp;amp; in the text are marked
     */
    public XMLTokenizer(boolean entities) {
        this.entities = entities;
    }

    public byte[] tokenize(String text) {
        byte[] kinds = new byte[text.length()];
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '<') {
                if (text.startsWith("<!--", i)) {
                    i = mark(kinds, i, end(text, "-->", i + 4), COMMENT);
                } else if (text.startsWith("<![CDATA[", i)) {
                    i = mark(kinds, i, end(text, "]]>", i + 9), LITERAL);
                } else if (text.startsWith("<!", i) || text.startsWith("<?", i)) {
                    i = mark(kinds, i, end(text, ">", i + 2), SPECIAL);
                } else {
                    i = tag(text, kinds, i);
                }
            } else if (c == '&' && entities) {
                int j = i + 1;
                while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '#')) j++;
                if (j > i + 1 && j < text.length() && text.charAt(j) == ';') {
                    i = mark(kinds, i, j + 1, SPECIAL);
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }
        return kinds;
    }

    /**
     * Marks a tag starting at the '<' at i; returns the index after it. A tag cut short by another
     * '<' ends there.
     */
    private int tag(String text, byte[] kinds, int i) {
        int n = text.length();
        int j = i + 1;
        if (j < n && text.charAt(j) == '/') j++;
        while (j < n && isNameChar(text.charAt(j))) j++;
        mark(kinds, i, j, KEYWORD);
        while (j < n) {
            char c = text.charAt(j);
            if (c == '>') {
                return mark(kinds, j, j + 1, KEYWORD);
            } else if (c == '/' && j + 1 < n && text.charAt(j + 1) == '>') {
                return mark(kinds, j, j + 2, KEYWORD);
            } else if (c == '"' || c == '\'') {
                int close = text.indexOf(c, j + 1);
                j = mark(kinds, j, close < 0 ? n : close + 1, LITERAL);
            } else if (isNameChar(c)) {
                int k = j;
                while (k < n && isNameChar(text.charAt(k))) k++;
                j = mark(kinds, j, k, LABEL);
            } else if (c == '<') {
                return j;
            } else {
                j++;
            }
        }
        return j;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == ':' || c == '-' || c == '_' || c == '.';
    }

    /**
     * @return the index after the first s at or after from, or the text's length
     */
    private static int end(String text, String s, int from) {
        int at = text.indexOf(s, Math.min(from, text.length()));
        return at < 0 ? text.length() : at + s.length();
    }

    private static int mark(byte[] kinds, int from, int to, byte kind) {
        for (int i = from; i < to; i++) kinds[i] = kind;
        return to;
    }
}
