/*
 * Lets the user pick a jar file's location with a label, a text field and a browse button, all
 * laid out on one grid row. setup prefills the field from the session state under prefName.
 * Pressing the button opens a file chooser filtered to jar files, starting at the field's path. An
 * approved choice is written into the field and checked by checkFile, and it is stored back under
 * prefName only when that check passes. Any failure is shown to the user as an error message.
 */
package com.obvelor.util.swing.panels;

import com.obvelor.util.Dependencies;
import com.obvelor.util.SimpleFileFilter;
import com.obvelor.util.StrUtil;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.swing.UserMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ToolsJarPanel
        extends JPanel
        implements ActionListener {
    private JTextField toolsTF;
    private JButton toolsB;
    /**
     * Used as the button label and, because a JButton's action command defaults to its text, also
     * as the command that actionPerformed matches.
     */
    private static String browseCmd = StrUtil.get("util.browsefs.b");
    /**
     * Session-state key that setup reads to prefill the field and that actionPerformed writes only
     * after a chosen jar passes checkFile.
     */
    private static String prefName = "lisa.tools.jar.loc";


    /**
     * Creates a new instance of ToolsJarPanel
     */
    public ToolsJarPanel() {
        // A failure while building is printed and swallowed, which can leave a partly built panel
        // whose toolsTF is still null.
        try {
            setup();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void setup() {
        // load placceholder value (may be null)
        String loc = (String) Dependencies.getSessionStateObj().getObjectFromState(prefName);

        setLayout(new BorderLayout(10, 10));

        GridBagConstraints gbc = new GridBagConstraints();
        GridBagLayout gridLayout = null;
        // One constraints object is reused for all three cells, so each cell sets gridx, weightx,
        // fill and gridwidth again; setConstraints keeps a copy, so later changes don't alter
        // earlier cells.
        gbc.insets = new Insets(5, 10, 5, 10);
        // default to normal component
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.WEST;

        JPanel p = new JPanel(new GridBagLayout());
        gridLayout = (GridBagLayout) p.getLayout();

        JLabel l = new JLabel(StrUtil.get("toolsjar.location.l") + " ");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gridLayout.setConstraints(l, gbc);
        p.add(l);

        toolsTF = new JTextField(25);
        toolsTF.setText(loc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        // Only the text field has weight, so it takes all the extra width while the label and the
        // button keep their preferred sizes.
        gbc.weightx = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        gridLayout.setConstraints(toolsTF, gbc);
        p.add(toolsTF);

        toolsB = new JButton(browseCmd);
        gbc.gridx = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        // REMAINDER ends the row with the button; gridy is still 0 from the text field's cell.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gridLayout.setConstraints(toolsB, gbc);
        p.add(toolsB);

        toolsB.addActionListener(this);

        add(p, BorderLayout.CENTER);
    }


    /**
     * Invoked when an action occurs.
     *
     */
    public void actionPerformed(final ActionEvent e) {
        if (e.getActionCommand().equals(browseCmd)) {

            // because toolTF may be null
            String cur = null;
            if (toolsTF != null) {
                cur = toolsTF.getText();
            }

            // basic default dir
            if (cur.length() == 0) {
                // An empty field starts the chooser in the running JRE's home directory.
                cur = System.getProperty("java.home");
            }


            try {
                File shownFile = null;

                JFileChooser chooser =
                        new JFileChooser(cur);

                chooser.addChoosableFileFilter(new SimpleFileFilter(new String[]{"jar"}, StrUtil.get("toolsjar.jarfilesdesc")));
                int option = chooser.showOpenDialog(this);

                if (option == chooser.APPROVE_OPTION) {
                    shownFile = chooser.getSelectedFile();
                    String newFile = shownFile.getAbsolutePath();
                    // The field shows the chosen path even when the check below fails, but in that
                    // case nothing is saved to the session state.
                    toolsTF.setText(newFile);

                    // Try to open it - if bad no save
                    if (!checkFile(newFile)) {
                        // Caught just below and reported to the user as an error dialog.
                        throw new Exception(StrUtil.get("toolsjar.fileaccessprob.exmsg"));
                    }

                    // Save in global state object
                    Dependencies.getSessionStateObj().putObjectInState(prefName, newFile);

                }
            }
            catch (Exception ex) {
                // The message is the general-problem text followed by a space and the exception's
                // own message.
                new UserMessage(this, UserMessage.ERROR_MSG,
                        ToolsJarDialog.title,
                        StrUtil.get("toolsjar.generalprob.errorex") +
                        " " +
                        ex.getMessage(),
                        ex).show();
            }
        }
    }


    private boolean checkFile(String fn) {
        InputStream in = null;
        boolean ok = false;
        try {
            in = StreamHelp.fileOpener(fn);
            // A file that opens but reports no available bytes, such as an empty file, is rejected
            // just like one that throws while opening.
            ok = in.available() > 0;
            in.close();
        }
        catch (Exception ex) {
            // unreadable file counts as bad
        }
        return ok;
    }


    /**
     * Gets the filePath attribute of the ToolsJarPanel object
     *
     * @return The filePath value
     */
    public String getFilePath() {
        return toolsTF.getText();
    }


    /**
     * Sets the filePath attribute of the ToolsJarPanel object
     *
     * @param path The new filePath value
     */
    public void setFilePath(String path) {
        toolsTF.setText(path);
    }

}
