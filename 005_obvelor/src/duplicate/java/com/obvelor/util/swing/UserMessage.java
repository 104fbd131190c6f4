package com.obvelor.util.swing;

import com.obvelor.util.StrUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** When showing a blocking dialog box this is a way to display a more extensive message
 * than is possible with JoptionPane. this message can then also display throwables
 *
 * FIXME, doesn't display so hot in linux, fix.
 */
public class UserMessage implements ActionListener {

    /**
     * Shows a modal message dialog, optionally with a throwable's stack trace revealed by a
     * checkbox. Identical consecutive messages are suppressed while the first is open.
     */
    protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.UserMessage");

    public static int INFO_MSG = JOptionPane.INFORMATION_MESSAGE;
    public static int ERROR_MSG = JOptionPane.ERROR_MESSAGE;

    /**
     * Read once at class load. A look-and-feel change afterwards is not picked up here.
     */
    private static Color bg = UIManager.getColor("control");

    //dupe blocker
    private static UserMessage lastum;

    private Component owner;
    private int type;
    private String title;
    private String msg;
    private Throwable tw;
    private Component cMsg = null;
    private JDialog jd = null;

    //FIXME redesign will cause this to do nothing
    private boolean showStack = false;

    /**if the object is a usermessage, and if the type, title and message are
     * the exact same.
     */
    public boolean equals(Object o) {
        // Owner and throwable are not compared. A null title or msg matches only another null.
        if (!(o instanceof UserMessage)) {
            return false;
        }

        UserMessage c = (UserMessage) o;
        boolean type = (c.type == this.type);
        boolean title = (c.title == null ? this.title == null : c.title.equals(this.title));
        boolean msg = (c.msg == null ? this.msg == null : c.msg.equals(this.msg));
        return (type && title && msg);
    }

    public UserMessage(Component owner, int type, String title, String msg, Throwable tw) {
        this.owner = owner;
        this.type = type;
        this.title = title;
        this.msg = msg;
        this.tw = tw;
        // Error messages are logged at construction, even if the dialog is later suppressed as a
        // duplicate.
        if (type == ERROR_MSG) {
            cat.error(msg, tw);
        }
    }

    public void show() {
        cat.debug("going to show");
        Container pcomp = SwingMisc.findParentContainer(owner);
        // The panel is built before the duplicate check, so suppressed messages still construct
        // their components.
        JPanel smp = getScrollableMsgPanel();

        //DUPE BLOCKER
        if (isDupeOfLast()) {
            return;
        }
        // lastum is only replaced by a message that actually gets shown.
        lastum = this;

        JOptionPane jp = new JOptionPane(smp, type);
        jd = jp.createDialog(pcomp, title);
        jd.setResizable(true);
        // The dialog is centered relative to the first frame or the registered frame, not pcomp.
        // Because it is modal, this call blocks until the dialog closes.
        SwingMisc.showDialogBox(jd, true);
        // jd is non-null only while this message's dialog is open, which is what isDupeOfLast
        // relies on.
        jd = null;
    }

    private boolean isDupeOfLast() {
        //FIXME this isnt really working for errors somehow
        if (lastum == null) {
            return false;
        }
        // A null jd means the last message's dialog is already closed, so an identical message may
        // be shown again.
        if (lastum.jd == null) {
            return false;
        }
        return (lastum.equals(this)); //if all the same, the last one is actually still showing
    }

    public void actionPerformed(ActionEvent e) {
        // Does nothing when no dialog is open.
        if (jd != null) {
            jd.setVisible(false);
            jd.dispose();
        }
    }

    /**build the scrollable message panel
     */
    private JPanel getScrollableMsgPanel() {
        final JPanel smp = new JPanel();
        smp.setLayout(new BorderLayout());
        //if there is a message and a throwable, and showstack is on, then
        try {
            if (msg != null && tw != null) {
                //we have a message! so display it, the conditional is just to see if it will looks silly in a scrollpane
                //or not :)^, if it is short, we want to display it nice and simple, else we want scrollpane
                if (msg.length() < 150) {
                    cMsg = getStandardLabelPanel();
                } else {
                    cMsg = getMessagePanel();
                }
                final JCheckBox showStackCB = new JCheckBox(StrUtil.get("um.showstack.cb")); //"Show error stack"
                JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
                p.add(showStackCB);
                smp.add(cMsg, BorderLayout.CENTER);
                smp.add(p, BorderLayout.SOUTH);
                showStackCB.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Unchecking keeps the stack visible. Each check rebuilds the panel with a
                        // new stack view under the message.
                        showStack = showStackCB.isSelected();
                        if (!showStack) {
                            return;
                        }
                        smp.removeAll();
                        smp.add(cMsg, BorderLayout.NORTH);
                        smp.add(getThrowablePanel(), BorderLayout.CENTER);
                        // jd is set here because the listener can only fire while show() is
                        // blocked on the open dialog.
                        jd.pack();
                        // Packing changes the size, so the dialog is recentered on the screen
                        // rather than on its parent.
                        SwingMisc.centerWindow(jd); //want to recenter since this effects size
                        SwingMisc.repaintContainer(jd); //notify repaint container of top level windows
                        //notify repaint container of result of actionperformed
                        SwingMisc.repaintContainer(smp);
                    }
                });
            } else if (msg != null && tw == null) {
                //this will never be short, but i left a start for if one day someone wants to make it
                //simpler :(, albeit it will wind up being a whole other method of displaying
                if (msg.length() < 150) {
                    smp.add(getStandardLabelPanel(), BorderLayout.CENTER);
                } else {
                    smp.add(getMessagePanel(), BorderLayout.CENTER);
                }
            } else if (msg == null && tw != null) {
                smp.add(getThrowablePanel(), BorderLayout.CENTER);
            } else {
                smp.add(new JLabel(StrUtil.get("um.nomessage")), BorderLayout.CENTER); //"No Message Set.. Lame!"
            }
        } catch (Exception ex) {
            // The panel is cleared and only the fallback label is shown.
            cat.error("Failed to build message panel", ex);
            smp.removeAll();
            smp.add(new JLabel(StrUtil.get("common.veryblanderror.error")));
            //can you believe something went wrong? gee, im not that surprised
        }
        return smp;
    }

    /** Get the stack trace and display it in a nice message format
     */
    private String getStackTrace(Throwable tw) {
        if (tw == null) {
            return StrUtil.get("um.noex.msg"); //"No stack trace set";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tw.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** Return a component displaying the msg of the given UserMessage */
    private Component getMessagePanel() throws Exception {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(createGroupBox(StrUtil.get("um.message.g"), 2, 2, 2, 2));
        // -1 columns selects the 60-column default.
        TextMessage tm = new TextMessage(msg, -1, 5, true);
        tm.applyColors(null, bg);
        p.add(tm.getComponent(), BorderLayout.CENTER);
        return p;
    }

    /** Returns a component displaying the throwable of the given UserMessage */
    private Component getThrowablePanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(createGroupBox(StrUtil.get("um.stack.g"), 2, 2, 2, 2)); //"Exception"
        // The stack trace gets up to 10 rows, twice the message's 5.
        TextMessage tm = new TextMessage(getStackTrace(tw), -1, 10, true);
        tm.applyColors(null, bg);
        p.add(tm.getComponent(), BorderLayout.CENTER);
        return p;
    }

    /** when the message is really short, do this. will return a standard label */
    private Component getStandardLabelPanel() {
        JPanel p = new JPanel(new BorderLayout());
        // The titled border appears only when a throwable exists, so the message keeps a caption
        // once the stack panel is added below it.
        if (tw != null) {
            p.setBorder(createGroupBox(StrUtil.get("um.message.g"),
                    10, 10, 10, 10)); //"Message"
        }
        JLabel l = new JLabel(msg);
        p.add(l, BorderLayout.CENTER);
        return p;
    }

    private Border createGroupBox(String title, int top, int left, int bottom, int right) {
        return Borders.createGroupBox(title, top, left, bottom, right);
    }

    public static void main(String[] args) {
        String msgs = "We threw up all over the place so for pete's sake clean yourself up!!";
        try {

            throw new Exception("PUKE!!!!");
        } catch (Throwable t) {
            // Demo: shows an error message with a throwable over a fresh Frame.
            Frame f = new Frame();
            f.show();
            UserMessage um = new UserMessage(f, UserMessage.ERROR_MSG, "Title", msgs, t);
            um.show();
        }
    }
}
