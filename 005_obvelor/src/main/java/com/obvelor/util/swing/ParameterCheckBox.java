/*
 * Keeps a Parameter's string value in step with a check box: display turns the value into the
 * box's state, and save writes the state back as "true" or "false". setParameter must come first,
 * since every other method reads p.
 */
package com.obvelor.util.swing;

import com.obvelor.util.Parameter;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Edits a Boolean parameter as a check box; the value is "true" or "false".
 */
public class ParameterCheckBox implements ParameterCustomEditor
{
	Parameter p;
	JCheckBox cb = new JCheckBox();

	public void setParameter( Parameter p )
	{
		this.p = p;
	}

	public void display()
	{
		// Boolean.valueOf gives true only for "true" in any letter case, so null or any other text
		// shows the box unchecked.
		cb.setSelected(Boolean.valueOf(p.getValue()).booleanValue());
	}

	public Component getLeftComponent( Style s )
	{
		return new JLabel(p.getName());
	}

	public Component getCenterComponent( Style s )
	{
		return cb;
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
		p.setValue(String.valueOf(cb.isSelected()));
	}
}
