/*
 * Edits a parameter's string value in a text area of five rows and thirty columns. display copies
 * the value in, and save copies the text back unchanged; setParameter must come first, since the
 * others read p.
 */
package com.obvelor.util.swing;

import com.obvelor.util.Parameter;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits a long (StringBuffer) parameter in a scrolling text area.
 */
public class ParameterTextArea implements ParameterCustomEditor
{
	Parameter p;
	JTextArea ta = new JTextArea(5, 30);

	public void setParameter( Parameter p )
	{
		this.p = p;
	}

	public void display()
	{
		ta.setText(p.getValue());
	}

	public Component getLeftComponent( Style s )
	{
		return new JLabel(p.getName());
	}

	public Component getCenterComponent( Style s )
	{
		// Each call wraps the same area in a new scroll pane, and a Swing component has only one
		// parent, so the area shows only in the pane made last.
		return new JScrollPane(ta);
	}

	public Component getRightComponent( Style s )
	{
		return null;
	}

	public String validate()
	{
		return null;
	}

	public void save()
	{
		p.setValue(ta.getText());
	}
}
