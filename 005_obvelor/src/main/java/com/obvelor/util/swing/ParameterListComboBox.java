/*
 * The combo lists each parameter's value and is filled once in the constructor, so later changes
 * to the list do not show up. Lookups go back from a shown value to its parameter by scanning the
 * list for the first parameter whose value equals the selected text. setSelectedItem takes a key
 * and shows that key's value, or the key text itself when no parameter has that key.
 * getSelectedItem returns the matched parameter's key, or the raw shown text when nothing matches.
 */
package com.obvelor.util.swing;

import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;

import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JDialog;

/**
 * This class wraps a combobox with the ability to display the combo's list from a parameter list and map
 * the display value to the proper key thereafter.
 */
public class ParameterListComboBox
{
	private ParameterList pl;
	private JComboBox combo;

	public ParameterListComboBox(ParameterList pl )
	{
		this.pl = pl;
		setup();
	}

	public JComboBox getComponent()
	{
		return combo;
	}

	private void setup()
	{
		combo = new JComboBox();
		Parameter p;
		// Items are added in the list's enumeration order, which is also the order
		// getSelectedParameter searches.
		Enumeration e = pl.terms();
		while ( e.hasMoreElements() )
		{
			p = (Parameter) e.nextElement();
			combo.addItem(p.getValue());
		}
	}

	public void setSelectedItem(String parameterKey)
	{
		if ( parameterKey == null )
		{
			// A null key asks the combo to select an empty string.
			combo.setSelectedItem("");
			return;
		}

		Parameter p = pl.getParameter(parameterKey);
		if ( p != null )
		{
			combo.setSelectedItem(p.getValue());
			return;
		}
		// This point is reached only when the key is not in the list, so the key text itself is
		// handed to the combo.
		if ( p == null )
			combo.setSelectedItem(parameterKey);
		else
			combo.setSelectedItem(p.getValue());
	}

	public String getSelectedItem()
	{
		Parameter p = getSelectedParameter();
		if ( p == null )
			return (String)combo.getSelectedItem();
		else
			return p.getKey();
	}

	public Parameter getSelectedParameter()
	{
		// The match uses equals on values, so if two parameters share a value, the first one in
		// list order is returned. For example, with values "It Co" and "It Co", selecting either
		// gives the first parameter.
		String s = (String) combo.getSelectedItem();
		if ( s == null )
			return null;

		Enumeration e = pl.terms();
		Parameter p;
		while( e.hasMoreElements() )
		{
			p = (Parameter) e.nextElement();
			if ( p.getValue().equals(s) )
				return p;
		}
		return null;
	}


	/**
	 * Demo: builds a two-entry list, preselects by key, and prints the matched parameter after the
	 * modal dialog closes.
	 */
	public static void main( String args[] )
	{
		try
		{
			ParameterList pl = new ParameterList();
			pl.addParameter(new Parameter("com.it.co","It Co"));
			pl.addParameter(new Parameter("com.obvelor.2","It Co 2"));
			ParameterListComboBox combo = new ParameterListComboBox(pl);
			JDialog dlg = new JDialog();
			dlg.getContentPane().add(combo.getComponent(),"Center");
			combo.setSelectedItem("com.obvelor.2");
			dlg.setModal(true);
			dlg.pack();
			dlg.show();
			System.out.println("Selected item is "+combo.getSelectedParameter().toString());
			System.exit(0);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
}
