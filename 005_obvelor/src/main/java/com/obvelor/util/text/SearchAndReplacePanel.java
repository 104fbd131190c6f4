package com.obvelor.util.text;

import com.obvelor.util.Dependencies;
import com.obvelor.util.ISessionState;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.PrefillCombo;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One shared panel and dialog per JVM; callers read the outcome of the last button press through
 * the is* getters.
 */
public class SearchAndReplacePanel extends JPanel implements ActionListener {
    protected static Log cat = LogFactory.getLog("com.obvelor.util.text.SearchAndReplacePanel");
    /**
     * Set only by the constructor, so only the first ISessionState given to
     * getSearchAndReplacePanel is ever used; with none, the program's session state.
     */
    private static ISessionState prefs;

    // singleton instance (TBD: do we need many of these ???)
    private static SearchAndReplacePanel singleton = null;

    // JDialog w/ the singleton embedded
    private static JDialog jd = null;

    // state of closure
    private static boolean replace = false;
    /**
     * Both flags are static and hold the outcome of the most recent close; showDialog resets them
     * to canceled before each showing.
     */
    private static boolean cancelAction = false;

    // MRU lists of search and replace text from last entered values
    private static String SEARCHTXT_KEY = "sarp.searches";
    private static String REPLACEXT_KEY = "sarp.replaces";

    private PrefillCombo searchPC;
    private PrefillCombo replacePC;
    private JCheckBox useCase;
    private JCheckBox regEx;
    private JRadioButton selected;
    private JRadioButton global;
    private JButton replaceB;

    /**
     * singletone access
     *
     * @param p prefs for state saves
     * @return singleton
     */
    public static SearchAndReplacePanel getSearchAndReplacePanel(final ISessionState p) {
        // Later calls return the first instance and ignore p.
        if (singleton == null) {
            singleton = new SearchAndReplacePanel(p);
        }
        return singleton;
    }

    // wrappers to API

    /**
     * show this singleton as a dialog
     *
     * @param parent parent
     */
    public void showDialog(final Component parent) {
        // The dialog is built once and reused; showing it again after dispose in actionPerformed
        // is allowed.
        if (jd == null) {
            jd = new JDialog();
            jd.setTitle("Search and Replace");
            jd.getContentPane().setLayout(new BorderLayout());
            jd.getContentPane().add(singleton, BorderLayout.CENTER);
        }
        replace = false;
        cancelAction = true;
        SwingMisc.showDialogBox(parent, jd, true);
        searchPC.getComponent().requestFocus();
    }

    /**
     * query for search text
     *
     * @return text to search for
     */
    public String getSearchText() {
        return searchPC.getText();
    }

    /**
     * query for replacementtext
     *
     * @return replacement text
     */
    public String getReplaceText() {
        return replacePC.getText();
    }

    /**
     * bool if scope is the selected index only
     *
     * @return selected text panel only ?
     */
    public boolean isSearchForSelectedTextOnly() {
        return selected.isSelected();
    }

    /**
     * bool if case sensitive
     *
     * @return case sensitivity
     */
    public boolean isCaseSensitive() {
        return useCase.isSelected();
    }

    /**
     * bool if regex
     *
     * @return regex
     */
    public boolean isRegEx() {
        return regEx.isSelected();
    }

    /**
     * if not the action then it's the search (double dubious)
     *
     * @return true if replace was chosen and not canceled
     */
    public boolean isReplaceAction() {
        // Cancel wins over replace.
        if (isCanceled()) {
            return false;
        }
        return replace;
    }

    /**
     * bool if user canceled more than input
     *
     * @return cancelled action
     */
    public boolean isCanceled() {
        // True after Close or any command other than "search" or "replace".
        return cancelAction;
    }

    // construction

    private SearchAndReplacePanel(final ISessionState p) {
        prefs = p != null ? p : Dependencies.getSessionStateObj();
        setUp();
    }

    private void setUp() {
        setLayout(new BorderLayout());
        add(getTextPanel(), BorderLayout.NORTH);
        add(getOptionsPanel(), BorderLayout.EAST);
        add(getScopePanel(), BorderLayout.WEST);
        add(getButtons(), BorderLayout.SOUTH);
    }

    private JPanel getTextPanel() {
        JPanel pa = new JPanel(new GridLayout(2, 1, 0, 5));
        JPanel pb = new JPanel(new GridLayout(2, 1, 0, 5));
        // Both combos read the same prefs and system properties; the keys keep separate MRU lists.
        searchPC = new PrefillCombo(SEARCHTXT_KEY, System.getProperties(), prefs, true, pb);
        replacePC = new PrefillCombo(REPLACEXT_KEY, System.getProperties(), prefs, true, pb);

        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(Borders.createOuterBox());
        pa.add(new JLabel("Search: ", SwingConstants.LEFT));
        pb.add(searchPC.getComponent());
        pa.add(new JLabel("Replace: ", SwingConstants.LEFT));
        pb.add(replacePC.getComponent());
        JPanel hold = new JPanel(new BorderLayout());
        hold.add(pa, BorderLayout.WEST);
        hold.add(pb, BorderLayout.CENTER);
        p.add(hold, BorderLayout.NORTH);

        // Empty CENTER filler takes the extra space, so the content in NORTH keeps its preferred
        // height.
        JPanel tmp = new JPanel();
        p.add(tmp, BorderLayout.CENTER);

        return p;
    }

    private JPanel getOptionsPanel() {
        useCase = new JCheckBox(" Case Sensitive ");
        regEx = new JCheckBox(" Regular Expression ");
        JPanel pa = new JPanel(new GridLayout(2, 1, 0, 0));
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(Borders.createGroupBox("Options"));
        pa.add(useCase);
        pa.add(regEx);
        JPanel hold = new JPanel(new BorderLayout());
        hold.add(pa, BorderLayout.CENTER);
        p.add(hold, BorderLayout.NORTH);

        JPanel tmp = new JPanel();
        p.add(tmp, BorderLayout.CENTER);

        return p;
    }

    private JPanel getScopePanel() {
        selected = new JRadioButton(" Selected Text ");
        global = new JRadioButton(" Global ");
        ButtonGroup bg = new ButtonGroup();
        bg.add(selected);
        bg.add(global);
        JPanel pa = new JPanel(new GridLayout(2, 1, 0, 0));
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(Borders.createGroupBox("Scope"));
        pa.add(selected);
        pa.add(global);
        // Global scope is the default.
        global.setSelected(true);
        JPanel hold = new JPanel(new BorderLayout());
        hold.add(pa, BorderLayout.CENTER);
        p.add(hold, BorderLayout.NORTH);

        JPanel tmp = new JPanel();
        p.add(tmp, BorderLayout.CENTER);

        return p;
    }

    private JPanel getButtons() {
        JPanel holder = new JPanel(new BorderLayout(0, 0));
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton f = new JButton("Find");
        // actionPerformed tests these command strings, not the button labels.
        f.setActionCommand("search");
        f.addActionListener(this);
        ITKODialog.addEnterToButton(f);
        replaceB = new JButton("Replace");
        replaceB.setActionCommand("replace");
        replaceB.addActionListener(this);
        JButton c = new JButton("Close");
        c.setActionCommand("close");
        c.addActionListener(this);
        ITKODialog.addEscToButton(c);

        p.add(f);
        p.add(replaceB);
        p.add(c);

        // enter/esc actions
        ITKODialog.assignEnterEscButtons(this, f, c);

        JLabel nextMsg = new JLabel("Use F3 key to \"find next\"", JLabel.CENTER);
        holder.add(p, BorderLayout.SOUTH);
        holder.add(nextMsg, BorderLayout.NORTH);
        return holder;
    }

    public void actionPerformed(final ActionEvent e) {
        String cmd = e.getActionCommand();
        cat.debug("search-replace dialog cmd = " + cmd);
        System.out.println("search-replace dialog cmd = " + cmd);

        // "replace" and "search" clear the cancel flag; any other command counts as a cancel.
        if (cmd.equals("replace")) {
            replace = true;
            cancelAction = false;
        } else if (cmd.equals("search")) {
            replace = false;
            cancelAction = false;
        } else {
            replace = false;
            cancelAction = true;
        }
        // Every command closes the dialog, so the caller sees a single result per showing.
        jd.setVisible(false);
        jd.dispose();
    }

    // api

    /**
     * used to embed
     *
     * @param b enable ?
     */
    public void setSearchAndReplaceEnabled(final boolean b) {
        // Disabling replace leaves Find working, for search-only use.
        replaceB.setEnabled(b);
        replacePC.setEnabled(b);
    }

}
