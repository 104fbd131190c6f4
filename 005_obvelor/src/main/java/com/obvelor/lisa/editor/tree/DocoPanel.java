package com.obvelor.lisa.editor.tree;

import com.obvelor.util.swing.Borders;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a piece of documentation or a message, plain text or HTML, read only.
 */
public class DocoPanel extends JPanel {

	/**
	 * @param title group box title, or null for none
	 * @param text the text; HTML when it starts with &lt;html&gt;
	 */
	public DocoPanel(String title, String text) {
		super(new BorderLayout());
		if (title != null)
			setBorder(Borders.createGroupBox(title));
		String t = text == null ? "" : text;
		JEditorPane pane = new JEditorPane(t.regionMatches(true, 0, "<html>", 0, 6) ? "text/html" : "text/plain", t);
		pane.setEditable(false);
		pane.setOpaque(false);
		add(new JScrollPane(pane), BorderLayout.CENTER);
	}
}
