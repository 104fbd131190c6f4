/*
 * A one-pixel bar that the user drags to resize a Tray. Its constructor sets the cursor from the
 * tray orientation. If the frame's glass pane is a TransparentGlassPane, the constructor registers
 * the bar there, and that pane then routes mouse events near the bar to this bar's MouseHandler.
 * getResizeCursor both chooses the cursor and sets vertical and deltaFactor. mouseDragged uses
 * those two fields to turn screen movement into a call to Tray.adjustTrackingSize.
 */
package com.obvelor.util.swing.controls;

import com.ca.l2w.LAFUtil;
import com.obvelor.lisa.app.helpers.ModuleUtils;
import com.obvelor.util.module.internal.helpers.ITKOUtilsHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Separator in a tray that is dragged to modify the size of resizable components.
 */
public final class SizingBar extends JComponent {

	private static final ITKOUtilsHelper ITKO_UTILS_HELPER = (ITKOUtilsHelper) ModuleUtils.getModuleHelper(ITKOUtilsHelper.class);

	static final int CONTROL_WIDTH = 1;
	
	private static final Dimension MINIMUM_SIZE = new Dimension(CONTROL_WIDTH, CONTROL_WIDTH);
	
	private static final Color BASE_COLOR = new Color(120, 170, 220);
	private static final Color DOT_COLOR = BASE_COLOR.brighter();
	private static final Color SHADOW_COLOR = BASE_COLOR.darker();

	private Tray tray;

	/**
	 * True for LEFT and RIGHT trays, whose bar is a vertical line dragged sideways, so the x
	 * screen coordinate is tracked instead of y.
	 */
	private boolean vertical;
	/**
	 * -1 for TOP and LEFT trays and +1 for BOTTOM and RIGHT, so that the sign of the
	 * press-minus-current distance in mouseDragged matches the tray's side.
	 */
	private int deltaFactor;
	
	SizingBar(Tray tray) {
		this.tray = tray;
		setBackground(LAFUtil.getSeparatorColor());
		setOpaque(true);
		// Sets vertical and deltaFactor as a side effect of choosing the cursor, so it must run
		// before any drag is handled.
		orientationChanged();
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
		final Component comp = ITKO_UTILS_HELPER.getLisaFrame().getGlassPane();
		if (comp instanceof TransparentGlassPane) {
			final TransparentGlassPane pane = (TransparentGlassPane) comp;
			pane.register(this);
		}
	}

	void orientationChanged() {
		setCursor(getResizeCursor());
	}

	/**
	 * Get the correct resizing cursor for the Tray.
	 * Also updates the drag direction used by the mouse handler.
	 *
	 * @return the predefined resize cursor for the tray orientation
	 */
	public Cursor getResizeCursor() {
		// If the orientation matches no case, which stays 0 (the default cursor), vertical becomes
		// false and deltaFactor keeps its previous value.
		int which = 0;
		switch (tray.getOrientation()) {
			case TOP:
				which = Cursor.S_RESIZE_CURSOR;
				deltaFactor = -1;
				break;
			case LEFT:
				which = Cursor.W_RESIZE_CURSOR;
				deltaFactor = -1;
				break;
			case BOTTOM:
				which = Cursor.N_RESIZE_CURSOR;
				deltaFactor = 1;
				break;
			case RIGHT:
				which = Cursor.E_RESIZE_CURSOR;
				deltaFactor = 1;
				break;
		}
		vertical = which == Cursor.W_RESIZE_CURSOR || which == Cursor.E_RESIZE_CURSOR;
		return Cursor.getPredefinedCursor(which);
	}

	@Override
	public Dimension getPreferredSize() {
		// A new Dimension on each call, so a caller that changes the result does not alter
		// MINIMUM_SIZE.
		return new Dimension(MINIMUM_SIZE);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Only fills the background, and only when opaque; no other drawing is done.
		Graphics2D g2 = (Graphics2D) g;
		int w = getWidth();
		int h = getHeight();
		// anti-aliasing on
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// erase with background
		if (isOpaque()) {
			g2.setColor(getBackground());
			g2.fillRect(0, 0, w, h);
		}
	}

	public TrayOrientation getTrayOrientation() {
		return tray.getOrientation();
	}

	private final MouseHandler mouseHandler = new MouseHandler();

	public MouseHandler getMouseHandler() {
		return mouseHandler;
	}

	public final class MouseHandler extends MouseAdapter implements MouseMotionListener {

		/**
		 * Screen coordinate along the drag axis at the last left-button press, or
		 * Integer.MIN_VALUE when no drag is active; TransparentGlassPane reads it through
		 * getPressed to tell whether a drag is in progress.
		 */
		private int pressed = Integer.MIN_VALUE;

		MouseHandler() {
		}

		public int getPressed() {
			return pressed;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				// Converted to screen coordinates because the events can come from the glass pane
				// as well as from the bar, and screen positions make both sources comparable.
				final Point p = new Point(e.getPoint());
				SwingUtilities.convertPointToScreen(p, e.getComponent());
				pressed = vertical ? p.x : p.y;
			} else {
				pressed = Integer.MIN_VALUE;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			pressed = Integer.MIN_VALUE;
		}

		@Override
		public void mouseMoved(MouseEvent e) {
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (pressed != Integer.MIN_VALUE) {
				final Point c = new Point(e.getPoint());
				SwingUtilities.convertPointToScreen(c, e.getComponent());
				final int cursor = vertical ? c.x : c.y;
				// Example for a RIGHT tray (deltaFactor 1): a press at x=500 and a drag to x=480
				// give delta (500-480)*1 = 20.
				final int delta = (pressed - cursor) *deltaFactor;
				final int diff = tray.adjustTrackingSize(delta);
				// The press point is re-anchored from the value the tray returns: with cursor 480
				// and a return of 5, pressed becomes 485, and the next drag event measures from
				// there.
				pressed = cursor + diff*deltaFactor;
			}
		}

	}
	
}
