/*
 * A JTextField with the same StringBuffer binding as ITKOTextArea, plus a PopoutTextView hook
 * installed by each constructor. After binding, setText and getText copy the text into the buffer,
 * and key events call getText so typing keeps it current.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.swing.PopoutTextView;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class ITKOTextField extends JTextField {

    private StringBuffer boundTo;

    public ITKOTextField() {
        super();
        setup();
    }

    public ITKOTextField(int col) {
        super(col);
        setup();
    }

    public ITKOTextField(String text) {
        super(text);
        setup();
    }

    public ITKOTextField(String text, int col) {
        super(text, col);
        setup();
    }

    public ITKOTextField(Document doc, String text, int col) {
        super(doc, text, col);
        setup();
    }

    /**
     * Shared by all constructors, so every instance gets the PopoutTextView hook whichever
     * constructor built it.
     */
    private void setup() {
        PopoutTextView.addPopoutTextViewerJTextFeild(null,this,true,80);
    }

    public void setBinding(StringBuffer sb) {
        // Only the first binding adds the listener; it reads boundTo each time, so rebinding
        // redirects it.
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
        // The buffer's contents overwrite the field, and setText then copies them back, leaving
        // field and buffer equal.
        if (sb.length() > 0) {
            setText(sb.toString());
        } else {
            setText("");
        }
    }

    /**
     * Clears and refills the buffer; a null text leaves it empty.
     */
    public void setText(String s) {
        super.setText(s);
        if (boundTo != null) {
            boundTo.setLength(0);
            if (s != null) {
                boundTo.append(s);
            }
        }
    }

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
