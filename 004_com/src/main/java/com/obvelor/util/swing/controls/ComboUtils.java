package com.obvelor.util.swing.controls;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Combo box helpers.
 */
public class ComboUtils {

	/**
	 * Fixes the combo at the given preferred width, so long entries don't widen the form, and lets
	 * its drop-down list grow to the width of the widest entry.
	 */
	public static void setupCombo(JComboBox<?> combo, int width) {
		Dimension pref = combo.getPreferredSize();
		pref.width = width;
		combo.setPreferredSize(pref);
		combo.setMinimumSize(new Dimension(width, combo.getMinimumSize().height));
		combo.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				JComboBox<?> box = (JComboBox<?>) e.getSource();
				Object comp = box.getUI().getAccessibleChild(box, 0);
				if (!(comp instanceof JPopupMenu))
					return;
				JComponent scrollPane = (JComponent) ((JPopupMenu) comp).getComponent(0);
				Dimension size = new Dimension(Math.max(box.getWidth(), box.getUI().getPreferredSize(box).width),
						scrollPane.getPreferredSize().height);
				scrollPane.setPreferredSize(size);
				scrollPane.setMaximumSize(size);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
	}
}
