package com.ca.l2w.gui;

import java.awt.Color;

import net.java.balloontip.styles.RoundedBalloonStyle;

/**
 * Balloon style of the tips: a box with rounded corners of the given arc, one fill colour and a
 * thin border.
 */
public class L2WBalloonStyle extends RoundedBalloonStyle {

	public L2WBalloonStyle(Color fillColor, Color borderColor, int arc) {
		super(arc, arc, fillColor, borderColor);
	}
}
