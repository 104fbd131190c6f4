package com.obvelor.util.swing;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The borders that group boxes and outer panels use.
 */
public class Borders
{
	/**
	 * An etched box with the title on its top edge (none for a null title) and 5 pixels of room
	 * inside.
	 */
	public static Border createGroupBox( String title )
	{
		return createGroupBox(title, 5, 5, 5, 5);
	}

	public static Border createGroupBox( String title, int top, int left, int bottom, int right )
	{
		Border box = title == null ? BorderFactory.createEtchedBorder()
				: BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
		return BorderFactory.createCompoundBorder(box, BorderFactory.createEmptyBorder(top, left, bottom, right));
	}

	/**
	 * Room around the content of a whole dialog.
	 */
	public static Border createOuterBox()
	{
		return BorderFactory.createEmptyBorder(10, 10, 10, 10);
	}
}
