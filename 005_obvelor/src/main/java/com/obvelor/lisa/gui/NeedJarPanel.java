package com.obvelor.lisa.gui;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Environment;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.controls.BrowseForStreamButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Asks the user for the jar or zip holding a class that could not be loaded, and installs it
 * into the hot deploy folder.
 */
public class NeedJarPanel extends JPanel {

	private static Log cat = LogFactory.getLog(NeedJarPanel.class);

	private JTextField fileTF = new JTextField(ClientUtils.FW_LARGE);

	private NeedJarPanel(String msg, String jarName, String className) {
		super(new BorderLayout(5, 5));
		JTextArea text = new JTextArea(msg, 3, ClientUtils.FW_LARGE);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setBackground(ClientUtils.getSystemWindowBgColor());
		add(text, BorderLayout.NORTH);

		JPanel form = new JPanel(new GridBagLayout());
		GridBagHelper.addRow2GB(form, Strings.get("needjar.classL"), new JLabel(className));
		fileTF.setText(jarName);
		JButton browse = new JButton(Strings.get("needjar.browseB"));
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String f = BrowseForStreamButton.browseFilesystem(true, Strings.get("needjar.browseB"), fileTF.getText(), null, NeedJarPanel.this);
				if (f != null)
					fileTF.setText(f);
			}
		});
		GridBagHelper.addRow2GB(form, new JLabel(Strings.get("needjar.fileL")), fileTF, browse);
		add(form, BorderLayout.CENTER);
	}

	/**
	 * Shows msg and the missing class, lets the user pick a jar or zip file, copies it into the hot
	 * deploy folder and rebuilds the class loader.
	 *
	 * @param jarName file to offer first, may be empty
	 * @param className the class that was missing
	 * @return true if a file was installed, so the caller can try again
	 */
	public static boolean doDialog(Component owner, String title, String msg, String jarName, String className) {
		NeedJarPanel p = new NeedJarPanel(msg, jarName, className);
		if (JOptionPane.showConfirmDialog(owner, p, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return false;
		File jar = new File(p.fileTF.getText().trim());
		try {
			if (!jar.isFile())
				throw new java.io.FileNotFoundException(jar.getPath());
			File dir = new File(Environment.getHotDeployPath());
			dir.mkdirs();
			Files.copy(jar.toPath(), new File(dir, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			Environment.resetClassLoader();
			cat.info("Installed " + jar + " in " + dir);
			return true;
		} catch (Exception ex) {
			LisaGuiPanel.errorMsg(owner, title, Strings.get("needjar.badcopyMsg") + " " + jar, ex);
			return false;
		}
	}
}
