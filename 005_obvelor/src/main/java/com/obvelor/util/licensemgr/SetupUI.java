/*
 * Shows the license-client setup either as a Swing dialog wrapping SetupPanel or as a series of
 * console prompts, with one overload of each for LicenseSettings and one for ClientInitInfo. Five
 * static flags choose which fields must be non-empty. They are shared by every later call in the
 * process and copied into each new SetupPanel. Both dialog paths close only when saveData accepts
 * the input, then return the caller's own object, or null if cancelled. The console paths fill the
 * object in place, prompt by prompt, reading lines through promptAndRead.
 */
package com.obvelor.util.licensemgr;

import com.obvelor.util.StrUtil;
import com.obvelor.util.license.LicenseSettings;
import com.obvelor.util.swing.ITKODialog;
import com.obvelor.util.swing.OkCancelPanel;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SetupUI {
	/**
	 * Read once when the class loads, and used both as the dialog caption and as the caption of
	 * saveData's error boxes.
	 */
	public static final String title = StrUtil.get("itko.lic.setup.title");
	
	private static boolean userRequire = true;
	/**
	 * Unlike SetupPanel's own default, the challenge is required here unless
	 * setChallengeRequired(false) is called first.
	 */
	private static boolean challengeRequire = true;
	private static boolean domainRequire = true;
	private static boolean serviceRequire = true;
	private static boolean serverRequire = true;
	
	/**
	 * Returns the object passed in, or null when cancelled. The LicenseSettings constructor of
	 * SetupPanel is selected, so the fields are prefilled from ci, and saveData stores the checked
	 * user, domain, server and challenge into ci.
	 */
	public static LicenseSettings doDialog(Component owner, LicenseSettings ci, ImageIcon left) {
		JFrame frame = null;
		// Without an owner, a 10x10 centered frame serves as the dialog parent and is disposed
		// after the dialog closes; otherwise frame stays null.
		if (owner == null) {
			frame = new JFrame();
			frame.setSize(10, 10); // make small.
			SwingMisc.centerWindow(frame);
			owner = frame;
		}
		final JDialog dlg = ITKODialog.makeDialog(owner);
		// okc serves both as the button row inside SetupPanel and as the cancel state read after
		// the dialog closes.
		final OkCancelPanel okc = new OkCancelPanel();
		final SetupPanel w = new SetupPanel(ci, okc, left, frame);
		w.setUserRequired(userRequire);
		w.setChallengeRequired(challengeRequire);
		w.setDomainRequired(domainRequire);
		w.setServiceRequired(serviceRequire);
		w.setServerRequired(serverRequire);
		
		dlg.setTitle(title);

		JPanel p = new JPanel(new BorderLayout());
		p.add(w, BorderLayout.CENTER);
		p.setPreferredSize(new Dimension(700, 400));

		ITKODialog.assignEnterEscButtons(p, okc.getOk(), okc.getCancel());

		dlg.setContentPane(p);

		// A failed saveData has already shown its error box, so the dialog stays open for
		// correction instead of closing.
		okc.getOk().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) { 
				boolean r = w.saveData(title);
				if (r) {
					dlg.dispose();
				}
			}
		});

		okc.getCancel().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dlg.dispose();
		}});

		// The frame is disposed and isCanceled is read only after this call. A non-null result is
		// the same ci that saveData filled.
		SwingMisc.showDialogBox(dlg);
		if (frame != null) frame.dispose();
		if (okc.isCanceled()) {
			return null;
		}
		return ci;
	}
	/**
	 * Here SetupPanel's ClientInitInfo constructor is chosen, so the fields start empty and the
	 * service value is checked as well.
	 */
	public static ClientInitInfo doDialog(Component owner, ClientInitInfo ci, ImageIcon left) {
		JFrame frame = null;
		if (owner == null) {
			frame = new JFrame();
			frame.setSize(10, 10); // make small.
			SwingMisc.centerWindow(frame);
			owner = frame;
		}
		final JDialog dlg = ITKODialog.makeDialog(owner);
		final OkCancelPanel okc = new OkCancelPanel();
		final SetupPanel setupPanel = new SetupPanel(ci, okc, left, frame);
		setupPanel.setUserRequired(userRequire);
		setupPanel.setChallengeRequired(challengeRequire);
		setupPanel.setDomainRequired(domainRequire);
		setupPanel.setServiceRequired(serviceRequire);
		setupPanel.setServerRequired(serverRequire);
		
		dlg.setTitle(title);

		JPanel p = new JPanel(new BorderLayout());
		p.add(setupPanel, BorderLayout.CENTER);
		p.setPreferredSize(new Dimension(700, 400));

		ITKODialog.assignEnterEscButtons(p, okc.getOk(), okc.getCancel());

		dlg.setContentPane(p);

		okc.getOk().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) { 
				boolean r = setupPanel.saveData(title);
				if (r) {
					dlg.dispose();
				}
			}
		});

		okc.getCancel().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dlg.dispose();
		}});

		SwingMisc.showDialogBox(dlg);
		if (frame != null) frame.dispose();
		if (okc.isCanceled()) {
			return null;
		}
		return ci;
	}
	/**
	 * Console version. Each required field is asked again until the answer is non-empty or input ends. The
	 * setter runs on every pass, so a rejected empty answer is stored until the next one replaces
	 * it. Any exception prints a stack trace and ends the process with status 1.
	 */
	public static LicenseSettings doCommandLine(LicenseSettings ls) {
		BufferedReader br = null;
		InputStreamReader is = null;
		try {
			is = new InputStreamReader(System.in);
			br = new BufferedReader(is);
			System.out.print(StrUtil.get("itko.ils.cmd.setup.info"));

			String tmp = null;
			String s = StrUtil.get("itko.ils.verr.def");
			boolean next = false;
			while (!next) {
				tmp = promptAndRead(StrUtil.get("itko.ils.user.L") + " ", br);
				// validate value
				if (StrUtil.isEmpty(tmp) && userRequire) {
					// readLine yields null at end of input. Without this throw, a required field
					// would re-prompt forever on a closed stream; the exception lands in the catch
					// below.
					if (tmp == null) throw new EOFException();
					s = StrUtil.get("itko.ils.verr.user");
					System.out.println(s);
				} else {
					next = true; // yes go to next step
				}
				ls.setUserName(tmp);
			}
			
			next = false;
			// When the challenge is optional, it is not asked at all and the password in ls is
			// left untouched. next is still false from above, so the domain loop still runs.
			if (challengeRequire) {
				while (!next) {
					tmp = promptAndRead(StrUtil.get("itko.ils.challenge.L") + " ", br);
					if (StrUtil.isEmpty(tmp)) {
						if (tmp == null) throw new EOFException();
						// An empty answer is turned to null, so a rejected pass stores null rather
						// than an empty string.
						tmp = null;
						s = StrUtil.get("itko.ils.verr.challenge");
						System.out.println(s);
					} else {
						next = true;
					}
					ls.setPassword(tmp);
				}
				next = false;
			}

			while (!next) {
				tmp = promptAndRead(StrUtil.get("itko.ils.domain.L") + " ", br);
				if (StrUtil.isEmpty(tmp) && domainRequire) {
					if (tmp == null) throw new EOFException();
					s = StrUtil.get("itko.ils.verr.domain");
					System.out.println(s);
				} else {
					next = true; // yes go to next step
				}
				ls.setDomain(tmp);
			}

			
		
			next = false;
			while (!next) {
				tmp = promptAndRead(StrUtil.get("itko.ils.server.L") + " ", br);
				if (StrUtil.isEmpty(tmp) && serverRequire) {
					if (tmp == null) throw new EOFException();
					s = StrUtil.get("itko.ils.verr.server");
					System.out.println(s);
				} else {
					next = true; // yes go to next step
				}
				ls.setUrl(tmp);
			}
			
			
			
			next = false;
			// Each proxy answer is asked once and never rejected; a blank answer clears that
			// setting.
			tmp = promptAndRead(StrUtil.get("itko.proxy.host.L") + " ", br);
			if (!StrUtil.isEmpty(tmp)) {
				ls.setHttpProxyServer(tmp);
			} else {
				ls.setHttpProxyServer(null);
			}
			tmp = promptAndRead(StrUtil.get("itko.proxy.port.L") + " ", br);
			if (!StrUtil.isEmpty(tmp)) {
				// Non-empty port text is stored as the safeIntValue result with -1 as fallback,
				// while a blank answer stores null.
				ls.setHttpProxyPort(new Integer(StrUtil.safeIntValue(tmp, -1)));
			} else {
				ls.setHttpProxyPort(null);
			}
			tmp = promptAndRead(StrUtil.get("itko.proxy.user.L") + " ", br);
			if (!StrUtil.isEmpty(tmp)) {
				ls.setHttpProxyUserName(tmp);
			} else {
				ls.setHttpProxyUserName(null);
			}
			tmp = promptAndRead(StrUtil.get("itko.proxy.pwd.L") + " ", br);
			if (!StrUtil.isEmpty(tmp)) {
				ls.setHttpProxyPassword(tmp);
			} else {
				ls.setHttpProxyPassword(null);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		return ls;
	}
	
	/**
	 * Same prompt sequence as the LicenseSettings overload, with a service-name prompt between
	 * domain and server. Here a blank proxy port becomes -1 rather than null.
	 */
	public static ClientInitInfo doCommandLine(ClientInitInfo ci) {

		BufferedReader br = null;
		InputStreamReader is = null;
		try {
			is = new InputStreamReader(System.in);
			br = new BufferedReader(is);
			System.out.print(StrUtil.get("itko.ils.cmd.setup.info"));

			String tmp = null;
			String s = StrUtil.get("itko.ils.verr.def");
			boolean next = false;
			while (!next) {
				tmp = promptAndRead(StrUtil.get("itko.ils.user.L") + " ", br);
				// validate value
				if (StrUtil.isEmpty(tmp) && userRequire) {
					if (tmp == null) throw new EOFException();
					s = StrUtil.get("itko.ils.verr.user");
					System.out.println(s);
				} else {
					next = true; // yes go to next step
				}
				ci.setUser(tmp);
			}
			
			next = false;
			if (challengeRequire) {
				while (!next) {
					tmp = promptAndRead(StrUtil.get("itko.ils.challenge.L") + " ", br);
					if (StrUtil.isEmpty(tmp)) {
						// Same end-of-input guard as for the user prompt. The nulling below then
						// makes a rejected empty answer store null in ci.
						if (tmp == null) throw new EOFException();
						tmp = null;
						s = StrUtil.get("itko.ils.verr.challenge");
						System.out.println(s);
					} else {
						next = true;
					}
					ci.setPasswd(tmp);
				}
				next = false;
			}

			while (!next) {
				tmp = promptAndRead(StrUtil.get("itko.ils.domain.L") + " ", br);
				if (StrUtil.isEmpty(tmp) && domainRequire) {
					if (tmp == null) throw new EOFException();
					s = StrUtil.get("itko.ils.verr.domain");
					System.out.println(s);
				} else {
					next = true; // yes go to next step
				}
				ci.setDomain(tmp);
			}

			next = false;
			while (!next) {
				tmp = promptAndRead(StrUtil.get("itko.ils.service.L") + " ", br);
				if (StrUtil.isEmpty(tmp) && serviceRequire) {
					if (tmp == null) throw new EOFException();
					s = StrUtil.get("itko.ils.verr.service");
					System.out.println(s);
				} else {
					next = true; // yes go to next step
				}
				ci.setServiceName(tmp);
			}
		
			next = false;
			while (!next) {
				tmp = promptAndRead(StrUtil.get("itko.ils.server.L") + " ", br);
				if (StrUtil.isEmpty(tmp) && serverRequire) {
					if (tmp == null) throw new EOFException();
					s = StrUtil.get("itko.ils.verr.server");
					System.out.println(s);
				} else {
					next = true; // yes go to next step
				}
				ci.setServerUrl(tmp);
			}
			
			next = false;
			tmp = promptAndRead(StrUtil.get("itko.proxy.host.L") + " ", br);
			if (!StrUtil.isEmpty(tmp)) {
				ci.setProxyHost(tmp);
			} else {
				ci.setProxyHost(null);
			}
			tmp = promptAndRead(StrUtil.get("itko.proxy.port.L") + " ", br);
			if (!StrUtil.isEmpty(tmp)) {
				ci.setProxyPort(StrUtil.safeIntValue(tmp, -1));
			} else {
				ci.setProxyPort(-1);
			}
			tmp = promptAndRead(StrUtil.get("itko.proxy.user.L") + " ", br);
			if (!StrUtil.isEmpty(tmp)) {
				ci.setProxyUser(tmp);
			} else {
				ci.setProxyUser(null);
			}
			tmp = promptAndRead(StrUtil.get("itko.proxy.pwd.L") + " ", br);
			if (!StrUtil.isEmpty(tmp)) {
				ci.setProxyPassword(tmp);
			} else {
				ci.setProxyPassword(null);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		return ci;
	}

	/**
	 * Prints the prompt without a newline, so the answer is typed on the same line. Returns null
	 * both at end of input and when reading throws, after printing the trace, and callers treat
	 * both cases alike.
	 */
	public static String promptAndRead(String prompt, BufferedReader in) {
		String out = null;
		try {
			System.out.print(prompt);
			out = in.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}


	/**
	 * Static, so each setting applies to every later dialog and console call in the process, not
	 * just the next one.
	 */
	public static void setUserRequired(boolean require) {
		userRequire = require;
	}
	public static void setChallengeRequired(boolean require) {
		challengeRequire = require;
	}
	public static void setDomainRequired(boolean require) {
		domainRequire = require;
	}
	public static void setServiceRequired(boolean require) {
		serviceRequire = require;
	}
	public static void setServerRequired(boolean require) {
		serverRequire = require;
	}
}
