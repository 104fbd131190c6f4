/*
 * Makes two components behave like a split pane using a TrayPanel. The primary component is the
 * content, and the secondary one sits in a tray opened at the given orientation; that tray is
 * pinned and docked, and the user cannot pin, dock or retract it. setDividerLocation turns a
 * fraction into a change of the tray's tracking size. It closes the tray at 1.0, and at 0.0 it
 * also swaps secondary in as the content until a later non-zero call puts primary back.
 */
package com.obvelor.util.swing.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

public class SplitTrayPanel extends JPanel {

	private final Component secondary;
	private final Component primary;
	private TrayOrientation orientation;

	public SplitTrayPanel(Component primary, Component secondary,
			TrayOrientation orientation) {
		super(new BorderLayout());
		this.primary = primary;
		this.secondary = secondary;
		trayPanel = new TrayPanel(null, primary, true, false);
		trayPanel.setTrayPinned(true);
		trayPanel.setTrayUserPinable(false);
		trayPanel.setTrayDocked(true);
		trayPanel.setTrayUserDockable(false);
		trayPanel.setTrayUserRetractible(false);
		this.orientation = orientation;
		trayPanel.openTray(secondary, this.orientation);
		this.add(trayPanel, BorderLayout.CENTER);
	}

	public void setResizeWeight(double d) {
		resizeWeight = d;
	}

	private double resizeWeight;
	private double dividerLocation;

	public void setDividerLocation(double d) {
		double old = dividerLocation;
		dividerLocation = d;

		if (trayPanel != null) {

			double percent = d;
			
			// At 1.0 all space goes to primary, so the tray is closed.
			if (percent == 1.0) {
				trayPanel.closeTray();
			}

			// At 0.0 the tray is closed and secondary takes primary's place as the content.
			if (percent == 0.0) {
				trayPanel.closeTray();
				trayPanel.remove(primary);
				trayPanel.setContent(secondary);
			}

			switch (orientation) {
			case TOP:
			case LEFT:
				// Flips the fraction for TOP or LEFT trays. Example: width 1000, tracking size
				// 200, d 0.3 gives percent 0.7 and delta 700 - 200 = 500. With d 1.0 on a TOP
				// tray, percent becomes 0.0.
				percent = 1.0 - d;
			default:
				break;
			}

			Dimension size = getSize();
			int trackingSize = trayPanel.getTray().getTrackingSize();
			int delta = 0;

			switch (orientation) {
			case TOP:
			case BOTTOM: // Horizontal Split
				delta = (int) StrictMath.round((size.height * percent))
						- trackingSize;
				break;
			case LEFT:
			case RIGHT: // Vertical Split
				delta = (int) StrictMath.round((size.width * percent))
						- trackingSize;
				break;
			}
			trayPanel.getTray().adjustTrackingSize(delta);

			// Puts primary back as the content after an earlier 0.0 call detached it.
			if (d != 0.0 && primary.getParent() == null) {
				trayPanel.remove(secondary);
				trayPanel.setContent(primary);
			}

			// Uses the flipped percent, so the tray reopens only when the fraction lies strictly
			// between 0 and 1 and the tray was closed.
			if ((percent != 1.0) && (percent != 0.0) && !trayPanel.isTrayOpen()) {
				trayPanel.openTray(secondary, orientation);
			}

		}

	}

	private final TrayPanel trayPanel;

	public void setOrientation(TrayOrientation top) {
		orientation = top;
		// Reopens the tray so that the new orientation takes effect at once.
		trayPanel.openTray(secondary, orientation);
	}

	public TrayOrientation getOrientation() {
		return orientation;
	}

}
