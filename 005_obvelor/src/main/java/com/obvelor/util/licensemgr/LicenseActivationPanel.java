/*
 * Shows a dialog for editing the license server URL, domain, user name and password held in a
 * shared LicenseSettings. Its buttons edit proxy settings, verify the typed values, clear the
 * fields, accept or cancel. The static doLicenseActivationPanel builds the panel, registers one
 * listener, runs setup and then returns shouldContinue, which only OK sets to true. Edits go into
 * the caller's own LicenseSettings object. A copy is taken before each edit, and listeners receive
 * a LicenseSettingsUpdateEvent only when equals shows that a value changed.
 */
package com.obvelor.util.licensemgr;

import com.obvelor.util.license.LicenseFactory;
import com.obvelor.util.license.LicenseSettings;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.UserMessage;
import com.obvelor.util.swing.controls.ITKOTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LicenseActivationPanel extends JPanel {

    private JTextField licenseServer;
    private JTextField domain;
    private JTextField userName;
    private JTextField password;
    /**
     * Shared with the caller and changed in place by the OK button and by the proxy settings
     * dialog, so the caller sees accepted values even without an event.
     */
    private LicenseSettings licenseSettings;
    private String productAppName;
    private String productVersion;
    private JDialog dialogue;
    private List updateListenerList = new ArrayList();
    /**
     * Only the OK handler sets this to true; Cancel leaves it false.
     */
    private boolean shouldContinue;

    /**
     * Adds the listener before setup runs, so it is registered before any button can fire an
     * event.
     */
    public static boolean doLicenseActivationPanel(Component owner, LicenseSettings licenseSettings,
                                                   LicenseSettingsUpdateListener listener,
                                                   String productAppName, String productVersion) {

        LicenseActivationPanel licenseActivationPanel = new LicenseActivationPanel(licenseSettings, productAppName, productVersion);
        licenseActivationPanel.addLicenseSettingsUpdateListener(listener);
        licenseActivationPanel.setup(owner);
        return licenseActivationPanel.shouldContinue;
    }

    public LicenseActivationPanel(LicenseSettings licenseSettings, String productAppName, String productVersion) {
        this.productAppName = productAppName;
        this.productVersion = productVersion;
        this.licenseSettings = licenseSettings;
    }

    private void setup(Component owner) {

        JFrame frame = null;

        // With no owner, a 10 by 10 centered frame is created only to serve as the dialog's
        // parent.
        if (owner == null) {
            frame = new JFrame();
            frame.setSize(10,10);
            SwingMisc.centerWindow(frame);
            owner = frame;
        }

        licenseServer = new ITKOTextField(licenseSettings.getUrl(), 40);
        domain = new ITKOTextField(licenseSettings.getDomain(), 40);
        userName = new ITKOTextField(licenseSettings.getUserName(), 40);
        password = new JPasswordField(licenseSettings.getPassword(), 40);

        JLabel msg = new JLabel("License Acquisition");
        msg.setBorder(Borders.createGroupBox(null));
        licenseServer.setEditable(true);
        domain.setEditable(true);
        userName.setEditable(true);
        password.setEditable(true);

        JPanel panel = new JPanel(new BorderLayout());

        JPanel textFieldPanel = new JPanel(new GridBagLayout());
        GridBagHelper.addRow2GB(textFieldPanel, new JLabel("License Server: "), licenseServer);
        GridBagHelper.addRow2GB(textFieldPanel, new JLabel("Domain: "), domain);
        GridBagHelper.addRow2GB(textFieldPanel, new JLabel("User Name: "), userName);
        GridBagHelper.addRow2GB(textFieldPanel, new JLabel("Password: "), password);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.setBorder(Borders.createGroupBox(null));

        JButton proxySettingsButton = new JButton("Proxy Settings...");
        proxySettingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                proxySettings();
            }

        });
        buttons.add(proxySettingsButton);

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The copy must be taken before the setters run. Because licenseSettings is
                // changed in place, a comparison made afterwards could never detect a change. For
                // example, editing only the domain makes equals false and fires one event, while
                // pressing OK with nothing edited fires none.
                LicenseSettings oldSettings = new LicenseSettings(licenseSettings);

                licenseSettings.setUrl(licenseServer.getText());
                licenseSettings.setDomain(domain.getText());
                licenseSettings.setUserName(userName.getText());
                licenseSettings.setPassword(password.getText());
            
                if (!licenseSettings.equals(oldSettings)) {
                    fireLicenseSettingsEvent(licenseSettings);
                }

                shouldContinue = true;
                dialogue.dispose();
            }

        });
        buttons.add(ok);


        JButton verifySettingsButton = new JButton("Verify Settings");
        verifySettingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                verifyCredentials();
            }

        });
        buttons.add(verifySettingsButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelRequest();
            }

        });
        buttons.add(cancelButton);

        JButton clearButton = new JButton("Clear Settings");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears only the text fields. licenseSettings keeps its values until OK copies
                // the blank fields in, after which its minimumSet would be false.
                licenseServer.setText("");
                domain.setText("");
                userName.setText("");
                password.setText("");
            }

        });
        buttons.add(clearButton);

        panel.add(msg, BorderLayout.NORTH);
        panel.add(textFieldPanel, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        
        // The dialog is created last, after the handlers that dispose it are built. Those handlers
        // run only once it is shown, by which time this field is set.
        this.dialogue = ITKODialog.makeDialog(owner);
        dialogue.setContentPane(panel);
        dialogue.setTitle("Example License Manager");
        SwingMisc.showDialogBox(dialogue);
    }

    /**
     * Proxy edits go straight into licenseSettings, so they are kept and announced even if this
     * dialog is later cancelled. An event fires only when the sub-dialog returns true and a value
     * actually changed.
     */
    private void proxySettings() {
        LicenseSettings oldSettings = new LicenseSettings(licenseSettings);

        if (LicenseActivationProxySettingsPanel.doLicenseActivationProxySettingsPanel(this, licenseSettings) &&
            !licenseSettings.equals(oldSettings)) {
            fireLicenseSettingsEvent(licenseSettings);
        }
    }

    /**
     * Copies the stored settings, proxy values included, then overlays the four text fields. The
     * check therefore pairs the current proxy settings with the typed credentials, and the stored
     * settings are left untouched. The outcome is shown to the user, and the return value reports
     * success.
     */
    private boolean verifyCredentials() {

        LicenseSettings testSettings = new LicenseSettings(licenseSettings);

        testSettings.setUrl(licenseServer.getText());
        testSettings.setDomain(domain.getText());
        testSettings.setUserName(userName.getText());
        testSettings.setPassword(password.getText());

        try {
            LicenseFactory.verifyCredentials(testSettings, productAppName, productVersion);
            new UserMessage(this, UserMessage.INFO_MSG, "License Activation Message", "The license information provided has been verified.", null).show();
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            new UserMessage(this, UserMessage.ERROR_MSG, "License Activation Error", "Cannot find the license server " + testSettings.getUrl() + ".  " +
                     "You may need to change your license server setting,  set or change proxy server settings or change " +
                     "firewall settings on your machine.", e).show();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            new UserMessage(this, UserMessage.ERROR_MSG, "License Activation Error", "That license is not valid, please change the settings and try again.", e).show();
            return false;
        }
    }


    /**
     * ArrayList allows duplicates, so a listener added twice is notified twice, and remove drops
     * only one copy.
     */
    public synchronized void addLicenseSettingsUpdateListener(LicenseSettingsUpdateListener l) {
        updateListenerList.add(l);
    }

    public synchronized void removeLicenseSettingsUpdateListener(LicenseSettingsUpdateListener l) {
        updateListenerList.remove(l);
    }

    /**
     * Calls each listener in turn on the calling thread while holding this panel's lock. Every
     * listener gets the same event object, which carries the live licenseSettings instance.
     */
    private synchronized void fireLicenseSettingsEvent(LicenseSettings licenseSettings) {
        LicenseSettingsUpdateEvent event = new LicenseSettingsUpdateEvent(this, licenseSettings);
        Iterator listeners = updateListenerList.iterator();
        while (listeners.hasNext()) {
            ((LicenseSettingsUpdateListener) listeners.next()).licenseSettingsReceived(event);
        }
    }

    /**
     * Closes without copying the text fields, so unsaved edits are dropped and shouldContinue
     * stays false.
     */
    private void cancelRequest() {
        dialogue.dispose();
    }
}
