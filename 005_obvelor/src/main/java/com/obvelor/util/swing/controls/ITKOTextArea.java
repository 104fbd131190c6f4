/*
 * A JTextArea that can mirror its text into a caller-supplied StringBuffer. After setBinding,
 * setText and getText copy the text into the buffer, and key events call getText so typing keeps
 * the buffer current.
 */
package com.obvelor.util.swing.controls;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;

public class ITKOTextArea extends JTextArea {

    private StringBuffer boundTo;

    public ITKOTextArea(String text, int rows, int cols) {
        super(text, rows, cols);
    }

    public void setBinding(StringBuffer sb) {
        // Only the first binding adds the listener; it reads boundTo each time, so later bindings
        // reuse it.
        if (boundTo == null) {
            addKeyListener(new KeyListener() {
                public void keyTyped(KeyEvent event) {
                    getText();
                }

                public void keyPressed(KeyEvent event) {
                    getText();
                }

                public void keyReleased(KeyEvent event) {
                    getText();
                }
            });
        }
        boundTo = sb;
        if (sb.length() > 0) {
            setText(sb.toString());
        } else {
            setText("");
        }
    }

    public void setText(String s) {
        super.setText(s);
        if (boundTo != null) {
            boundTo.setLength(0);
            if (s != null) {
                boundTo.append(s);
            }
        }
    }

    /**
     * A null from the document becomes "", and every call refreshes the bound buffer as a side
     * effect.
     */
    public String getText() {
        String s = super.getText();
        if (s == null) {
            return "";
        }
        if (boundTo != null) {
            boundTo.setLength(0);
            boundTo.append(s);
        }
        return s;
    }
}
