/*
 * Edits a parameter's string value in a twenty-column text field. display copies the value in, and
 * save copies the text back as typed, without trimming. validate checks the text only when the
 * parameter's type is a Number class, and returns a message instead of null when the text is not a
 * number.
 */
package com.obvelor.util.swing;

import com.obvelor.util.Parameter;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edits a parameter in a text field. A parameter whose type is a Number class must hold a number.
 */
public class ParameterTextField implements ParameterCustomEditor
{
	Parameter p;
	JTextField tf = new JTextField(20);

	public void setParameter( Parameter p )
	{
		this.p = p;
	}

	public void display()
	{
		tf.setText(p.getValue());
	}

	public Component getLeftComponent( Style s )
	{
		return new JLabel(p.getName());
	}

	public Component getCenterComponent( Style s )
	{
		return tf;
	}

	public Component getRightComponent( Style s )
	{
		return null;
	}

	public String validate()
	{
		String text = tf.getText().trim();
		// Blank text passes, and so does any type that is not a Class. BigDecimal accepts forms
		// such as "-1.5" and "2e3", so an Integer parameter still passes "1.5".
		if ( text.length() > 0 && p.getType() instanceof Class && Number.class.isAssignableFrom((Class) p.getType()) )
		{
			try
			{
				new BigDecimal(text);
			}
			catch ( NumberFormatException ex )
			{
				return p.getName() + " must be a number: " + text;
			}
		}
		return null;
	}

	public void save()
	{
		p.setValue(tf.getText());
	}
}
