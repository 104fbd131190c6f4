package com.obvelor.lisa.editor;

import com.obvelor.lisa.test.TestExec;
import com.obvelor.util.text.SourceEditorPane;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Edits a script that runs against a test's state.
 */
public class ScriptEditor extends JPanel {

	private SourceEditorPane editor = new SourceEditorPane();

	/**
	 * @param ts the test the script will run in, may be null
	 */
	public ScriptEditor(TestExec ts) {
		super(new BorderLayout());
		add(editor, BorderLayout.CENTER);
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
