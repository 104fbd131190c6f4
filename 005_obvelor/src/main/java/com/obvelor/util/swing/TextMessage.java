package com.obvelor.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

/**This is a class that will return a text display component. This is a simple way
 * to display text that is potentially longer than Joption Pane will allow, or
 * merely needs to be more specialized.
 */
public class TextMessage {

    /**
     * Both limits are always at least 1. Constructor arguments below 1 are replaced by the class
     * defaults.
     */
    private int maxCols;
    private int maxRows;
    private boolean wordWrap;
    private boolean scrollable = true;
    private JTextArea ta;
    private JScrollPane jsp;

    /**
     * These statics are public and not final. Changing them affects instances created later, but
     * not the probe text area below, which is built once at class load.
     */
    public static int COLUMNS_PER_LINE = 60; //the maximum number of chars to be on each line
    public static int MAX_DISPLAY_ROWS = 5;

//this is the same size as the maxCols because the size the table is started at will be
    //the size it always will be unless packed, i initialize to maxCols so size stays the same

    private static JTextArea taforSize = new JTextArea(1, COLUMNS_PER_LINE);
    /**
     * Only the minimum size is set. Height is the probe area's one-row height times rows (16 x 5 =
     * 80), and width always comes from the probe area.
     */
    private static void makeRightSize(JScrollPane c,int rows,int cols) {
        Dimension dim = taforSize.getPreferredSize();
        dim.setSize(dim.getWidth(),dim.getHeight() * rows);
        c.setMinimumSize(dim);
    }

    public TextMessage(String msg) {
        this(msg, true);
    }

    public TextMessage(String msg, boolean wordWrap) {
        this.wordWrap = wordWrap;
        this.maxCols = COLUMNS_PER_LINE;
        this.maxRows = MAX_DISPLAY_ROWS;
        setMsg(msg);
    }

    public TextMessage(String msg, int maxCols, int maxRows, boolean wordWrap) {
        this(msg, maxCols, maxRows, wordWrap, true);
    }

    /* passing in true means that you definitely want the text in a scrollable area.
     * false means that the text will fit on the screen so re-packing the dialog looks OK.
     */
    public TextMessage(String msg, int maxCols, int maxRows, boolean wordWrap, boolean inScrollPane) {
        this.wordWrap = wordWrap;
        // UserMessage passes -1 here to get the 60-column default.
        this.maxCols = (maxCols < 1) ? COLUMNS_PER_LINE : maxCols;
        this.maxRows = (maxRows < 1) ? MAX_DISPLAY_ROWS : maxRows;
        this.scrollable = inScrollPane;
        setMsg(msg);
    }
    
    /**if a text has the jlabel in a scroll pane, set the scrollbar border to something
    else*/
    public void setThickerBorder(int size) {
        if (jsp 
        != null) {
            jsp.setBorder(BorderFactory.createEmptyBorder(size, size, size, size));
        }
    }

    /**if a text has the jlabel in a scroll pane, set the scrollbar border to something
    else*/
    public void setBorder(Border bor) {
        if (jsp 
        != null) {  
            jsp.setBorder(bor);
        }
    }
    

    /**
     * Only valid after construction, since ta is always built by setMsg. The text area keeps its
     * original row and column counts; only the scroll pane minimum is reapplied and the parent
     * re-laid out.
     */
    public void setText(String msg) {
        ta.setText(msg);
        Container c = null;
        if (jsp != null) {
            makeRightSize(jsp, maxRows, maxCols);
            c = jsp.getParent();
        } else {
            c = ta.getParent();    
        }
        if (c != null) { 
            c.doLayout();
        }
    }

    public String getText() {
        return ta.getText();
    }

    private void setMsg(String msg) {
        // msg must be non-null. 130 characters at 60 columns give 130 / 60 + 1 = 3 rows; 300
        // characters give 6, capped to 5.
        int rows = (msg.length() / maxCols) + 1;

        rows = Math.min(rows, maxRows);
        // Reaching the cap means the text may not fit, so a scroll pane is forced even when none
        // was requested.
        boolean needScroll = (rows >= maxRows);

        // An empty message gives 0 columns and 1 row.
        ta = new JTextArea(msg, rows, Math.min(msg.length(), maxCols));
        ta.setOpaque(true);
        ta.setEditable(false);
        if (wordWrap) {
            ta.setWrapStyleWord(true);
            ta.setLineWrap(true);
        }
        ta.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The caret is set to the start so a scroll pane opens at the top of the text rather than
        // the end.
        ta.setCaretPosition(0);
        // Passing inScrollPane false does not rule out a scroll pane: long text still gets one.
        if (needScroll || scrollable) {
            jsp = new JScrollPane(ta, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            makeRightSize(jsp, maxRows, maxCols);
            jsp.setOpaque(true);
        }
    }

    /**If one or both of the colors is null no changes will be made*/
    public void applyColors(Color fg, Color bg) {
        if (fg != null) ta.setForeground(fg);
        if (bg != null) ta.setBackground(bg);
        if (jsp != null) {
            if (fg != null) jsp.setForeground(fg);
            if (bg != null) jsp.setBackground(bg);
        }
    }

    /**
     * Add this component to containers, not the text area directly, because the scroll pane is the
     * outer one when it exists.
     */
    public Component getComponent() {
        if (jsp != null) return jsp;
        return ta;
    }

    /**
     * Demo that shows short, long and very long messages. It then checks that setText re-lays out
     * an initially empty, unscrolled message.
     */
    public static void main(String[] args) {
        String title = "Title";
        String[] msgs = { "This is a small message",
                "This is a large message. This is a large message. This is a large message. This is a large message. This is a large message.",
                "012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890012345678901234567890This is a large message. This is a large message. \n\r"
                        + "This is a large message.  This particular row goes on and on and on and on and on and on and on.  This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r"
                        + "This is a large message. This is a large message. \n\r" };
        for (int i = 0; i < msgs.length; i++) {
            String msg = msgs[i];
            TextMessage tm = new TextMessage(msg);
            tm.applyColors(Color.cyan, Color.black);
            //even though this will be a scrollpane the jop will let you know that there is going
            //to be a scrollpane by NOT packing the dlg, although this could change with cool-os
            JOptionPane op = new JOptionPane(tm.getComponent(), JOptionPane.INFORMATION_MESSAGE);
            JDialog dlg = op.createDialog(null, title);
            dlg.setModal(false);
            dlg.setResizable(true);
            dlg.pack();
            dlg.show();
        }
        //test the text area resizing
        TextMessage last = new TextMessage("", -1, -1, true, false);
        JOptionPane op = new JOptionPane(last.getComponent(), JOptionPane.INFORMATION_MESSAGE);
        JDialog dlg = op.createDialog(null, title);
        dlg.setModal(false);
        dlg.setResizable(true);
        dlg.pack();
        dlg.show();
        last.setText(msgs[1]);
    }
}
