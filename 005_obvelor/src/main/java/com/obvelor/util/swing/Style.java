package com.obvelor.util.swing;

import javax.swing.JPanel;

/**
 * The look of dialog panels. Editors of a ParameterPanel are handed a Style (or null for the
 * default look) when their components are asked for.
 */
public class Style
{
	/**
	 * Styles a panel of a dialog: the outer panel gets room around its content, inner panels are
	 * see-through so the outer panel's background shows.
	 */
	public static void stylePanel( JPanel p, boolean outer )
	{
		if ( outer )
		{
			p.setBorder(Borders.createOuterBox());
			p.setOpaque(true);
		}
		else
		{
			p.setOpaque(false);
		}
	}
}
