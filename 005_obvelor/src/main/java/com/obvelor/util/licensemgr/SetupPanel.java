/*
 * Builds a Swing form that collects license-client connection values and checks them on demand.
 * One of two constructors picks the target: a LicenseSettings both prefills the fields and
 * receives the checked values, while a ClientInitInfo starts from empty fields and only receives.
 * setup lays out the image column and the input grid, and the grid builder calls initData, so
 * prefilling happens once at construction. Proxy values live in their own text fields, edited
 * through a child dialog that is built on first use. Those fields are read only when saveData
 * runs, so the caller's OK handler must call saveData for any edit to take effect.
 */
package com.obvelor.util.licensemgr;

import com.obvelor.util.StrUtil;
import com.obvelor.util.license.LicenseSettings;
import com.obvelor.util.swing.Borders;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.OkCancelPanel;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.UserMessage;
import com.obvelor.util.swing.panels.ImagePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Form for user, challenge, domain, service, server and proxy fields. ci receives the saved
 * values; a licenseSettings supplies the starting field values and receives the checked ones.
 */
class SetupPanel extends JPanel {
	/**
	 * Target of saveData. With the LicenseSettings constructor it is a private instance, and its
	 * values are copied on into licenseSettings.
	 */
	private ClientInitInfo ci;
	/**
	 * Null with the ClientInitInfo constructor. That null both skips prefilling in initData and
	 * keeps the service field subject to its required check in saveData.
	 */
	private LicenseSettings licenseSettings;
	private JTextField userTF = new JTextField();
	private JTextField domainTF = new JTextField();
	private JTextField serviceTF = new JTextField();
	private JTextField serverTF = new JTextField();
	private JTextField challengeTF = new JTextField();
	private ImageIcon left;
	
	private JTextField proxyHostTF = new JTextField();
	private JTextField proxyPortTF = new JTextField();
	private JTextField proxyUserTF = new JTextField();
	/**
	 * Declared as JTextField but built as a password field, so typed input is masked while getText
	 * still hands saveData a String.
	 */
	private JTextField proxyPwdTF  = new JPasswordField();
	private JButton proxySetupB = new JButton(StrUtil.get("itko.ils.proxy.BL"));
	
	
	/**
	 * Validation flags read by saveData; only the challenge defaults to optional here. SetupUI
	 * overwrites all five through the setters below before showing the panel.
	 */
	private boolean userRequire = true;
	private boolean challengeRequire = false;
	private boolean domainRequire = true;
	private boolean serviceRequire = true;
	private boolean serverRequire = true;

	
	/**
	 * Owner for the proxy dialog. SetupUI passes a non-null frame only when it had to create one
	 * itself.
	 */
	private JFrame frame;

	/**
	 * Chosen when the caller passes a LicenseSettings. Fields are prefilled from it; saveData
	 * checks them into a ClientInitInfo of its own, then stores them into the settings.
	 */
	public SetupPanel(
		LicenseSettings settings,
		JPanel okCancelButtons,
		ImageIcon left,
		JFrame frame) {
		this.licenseSettings = settings;
		this.ci = new ClientInitInfo();
		this.left = left;
		this.frame = frame;
		setup(okCancelButtons);
	}
	
	/**
	 * Used by the ClientInitInfo path. licenseSettings stays null, so every field starts empty
	 * whatever ci already holds, and the service value is checked against serviceRequire.
	 */
	public SetupPanel(
		ClientInitInfo ci,
		JPanel okCancelButtons,
		ImageIcon left,
		JFrame frame) {

		this.ci = ci;
		this.left = left;
		this.frame = frame;
		setup(okCancelButtons);
	}

	/**
	 * The inputs grid is built before okCancelButtons is placed under it, and building it runs
	 * initData, so the fields are filled before the panel is first shown.
	 */
	private void setup(JPanel okCancelButtons) {
		setLayout(new BorderLayout(0, 0));
		add(createVisualAppealPanel(), BorderLayout.WEST);

		JPanel hold = new JPanel(new BorderLayout(0,0));
		hold.add(getInputsPanel(), BorderLayout.NORTH);
		hold.add(okCancelButtons, BorderLayout.SOUTH);
		add(hold, BorderLayout.CENTER);
	}

	/**
	 * Three parallel six-row grids form the label, field and blank-spacer columns, and row n of
	 * each belongs together. Any row added here needs one component in each of pa, pb and pc, or
	 * the columns fall out of line.
	 */
	private JPanel getInputsPanel() {
		initData();
		
		JPanel pa = new JPanel(new GridLayout(6, 1, 5, 10));
		JPanel pb = new JPanel(new GridLayout(6, 1, 5, 10));
		JPanel pc = new JPanel(new GridLayout(6, 1, 5, 10));

		// Each field sits at NORTH of its own holder, so it keeps its preferred height instead of
		// stretching to the grid cell height.
		JPanel uH = new JPanel(new BorderLayout(0, 0));
		uH.add(userTF, BorderLayout.NORTH);
		pa.add(new JLabel(StrUtil.get("itko.ils.user.L") + " ", JLabel.LEFT));
		pb.add(uH);
		pc.add(new JLabel("      ", JLabel.LEFT));

		JPanel uC = new JPanel(new BorderLayout(0, 0));
		uC.add(challengeTF, BorderLayout.NORTH);
		pa.add(new JLabel(StrUtil.get("itko.ils.challenge.L") + " ", JLabel.LEFT));
		pb.add(uC);
		pc.add(new JLabel("      ", JLabel.LEFT));

		JPanel uD = new JPanel(new BorderLayout(0, 0));
		uD.add(domainTF, BorderLayout.NORTH);
		pa.add(new JLabel(StrUtil.get("itko.ils.domain.L") + " ", JLabel.LEFT));
		pb.add(uD);
		pc.add(new JLabel("      ", JLabel.LEFT));

		JPanel uSC = new JPanel(new BorderLayout(0, 0));
		uSC.add(serviceTF, BorderLayout.NORTH);
		pa.add(new JLabel(StrUtil.get("itko.ils.service.L") + " ", JLabel.LEFT));
		pb.add(uSC);
		pc.add(new JLabel("      ", JLabel.LEFT));

		JPanel uSV = new JPanel(new BorderLayout(0, 0));
		uSV.add(serverTF, BorderLayout.NORTH);
		pa.add(new JLabel(StrUtil.get("itko.ils.server.L") + " ", JLabel.LEFT));
		pb.add(uSV);
		pc.add(new JLabel("      ", JLabel.LEFT));

		// The sixth row holds the proxy button, with a blank label in the label column to keep the
		// rows aligned.
		JPanel ups = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		ups.add(proxySetupB);
		pa.add(new JLabel("      ", JLabel.LEFT));
		pb.add(ups);
		pc.add(new JLabel("      ", JLabel.LEFT));
		proxySetupB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doProxySetupDialog();
			}
		});

		JPanel hold = new JPanel(new BorderLayout(20, 20));
		hold.add(pa, BorderLayout.WEST);
		hold.add(pb, BorderLayout.CENTER);
		hold.add(pc, BorderLayout.EAST);
		hold.add(new JLabel("       "), BorderLayout.NORTH);
		hold.add(new JLabel(StrUtil.get("itko.ils.info.message"), JLabel.CENTER), BorderLayout.SOUTH);
		return hold;
	}


	/**
	 * Built on first use and then reused, so the same proxy text fields, and any values typed into
	 * them, persist across openings.
	 */
	JDialog proxyJD = null;
	private void doProxySetupDialog() {
		if (proxyJD == null) {
			proxyJD = new JDialog(frame);
			// The listener given here only disposes the dialog and saves nothing; proxy values
			// reach ci only when saveData runs.
			OkCancelPanel ok = new OkCancelPanel(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						proxyJD.dispose();
					}
				});
			ITKODialog.addEnterToButton(ok.getOk());
			ITKODialog.addEscToButton(ok.getCancel());

			proxyJD.getContentPane().add(getProxySetupPanel(), BorderLayout.NORTH);
			proxyJD.getContentPane().add(new JPanel(), BorderLayout.CENTER);
			proxyJD.getContentPane().add(ok, BorderLayout.SOUTH);
		}
		SwingMisc.showDialogBox(frame, proxyJD, true);
	}
	/**
	 * Same three-column layout as getInputsPanel, with four rows for host, port, user and
	 * password.
	 */
	private JPanel getProxySetupPanel() {
		JPanel pa = new JPanel(new GridLayout(4, 1, 0, 0));
		JPanel pb = new JPanel(new GridLayout(4, 1, 0, 0));
		JPanel pc = new JPanel(new GridLayout(4, 1, 0, 0));

		JPanel h1 = new JPanel(new BorderLayout(0, 0));
		h1.add(proxyHostTF, BorderLayout.NORTH);
		pa.add(new JLabel(StrUtil.get("itko.ils.proxy.host.L") + " ", JLabel.LEFT));
		pb.add(h1);
		pc.add(new JLabel("      ", JLabel.LEFT));

		JPanel h2 = new JPanel(new BorderLayout(0, 0));
		h2.add(proxyPortTF, BorderLayout.NORTH);
		pa.add(new JLabel(StrUtil.get("itko.ils.proxy.port.L") + " ", JLabel.LEFT));
		pb.add(h2);
		pc.add(new JLabel("      ", JLabel.LEFT));

		JPanel h3 = new JPanel(new BorderLayout(0, 0));
		h3.add(proxyUserTF, BorderLayout.NORTH);
		pa.add(new JLabel(StrUtil.get("itko.ils.proxy.user.L") + " ", JLabel.LEFT));
		pb.add(h3);
		pc.add(new JLabel("      ", JLabel.LEFT));

		JPanel h4 = new JPanel(new BorderLayout(0, 0));
		h4.add(proxyPwdTF, BorderLayout.NORTH);
		pa.add(new JLabel(StrUtil.get("itko.ils.proxy.pwd.L") + " ", JLabel.LEFT));
		pb.add(h4);
		pc.add(new JLabel("      ", JLabel.LEFT));

		JPanel hold = new JPanel(new BorderLayout(0, 0));
		hold.setBorder(Borders.createGroupBox(StrUtil.get("itko.ils.proxy.borderL")));
		hold.add(pa, BorderLayout.WEST);
		hold.add(pb, BorderLayout.CENTER);
		hold.add(pc, BorderLayout.EAST);
		
		hold.setPreferredSize(new Dimension(425, 175));
		return hold;
	}

	
	/**
	 * With an image, the image is pinned to the bottom of the west column. Without one, an etched
	 * border and a blank label keep a narrow empty column.
	 */
	public JPanel createVisualAppealPanel() {
		JPanel out = new JPanel(new BorderLayout(0, 0));
		if (left != null) {
			JPanel im = new ImagePanel(left);
			out.add(im, BorderLayout.SOUTH);
		} else {
			out.setBorder(BorderFactory.createEtchedBorder());
			out.add(new JLabel("              "), BorderLayout.WEST);
		}

		return out;

	}
	/**
	 * Reads only licenseSettings, and the service field is never prefilled. Proxy values are
	 * copied only when non-null, and the port only when above zero: a stored 8080 shows as "8080",
	 * while 0 or -1 leaves the field blank.
	 */
	private void initData() {
		if (licenseSettings != null) {
			userTF.setText(licenseSettings.getUserName());
			domainTF.setText(licenseSettings.getDomain());
			serverTF.setText(licenseSettings.getUrl());
			challengeTF.setText(licenseSettings.getPassword());
			if (licenseSettings.getHttpProxyServer() != null) {
				proxyHostTF.setText(licenseSettings.getHttpProxyServer());
			}
			if (licenseSettings.getHttpProxyPort() != null && licenseSettings.getHttpProxyPort().intValue() > 0) {
				proxyPortTF.setText(Integer.toString(licenseSettings.getHttpProxyPort().intValue()));
			}
			if (licenseSettings.getHttpProxyUserName() != null) {
				proxyUserTF.setText(licenseSettings.getHttpProxyUserName());
			}
			if (licenseSettings.getHttpProxyPassword() != null) {
				proxyPwdTF.setText(licenseSettings.getHttpProxyPassword());
			}
		}
	}
	/**
	 * Checks user, domain, service, server and challenge in that order. It stops at the first
	 * missing required value, shows an error box captioned with title, and returns false. Values
	 * checked before the failing one are already stored in ci. A licenseSettings, which has no
	 * service name, needs none and gets user, domain, server and challenge once all are checked,
	 * then the proxy fields.
	 * When ci is null it returns true without checking or storing anything.
	 */
	public boolean saveData(String title) {
		if (ci != null) {
			String tmp = null;
			String s = StrUtil.get("itko.ils.verr.def");
			tmp = userTF.getText();
			if (StrUtil.isEmpty(tmp) && userRequire) {
				s = StrUtil.get("itko.ils.verr.user");
				new UserMessage(this, UserMessage.ERROR_MSG, title, s, null).show();
				return false;
			}
			ci.setUser(tmp);
			tmp = domainTF.getText();
			if (StrUtil.isEmpty(tmp) && domainRequire) {
				s = StrUtil.get("itko.ils.verr.domain");
				new UserMessage(this, UserMessage.ERROR_MSG, title, s, null).show();
				return false;
			}
			ci.setDomain(tmp);
			tmp = serviceTF.getText();
			// The licenseSettings test exempts the settings path, which has no service name to
			// receive it. The value is still stored in ci below.
			if (StrUtil.isEmpty(tmp) && serviceRequire && licenseSettings == null) {
				s = StrUtil.get("itko.ils.verr.service");
				new UserMessage(this, UserMessage.ERROR_MSG, title, s, null).show();
				return false;
			}
			ci.setServiceName(tmp);
			tmp = serverTF.getText();
			if (StrUtil.isEmpty(tmp) && serverRequire) {
				s = StrUtil.get("itko.ils.verr.server");
				new UserMessage(this, UserMessage.ERROR_MSG, title, s, null).show();
				return false;
			}
			ci.setServerUrl(tmp);

			tmp = challengeTF.getText();
			// An empty challenge becomes null before it is stored, so ci and licenseSettings hold
			// null rather than an empty string.
			if (StrUtil.isEmpty(tmp)) {
				tmp = null;
				if (challengeRequire) {
					s = StrUtil.get("itko.ils.verr.challenge");
					new UserMessage(this, UserMessage.ERROR_MSG, title, s, null).show();
					return false;
				}
			}
			ci.setPasswd(tmp);
			// Copies from ci rather than from the fields, so the settings receive exactly the
			// values that passed the checks.
			if (licenseSettings != null) {
				licenseSettings.setUserName(ci.getUser());
				licenseSettings.setDomain(ci.getDomain());
				licenseSettings.setUrl(ci.getServerUrl());
				licenseSettings.setPassword(ci.getPasswd());
			}
			
			// The proxy fields are never validated. Blank text stores null, or -1 for the port,
			// and non-empty port text goes through safeIntValue with -1 as its fallback.
			if (!StrUtil.isEmpty(proxyHostTF.getText())) {
				ci.setProxyHost(proxyHostTF.getText());
			} else {
				ci.setProxyHost(null);
			}
			if (!StrUtil.isEmpty(proxyPortTF.getText())) {
				ci.setProxyPort(StrUtil.safeIntValue(proxyPortTF.getText(), -1));
			} else {
				ci.setProxyPort(-1);
			}
			if (!StrUtil.isEmpty(proxyUserTF.getText())) {
				ci.setProxyUser(proxyUserTF.getText());
			} else {
				ci.setProxyUser(null);
			}
			if (!StrUtil.isEmpty(proxyPwdTF.getText())) {
				ci.setProxyPassword(proxyPwdTF.getText());
			} else {
				ci.setProxyPassword(null);
			}
			if (licenseSettings != null) {
				licenseSettings.setHttpProxyServer(ci.getProxyHost());
				// As on the console path, an empty port is stored as null rather than -1.
				licenseSettings.setHttpProxyPort(StrUtil.isEmpty(proxyPortTF.getText()) ? null : new Integer(ci.getProxyPort()));
				licenseSettings.setHttpProxyUserName(ci.getProxyUser());
				licenseSettings.setHttpProxyPassword(ci.getProxyPassword());
			}
		}
		return true;
	}
	/**
	 * Takes effect at the next saveData call; changing it does not re-check values already saved.
	 */
	public void setUserRequired(boolean require) {
		userRequire = require;
	}
	public void setChallengeRequired(boolean require) {
		challengeRequire = require;
	}
	public void setDomainRequired(boolean require) {
		domainRequire = require;
	}
	public void setServiceRequired(boolean require) {
		serviceRequire = require;
	}
	public void setServerRequired(boolean require) {
		serverRequire = require;
	}
}
