package com.obvelor.util.swing;

/**
 * Supplies editors for parameter types that a ParameterPanel has no editor of its own for.
 */
public interface ParameterPanelCallback
{
	/**
	 * @param type the parameter's type
	 * @return the editor to use, or null for the panel's default
	 */
	public ParameterCustomEditor getParameterCustomEditor( Object type );
}
