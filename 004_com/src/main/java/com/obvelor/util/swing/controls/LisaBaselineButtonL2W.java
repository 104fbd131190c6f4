/*
 * Paints the button itself: paintComponent fills a rounded block in a colour taken from the button
 * model's state, then lets the superclass draw text and icon on top. Sized constructors first
 * apply the flat styling.
 */
package com.obvelor.util.swing.controls;

import com.ca.l2w.LAFUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;

/**
 * A baseline-aligned button painted as a flat rounded block of its background colour, darker
 * while pressed and lighter under the mouse.
 */
public class LisaBaselineButtonL2W extends LisaBaselineButtton {

	public LisaBaselineButtonL2W(String text, Dimension size, int style, int fontSize) {
		this(text, LAFUtil.BUTTON_GRAY, size, style, fontSize);
	}

	public LisaBaselineButtonL2W(String text, Color background) {
		super(text);
		setBackground(background);
		// Stops the look and feel painting its own background over the rounded block.
		setContentAreaFilled(false);
		setFocusPainted(false);
		setRolloverEnabled(true);
		setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
	}

	public LisaBaselineButtonL2W(String text, Color background, Dimension size, int style, int fontSize) {
		this(text, background);
		setFont(getFont().deriveFont(style, fontSize));
		setPreferredSize(size);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// A copy, so that the antialiasing hint doesn't carry into super.paintComponent.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		ButtonModel m = getModel();
		Color bg = getBackground();
		// Pressed is checked first, so a button pressed under the mouse shows darker.
		if (m.isPressed())
			bg = bg.darker();
		else if (m.isRollover() && isEnabled())
			bg = bg.brighter();
		g2.setColor(bg);
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), 6, 6);
		g2.dispose();
		super.paintComponent(g);
	}
}
