/*
 * Search prompt with one text field and Search and Cancel buttons. doSearchDlg builds the layout
 * through render, shows the dialog with SwingMisc.showDialogBox, then reads the cancel flag and
 * the field text to return the search string or null. The last text confirmed with Search is kept
 * in a static field shared by every instance and is used to prefill the field next time.
 */
package com.obvelor.util.swing;

import com.obvelor.util.swing.controls.ITKOTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A simple search dialog.
 * Simple means that the user can only search for some text.
 */
public class SimpleSearchDialog extends JDialog {

    private JLabel searchLabel     = new JLabel("Search For :");
    private JTextField searchTF    = new ITKOTextField(10);
    private JButton okb            = new JButton("Search");
    private JButton cancelb        = new JButton("Cancel");

    private boolean cancel         = false;
    /**
     * Shared by all instances; it is changed only by the Search button or setLastSearch, never by
     * Cancel.
     */
    private static String lastSearch = "";


    /**
     * Returns null when cancelled or when the field is empty; otherwise it returns the typed text,
     * so typing "abc" and pressing Search returns "abc" and stores it as lastSearch.
     */
    public String doSearchDlg(Component parent) {

        render();
        SwingMisc.showDialogBox(parent, this, true);
        if (isCancel() || searchTF.getText().length()==0) return null;
        return searchTF.getText();

    }

    /**
     * Render the GUI
     */
    protected void render() {

        JPanel center;
        JPanel buttons;

        JPanel p = new JPanel(new BorderLayout(10,10));

        center = new JPanel( new FlowLayout(FlowLayout.RIGHT ) );
        center.setBorder( Borders.createGroupBox("Search") );

        center.add(searchLabel);
        center.add(searchTF);
        // The field is prefilled from the shared lastSearch, so reopening after a search shows the
        // previous text.
        searchTF.setText(SimpleSearchDialog.lastSearch);
        p.add(center,BorderLayout.CENTER);

        buttons = new JPanel( new FlowLayout(FlowLayout.RIGHT ) );
        buttons.setBorder( Borders.createGroupBox(null) );

        buttons.add(okb);
        okb.addActionListener( new ActionListener() {public void actionPerformed(ActionEvent e) {
            // Clearing the field and pressing Search stores an empty lastSearch, and doSearchDlg
            // then returns null.
            SimpleSearchDialog.lastSearch = searchTF.getText();
            cancel=false;
            dispose();
        }});

        buttons.add(cancelb);
        cancelb.addActionListener( new ActionListener() {public void actionPerformed(ActionEvent e) {
            cancel=true;
            dispose();
        }});

        p.add(buttons,BorderLayout.SOUTH);
        // Components are read from the fields here, so the setters below change the layout only if
        // they are called before render.
        this.setContentPane(p);
        // Enter and Escape handling is attached to the Search and Cancel buttons through the
        // ITKODialog helpers.
        ITKODialog.addEnterToButton(okb);
        ITKODialog.addEscToButton(cancelb);

    }

    public JLabel getSearchLabel() {
        return searchLabel;
    }

    public void setSearchLabel(JLabel searchLabel) {
        this.searchLabel = searchLabel;
    }

    public JTextField getSearchTF() {
        return searchTF;
    }

    public void setSearchTF(JTextField searchTF) {
        this.searchTF = searchTF;
    }

    public JButton getOkb() {
        return okb;
    }

    public void setOkb(JButton okb) {
        this.okb = okb;
    }

    public JButton getCancelb() {
        return cancelb;
    }

    public void setCancelb(JButton cancelb) {
        this.cancelb = cancelb;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * Instance accessors for the static lastSearch, so setLastSearch affects every dialog.
     */
    public String getLastSearch() {
        return lastSearch;
    }

    public void setLastSearch(String lastSearch) {
        SimpleSearchDialog.lastSearch = lastSearch;
    }

    /**
     * Demo entry point that shows the dialog with no parent, prints the result or "null", and
     * exits.
     */
    public static void main(String args[]) {
        try {
            SimpleSearchDialog dlg = new SimpleSearchDialog();
            String s = dlg.doSearchDlg(null);
            System.out.println("Got back "+((s==null) ? "null" : s));
            System.exit(0);
        }catch (Exception ex) {
            System.out.println("Exception "+ex);
        }
    }
}
