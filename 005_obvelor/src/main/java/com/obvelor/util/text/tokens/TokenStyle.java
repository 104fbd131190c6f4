package com.obvelor.util.text.tokens;

import java.awt.Color;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * How the editor paints one kind of token: its colour and whether it is bold or italic.
 */
public class TokenStyle {
    private Color color;
    private boolean bold;
    private boolean italic;

    public TokenStyle(Color color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    /**
     * @return the text attributes for a run of this kind of token
     */
    public SimpleAttributeSet getAttributes() {
        SimpleAttributeSet as = new SimpleAttributeSet();
        StyleConstants.setForeground(as, color);
        StyleConstants.setBold(as, bold);
        StyleConstants.setItalic(as, italic);
        return as;
    }
}
