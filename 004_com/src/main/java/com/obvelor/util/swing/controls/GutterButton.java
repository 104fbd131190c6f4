/*
 * Defines a toggle button that opens and closes its component in a TrayPanel. It reports itself as
 * selected only while the tray is open and showing that component. Opening and closing run on the
 * event dispatch thread; a call from another thread is posted there. A shared Metal-based UI lays
 * text and icon out horizontally, then rotates the text a quarter turn for LEFT and RIGHT
 * orientations and transposes the preferred size. Until a Gutter or caller sets a tray panel,
 * every tray action does nothing.
 */
package com.obvelor.util.swing.controls;

import com.ca.l2w.LAFUtil;
import com.obvelor.lisa.annotations.NonNls;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToggleButtonUI;

/**
 * GutterButton.
 */
public class GutterButton extends JToggleButton {
	@NonNls public static final String copyrightNotice="Copyright 2013 Sample Vendor, Inc.  All rights reserved";

	private TrayPanel trayPanel;
	/**
	 * Compared by identity with the tray's current content to tell whether this button owns the
	 * open tray.
	 */
	private JComponent component;
	/**
	 * May be null; then open0 resets the tray background instead of copying a color.
	 */
	private final JComponent titleComponent;
	private boolean scrollDisabled;
	/**
	 * BOTTOM until a Gutter assigns its own orientation.
	 */
	private TrayOrientation orientation = TrayOrientation.BOTTOM;

	public GutterButton(String text, Icon icon, JComponent component, @Nullable JComponent titleComponent) {
		super(text, icon);

		setFocusable(false);

		Border border = BorderFactory.createEmptyBorder(5, 5, 0, 5);
		setBorder(border);
		setRolloverEnabled(true);
		setOpaque(false);

		//use a smaller font than default
		setFont(getFont().deriveFont(StrictMath.max(getFont().getSize() - 3, 11f)));

		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

		this.component = component;
		this.titleComponent = titleComponent;

		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				toggle();
			}
		});
	}

	public void setComponent(JComponent component) {
		this.component = component;
	}

	public JComponent getComponent() {
		return component;
	}

	public void setTrayPanel(TrayPanel trayPanel) {
		this.trayPanel = trayPanel;
	}

	public void setScrollDisabled(boolean scrollDisabled) {
		this.scrollDisabled = scrollDisabled;
	}

	@Override
	public void updateUI() {
		// All GutterButtons share one UI instance, because createUI ignores its argument.
		setUI(MyBasicToggleButtonUI.createUI(this));
	}

	public void setOrientation(TrayOrientation orientation) {
		this.orientation = orientation;
	}

	public TrayOrientation getOrientation() {
		return orientation;
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (!b)
			//close the tray when disabled
			close();
	}

	public final void toggle() {
		if (trayPanel == null)
			return;
		// Closes only when this button's component is shown and the tray is user-retractible; in
		// every other case the tray opens on this component, replacing any other content.
		if (trayPanel.isTrayOpen() && trayPanel.getTrayContent() == component && trayPanel.isTrayUserRetractible())
			close0();
		else
			open0();
	}

	public final void open() {
		if (trayPanel == null)
			return;
		// Does nothing if this component is already shown, so a repeated open does not reopen the
		// tray.
		if (!trayPanel.isTrayOpen() || trayPanel.getTrayContent() != component)
			open0();
	}

	public final void close() {
		if (trayPanel == null)
			return;
		if (trayPanel.isTrayOpen() && trayPanel.getTrayContent() == component && trayPanel.isTrayUserRetractible())
			close0();
	}

	private void open0() {
		// Swing state may change only on the dispatch thread, so a call from another thread
		// re-posts itself and returns.
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					open0();
				}
			});
			return;
		}
		// Checked on the dispatch thread, so a button disabled before the posted call runs does
		// not open.
		if (!isEnabled())
			return;
		// Title and background are set before openTray, so the tray shows them when it opens.
		trayPanel.setTitleComponent(titleComponent);
		if (titleComponent != null) {
			trayPanel.setBackground(titleComponent.getBackground());
		} else {
			trayPanel.resetBackground();
		}
		setSelected(true);
		trayPanel.openTray(component, orientation, scrollDisabled);
	}

	private void close0() {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					close0();
				}
			});
			return;
		}

		setSelected(false);
		trayPanel.closeTray();
	}

	@Override
	public boolean isSelected() {
		// Derived from the tray rather than from the model, so it stays correct when another
		// button or code replaces the tray content.
		if (trayPanel == null)
			return false;
		else
			return trayPanel.isTrayOpen() && trayPanel.getTrayContent() == component;
	}

	private static class MyBasicToggleButtonUI extends MetalToggleButtonUI {
		/**
		 * Static rectangles and insets are reused by every paint call. This works only while
		 * painting stays on the single dispatch thread.
		 */
		private static final MyBasicToggleButtonUI ourInstance = new MyBasicToggleButtonUI();
		private static final Rectangle ourIconRect = new Rectangle();
		private static final Rectangle ourTextRect = new Rectangle();
		private static final Rectangle ourViewRect = new Rectangle();
		private static Insets ourViewInsets = new Insets(0, 0, 0, 0);

		public static ComponentUI createUI(JComponent c) {
			return ourInstance;
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			final TrayOrientation orientation = getOrientation(c);
			GutterButton button = (GutterButton) c;
			String text = button.getText();


		// When the button is disabled, the disabled icon is used, which may be null.
		Icon icon = button.isEnabled() ? button.getIcon() : button.getDisabledIcon();

			//without icon and text there is nothing to paint
			if (icon == null && text == null)
				return;

			FontMetrics fm = button.getFontMetrics(button.getFont());
		// The component's insets are written into the shared Insets object to avoid allocating a
		// new one.
		final Insets i = ourViewInsets = c.getInsets(ourViewInsets);

		ourViewRect.x = i.left;
		ourViewRect.y = i.top;

		//always layout in horizontal first
		switch (orientation) {
			case LEFT:
			case RIGHT:
				// Width and height are swapped for side gutters, so layoutCompoundLabel works as
				// if the button were horizontal; the drawing is rotated afterwards.
				ourViewRect.height = c.getWidth() - (i.left + i.right);
				ourViewRect.width = c.getHeight() - (i.top + i.bottom);
				break;
			default:
				ourViewRect.height = c.getHeight() - (i.top + i.bottom);
				ourViewRect.width = c.getWidth() - (i.left + i.right);
		}

		final Rectangle iconR = ourIconRect;
		iconR.height = iconR.width = iconR.y = iconR.x = 0;
		final Rectangle textR = ourTextRect;
		textR.height = textR.width = textR.y = textR.x = 0;

		String clippedText = SwingUtilities.layoutCompoundLabel(c, fm, text, icon, button.getVerticalAlignment(), button.getHorizontalAlignment(), button.getVerticalTextPosition(), button
				.getHorizontalTextPosition(), ourViewRect, iconR, textR, button.getText() == null ? 0 : button.getIconTextGap());

		// Draws on a copy, so hints and transforms never reach the caller's Graphics.
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);


		ButtonModel model = button.getModel();
		Color background = button.getBackground();

		//inset constats here -> same looks for all
		iconR.x -= 2;
		textR.x -= 2;
		// Pressed, selected or hovered buttons get a translucent fill. It is darker on a dark
		// theme, and selection uses alpha 85 instead of 40, so an open tray's button stands out.
		if (model.isArmed() && model.isPressed() || model.isSelected() || model.isRollover()) {
			final Color c0;
			if(LAFUtil.isDarkTheme()){
				c0 = new Color(25,25,25,model.isSelected()?85:40);
			}else{
				c0 = new Color(85,85,85,model.isSelected()?85:40);
			}
			g2.setColor(c0);
			g2.fillRect(0, 0, button.getWidth(), button.getHeight());
		}

		AffineTransform tr = null;

		if (TrayOrientation.RIGHT == orientation || TrayOrientation.LEFT == orientation) {
			//if not horizontal paint, switch x <-> y and perform rotational operations

			tr = g2.getTransform();

			if (TrayOrientation.RIGHT == orientation) {
				// The icon is painted before the rotation, using swapped layout coordinates, so it
				// stays upright. For LEFT, the y value is mirrored against the height.
				if (icon != null)
					icon.paintIcon(c, g2, iconR.y, iconR.x);
				// Rotating +90° moves the drawing to negative x; translating by -width in the
				// rotated frame brings it back over the button. For LEFT the rotation is -90° and
				// the shift is -height.
				g2.rotate(Math.PI / 2);
				g2.translate(0, -c.getWidth());
			} else {
				if (icon != null)
					icon.paintIcon(c, g2, iconR.y, c.getHeight() - iconR.x - icon.getIconHeight());
				g2.rotate(-Math.PI / 2);
				g2.translate(-c.getHeight(), 0);
			}
		} else {
            if (icon != null) {
                icon.paintIcon(c, g2, iconR.x, iconR.y);
            }
        }

		if (text != null) {
			if (model.isEnabled()) {
				/* enabled state */
				if (model.isArmed() && model.isPressed() || model.isSelected()) {
					g2.setColor(background);
				} else
					g2.setColor(button.getForeground());
			} else
				/* disabled state */
				g2.setColor(background.darker());

			if (model.isEnabled()) {
				g2.setColor(button.getForeground());
				// drawString takes a baseline, so the ascent is added to the top of the text box.
				g2.drawString(clippedText, textR.x, textR.y + fm.getAscent());
			} else {
				if (model.isSelected()) {
					g2.setColor(c.getBackground());
				} else {
					g2.setColor(getDisabledTextColor());
				}

				g2.drawString(clippedText, textR.x, textR.y + fm.getAscent());
			}
		}

		if (TrayOrientation.RIGHT == orientation || TrayOrientation.LEFT == orientation) {
			// Restores the transform saved before the rotation; only side orientations changed it.
			g2.setTransform(tr);
		}

		g2.dispose();
	}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			Dimension dim = super.getPreferredSize(c);

			// Adds a 10% margin plus 4 to the horizontal size and 2 to the height. For example
			// 60x20 becomes 70x22, which a LEFT or RIGHT button reports as 22x70.
			dim.width = (int) (4+(dim.width * 1.1f));
			dim.height += 2;
			return transposeDimension(c, dim);
		}

		@Override
		public int getBaseline(JComponent c, int width, int height) {
			int baseline = super.getBaseline(c, width, height);

			final TrayOrientation orientation = getOrientation(c);

			switch (orientation) {
				case LEFT:
				case RIGHT:
					// Rotated text has no horizontal baseline, so side buttons report none.
					return -1;
				default:
					//dont touch:
					return baseline;
			}
		}

		@Override
		public Component.BaselineResizeBehavior getBaselineResizeBehavior(JComponent c) {
			BaselineResizeBehavior baselineResizeBehavior = super.getBaselineResizeBehavior(c);

			final TrayOrientation orientation = getOrientation(c);

			switch (orientation) {
				case LEFT:
				case RIGHT:
					return BaselineResizeBehavior.OTHER;
				default:
					//dont touch:
					return baselineResizeBehavior;
			}
		}

		private Dimension transposeDimension(JComponent c, Dimension from) {
			final TrayOrientation orientation = getOrientation(c);

			switch (orientation) {
				case LEFT:
				case RIGHT:
					return new Dimension(from.height, from.width);
				default:
					return from;
			}
		}

		/**
		 * Any component that is not a GutterButton is treated as BOTTOM, which means unrotated.
		 */
		private static TrayOrientation getOrientation(JComponent c) {
			if (c instanceof GutterButton) {
				final GutterButton b = (GutterButton) c;
				return b.getOrientation();
			} else
				return TrayOrientation.BOTTOM;
		}
	}
}
