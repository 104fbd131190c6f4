package com.obvelor.util.swing.controls;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.StrUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.annotation.Nullable;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A layered pane that has a primary content area and a sliding tray with its own
 * content that can be brought in and out as needed on one side of the primary area.
 */
public final class TrayPanel extends JLayeredPane {

	/**
	 * If tray is visible.
	 */
	@NonNls
	public static final String TRAY_VISIBLE_PROPERTY = "TrayVisibleProperty";

	/**
	 * If tray is docked.
	 */
	@NonNls
	public static final String TRAY_DOCKED_PROPERTY = "TrayDockedProperty";

	/**
	 * If tray is pinned open.
	 */
	@NonNls
	public static final String TRAY_PINNED_PROPERTY = "TrayPinnedProperty";

	/**
	 * Property used to update the minimum tracking size when the drag handle is moved.
	 */
	@NonNls
	public static final String TRACKING_SIZE_PROPERTY = "tray.tracking.size";

	/**
	 * System property that turns on the open/close animation.
	 */
	private static final String ANIMATED_TRAY_PROPERTY = "lisa.ui.tray.animation";
	/**
	 * Read once at class load; without the system property set to true, trays open and close in a
	 * single step.
	 */
	private static final boolean DO_ANIMATION = StrUtil.safeBooleanValue (System.getProperty (ANIMATED_TRAY_PROPERTY), false);

	private Tray tray;
	private boolean docked = false;
	private boolean pinned = false;
	private TrayRetractionGate retractionGate = null;
	private KeyboardFocusTracker focusTracker;
	private boolean animating;
	private int animateAt;			// pixel size to start at
	private int animateTo;			// pixel destination size
	private boolean hideTrayWhenDone;
	private long timeToSpan;		// time we have to show animation
	private long startTime;			// time animation started
	private Color origBG;


	//---------------------------------------------------------------------------------
	//  Construction
	//---------------------------------------------------------------------------------

	public TrayPanel (Component content) {
		this (null, content);
	}

	public TrayPanel (Component titleComponent,
				      Component content) {
		this (titleComponent, content, true);
	}

	public TrayPanel (Component titleComponent,
				      Component content,
				      boolean trackFocus) {
		this (titleComponent, content, trackFocus, true );
	}
	
	public TrayPanel (Component titleComponent,
		      Component content,
		      boolean trackFocus,
		      boolean addScroll) {
		// Without focus tracking, a no-op tracker keeps the engage and disengage calls valid.
		if (trackFocus)
			focusTracker = new FocusTracker();
		else
			focusTracker = new KeyboardFocusTracker() {
				public void setEngaged (boolean state) { /* no-op */ }
			};

		// The tray sits on a higher layer than the content, so it is component 0 and the content
		// is component 1; layout and preferred size rely on this order.
		add (tray = new Tray(addScroll), PALETTE_LAYER);
		add (content, DEFAULT_LAYER);

		tray.setVisible (false);

		if (titleComponent != null)
			setTitleComponent (titleComponent);

		clearAnimationFields();

		// catch resize and see that we still fit
		addComponentListener (new ComponentAdapter() {
			public void componentResized (ComponentEvent event) {
				// Only an open tray that has grown larger than the panel is refitted.
				if (isTrayOpen()) {
					Dimension ourSize = getSize();
					Dimension traySize = tray.getSize();
					if ( (traySize.width > ourSize.width) || (traySize.height > ourSize.height) ) {
						tray.makeSureWeFit();
						revalidate();
						repaint();
					}
				}
			}
		});
		// Captured after construction so resetBackground can restore it.
		origBG = getBackground();
	}

	/**
	 * Clear for next time.
	 */
	private void clearAnimationFields() {
		animating = false;
		animateAt = animateTo = 0;
		hideTrayWhenDone = false;
		timeToSpan = startTime = 0;
	}

	/**
	 * Set optional title component. This is just some component (or null) that goes along
	 * the top of the pop-up tray to give it some title or header info.
	 * @param component component to embellish the tray
	 */
	public void setTitleComponent (@Nullable Component component) {
		tray.setTitleComponent (component);
	}

	/**
	 * Set internal tray title component visibility.
	 *
	 * @param visible new visibility
	 */
	public void setTitleComponentsVisible (boolean visible) {
		tray.setTitleComponentsVisible (visible);
	}
	
	/**
	 * Set maximum initial tray size.
	 *
	 * @param maxInitialSize new size
	 */
	public void setMaxInitialTraySize (int maxInitialSize) {
		tray.setMaxInitialTraySize (maxInitialSize);
	}
	
	//---------------------------------------------------------------------------------
	//  Tray Configuration
	//---------------------------------------------------------------------------------

	/**
	 * If tray can be docked by user. If false, tray cannot be
	 * docked by user but may be docked programatically by
	 * calling setTrayDocked.
	 */
	public boolean isTrayUserDockable() {
		return tray.getDockButton().isVisible();
	}

	/**
	 * If tray can be docked by user, if false tray cannot be
	 * docked by user but may be docked programatically by
	 * calling setTrayDocked.
	 */
	public void setTrayUserDockable (boolean dockable) {
		tray.getDockButton().setVisible (dockable);
	}

	/**
	 * If tray is docked.
	 */
	public boolean isTrayDocked() {
		return docked;
	}

	/**
	 * If tray is docked.
	 */
	public void setTrayDocked (boolean docked) {
		if (docked != this.docked) {
			this.docked = docked;

			tray.dockStateChanged();
			revalidate();
			repaint();

			// The old value is the negation of the new one, which holds only because the value
			// changed.
			firePropertyChange (TRAY_DOCKED_PROPERTY, !docked, docked);
		}
	}

	/**
	 * If tray can be pinned open by the user. If false, the user cannot
	 * pin the tray open but may do so programatically (via setTrayPinned).
	 */
	public boolean isTrayUserPinable() {
		return tray.getPinButton().isVisible();
	}

	/**
	 * If tray can be pinned open by the user. If false, the user cannot
	 * pin the tray open but may do so programatically (via setTrayPinned).
	 */
	public void setTrayUserPinable (boolean pinable) {
		tray.getPinButton().setVisible (pinable);
	}

	/**
	 * If tray is pinned open.
	 */
	public boolean isTrayPinned() {
		return pinned;
	}

	/**
	 * If tray is pinned open.
	 */
	public void setTrayPinned (boolean pinned) {
		if (pinned != this.pinned) {
			this.pinned = pinned;

			tray.pinnedStateChanged();
			firePropertyChange (TRAY_PINNED_PROPERTY, !pinned, pinned);
		}
	}

	/**
	 * If tray can be manually retracted by the user.
	 * @return true if user may manually retract the tray
	 */
	public boolean isTrayUserRetractible() {
		return tray.getRetractButton().isVisible();
	}

	/**
	 * Set user-retractible state.
	 * @param retractible new state
	 */
	public void setTrayUserRetractible (boolean retractible) {
		tray.getRetractButton().setVisible (retractible);
	}

	/**
	 * Set callback gate that may stop tray from retracting. If not set
	 * the retraction will always occur.
	 * @param retractionGate callback interface, or null.
	 */
	public void setRetractionGate (TrayRetractionGate retractionGate) {
		this.retractionGate = retractionGate;
	}

	//---------------------------------------------------------------------------------
	//  Open/Close Control
	//---------------------------------------------------------------------------------

	public boolean isTrayOpen() {
		return tray.isVisible();
	}

	public void openTray (Component content) {
		openTray (content, TrayOrientation.RIGHT);
	}

	public void openTray (Component content, TrayOrientation to) {
		openTray (content, to, false);
	}

	public void openTray (Component content, TrayOrientation to, boolean disableScroll) {

		// Replacing visible content counts as a close, so the retraction gate may veto it.
		if (tray.isImplicitClose (content)) {
			if ( (retractionGate != null) && !retractionGate.mayTrayRetract (this) )
				return;
		}

		// An open tray animates from its current size; if that equals the new tracking size,
		// startAnimation skips the finish step, so no TRAY_VISIBLE event fires and focus is not
		// moved.
		int from = tray.isVisible() ? tray.getTrackingSize() : 0;

		// A null orientation opens on the right.
		if (to == null)
			to = TrayOrientation.RIGHT;

		tray.setOrientation (to);
		tray.setDisableNextScroll (disableScroll);
		tray.setContent (content);
		tray.setVisible (true);
		startAnimation (from, tray.getTrackingSize(), false);
	}

	public Component getTrayContent() {
		return tray.getContent();
	}
	
	public void setBackground (Color color) {
		super.setBackground(color);
		// The tray shares the panel background.
		tray.setBackground(color);
	}

	public void setTrayContent (Component content) {
		tray.setContent (content);
	}
	
	public void setContent(Component content) {
		// The old content leaves first, so the new one is component 1, which layout relies on.
		if (getComponentCount() > 1)
			remove(1);
		add(content, DEFAULT_LAYER);
	}
	
	public void clearTrayContent() {
		tray.setContent (null);
	}

	public void closeTray() {
		if ( isTrayOpen() ) {
			
			// nothing to do if already animating toward closed
			if ( animating && animateTo == 0 )
				return;

			// check with gate if involves confirm dialog
			boolean proceedWithClose = true;
			// The focus listener is disengaged while the gate runs, since a confirm dialog would
			// take focus and re-enter closeTray through the listener. If the close is refused,
			// focus is put back inside the tray before listening resumes.
			if ( (!animating || animateTo != 0) && (retractionGate != null) ) {
				focusTracker.setEngaged (false);
				proceedWithClose = retractionGate.mayTrayRetract (this);
				if (!proceedWithClose) 
					tray.getRetractButton().requestFocus();			
				focusTracker.setEngaged (true);
			}
			
			if ( proceedWithClose ) 
				startAnimation (tray.getTrackingSize(), 0, true);
		}
	}

	private void startAnimation (int from, int to, boolean hideTrayWhenDone) {
		// Equal sizes leave the state unchanged and fire no event.
		if (from != to) {
			if (DO_ANIMATION) {
				animating = true;
				animateAt = from;
				animateTo = to;
				// The whole slide has a 300 ms budget, consumed by doNextAnimationStep.
				timeToSpan = 300L;
				startTime = System.currentTimeMillis();
				this.hideTrayWhenDone = hideTrayWhenDone;

				triggerNextAnimationStep();
			}
			else
				finishAnimation (hideTrayWhenDone);
		}

		revalidate();
		repaint();
	}

	private void finishAnimation (boolean hideTrayWhenDone) {
		if (hideTrayWhenDone) {
			tray.setVisible (false);
			focusTracker.setEngaged (false);
		}
		else {
			setProperFocus();
		}
		// The old value is inferred as the opposite of the current visibility.
		firePropertyChange (TRAY_VISIBLE_PROPERTY, !tray.isVisible(), tray.isVisible());
	}

	private void triggerNextAnimationStep() {
		SwingUtilities.invokeLater (new Runnable() {
			public void run() {
				doNextAnimationStep();
			}
		});
	}

	/**
	 * Each step spreads the remaining distance over the remaining time. When docked, the elapsed
	 * time is forced past the budget, so the first step finishes at once. Example: 300 ms budget,
	 * 20 ms elapsed, leaves 280 ms and 14 pieces; a 200 px gap then moves 14 px this step. It is
	 * done when the gap is smaller than one step or the budget is spent.
	 */
	private void doNextAnimationStep() {
		long time = docked ? (timeToSpan + 1L) : (System.currentTimeMillis() - startTime);
		timeToSpan -= time;
		int pieces = (int)(timeToSpan / (time == 0 ? 1 : time));
		int diff = StrictMath.abs (animateTo - animateAt);
		int factor = diff / (pieces == 0 ? 1 : pieces);
		int delta = (animateAt < animateTo) ? factor : -factor;
		boolean done = (diff < StrictMath.abs(delta)) || (timeToSpan < 0L);

		if (done) {
			finishAnimation (hideTrayWhenDone);
			// Cleared only after finishAnimation has read hideTrayWhenDone; the revalidate below
			// then lays out with animating false at the full tracking size.
			clearAnimationFields();
		}
		else {
			animateAt += delta;
			startTime = System.currentTimeMillis();
			triggerNextAnimationStep();
		}

		revalidate();
		repaint();
	}

	private void setProperFocus() {

		// tray could, in theory, be closed by now
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Component component = tray.getContent();
		if (component == null)
			component = tray;

		// downFocusCycle moves focus into a container's own focus cycle; a plain component just
		// asks for focus.
		if (component instanceof Container)
			kfm.downFocusCycle ((Container)component);
		else
			component.requestFocusInWindow();

		// Focus tracking is engaged only once the tray has finished opening.
		focusTracker.setEngaged (true);
	}

	//---------------------------------------------------------------------------------
	//  Overrides
	//---------------------------------------------------------------------------------

	/**
	 * NOTE:	component(0) is the tray.
	 * 			component(1) is the content
	 */
	public Dimension getPreferredSize() {
		// Preferred size comes from the content alone; the tray adds nothing.
		return getComponent(1).getPreferredSize();
	}

	public void doLayout() {
		if ( tray.isVisible() ) {
			if (docked)
				doDockedLayout();
			else
				doUndockedLayout();
		}
		else {
			getComponent(1).setBounds (0, 0, getWidth(), getHeight());
		}
	}

	private void doDockedLayout() {
		int trackingSize = tray.getTrackingSize();
		int w = getWidth();
		int h = getHeight();
		// e is how much of the tray lies off the near edge while sliding. Example: tracking size
		// 200 and animateAt 50 give e = 150, so the tray sits at -150 and the content starts at
		// 50.
		int e = animating ? (trackingSize - animateAt) : trackingSize;		// a negative position, we hide this much
		int n = animating ? animateAt : trackingSize;

		switch (tray.getOrientation()) {
			case TOP:
				tray.setBounds (0, (animating ? -e : 0), w, trackingSize);
				getComponent(1).setBounds (0, n, w, h - n);
				break;

			case LEFT:
				tray.setBounds (animating ? -e : 0, 0, trackingSize, h);
				getComponent(1).setBounds (n, 0, w - n, h);
				break;

			case BOTTOM:
				tray.setBounds (0, h - n, w, trackingSize);
				getComponent(1).setBounds (0, 0, w, h - n);
				break;

			case RIGHT:
				// Far-edge trays need only n; placing the tray at w - n shows exactly n pixels of
				// it.
				tray.setBounds (w - n, 0, trackingSize, h);
				getComponent(1).setBounds (0, 0, w - n, h);
				break;
		}
	}

	private void doUndockedLayout() {
		int trackingSize = tray.getTrackingSize();
		int w = getWidth();
		int h = getHeight();
		int e = animating ? (trackingSize - animateAt) : trackingSize;
		int n = animating ? animateAt : trackingSize;

		// Undocked, the tray floats over content that keeps the full area.
		getComponent(1).setBounds (0, 0, getWidth(), getHeight());

		switch (tray.getOrientation()) {
			case TOP:
				tray.setBounds (0, (animating ? -e : 0), w, trackingSize);
				break;

			case LEFT:
				tray.setBounds (animating ? -e : 0, 0, trackingSize, h);
				break;

			case BOTTOM:
				tray.setBounds (0, h - n, w, trackingSize);
				break;

			case RIGHT:
				tray.setBounds (w - n, 0, trackingSize, h);
				break;
		}
	}

	//---------------------------------------------------------------------------------
	//  Focus change control
	//---------------------------------------------------------------------------------
	public void resetBackground() {
		setBackground(origBG);
	}

	private final class FocusTracker
		implements PropertyChangeListener, KeyboardFocusTracker {

		public void setEngaged (boolean state) {
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			// Removed first, so engaging an engaged tracker does not register it twice.
			kfm.removePropertyChangeListener ("focusOwner", this);
			if (state)
				kfm.addPropertyChangeListener ("focusOwner", this);
		}

		public void propertyChange (PropertyChangeEvent event) {

			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			Component owner = kfm.getFocusOwner();

			// A pinned tray ignores focus moving away; a null owner, meaning focus left the
			// application, also leaves the tray open.
			if ( !isTrayPinned() && (owner != null) && !belongsToTray (owner) )
				closeTray();
		}

		private boolean belongsToTray (Component component) {

			// easy one first
			if ( !(tray == component) && !(component instanceof JRootPane) ) {

				// Tray may be in different place than new component's root window
				Window trayWindow = SwingUtilities.getWindowAncestor (tray);
				Window compWindow = SwingUtilities.getWindowAncestor (component);
				if ( (trayWindow != null) && (compWindow != null) && trayWindow.equals (compWindow) ) {
					for (Container parent = getParent(component); parent != null; parent = getParent(parent))
						if ( tray == parent )
							return true;
					return false;
				}
				else
					return true;
			}
			else
				return true;
		}

		private Container getParent (Component component) {
			if (component == null)
				return null;
			if (component instanceof JPopupMenu)
				return getParent (((JPopupMenu)component).getInvoker());
			else
				return component.getParent();
		}
	}

	private static interface KeyboardFocusTracker {
		public void setEngaged (boolean state);
	}

    Tray getTray() {
        return tray;
    }
	
}
