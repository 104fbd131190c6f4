package com.obvelor.lisa.gui;

import com.ca.l2w.LAFUtil;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel painted with the theme's gradient, from top to bottom, used behind button bars.
 */
public class LisaGradientPanel extends JPanel {

	public LisaGradientPanel() {
		super();
	}

	public LisaGradientPanel(LayoutManager layout) {
		super(layout);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, LAFUtil.getColor(LAFUtil.GENERAL_THEME_START), 0, getHeight(),
				LAFUtil.getColor(LAFUtil.GENERAL_THEME_END)));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
