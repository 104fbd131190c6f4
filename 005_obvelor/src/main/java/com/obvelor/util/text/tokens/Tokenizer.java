package com.obvelor.util.text.tokens;

import java.awt.Color;

/**
 * Splits the text of an editor into tokens for colouring. Token kinds index the TokenStyle array
 * of getDefaultTokenStyles().
 */
public abstract class Tokenizer {
    /** plain text */
    public static final byte NULL = 0;
    public static final byte COMMENT = 1;
    /** keywords; in markup the tag names and their brackets */
    public static final byte KEYWORD = 2;
    /** names such as the attributes of a tag */
    public static final byte LABEL = 3;
    /** quoted strings and values */
    public static final byte LITERAL = 4;
    /** anything else with a meaning of its own, such as entities and declarations */
    public static final byte SPECIAL = 5;

    /**
     * @return one style per token kind, indexed by the constants above
     */
    public static TokenStyle[] getDefaultTokenStyles() {
        TokenStyle[] styles = new TokenStyle[SPECIAL + 1];
        styles[NULL] = new TokenStyle(Color.black, false, false);
        styles[COMMENT] = new TokenStyle(new Color(0x808080), false, true);
        styles[KEYWORD] = new TokenStyle(new Color(0x000080), true, false);
        styles[LABEL] = new TokenStyle(new Color(0x800000), false, false);
        styles[LITERAL] = new TokenStyle(new Color(0x008000), false, false);
        styles[SPECIAL] = new TokenStyle(new Color(0x800080), false, false);
        return styles;
    }

    /**
     * @param text the whole text
     * @return the token kind of each character of the text
     */
    public abstract byte[] tokenize(String text);
}
