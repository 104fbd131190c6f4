package com.obvelor.util.swing.controls;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * A label whose preferred width never goes beyond a given maximum, so a long message does not
 * make its window wider than that.
 */
public class MaxPreferredWidthLabel extends JLabel {
	private final int maxWidth;

	public MaxPreferredWidthLabel(String text, int maxWidth) {
		super(text);
		this.maxWidth = maxWidth;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (d.width > maxWidth)
			d.width = maxWidth;
		return d;
	}
}
