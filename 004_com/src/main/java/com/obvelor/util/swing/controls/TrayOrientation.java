package com.obvelor.util.swing.controls;

/**
 * The side of the primary area that a tray, gutter or sizing bar sits on.
 */
public enum TrayOrientation {
	LEFT, RIGHT, TOP, BOTTOM
}
