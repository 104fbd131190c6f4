/*
 * Wraps a styled text pane with syntax colouring, a caret status display, and search and replace.
 * Each document edit schedules at most one later recolouring, which runs the Tokenizer over the
 * whole text and applies one style to each run of equal token kinds. Key bindings from the
 * settings' input handler and the tool-bar buttons reach searchAndReplace and findNext by action
 * name through the pane's action map. Those two methods share the last search in three fields. The
 * inner Editor decides line wrapping from the wrappable flag and the wrap column width.
 */
package com.obvelor.util.text;

import com.obvelor.util.ISessionState;
import com.obvelor.util.text.tokens.TokenStyle;
import com.obvelor.util.text.tokens.Tokenizer;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A text editor that colours its text with a Tokenizer, with an editing tool bar (search and
 * replace, find next) and a status panel (caret line and column, search results). Colours and
 * keys come from Settings.getDefaults().
 */
public class SourceEditorPane extends JPanel implements DocumentListener, CaretListener {
    protected static Log cat = LogFactory.getLog("com.obvelor.util.text.SourceEditorPane");

    private Settings settings = Settings.getDefaults();
    private Editor text = new Editor();
    private Tokenizer tokenizer;
    private ISessionState prefs;
    private boolean wrappable;
    private int wrapColumnWidth;
    /**
     * Set from the moment a recolouring is scheduled until it runs, so a burst of edits queues
     * only one run.
     */
    private boolean colourPending;
    private JToolBar toolBar;
    private JPanel statusPanel;
    private JLabel position = new JLabel(" ");
    private JLabel message = new JLabel(" ");

    // the last search, repeated by find next
    private String lastFind;
    private boolean lastCase;
    private boolean lastRegEx;

    public SourceEditorPane() {
        super(new BorderLayout());
        text.setFont(new Font("monospaced", Font.PLAIN, 12));
        text.setCaretColor(settings.caretColor);
        text.setEditable(settings.editable);
        text.getDocument().addDocumentListener(this);
        text.addCaretListener(this);
        // The input map stores only action names, which are looked up when a key is pressed, so
        // the bindings can be installed before the actions below are put in the action map.
        settings.inputHandler.install(text);
        text.getActionMap().put(DefaultInputHandler.FIND, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                searchAndReplace();
            }
        });
        text.getActionMap().put(DefaultInputHandler.FIND_NEXT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                findNext();
            }
        });
        JScrollPane scroll = new JScrollPane(text);
        // Painting the viewport in the pane's background keeps the empty area below short text the
        // same colour as the text.
        scroll.getViewport().setBackground(text.getBackground());
        // Estimates eight by sixteen pixels per character cell; for example, 80 columns and 25
        // rows give 640 by 400.
        scroll.setPreferredSize(new Dimension(settings.cols * 8, settings.rows * 16));
        add(scroll, BorderLayout.CENTER);
    }

    public void setTokenizer(Tokenizer tokenizer) {
        this.tokenizer = tokenizer;
        // Colours at once, so text already in the pane is coloured as soon as a tokenizer is set.
        colour();
    }

    /**
     * @param prefs where the search dialog keeps its lists of recent searches
     */
    public void setPrefsObject(ISessionState prefs) {
        this.prefs = prefs;
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    /**
     * @param wrappable whether long lines wrap, at the wrap column width or else at the window's width
     */
    public void setWrappable(boolean wrappable) {
        this.wrappable = wrappable;
        // revalidate makes the viewport ask Editor again for its width tracking and preferred
        // size, and both read these fields.
        text.revalidate();
    }

    public void setWrapColumnWidth(int wrapColumnWidth) {
        this.wrapColumnWidth = wrapColumnWidth;
        text.revalidate();
    }

    public void setText(String t) {
        text.setText(t);
    }

    public void setCaretPosition(int pos) {
        text.setCaretPosition(pos);
    }

    public Document getDocument() {
        return text.getDocument();
    }

    public int getDocumentLength() {
        return text.getDocument().getLength();
    }

    public JToolBar getEditingToolBar() {
        // Built on the first request and kept, so every later call returns the same tool bar.
        if (toolBar == null) {
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.add(button("Find...", "Search and replace (Ctrl-F)", DefaultInputHandler.FIND));
            toolBar.add(button("Find Next", "Find the next match (F3)", DefaultInputHandler.FIND_NEXT));
        }
        return toolBar;
    }

    public JPanel getStatusPanel() {
        if (statusPanel == null) {
            statusPanel = new JPanel(new BorderLayout());
            statusPanel.add(message, BorderLayout.CENTER);
            statusPanel.add(position, BorderLayout.EAST);
            // Fills the position label at once; caretUpdate does not read its event, so null is
            // allowed.
            caretUpdate(null);
        }
        return statusPanel;
    }

    private JButton button(String label, String tip, final String actionName) {
        return Settings.getButton(getClass(), label, tip, null, actionName, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Running the named action makes the button do exactly what the key does; focus
                // then goes back to the text so typing continues there.
                text.getActionMap().get(actionName).actionPerformed(e);
                text.requestFocus();
            }
        }, null, null, new Insets(1, 4, 1, 4), null, null, null, true);
    }

    // colouring

    public void insertUpdate(DocumentEvent e) {
        colourLater();
    }

    public void removeUpdate(DocumentEvent e) {
        colourLater();
    }

    /**
     * Ignoring attribute changes matters: colour() itself changes attributes, and scheduling on
     * those would recolour without end.
     */
    public void changedUpdate(DocumentEvent e) {
        // attribute changes, made by colour() itself
    }

    /**
     * The document can't be changed while it notifies its listeners, so colouring waits.
     */
    private void colourLater() {
        // Nothing is scheduled without a tokenizer. While a run is pending, later edits need no
        // run of their own, because that run reads the whole text when it starts.
        if (tokenizer != null && !colourPending) {
            colourPending = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    colour();
                }
            });
        }
    }

    private void colour() {
        // Cleared at the start so that the next edit schedules a fresh run.
        colourPending = false;
        if (tokenizer == null) {
            return;
        }
        StyledDocument doc = text.getStyledDocument();
        String all = getAllText();
        // One kind per character; each kind indexes settings.styles, so every kind must be smaller
        // than that array's length.
        byte[] kinds = tokenizer.tokenize(all);
        TokenStyle[] styles = settings.styles;
        int start = 0;
        // i goes one past the end so the last run is also written. For example, kinds 0,0,2,2,2,1
        // give the runs at 0 for 2, at 2 for 3 and at 5 for 1. Empty text gives no runs.
        for (int i = 1; i <= kinds.length; i++) {
            if (i == kinds.length || kinds[i] != kinds[start]) {
                // The final true replaces the run's attributes rather than merging them, so bold
                // or italic from an earlier kind does not linger.
                doc.setCharacterAttributes(start, i - start, styles[kinds[start]].getAttributes(), true);
                start = i;
            }
        }
    }

    private String getAllText() {
        try {
            return text.getDocument().getText(0, getDocumentLength());
        } catch (BadLocationException e) {
            // If the read fails, colouring and searching see empty text instead of an exception.
            return "";
        }
    }

    // status

    public void caretUpdate(CaretEvent e) {
        Element root = text.getDocument().getDefaultRootElement();
        int dot = text.getCaretPosition();
        int line = root.getElementIndex(dot);
        int col = dot - root.getElement(line).getStartOffset();
        position.setText("Line " + (line + 1) + ", Col " + (col + 1) + " ");
    }

    // search and replace

    /**
     * Asks for the search, then finds the next match after the caret or replaces every match in
     * the scope chosen.
     */
    private void searchAndReplace() {
        SearchAndReplacePanel sarp = SearchAndReplacePanel.getSearchAndReplacePanel(prefs);
        sarp.setSearchAndReplaceEnabled(text.isEditable());
        sarp.showDialog(this);
        // A cancelled dialog or an empty search leaves the last search as it was, so find next
        // keeps repeating the previous one.
        if (sarp.isCanceled() || sarp.getSearchText() == null || sarp.getSearchText().length() == 0) {
            return;
        }
        lastFind = sarp.getSearchText();
        lastCase = sarp.isCaseSensitive();
        lastRegEx = sarp.isRegEx();
        int from = 0;
        int to = getDocumentLength();
        // The selection becomes the scope; when nothing is selected both ends equal the caret, so
        // the scope is empty.
        if (sarp.isSearchForSelectedTextOnly()) {
            from = text.getSelectionStart();
            to = text.getSelectionEnd();
        }
        if (sarp.isReplaceAction()) {
            replaceAll(sarp.getReplaceText(), from, to);
        } else {
            // The search starts at the caret unless the caret lies before the scope; for example,
            // with scope 10 to 50 and the caret at 4, it starts at 10.
            find(Math.max(from, text.getCaretPosition()), to);
        }
    }

    private void findNext() {
        if (lastFind == null) {
            searchAndReplace();
        } else {
            // Starting at the selection's end skips the match the last find selected; the search
            // runs to the document's end and does not wrap around.
            find(text.getSelectionEnd(), getDocumentLength());
        }
    }

    /**
     * The matches of the last search in the text from start up to end; null if the search is no
     * valid expression.
     */
    private IMatcher matcher(String all, int start, int end, String replace) {
        String pattern = lastFind;
        // A plain search escapes each character that is not a letter or digit, so "a.b" becomes
        // a\.b and matches only itself.
        if (!lastRegEx) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < lastFind.length(); i++) {
                char c = lastFind.charAt(i);
                if (!Character.isLetterOrDigit(c)) sb.append('\\');
                sb.append(c);
            }
            pattern = sb.toString();
        }
        try {
            RE re = new RE(pattern, lastCase ? 0 : RE.REG_ICASE);
            // Cutting the text at end keeps matches inside the scope; start is where the search
            // for matches begins.
            return new REMatcher(re.getAllMatches(all.substring(0, end), start), lastFind, replace);
        } catch (REException e) {
            message.setText("Bad expression: " + e.getMessage());
            return null;
        }
    }

    private void find(int from, int to) {
        IMatcher m = matcher(getAllText(), from, to, null);
        if (m == null) {
            return;
        }
        // Only the first match is used; r holds its start and end offsets.
        int[] r = m.nextMatch(null, false);
        if (r == null) {
            message.setText("Not found: " + lastFind);
            return;
        }
        message.setText(" ");
        // Selecting the match moves the selection end there, and find next resumes from that
        // point.
        text.select(r[0], r[1]);
    }

    private void replaceAll(String replace, int from, int to) {
        // A read-only pane is never changed, even when the dialog asked for a replace.
        if (!text.isEditable()) {
            return;
        }
        String all = getAllText();
        IMatcher m = matcher(all, from, to, replace);
        if (m == null) {
            return;
        }
        Document doc = text.getDocument();
        // All matches come from the text as it was before any change, so each later match is moved
        // by the total length change of the earlier replacements; for example, replacing "ab" with
        // "xyz" at 0 and 5 puts the second replacement at 6.
        int shift = 0;
        int count = 0;
        try {
            for (int[] r = m.nextMatch(null, false); r != null; r = m.nextMatch(null, false)) {
                // The replacement is built from the match's original text, not from the changed
                // document.
                String with = m.substitute(all.substring(r[0], r[1]));
                doc.remove(r[0] + shift, r[1] - r[0]);
                doc.insertString(r[0] + shift, with, null);
                shift += with.length() - (r[1] - r[0]);
                count++;
            }
        } catch (Exception e) {
            // A failure stops at that match; the replacements already made stay, and the message
            // counts only those.
            cat.error("Replace failed", e);
        }
        message.setText("Replaced " + count + " of " + lastFind);
    }

    /**
     * The text pane: it wraps long lines only when the editor is wrappable, at the wrap column
     * width when one is set.
     */
    private class Editor extends JTextPane {
        public boolean getScrollableTracksViewportWidth() {
            // Tracking the viewport width makes the pane exactly as wide as the view, so lines
            // wrap at the window edge. Wrappable with a column width returns false, so the pane
            // keeps the width from getPreferredSize and wraps there. When not wrappable, the pane
            // fills the view only while its text fits; otherwise it grows wider and scrolls
            // sideways.
            if (wrappable && wrapColumnWidth <= 0) {
                return true;
            }
            if (wrappable) {
                return false;
            }
            return getParent() == null || getUI().getPreferredSize(this).width <= getParent().getWidth();
        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            if (wrappable && wrapColumnWidth > 0) {
                Insets in = getInsets();
                // The width comes from the advance of 'm'; for example, 80 columns of 7 pixels
                // plus 2-pixel insets on each side give 564.
                d.width = wrapColumnWidth * getFontMetrics(getFont()).charWidth('m') + in.left + in.right;
            }
            return d;
        }
    }
}
