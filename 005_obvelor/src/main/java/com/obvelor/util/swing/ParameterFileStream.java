/*
 * Edits a parameter that names a file. A label shows the parameter name, a text field holds the
 * path, and a " ... " button opens a file chooser that writes the chosen file's canonical path
 * into the field. setParameter must run first, because it builds the field and button that the
 * component getters and display/save use. display copies the parameter value into the field, and
 * save writes the field text back unchanged.
 */
package com.obvelor.util.swing;

import com.obvelor.util.Parameter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ParameterFileStream implements ParameterCustomEditor 
{
	private boolean openMode = true;
	Parameter p = null;
	JTextField tf;
	JButton dot;

	public void setParameter(Parameter p)
	{
		this.p = p;
		// The type may be an OutputStream instance or a Class assignable to OutputStream. Either
		// case turns off openMode, so the chooser shows a save dialog; every other type gets an
		// open dialog.
		if (p.getType() instanceof OutputStream
				|| (p.getType() instanceof Class && OutputStream.class.isAssignableFrom((Class) p.getType())))
		{
			openMode = false;
		}	
		else
		{
			openMode = true;
		}

		tf = new JTextField(20);
		dot = new JButton(" ... ");
		dot.setBorder(BorderFactory.createEtchedBorder());
   	dot.addActionListener( 
   		new ActionListener()
			{
	  		public void actionPerformed(ActionEvent e)
				{
					// The chooser is seeded from whatever text the field holds when the button is
					// pressed, not from the saved parameter value.
					doFileChooser(tf.getText()); 
				}
				
			});
	}

	public Component getLeftComponent(Style s)
	{
		JLabel l = new JLabel(p.getName());
		return l;
	}

	public Component getCenterComponent(Style s)
	{
		return tf;
	}

	public Component getRightComponent(Style s)
	{
		return dot;
	}

	public void display() 
	{
		tf.setText(p.getValue()); 
	}

	/**
	 * No check is made, so any text, including an empty one, is accepted and later saved.
	 */
	public String validate()
	{
		return null;
	}

	public void save()
	{
		p.setValue(tf.getText());
	}

	private void doFileChooser( String cur )
	{
			try
			{
				JFileChooser chooser;
				// A non-empty field text is used as the chooser's starting directory path. Empty
				// or null text starts the chooser at its default directory.
				if ( cur != null && cur.length() > 0 )
					chooser = new JFileChooser(cur);
				else
					chooser = new JFileChooser();
				chooser.setApproveButtonText("Select");
				int option;
				if ( openMode )
				{
					option = chooser.showOpenDialog(dot);
				}
				else
				{
					option = chooser.showSaveDialog(dot);
				}
				// Cancelling or closing the dialog leaves the field as it was. Only an approved
				// selection replaces it.
				if ( option == JFileChooser.APPROVE_OPTION )
				{
					File shownFile = chooser.getSelectedFile();
					tf.setText(shownFile.getCanonicalPath());
				}
			}
			catch( Exception ex )
			{
				// catch it and do nothing
			}
	}
}
