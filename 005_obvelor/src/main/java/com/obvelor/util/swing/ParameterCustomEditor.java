package com.obvelor.util.swing;

import com.obvelor.util.Parameter;

import java.awt.Component;

/**
 * An editor for one Parameter of a ParameterPanel. The panel calls setParameter, then display, then
 * asks for the label (left), field (center) and extra (right) components of the row; any of them
 * may be null. Editors that the panel loads by name need a public no-argument constructor.
 */
public interface ParameterCustomEditor
{
	public void setParameter( Parameter p );

	/** Shows the parameter's value in the editor. */
	public void display();

	public Component getLeftComponent( Style s );

	public Component getCenterComponent( Style s );

	public Component getRightComponent( Style s );

	/** @return a message about an invalid value, or null if the value is fine */
	public String validate();

	/** Writes the edited value back into the parameter. */
	public void save();
}
