package com.obvelor.lisa.gui;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * One page of a {@link WizardPanel}.
 */
public abstract class WizardStep extends JPanel {

	/**
	 * Called each time the page is shown, so it can build itself from the wizard's state.
	 */
	public abstract void activate();

	/**
	 * @return what the wizard shows above the page, telling the user what to do
	 */
	public abstract Component getHeaderComponent();

	/**
	 * Called when the user leaves the page forward; the page puts its result into the wizard's
	 * state.
	 *
	 * @return false to stay on the page
	 */
	public abstract boolean save();
}
