package com.obvelor.util.swing;

import com.obvelor.util.Parameter;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Edits a parameter whose type is a String[] of choices. A null first choice makes the combo
 * editable, so other values can be typed too; the other entries are the choices.
 */
public class ParameterComboBox implements ParameterCustomEditor
{
	Parameter p;
	JComboBox combo = new JComboBox();

	public void setParameter( Parameter p )
	{
		this.p = p;
		String[] choices = (String[]) p.getType();
		for ( int i = 0; i < choices.length; i++ )
		{
			if ( choices[i] == null )
				combo.setEditable(i == 0);
			else
				combo.addItem(choices[i]);
		}
	}

	public void display()
	{
		combo.setSelectedItem(p.getValue());
	}

	public Component getLeftComponent( Style s )
	{
		return new JLabel(p.getName());
	}

	public Component getCenterComponent( Style s )
	{
		return combo;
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
		Object o = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
		p.setValue(o == null ? "" : o.toString());
	}
}
