package com.smardec.asc.rotate;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

/**
 * Stand-in for the commercial vertical button of the same name (not to be had from a public
 * repository): a JButton whose icon and text are turned by 90 degrees, so it stands upright in a
 * side bar. Its preferred width and height are those of the unturned button swapped.
 */
public class JVerticalButton extends JButton {
	private final boolean rotateLeft;
	/** paints the unturned button face into the turned graphics */
	private final JButton face = new JButton();

	/**
	 * @param rotateLeft non-zero turns the content counter-clockwise (read from bottom to top),
	 *                   zero turns it clockwise
	 */
	public JVerticalButton(int rotateLeft) {
		this.rotateLeft = rotateLeft != 0;
		face.setDoubleBuffered(false);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		return new Dimension(d.height, d.width);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	protected void paintComponent(Graphics g) {
		face.setModel(getModel());
		face.setText(getText());
		face.setIcon(getIcon());
		face.setFont(getFont());
		face.setForeground(getForeground());
		face.setBackground(getBackground());
		face.setBorder(getBorder());
		face.setMargin(getMargin());
		face.setOpaque(isOpaque());
		face.setContentAreaFilled(isContentAreaFilled());
		face.setBorderPainted(isBorderPainted());
		face.setFocusPainted(false);

		Graphics2D g2 = (Graphics2D) g.create();
		int w = getWidth();
		int h = getHeight();
		if (rotateLeft) {
			g2.translate(0, h);
			g2.rotate(-Math.PI / 2);
		} else {
			g2.translate(w, 0);
			g2.rotate(Math.PI / 2);
		}
		face.setBounds(0, 0, h, w);
		face.paint(g2);
		g2.dispose();
	}

	/**
	 * The turned face paints the border.
	 */
	@Override
	protected void paintBorder(Graphics g) {
	}
}
