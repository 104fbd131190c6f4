package com.obvelor.lisa.editor;

import com.obvelor.lisa.test.TestExec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits a script that runs against a test's state.
 */
public class ScriptEditor extends JPanel {

	private JTextArea editor = new JTextArea(12, 60);

	/**
	 * @param ts the test the script will run in, may be null
	 */
	public ScriptEditor(TestExec ts) {
		super(new BorderLayout());
		editor.setFont(new Font("monospaced", Font.PLAIN, 12));
		editor.setTabSize(4);
		add(new JScrollPane(editor), BorderLayout.CENTER);
	}

	/**
	 * @return the component that holds the text, for focus listeners
	 */
	public Component getEditorComponent() {
		return editor;
	}

	public String getScript() {
		return editor.getText();
	}

	public void setScript(String script) {
		editor.setText(script);
	}
}
