/*
 * Builds a proxy settings form seeded from a LicenseSettings, shows it in a dialog, and on OK
 * writes the edited values back. The static entry point creates the panel, lets setup build the
 * fields, buttons and dialog, and then reports shouldContinue. Only the OK handler sets that flag;
 * Cancel leaves both the settings and the flag unchanged.
 */
package com.obvelor.util.licensemgr;

import com.obvelor.util.StrUtil;
import com.obvelor.util.license.LicenseSettings;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.controls.ITKOTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog for the HTTP proxy through which the license server is reached: whether to use one, its
 * host, port, user name and password. On OK the values are written into the given LicenseSettings
 * object itself.
 */
public class LicenseActivationProxySettingsPanel extends JPanel {

    private LicenseSettings licenseSettings;
    private JCheckBox useProxy;
    private JTextField host;
    private JTextField port;
    private JTextField userName;
    private JTextField password;
    /**
     * Created at the end of setup. The button handlers dispose it, and they can only run once the
     * dialog is shown, which happens after it is assigned.
     */
    private JDialog dialogue;
    private boolean shouldContinue;

    /**
     * @return true if OK was pressed
     */
    public static boolean doLicenseActivationProxySettingsPanel(Component owner, LicenseSettings licenseSettings) {
        LicenseActivationProxySettingsPanel p = new LicenseActivationProxySettingsPanel(licenseSettings);
        p.setup(owner);
        return p.shouldContinue;
    }

    public LicenseActivationProxySettingsPanel(LicenseSettings licenseSettings) {
        this.licenseSettings = licenseSettings;
    }

    private void setup(Component owner) {
        // The box is ticked only when the stored flag is Boolean.TRUE; a null flag shows unticked.
        useProxy = new JCheckBox("Use an HTTP proxy server", Boolean.TRUE.equals(licenseSettings.getUseHttpProxyServer()));
        host = new ITKOTextField(licenseSettings.getHttpProxyServer(), 30);
        Integer p = licenseSettings.getHttpProxyPort();
        // A null or negative stored port shows as an empty field: -1 gives an empty field, and
        // 3128 gives "3128".
        port = new ITKOTextField(p == null || p.intValue() < 0 ? "" : p.toString(), 6);
        userName = new ITKOTextField(licenseSettings.getHttpProxyUserName(), 30);
        password = new JPasswordField(licenseSettings.getHttpProxyPassword(), 30);

        JPanel fields = new JPanel(new GridBagLayout());
        GridBagHelper.addRow2GB(fields, useProxy);
        GridBagHelper.addRow2GB(fields, new JLabel("Proxy Server: "), host);
        GridBagHelper.addRow2GB(fields, new JLabel("Proxy Port: "), port);
        GridBagHelper.addRow2GB(fields, new JLabel("Proxy User Name: "), userName);
        GridBagHelper.addRow2GB(fields, new JLabel("Proxy Password: "), password);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.setBorder(Borders.createGroupBox(null));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                licenseSettings.setUseHttpProxy(Boolean.valueOf(useProxy.isSelected()));
                // Empty host, user and password fields are stored as null rather than as empty
                // strings. With no host, LicenseFactory.send goes direct even when the box is
                // ticked.
                licenseSettings.setHttpProxyServer(StrUtil.isEmpty(host.getText()) ? null : host.getText());
                // An empty field stores null. Text that isn't a number is read with -1 as
                // safeIntValue's fallback, and send later treats a null or negative port as 80.
                licenseSettings.setHttpProxyPort(StrUtil.isEmpty(port.getText()) ? null : Integer.valueOf(StrUtil.safeIntValue(port.getText(), -1)));
                licenseSettings.setHttpProxyUserName(StrUtil.isEmpty(userName.getText()) ? null : userName.getText());
                licenseSettings.setHttpProxyPassword(StrUtil.isEmpty(password.getText()) ? null : password.getText());
                // Set only after every value is written, so a true result means the settings
                // already hold the new values.
                shouldContinue = true;
                dialogue.dispose();
            }
        });
        buttons.add(ok);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel only closes the dialog, so the settings keep their old values and
                // shouldContinue stays false.
                dialogue.dispose();
            }
        });
        buttons.add(cancel);

        JLabel msg = new JLabel("Proxy Settings");
        msg.setBorder(Borders.createGroupBox(null));
        setLayout(new BorderLayout());
        add(msg, BorderLayout.NORTH);
        add(fields, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        dialogue = ITKODialog.makeDialog(owner);
        dialogue.setContentPane(this);
        dialogue.setTitle("Proxy Settings");
        SwingMisc.showDialogBox(dialogue);
    }
}
