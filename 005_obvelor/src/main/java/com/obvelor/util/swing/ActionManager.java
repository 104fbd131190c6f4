/*
 * Attaches popup-menu, double-click and keyboard-shortcut handling to one Swing component. The
 * constructor registers the manager as that component's mouse listener and records the pointer
 * position on every move, drag, press and release. registerAction sets an action's accelerator,
 * can add the action to the shared popup, and binds the keystroke while the component has focus.
 * Mouse presses and releases open the popup when the platform reports a popup trigger, and a left
 * double-click runs the action stored by registerDblClickAction. The static helpers strip
 * listeners, keystrokes and menu items off again.
 */
package com.obvelor.util.swing;

import com.obvelor.util.SoftActionHolder;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

public class ActionManager implements MouseListener {

	private JComponent onThis;
	private JPopupMenu pop;
	private Action dblClick;
	private Point lastMousePoint;

	/**
	 * When wantPopup is false, pop stays null, and every popup method then returns without doing
	 * anything.
	 */
	public ActionManager(JComponent onThis, boolean wantPopup) {
		this.onThis = onThis;
		if (wantPopup) {
			pop = new JPopupMenu();
		}
		onThis.addMouseListener(this);
		onThis.addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent event) {
				lastMousePoint = event.getPoint();
			}

			public void mouseMoved(MouseEvent event) {
				lastMousePoint = event.getPoint();
			}
		});
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// Only a left-button click with a count of exactly 2 qualifies, so a triple click (count
		// 3) runs nothing. The action gets an event with id 2 and an empty command string.
		if (((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
		    && (e.getClickCount() == 2)) {
			if (dblClick != null) {
				dblClick.actionPerformed(new ActionEvent(e,
				    2, ""));
			}
			return;
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		lastMousePoint = e.getPoint();
		// Platforms differ on whether press or release is the popup trigger, so both handlers
		// check for it.
		if (e.isPopupTrigger()) {
			doPopup(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		lastMousePoint = e.getPoint();
		if (e.isPopupTrigger()) {
			doPopup(e);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent event) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent event) {
	}

	public void doPopup(MouseEvent e) {
		if (pop == null) {
			return;
		}
		// The popup opens at the click's coordinates, relative to the component that received the
		// click.
		pop.show((Component) e.getSource(), e.getX(), e.getY());
	}

	public boolean isEventFromPopup(ActionEvent ae) {
		if (pop == null) {
			return false;
		}
		// Returns true only when the source's class name contains "PopupMenu". It returns false
		// whenever this manager has no popup.
		String cls = ae.getSource().getClass().getName();
		return cls.indexOf("PopupMenu") > -1;
	}

	public Point getLastMousePoint() {
		return lastMousePoint;
	}

	public void addPopupSeparator() {
		addPopupSeparator(-1);
	}

	public void addPopupSeparator(int atIndex) {
		if (pop == null) {
			return;
		}
		// A negative index appends to the end. For example, addPopupSeparator() passes -1, so the
		// separator goes last.
		if (atIndex > -1) {
			pop.insert(new JPopupMenu.Separator(), atIndex);
		} else {
			pop.add(new JPopupMenu.Separator());
		}
	}

	public void registerDblClickAction(boolean inPopup, Action action,
	    KeyStroke ks) {
		// Only one double-click action is kept, so a later call replaces the earlier one.
		dblClick = action;
		registerAction(inPopup, action, ks);
	}

	public void registerAction(Action action, KeyStroke ks) {
		registerAction(true, action, ks);
	}

	public void registerAction(boolean inPopup, Action action, KeyStroke ks) {
		registerAction(inPopup, -1, action, ks);
	}

	public void registerAction(boolean inPopup, int popupIndex, Action action,
	    KeyStroke ks) {
		// The accelerator is stored before the action is added, so the popup item built from the
		// action can show the keystroke.
		action.putValue(Action.ACCELERATOR_KEY, ks);
		if (inPopup && pop != null) {
			if (popupIndex > -1) {
				pop.insert(action, popupIndex);
			} else {
				pop.add(action);
			}
		}
		// The key binding holds the SoftActionHolder wrapper rather than the action. A null
		// keystroke leaves the action reachable only through the popup.
		SoftActionHolder ah = new SoftActionHolder(action);
		if (ks != null) {
			onThis.registerKeyboardAction(ah, ks, JComponent.WHEN_FOCUSED);
		}
	}

	public void unregisterAll() {
		if (pop != null) {
			clearMenu(pop);
			removeAllKeyStrokes(pop);
		}
		removeAllKeyStrokes(onThis);
		// This removes every mouse listener on the component, including this manager and any
		// listeners added by other code, so double-click and popup handling stop.
		removeAllMouseListeners(onThis);
	}

	public static void unregisterAll(JComponent comp) {
		removeAllKeyStrokes(comp);
		removeAllMouseListeners(comp);
	}

	public static void clearMenu(JPopupMenu menu) {
		// Each item is disabled and has its listeners removed before removeAll. This means a
		// reference to an item held elsewhere can no longer fire its action.
		MenuElement[] items = menu.getSubElements();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				MenuElement item = items[i];
				if (item instanceof JMenuItem) {
					JMenuItem togo = (JMenuItem) item;
					removeAllListeners(togo);
					togo.setEnabled(false);
				}
			}
		}
		menu.removeAll();
		removeAllKeyStrokes(menu);
	}

	public static void clearMenu(JMenu menu) {
		Component[] items = menu.getMenuComponents();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				Component item = items[i];
				if (item instanceof JMenuItem) {
					JMenuItem togo = (JMenuItem) item;
					removeAllListeners(togo);
					togo.setEnabled(false);
				}
			}
		}
		menu.removeAll();
	}

	public void removeMenuItem(Action action) {
		if (null == pop) {
			return;
		}
		MenuElement[] items = pop.getSubElements();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				MenuElement item = items[i];
				if (item instanceof JMenuItem) {
					JMenuItem togo = (JMenuItem) item;
					// Only the first item whose action matches is disabled and stripped. The item
					// stays in the popup.
					if (togo.getAction() == action) {
						removeAllListeners(togo);
						togo.setEnabled(false);
						return;
					}
				}
			}
		}
	}

	public static void removeAllListeners(JMenuItem menu) {
		// getListeners returns an array, so removing listeners inside the loop does not disturb
		// the iteration.
		Object[] ls = menu.getListeners(ActionListener.class);
		if (ls != null) {
			for (int i = 0; i < ls.length; i++) {
				ActionListener l = (ActionListener) ls[i];
				menu.removeActionListener(l);
			}
		}
		removeAllKeyStrokes(menu);
	}

	public static void removeAllKeyStrokes(JComponent comp) {
		KeyStroke[] keys = comp.getRegisteredKeyStrokes();
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				KeyStroke key = keys[i];
				comp.unregisterKeyboardAction(key);
			}
		}
	}

	public static void removeAllMouseListeners(JComponent comp) {
		MouseListener[] ls = comp.getMouseListeners();
		if (ls != null) {
			for (int i = 0; i < ls.length; i++) {
				MouseListener ml = ls[i];
				comp.removeMouseListener(ml);
			}
		}
	}
}
