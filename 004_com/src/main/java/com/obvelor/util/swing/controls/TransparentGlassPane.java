/*
 * A non-opaque glass pane that, as an AWTEventListener, handles only mouse events on components
 * inside its frame. For each such event it looks for registered SizingBars whose bounds contain
 * the pointer once widened by BUFFER, and picks one as current. While a bar is current, the pane
 * puts that bar's resize cursor on the deepest component under the pointer, saving the old cursor
 * in cursors. It also attaches the bar's MouseHandler to itself, after which contains() accepts
 * hits and the pane receives the drag. unset() restores the saved cursors and detaches the
 * handlers when no bar is hit and no drag is pressed. Mouse presses are also forwarded to
 * registered PopupListeners, which cancelAllPopups can cancel.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.swing.SwingMisc;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransparentGlassPane extends JPanel implements AWTEventListener {

	private static final Log log = LogFactory.getLog(TransparentGlassPane.class);

	/**
	 * Added on each side across the bar's thin axis, so a 1-pixel bar gets a 1 + 2*4 = 9 pixel hit
	 * zone.
	 */
	private static final int BUFFER = 4;
	private final JFrame frame;

	public TransparentGlassPane(JFrame frame) {
		super(null);
		this.frame = frame;
		setOpaque(false);
	}

	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		// When hidden, logs a warning with the current stack trace, unless configureSwingFrame of
		// LisaFrameSwing is on the call stack.
		if (!aFlag) {
			Exception diagnostics = new Exception("diagnostics");
			for (StackTraceElement stackTraceElement : diagnostics.getStackTrace()) {
				if ("configureSwingFrame".equals(stackTraceElement.getMethodName())
					&& "com.obvelor.lisa.gui.LisaFrameSwing".equals(stackTraceElement.getClassName())
				)
					return;
			}
			log.warn("Diagnostic log message to find out who is calling setVisible(false) on the glass pane", diagnostics);
		}
	}

	// Maintain a map of components to cursors that we change
	Map<Component, Cursor> cursors = new WeakHashMap<Component, Cursor>();
	// Maintain a handle on what bar we are changing things for
	SizingBar current = null;

	@Override
	public void eventDispatched(AWTEvent event) {
		try {
			if (!(event instanceof MouseEvent) ) {
				return;
			}
			final MouseEvent me = (MouseEvent) event;
			if (!SwingUtilities.isDescendingFrom(me.getComponent(), frame)) {
				return;
			}
			if (me.getID() == MouseEvent.MOUSE_PRESSED) {
				// Every press in the frame reaches the popup listeners first, including a press
				// that goes on to start a bar drag.
				panels.forEach(l -> {
					l.mousePressed(me);
				});
			}
			// A press with Ctrl, Alt and Meta held prints the component tree near the pointer,
			// passing Shift as a flag, and stops any further handling.
			if (me.isControlDown() && me.isAltDown() && me.isMetaDown() && me.getID() == MouseEvent.MOUSE_PRESSED) {
				// Dev hook
				final Component c = getUsefulComponentAt(me);
				SwingMisc.printComponentTree(me.isShiftDown(), c);
				return;
			}

			if (me.getID() == MouseEvent.MOUSE_EXITED) {
				if (me.getComponent() == frame) {
					// Mouse left the frame, so restore the saved cursors
					unset();
					return;
				}
			}

			// Frame coordinates are used so the point can be compared with each bar's rectangle,
			// which is converted the same way.
			final Point containerPoint = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), frame);

			final Component deepestComponentAt = SwingUtilities.getDeepestComponentAt(frame, containerPoint.x, containerPoint.y);
			if (deepestComponentAt == null) {
				return;
			}

			boolean set = false;
			final List<SizingBar> found = new LinkedList<>();
			for (Iterator<SizingBar> it = bars.iterator(); it.hasNext(); ) {
				final SizingBar bar = it.next();
				if (!isBarVisible(bar)) {
					continue;
				}
				Rectangle rect = bar.getBounds();
				rect.setLocation(SwingUtilities.convertPoint(bar.getParent(), bar.getLocation(), frame));
				if (bar.getTrayOrientation() == TrayOrientation.LEFT || bar.getTrayOrientation() == TrayOrientation.RIGHT) {
					// widen the area by BUFFER on each side,
					// so that the cursor only has to be within BUFFER of the tray separator
					rect.x -= BUFFER;
					rect.width += (BUFFER * 2);
				} else {
					rect.y -= BUFFER;
					rect.height += (BUFFER * 2);
				}
				// If the rectangular area of the bar contains the point, then use the resize cursor
				if (rect.contains(containerPoint)) {
					found.add(bar);
				}
			}
			// Keeps the current bar while the pointer is still in its zone; otherwise takes the
			// first bar found. When none is found, the current bar is dropped only if it has no
			// press pending, so a drag that leaves the zone keeps its bar.
			if (current == null || !found.contains(current)) {
				if (found.size() == 1) {
					current = found.get(0);
				} else if (found.size() > 1) {
					current = found.get(0);
				} else if (current != null && (current.getMouseHandler().getPressed() == Integer.MIN_VALUE)) {
					current = null;
				}
			}

			if (current != null) {
				// Keep a track of the setting off the cursor
				final Cursor cursor = deepestComponentAt.getCursor();
				final Cursor newCursor = current.getResizeCursor();
				set = true;

				setVisible(true);
				if (cursor != newCursor) {
					// If we're not already doing this for that component, then save the existing cursor
					if (!cursors.containsKey(deepestComponentAt)) {
						cursors.put(deepestComponentAt, cursor);
					}
					deepestComponentAt.setCursor(newCursor);
				}

				final MouseListener[] mouseListeners = getMouseListeners();
				// The handler is added only once; having a motion listener is what makes
				// contains() return true, so the pane then receives the presses and drags and
				// passes them to the bar.
				if (mouseListeners.length == 0 || !Arrays.asList(mouseListeners).contains(current.getMouseHandler())) {
					this.addMouseListener(current.getMouseHandler());
				}
				final MouseMotionListener[] mouseMotionListeners = getMouseMotionListeners();
				if (mouseMotionListeners.length == 0 || !Arrays.asList(mouseMotionListeners).contains(current.getMouseHandler())) {
					this.addMouseMotionListener(current.getMouseHandler());
				}
			}

			// If we weren't the component on which we should be showing the temporary cursor, and it wasn't us that changed the cursor, then unset the glass pane
			if (!set && cursors.size() > 0 && (current == null || current.getMouseHandler().getPressed() == Integer.MIN_VALUE)) {
				unset();
			}
		} catch (Error e) {
			// Errors are logged here instead of propagating out of eventDispatched.
			log.error("Error while handling mouse event on the glass pane", e);
		}
	}



	/**
	 * Takes the child under the event point and walks up at most two parents; returns the event's
	 * source when there is no child at that point.
	 */
	public Component getUsefulComponentAt(MouseEvent me) {
		Component c = me.getComponent();
		Component c2 = c.getComponentAt(me.getPoint());
		if (c2 != null) {
			if (c2.getParent() != null) {
				c2 = c2.getParent();
			}
			if (c2.getParent() != null) {
				c2 = c2.getParent();
			}
			c = c2;
		}
		return c;
	}

	private boolean isBarVisible(Container bar) {
		// A bar counts as visible only if it and every ancestor up to the top are visible.
		return bar.isVisible() && (bar.getParent() == null || isBarVisible(bar.getParent()));
	}

	/**
	 * Removes every mouse and motion listener on this pane, not only the bar handlers, after
	 * restoring each saved cursor.
	 */
	private void unset() {
		current = null;
		// Reset all the remaining components back to the cursor we saved
		for (Iterator<Entry<Component, Cursor>> it = cursors.entrySet().iterator(); it.hasNext(); ) {
			final Entry<Component, Cursor> componentCursorEntry = it.next();
			componentCursorEntry.getKey().setCursor(componentCursorEntry.getValue());
		}
		cursors.clear();
		for (MouseListener mouseListener : getMouseListeners()) {
			this.removeMouseListener(mouseListener);
		}
		for (MouseMotionListener mouseMotionListener : getMouseMotionListeners()) {
			this.removeMouseMotionListener(mouseMotionListener);
		}
	}

	@Override
	public boolean contains(int x, int y) {
		// With no motion listener attached the pane reports no hit, so it is not chosen as the
		// target of mouse events.
		if (this.getMouseMotionListeners().length > 0) {
			return super.contains(x, y);
		} else {
			return false;
		}
	}

	/**
	 * Bars are appended on registration and never removed.
	 */
	List<SizingBar> bars = new LinkedList<>();
	public void register(SizingBar sizingBar) {
		bars.add(sizingBar);
	}

	List<PopupListener> panels = new LinkedList<>();

	public void register(PopupListener l) {
		panels.add(l);
	}
	public void unregister(PopupListener l) {
		panels.remove(l);
	}

	public void cancelAllPopups() {
		panels.forEach(l -> l.cancel());
	}

	/**
	 * Receives every mouse press inside the frame and is told to close through cancel.
	 */
	public interface PopupListener {
		void mousePressed(MouseEvent e);
		void cancel();
	}
}
