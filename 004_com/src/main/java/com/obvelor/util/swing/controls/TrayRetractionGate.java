package com.obvelor.util.swing.controls;

/**
 * Callback that a TrayPanel asks before its tray closes; it may show a confirmation and refuse.
 */
public interface TrayRetractionGate {

	/**
	 * @param trayPanel the panel whose tray is about to close
	 * @return true if the tray may close
	 */
	boolean mayTrayRetract(TrayPanel trayPanel);
}
