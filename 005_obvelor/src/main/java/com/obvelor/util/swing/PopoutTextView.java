/*
 * Pops up a dialog holding a SourceEditorPane that shows a string with XML tokenizing and can
 * optionally let the user edit it, and hooks that dialog onto JTable cells and JTextFields through
 * a right-click or control-click menu or a ready-made Action. Each launch goes through
 * launchExtendedView, which builds the dialog, records it in the static currEditor and shows it.
 * Pressing OK copies the document text into oldData and sets changed only if the text differs,
 * then both buttons dispose the dialog. Callers then check editable and changed and write getText
 * back into the table model or text field. Since every launch shares currEditor, reading it is
 * only meaningful right after the launch that set it.
 */
package com.obvelor.util.swing;

import com.obvelor.util.Dependencies;
import com.obvelor.util.ISessionState;
import com.obvelor.util.text.SourceEditorPane;
import com.obvelor.util.text.tokens.XMLTokenizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Expose the underlying SourceEditorPane without
 * all the clutter of that pane in a simple text view scenario.
 *
 */
public class PopoutTextView extends JDialog implements ActionListener {
    /**
     * Shared by instances and static helpers: failures while building the dialog or reading text
     * are logged here and not rethrown.
     */
    protected static Log cat = LogFactory.getLog(PopoutTextView.class.getName());

    /**
     * Set by getEditorTextPane while the constructor builds the content pane; actionPerformed
     * reads the final text from its document.
     */
    private SourceEditorPane editor;
    /**
     * Set true only by OK when the text differs from oldData, and never reset, so Cancel or an
     * unchanged OK leaves it false and callers skip write-back.
     */
    private boolean changed;

    /**
     * Copied into the editor once at construction, so changing it later does not change the pane;
     * the static helpers read it afterwards to decide whether to write text back.
     */
    public boolean editable = false;

    // the most recently launched viewer
    private static PopoutTextView currEditor;

    /** hold onto the data just in case we 
        have nothing to send back. */
    private String oldData;
    
    private ISessionState prefs;
    private boolean wrappable;
    private int wrapColumnWidth;

    /**
     * Only launchExtendedView calls this private constructor; any exception is caught and logged,
     * so a partly built dialog can still be returned and shown.
     */
    private PopoutTextView(Frame parentFrame,
                           String title, boolean modal, String data, 
                           boolean editable,
                           ISessionState prefs,
                           boolean wrappable,
                           int wrapColumnWidth) {
        super(parentFrame, title, modal);
        try {
        	this.prefs = prefs;
            JPanel jpa = new JPanel(new BorderLayout(0, 0));
            setContentPane(jpa);
            this.editable = editable;
            oldData = data;
            this.wrappable = wrappable;
            this.wrapColumnWidth = wrapColumnWidth;
            // getEditorTextPane reads prefs, editable, wrappable and wrapColumnWidth from fields,
            // so they have to be assigned above before this call.
            jpa.add(getEditorTextPane(data), BorderLayout.CENTER);
            jpa.add(getOkCancelPanel(), BorderLayout.SOUTH);
            // The preferred size is set on the content panel, and pack then sizes the dialog
            // around it.
            jpa.setPreferredSize(new Dimension(500, 700));
            pack();
        } catch (Exception e) {
        	cat.error("Failed trying to construct a Text View...", e);
        }
    }

    public SourceEditorPane getEditor() {
        return editor;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Returns oldData, not the live editor contents, so this is the original text unless OK stored
     * a different one; text typed and then cancelled is never returned.
     */
    public String getText() throws Exception {       
        return oldData;
    }

    private JPanel getEditorTextPane(String data) {
        JPanel p = new JPanel(new BorderLayout());
        editor = new SourceEditorPane();
        // The editor is fully configured before setText, and the caret goes to 0 afterwards so
        // long text opens scrolled to the top.
        editor.setTokenizer(new XMLTokenizer(true));

        editor.setPrefsObject(prefs);
        
        editor.setEditable(editable);
        editor.setWrappable(wrappable);
        editor.setWrapColumnWidth(wrapColumnWidth);
        p.add(editor, BorderLayout.CENTER);
        p.add(editor.getEditingToolBar(), BorderLayout.NORTH);
        p.add(editor.getStatusPanel(), BorderLayout.SOUTH);
        editor.setText(data);
        editor.setCaretPosition(0);
        return p;
    }

    /**
     * Both buttons route to actionPerformed; only the "OK" command is checked there, so Cancel
     * just closes, and the Enter hookup is applied only to Ok.
     */
    private JPanel getOkCancelPanel() {
        JPanel p = new JPanel();
        JButton b = new JButton("Ok");
        b.setActionCommand("OK");
        b.addActionListener(this);
        ITKODialog.addEnterToButton(b);
        JButton c = new JButton("Cancel");
        c.setActionCommand("CANCEL");
        c.addActionListener(this);
        p.add(b);
        p.add(c);
        return p;
    }

    private void done() {
        dispose();
    }

    /**
     * Compares the whole document with oldData: if oldData is "a" and the user leaves "a", changed
     * stays false. If reading the document throws, the error is logged and the dialog still closes
     * with changed unchanged.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {
        	try {
        	    String tmp = editor.getDocument().getText(0, editor.getDocument().getLength());
        		if (!tmp.equals(oldData)) {
        			oldData = tmp;
        			changed = true;
        		}
	        } catch (Exception ex) {
	        	cat.error("Popout editor failed getting text from document", ex);
	        }
        }
        done();
    }

    public static void addPopoutTextViewerJTable (final Frame f, 
            final String title, JTable jt, final boolean modal, 
            final boolean editable,
            final ISessionState prefs) {
        // Defaults to no wrapping, with 80 as the wrap column width.
        addPopoutTextViewerJTable(f, title, jt, modal, editable, prefs, false, 80);
    }

    public static void addPopoutTextViewerJTable (final Frame f, 
            final String title, JTable jt, final boolean modal, 
            final boolean editable,
            final ISessionState prefs,
            final boolean wrappable,
            final int wrapColumnWidth) {
        // Replaces any existing tooltip; the popup menu appears on mouseClicked only when
        // isCorrectMouseEvent accepts the event.
        jt.setToolTipText("right click for extended view");
        jt.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isCorrectMouseEvent(e)) {
                doJTablePopup(e, f, title, modal, editable,
                        prefs, wrappable, wrapColumnWidth);
                }
            }
        });

    }
    
    /**
     * Pop up the extended editor for the table cell at the last mouse point
     * recorded by the supplied action manager.  This version of the method
     * provides the user with an action that can be added to an action list,
     * such as a menu structure.
     * @param am the action manager supplying the last mouse point
     * @param f the session frame
     * @param title the title for the GUI.
     * @param t the table whose cell values are to be shown
     * @param editable for table cell data
     * @param prefs the session state
     * @param wrappable is text wrappable
     * @param wrapColumnWidth if wrappable how many columns per line
     * @return the action as this is used where a normal "left mouse pointer" 
     *         interface isn't available.
     */
    public static Action makePopoutTextViewerJTableAction(final ActionManager am,
                                                          final Frame f, 
                                                          final String title, 
                                                          final JTable t, 
                                                          final boolean editable,
                                                          final ISessionState prefs,
                                                          final boolean wrappable,
                                                          final int wrapColumnWidth) {
        // Unlike the mouse listener, this takes its cell from the action manager's last recorded
        // mouse point, and it always opens the dialog modal so currEditor can be read as soon as
        // launchExtendedView returns.
        AbstractAction action = new AbstractAction("Launch Extended View...") {
            public void actionPerformed(ActionEvent e) {
                Point p = am.getLastMousePoint();
                // View indices are converted to model indices so sorted rows or moved columns
                // still reach the right model cell.
                int row = t.convertRowIndexToModel(t.rowAtPoint(p));
                int col = t.convertColumnIndexToModel(t.columnAtPoint(p));
                TableModel tm = t.getModel();
                Object cell = tm.getValueAt(row, col);
                // A null cell is shown as an empty string; OK on an unedited empty view then
                // compares "" with "" and reports no change.
                String val = cell == null ? "" : cell.toString();
                launchExtendedView(f, title, val, true, editable, prefs, wrappable, wrapColumnWidth);
                if (currEditor.editable && currEditor.changed) {
                    String txt = null;
                    try {
                        txt = currEditor.getText();
                    } catch (Exception x) {
                        cat.error("Problem in text editor", x);
                    }
                    // If getText failed, an empty string is written instead of null.
                    if (txt == null) txt = "";
                    tm.setValueAt(txt, row, col);
                }
            }
        };
        return action;
    }

    /**
     * Takes no frame or session state: the popup finds the parent frame and session state when the
     * menu item is chosen.
     */
    public static void addPopoutTextViewerJTextFeild(final String title,
                                                     JTextField jt, 
                                                     final boolean wrappable,
                                                     final int wrapColumnWidth) {
        jt.setToolTipText("right click for extended view");
        jt.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isCorrectMouseEvent(e)) {
                    doJTextPopup(e, title, wrappable, wrapColumnWidth);
                }
            }
        });
    }

    public static PopoutTextView getCurrentViewer() {
        return currEditor;
    }
    
    /**
     * Accepts a platform popup trigger, any click with Control held, or a right-button click, so
     * control-left-click also opens the menu.
     */
    public static boolean isCorrectMouseEvent(MouseEvent e) {
        if (e.isPopupTrigger() || e.isControlDown() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        } else {
            return false;
        }
        return true;
    }
    
    public static void launchExtendedView(Frame f, String title, String value, 
                                           boolean modal, boolean editable, 
                                           ISessionState prefs,
                                           boolean wrappable,
                                           int wrapColumnWidth) {
        // Each launch replaces currEditor, so an earlier non-modal viewer is no longer reachable
        // through getCurrentViewer.
        PopoutTextView pv = null;
        pv = new PopoutTextView(f, title, modal, value, editable,
                prefs, wrappable, wrapColumnWidth);
        currEditor = pv;
        SwingMisc.showDialogBox(f, pv, modal);
    }
    
    private static void doJTablePopup (final MouseEvent e, final Frame f, 
                                final String title, final boolean modal, 
                                final boolean editable,
                                final ISessionState prefs,
                                final boolean wrappable,
                                final int wrapColumnWidth) {


        // this would be better if you could append an extended option to the
        // cell editor for table cells, but such is not the case in Swing.
        JPopupMenu pop = new JPopupMenu();
        // The "lev" command is never checked; the listener below reacts to any action on this
        // item.
        JMenuItem mi = new JMenuItem("Launch Extended View...");
        mi.setActionCommand("lev");
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Row and column come from the original right-click, not from the menu click, and
                // a click outside any cell gives -1, which returns early before model conversion.
                JTable t = (JTable) e.getSource();
                int row = t.rowAtPoint(e.getPoint());
                int col = t.columnAtPoint(e.getPoint());
                if (row < 0 || col < 0) return;
                row = t.convertRowIndexToModel(row);
                col = t.convertColumnIndexToModel(col);
                TableModel tm = t.getModel();
                Object cell = tm.getValueAt(row, col);
                String val = cell == null ? "" : cell.toString();
                launchExtendedView(f, title, val, modal, editable, prefs, wrappable, wrapColumnWidth);
                // Same read-back as the menu action, but modal comes from the caller here: a modal
                // dialog has closed by now, a non-modal one writes back to the cell when it closes.
                final PopoutTextView pv = currEditor;
                // Final copies of the converted indices, for use inside the Runnable.
                final int r = row, c = col;
                Runnable writeBack = new Runnable() {
                    public void run() {
                        if (pv.editable && pv.changed) {
                            String txt = null;
                            try {
                                txt = pv.getText();
                            } catch (Exception x) {
                                cat.error("Problem in text editor", x);
                            }
                            if (txt == null) txt = "";
                            tm.setValueAt(txt, r, c);
                        }
                    }
                };
                // windowClosed fires after dispose, which done calls for both OK and Cancel, so a
                // non-modal edit is written back once the dialog goes away.
                if (modal)
                    writeBack.run();
                else
                    pv.addWindowListener(new WindowAdapter() {
                        public void windowClosed(WindowEvent we) {
                            writeBack.run();
                        }
                    });
            }
        });
        pop.add(mi);
        // The menu opens at the clicked point on the table that received the click.
        pop.show((Component) e.getSource(), e.getX(), e.getY());        
    }

    private static void doJTextPopup (final MouseEvent e,
                                      final String title,
                                      final boolean wrappable,
                                      final int wrapColumnWidth) {
        JPopupMenu pop = new JPopupMenu();
        JMenuItem mi = new JMenuItem("Launch Extended View...");
        mi.setActionCommand("lev");
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                JTextField t = (JTextField) e.getSource();
                // The frame is looked up from the field's ancestors, and the session state comes
                // from Dependencies rather than from a caller.
                Frame f = SwingMisc.findParentFrame(t);
                String val = t.getText();
                String useTitle = title;
                // A null title falls back to an editor or viewer label chosen by whether the field
                // is editable.
                if (useTitle == null) {
                    useTitle = t.isEditable() ? "Popout Text Editor" : "Popout Text Viewer";
                }
                // Always modal, and editable only if the text field is, so a read-only field is
                // never written back.
                launchExtendedView(f, useTitle, val, true, t.isEditable(), Dependencies.getSessionStateObj(), wrappable, wrapColumnWidth);
                if (currEditor.editable && currEditor.changed) {
                    String txt = null;
                    try {
                        txt = currEditor.getText();
                    } catch (Exception x) {
                        cat.error("Problem in text editor", x);
                    }
                    if (txt == null) txt = "";
                    t.setText(txt);
                }
            }
        });
        pop.add(mi);
        // The menu opens at the clicked point on the text field.
        pop.show((Component) e.getSource(), e.getX(), e.getY());        
    }
}
