/*
 * Lets undecorated Swing windows be moved by dragging anywhere on them and resized from their
 * edges, and gives dialogs and frames a borderless look. setupDrag records each top-level window
 * in a shared static list and registers a WindowManipulator as a global AWT mouse listener. That
 * listener keeps only events from its own window: mouse moves set a resize cursor near an edge, a
 * press records an anchor point, and each drag moves or resizes the window according to the
 * current cursor. On the release that ends a drag, a window left wholly outside its screen (shrunk
 * by a margin) is pulled back to it. Closing the window removes the listener, and showing the
 * window again adds it back.
 */
package com.obvelor.util.swing.controls;

import com.ca.l2w.LAFUtil;
import com.obvelor.lisa.util.os.OSUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility listener that allows undecorated windows to be dragged and resized by their edges.
 */
public class WindowDragListener {
    private static final Log log = LogFactory.getLog(WindowDragListener.class);
    /**
     * Width in pixels of the edge band where setWindowCursor offers a resize cursor. For a 400
     * pixel wide window, x 0..4 is the west band and x 395..399 is the east band.
     */
    private final static int BUFFER = 5;
    /**
     * Evaluated once when the class loads, so the theme in effect at that moment decides the
     * colour for every later dialog.
     */
    private final static Color BORDER_COLOR = LAFUtil.isDarkTheme() ? new Color(35, 47, 59) : new Color(88, 119, 148);
    /**
     * Preferred width of a default vertical scroll bar, measured once at class load from a
     * throwaway instance; restrictSize adds it to a minimum width when the content will need
     * vertical scrolling.
     */
    public final static int SCROLLBAR_WIDTH = new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width;

    /**
     * Containers that already have a manipulator installed. needsSetup consults it to prevent a
     * second listener. windowClosed removes an entry and componentShown adds it back.
     */
    private static final List<Container> windows = new LinkedList<Container>();

    /**
     * Does nothing; calling it installs no drag or resize handling.
     */
    @Deprecated
    public static void setupDrag(Component c) {
    }

    public static void setupDragAndLook(JDialog d) {
        setupDragAndLook(d, true);
    }

    /**
     * Installs drag handling with the given resize flag, then makes the dialog undecorated.
     */
    public static void setupDragAndLook(JDialog d, boolean resizable) {
        setupDrag(d, resizable);
        setupLook(d);
    }

    public static void setupDrag(Window d, boolean resizable) {
        // False when this window or any container on its getParent chain is already registered, so
        // repeated calls add no second listener.
        if (needsSetup(d)) {
            windows.add(d);
            final WindowManipulator manipulator = new WindowManipulator(d, resizable);
            // The toolkit listener receives mouse and motion events for every component in the
            // application; eventDispatched filters them down to this window.
            Toolkit.getDefaultToolkit().addAWTEventListener(manipulator, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            d.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    // On the first show the window is already in the list, so nothing is added
                    // twice; after a close has removed it, showing the window re-registers the
                    // same manipulator with its old drag state.
                    if (!windows.contains(d)) {
                        windows.add(d);
                        Toolkit.getDefaultToolkit().addAWTEventListener(manipulator, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
                    }
                }
            });
            // windowClosed fires on dispose, not on a plain hide, so a hidden window keeps its
            // listener and list entry.
            d.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    windows.remove(e.getWindow());
                    Toolkit.getDefaultToolkit().removeAWTEventListener(manipulator);
                }
            });
        }
    }

    /**
     * setUndecorated throws once the dialog is displayable, so this must run before the dialog is
     * packed or shown. Native resizing is turned off; resizing is done only through the
     * manipulator's cursor handling.
     */
    public static void setupLook(JDialog d) {
        d.setUndecorated(true);
        d.setResizable(false);
        // On systems other than macOS, the content pane is made fully transparent so the dialog
        // background, set to the border colour, is what shows behind the content.
        if (!OSUtils.isOSX()) {
            d.getContentPane().setBackground(new Color(0, 0, 0, 0));
            d.setBackground(BORDER_COLOR);
            ((JComponent) d.getContentPane()).setBorder(BorderFactory.createLineBorder(new Color(0.f, 0.f, 0.f, 0.f)));
        }
        // Double buffering is switched on for the root pane, and for the content pane when it is a
        // JComponent.
        d.getRootPane().setDoubleBuffered(true);
        if (d.getContentPane() instanceof JComponent) {
            JComponent contentPane = (JComponent) d.getContentPane();
            contentPane.setDoubleBuffered(true);
        }
    }

    public static void setupDragAndLook(JFrame d) {
        setupDragAndLook(d, true);
    }

    public static void setupDragAndLook(JFrame d, boolean resizable) {
        setupDrag(d, resizable);
        setupLook(d);
    }

    /**
     * Same preconditions as the dialog version. setUndecorated must run before the frame becomes
     * displayable, and the resize flag only controls native resizing.
     */
    public static void setupLook(JFrame d) {
        d.setUndecorated(true);
        d.setResizable(false);
        if (!OSUtils.isOSX()) {
            d.getContentPane().setBackground(new Color(0, 0, 0, 0));

            // A window with no graphics configuration yet, or one whose configuration lacks
            // per-pixel translucency, gets an opaque light gray background instead of a
            // transparent one.
            if (d.getGraphicsConfiguration() == null || !d.getGraphicsConfiguration().isTranslucencyCapable()) {
                d.setBackground(Color.lightGray);
            } else {
                // setBackground with alpha below 255 throws when per-pixel translucency is not
                // supported, so the catch keeps the light gray fallback.
                try {
                    d.setBackground(new Color(0, 0, 0, 0));
                } catch (Exception e) {
                    d.setBackground(Color.lightGray);
                }
            }

            ((JComponent) d.getContentPane()).setBorder(BorderFactory.createLineBorder(new Color(0.f, 0.f, 0.f, 0.16f)));
        }
        d.getRootPane().setDoubleBuffered(true);
        if (d.getContentPane() instanceof JComponent) {
            JComponent contentPane = (JComponent) d.getContentPane();
            contentPane.setDoubleBuffered(true);
        }
    }

    /**
     * Recurses up the getParent chain and returns true only when neither d nor any ancestor is in
     * windows; the recursion stops at a null parent.
     */
    private static boolean needsSetup(Container d) {
        if (windows.contains(d)) {
            return false;
        }
        if (d.getParent() != null) {
            return needsSetup(d.getParent());
        }
        return true;
    }

    /**
     * One instance exists per registered window and carries drag state from one mouse event to the
     * next. windowLocation and dragStartLocation form the anchor, lastEvent tells a continuing
     * drag from its start and end, and originalGC remembers the display where the press happened.
     */
    private static class WindowManipulator implements AWTEventListener {
    	
        /**
         * Margin in pixels removed from each side of the screen bounds before ensureOnScreen
         * checks the window after a drag.
         */
        private static final int SCREEN_BUFFER = 50;
        private final Window frame;
        private Point windowLocation;
        /**
         * Screen point of the last press or drag step; null means no drag is in progress, and
         * resizeOrDragWindow then does nothing.
         */
        private Point dragStartLocation;
        /**
         * Last mouse event other than enter or exit, kept to tell whether the current press or
         * release follows a drag.
         */
        private MouseEvent lastEvent;
        private GraphicsConfiguration originalGC;
        private boolean resizable = true;
        public WindowManipulator(Window frame) {
            this(frame, true);
        }

        public WindowManipulator(Window frame, boolean resizable) {
            this.frame = frame;
            this.resizable = resizable;
        }

        /**
         * Errors raised while handling are logged. Runtime exceptions are not caught here.
         */
        public void eventDispatched(final AWTEvent event) {

            try {
                if (!(event instanceof MouseEvent)) {
                    return;
                }
                MouseEvent me = (MouseEvent) event;
                // A global listener sees events from every window, so events outside this window
                // are dropped first.
                if (!SwingUtilities.isDescendingFrom(me.getComponent(), frame)) {
                    // only care about events inside the source window
                    return;
                }
                Component ancestorOfClass;
                // Events on a popup menu or any component inside one are ignored, so menus neither
                // move the window nor change its cursor.
                if (me.getComponent() instanceof JPopupMenu) {
                    ancestorOfClass = me.getComponent();
                } else {
                    ancestorOfClass = SwingUtilities.getAncestorOfClass(JPopupMenu.class, me.getComponent());
                }

                if (ancestorOfClass != null) {
                    // don't bother with JPopupMenus
                    return;
                }
                try {
                    final Window windowAncestor = getEventWindow(me);
                    Point containerPoint = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), windowAncestor);
                    // The deepest component under the pointer decides whether a press belongs to
                    // an interactive component instead of starting a drag.
                    Component deepestComponentAt = SwingUtilities.getDeepestComponentAt(windowAncestor, containerPoint.x, containerPoint.y);

                    // Mouse moves only update the cursor, and the cursor later selects between
                    // moving and resizing in resizeOrDragWindow.
                    if (me.getID() == MouseEvent.MOUSE_MOVED) {
                        setWindowCursor(me);
                    }
                    if (me.getID() == MouseEvent.MOUSE_PRESSED || me.getID() == MouseEvent.MOUSE_DRAGGED) {
                        // The listener check runs on every press and on a drag that does not
                        // follow another drag, but not on continuing drags. A drag begun on empty
                        // space therefore keeps going when the pointer passes over a button.
                        if (deepestComponentAt != null && (lastEvent == null || lastEvent.getID() != MouseEvent.MOUSE_DRAGGED || me.getID() != MouseEvent.MOUSE_DRAGGED)) {
                            // With a resize cursor showing, components lying under the edge band
                            // do not block the resize.
                            if (!isResizeCursor(me)) {
                                // don't check for drag if we are resizing
                                boolean b = hasListeners(deepestComponentAt);
                                if (b) {
                                    // something with a listener has been hit, skip
                                    dragStartLocation = null;
                                    originalGC = null;
                                    return;
                                }
                            }
                        }

                        // A press records the anchor; the first drag event after it is measured
                        // against that anchor.
                        if (me.getID() == MouseEvent.MOUSE_PRESSED) {
                            mousePressed(me);
                        }

                        if (me.getID() == MouseEvent.MOUSE_DRAGGED) {
                            boolean done = resizeOrDragWindow(me);
                            if (done) {
                                return;
                            }
                        }
                    } else if (me.getID() == MouseEvent.MOUSE_RELEASED) {
                        // Only a release that directly follows a drag ends a move. A plain click
                        // leaves the anchor in place until the next press replaces it.
                        if (lastEvent != null && lastEvent.getID() == MouseEvent.MOUSE_DRAGGED) {
                            // Movement end
                            if (dragStartLocation != null) {

                                // Runs only when the drag actually changed bounds; a drag blocked
                                // by a listener-bearing component left dragStartLocation null.
                                ensureOnScreen(windowAncestor, SCREEN_BUFFER);
                            }
                            dragStartLocation = null;
                            originalGC = null;
                        }
                    }
                } finally {
                    // Enter and exit events are not recorded, so crossing component borders
                    // mid-drag still counts as a continuing drag.
                    if (me.getID() != MouseEvent.MOUSE_ENTERED && me.getID() != MouseEvent.MOUSE_EXITED) {
                        lastEvent = me;
                    }
                }
            } catch (Error e) {
                log.error("Error while handling mouse event for window drag", e);
            }
        }
        
        /**
         * insures that frame is on screen
         */
        private void ensureOnScreen(Window window, int buffer) {
            // Uses the screen rectangle of the display the window is on now, shrunk by buffer on
            // each side.
            Rectangle screenBounds = getGCRectangle(window, buffer);
            // When the spaces check is true and the window's configuration differs by reference
            // from the one at press time, the window is measured against the display where the
            // drag began.
            if (isMavericaksDontSpanSpaces() && originalGC != window.getGraphicsConfiguration()) {
                screenBounds = getScreenBounds(originalGC, buffer);
            }
            Rectangle winBounds = window.getBounds();
            Rectangle dest = new Rectangle();
            // Example with screen bounds (50,50,1820,980), right edge 1870: a window at x 2000
            // gives dest.x 2000 and dest.width 1870 - 2000 = -130.
            Rectangle.intersect(winBounds, screenBounds, dest);
            // if winBounds is not on screen then we can get a negative
            // dest.width and potentially a negative dest.height
            // if either <0 then we need to readjust location.
            if (dest.width < 0) {
                // Continuing the example: dest.x 2000 differs from screenBounds.x, so x becomes
                // 2000 - 130 = 1870 and the left edge meets the rectangle. A 400 wide window at x
                // -500 gives dest.x 50 and dest.width -100 - 50 = -150, so x becomes -350 and its
                // right edge lands on 50. A window that still overlaps, with width 0 or more, is
                // left alone.
                if (dest.x == screenBounds.x) {
                    // pushed off right edge, push back right
                    winBounds.x -= dest.width;
                } else {
                    // pushed off left edge, push right
                    winBounds.x += dest.width;
                }
            }
            // Heights are handled like widths, so only a window lying wholly above or below the
            // rectangle is moved until its edge touches it.
            if (dest.height < 0) {
                if (dest.y == screenBounds.y) {
                    // pushed off bottom, bring up
                    winBounds.y -= dest.height;
                } else {
                    // pushed off top, bring down
                    winBounds.y += dest.height;
                }
            }
            // setBounds is skipped when nothing changed, avoiding a needless move event.
            if (!winBounds.equals(window.getBounds())) {
                window.setBounds(winBounds);
            }
        }

        /**
         * Cached result shared by all manipulators and guarded by dontSpanSpacesLock; null means
         * not yet computed.
         */
        private static Boolean dontSpanSpaces = null;
        private static Object dontSpanSpacesLock = new Object();
        /**
         * 
         * @return true if Mavericks default is set to not Span multiple displays while in full screen mode.
         */
        private boolean isMavericaksDontSpanSpaces() {
            // don't bother on other systems
            synchronized (dontSpanSpacesLock) {
                // Only macOS 10.9 or later runs the external defaults command for the
                // spans-displays setting; a line that parses to 0 sets the flag to true.
                if (dontSpanSpaces == null) {
                    if (OSUtils.isOSX()) {
                        if (OSUtils.isAtLeastVersion(10, 9)) {
                            try {
                                Process pr = Runtime.getRuntime().exec("defaults read com.apple.spaces spans-displays");
                                // parse output
                                try (BufferedReader reader = new BufferedReader(new InputStreamReader(pr.getInputStream()))) {
                                    String line;

                                    while ((line = reader.readLine()) != null) {
                                        System.out.println(line);
                                        if (Integer.parseInt(line) == 0) {
                                            dontSpanSpaces = true;
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                System.err.println(e);
                                log.warn("", e);
                            }    
                        }

                    }

                    // Every path that did not set true, including other systems and an
                    // IOException, stores false, so later calls return the cache without running
                    // the command.
                    if (dontSpanSpaces == null) {
                        dontSpanSpaces = false;
                    }
                }
            }
            return dontSpanSpaces;
        }

        /**
         * Decides whether the pointer is over something interactive. A component with more mouse
         * or motion listeners than the limit counts as interactive, otherwise its parent is
         * checked, and a null parent ends the search with false.
         */
        private boolean hasListeners(Component deepestComponentAt) {
            if (deepestComponentAt == null) {
                return false;
            }
            MouseMotionListener[] mouseMotionListeners = deepestComponentAt.getMouseMotionListeners();
            MouseListener[] mouseListeners = deepestComponentAt.getMouseListeners();
            int limit = 0;
            // The shared tooltip manager registers itself on components with tooltips, so when it
            // is found one listener of each kind is tolerated.
            for (MouseListener mouseListener : mouseListeners) {
                if (mouseListener == ToolTipManager.sharedInstance()) {
                    limit = 1;
                    break;
                }
            }
            // Example: a label whose only listener is the tooltip manager gives 1 > 1, false, and
            // because limit is 1 the parents are not checked, so a press there starts a drag. A
            // panel with no listeners defers to its parent.
            return mouseListeners.length > limit || mouseMotionListeners.length > limit || (limit == 0 && hasListeners(deepestComponentAt.getParent()));
        }

        /**
         * The order of tests sets corner precedence. For a 400x300 window: NW x<5,y<5; SW
         * x<5,y>294; W x<5; NE x>394,y<5; SE x>389,y>289, a band twice as wide; E x>394; N y<4; S
         * y>294. The caller ignores the return value.
         */
        private boolean setWindowCursor(MouseEvent e) {
            // A non-resizable window never gets a resize cursor, so every drag on it falls through
            // to a move.
            if (!resizable) {
                return true;
            }
            Window window = getEventWindow(e);
            if (window == null) {
                return true;
            }
            Point locationOnScreen = new Point(e.getPoint());
            SwingUtilities.convertPointToScreen(locationOnScreen, e.getComponent());
            windowLocation = window.getLocation();
            Point locationInWindow = (Point) locationOnScreen.clone();
            SwingUtilities.convertPointFromScreen(locationInWindow, window);
            Dimension size = window.getSize();
            if (locationInWindow.x < BUFFER && locationInWindow.y < BUFFER) {
                window.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
            } else if (locationInWindow.x < BUFFER && locationInWindow.y > size.height - BUFFER - 1) {
                window.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
            } else if (locationInWindow.x < BUFFER) {
                window.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
            } else if (locationInWindow.x > size.width - BUFFER - 1 && locationInWindow.y < BUFFER) {
                window.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
            } else if (locationInWindow.x > size.width - BUFFER * 2 - 1 && locationInWindow.y > size.height - BUFFER * 2 - 1) {
                window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            } else if (locationInWindow.x > size.width - BUFFER - 1) {
                window.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else if (locationInWindow.y < BUFFER - 1) {
                window.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            } else if (locationInWindow.y > size.height - BUFFER - 1) {
                window.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            } else {
                window.setCursor(Cursor.getDefaultCursor());
            }
            return false;
        }

        /**
         * Resolves through getWindowAncestor; the event's component itself is returned when it is
         * a window.
         */
        private static Window getEventWindow(MouseEvent e) {
            // get the containing window of the event.
            Component component = e.getComponent();
            return getWindowAncestor(component);
        }

        /**
         * Records the window location, the press point in screen coordinates and the current
         * graphics configuration as the anchor for the following drags.
         */
        private void mousePressed(MouseEvent e) {
            Window window = getEventWindow(e);
            windowLocation = window.getLocation();
            Point p = (Point) e.getPoint().clone();
            SwingUtilities.convertPointToScreen(p, e.getComponent());
            dragStartLocation = p;
            originalGC = window.getGraphicsConfiguration();
        }

        /**
         * Compares by identity, which works because predefined cursors are shared instances; a
         * custom cursor counts as no resize cursor.
         */
        private boolean isResizeCursor(MouseEvent e) {
            Window window = getEventWindow(e);
            Cursor cursor = window.getCursor();
            if (cursor == Cursor.getDefaultCursor()) {
                return false;
            }
            if (cursor == Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR) ||
                    cursor == Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR) ||
                    cursor == Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR) ||
                    cursor == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) ||
                    cursor == Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR) ||
                    cursor == Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR) ||
                    cursor == Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR) ||
                    cursor == Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR)) {
                return true;
            }
            return false;
        }

        /**
         * Returns true when there is no anchor and nothing is done. Each step measures the delta
         * from the previous event, not from the press. Example: window at (100,100), anchor
         * (150,120), pointer at (170,125) with the default cursor gives location (120,105) and an
         * unchanged size.
         */
        private boolean resizeOrDragWindow(MouseEvent e) {
            if (windowLocation == null || dragStartLocation == null) {
                return true;
            }
            Point p = (Point) e.getPoint().clone();
            SwingUtilities.convertPointToScreen(p, e.getComponent());
            Window window = getEventWindow(e);

            Dimension size = window.getSize();

            // minimum size is the preferred size, limited to the screen
            Dimension preferredMinSize = restrictSize(window, window.getPreferredSize(), 40);

            Cursor cursor = window.getCursor();
            // p1 is the same Point object as windowLocation, so += on it in the east and south
            // cases changes that field; it is reassigned below.
            Point p1 = windowLocation;
            Dimension s1 = window.getSize();
            // The default cursor means a move: the location shifts by the pointer delta and the
            // size stays the same. A cursor matching no branch leaves the bounds unchanged.
            if (cursor == Cursor.getDefaultCursor()) {
                p1 = new Point(windowLocation.x + (p.x - dragStartLocation.x), windowLocation.y + (p.y - dragStartLocation.y));
            } else if (cursor == Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR)) {
                p1 = new Point(windowLocation.x + (p.x - dragStartLocation.x), windowLocation.y + (p.y - dragStartLocation.y));
                // NW moves the top-left corner with the pointer and grows by the opposite amount.
                // A delta of (-10,-20) on 400x300 gives 410x320.
                s1 = new Dimension(size.width - (p.x - dragStartLocation.x), size.height - (p.y - dragStartLocation.y));
                if (s1.width < preferredMinSize.width) {
                    int dx = s1.width - preferredMinSize.width;
                    s1.width = preferredMinSize.width;
                }

                if (s1.height < preferredMinSize.height) {
                    int dy = s1.height - preferredMinSize.height;
                    s1.height = preferredMinSize.height;
                }

            } else if (cursor == Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR)) {
                p1 = new Point(windowLocation.x, windowLocation.y + (p.y - dragStartLocation.y));
                s1 = new Dimension(size.width, size.height - (p.y - dragStartLocation.y));

                if (s1.height < preferredMinSize.height) {
                    int dy = s1.height - preferredMinSize.height;
                    s1.height = preferredMinSize.height;
                }
            } else if (cursor == Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR)) {
                p1 = new Point(windowLocation.x, windowLocation.y + (p.y - dragStartLocation.y));
                s1 = new Dimension(size.width + (p.x - dragStartLocation.x), size.height - (p.y - dragStartLocation.y));

                // When NE hits the minimum width, x shifts by the shortfall.
                if (s1.width < preferredMinSize.width) {
                    int dx = s1.width - preferredMinSize.width;
                    s1.width = preferredMinSize.width;
                    p1.x += dx;
                }

                if (s1.height < preferredMinSize.height) {
                    int dy = s1.height - preferredMinSize.height;
                    s1.height = preferredMinSize.height;
                }
            } else if (cursor == Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR)) {
                p1 = new Point(windowLocation.x + (p.x - dragStartLocation.x), windowLocation.y);
                s1 = new Dimension(size.width - (p.x - dragStartLocation.x), size.height);

                if (s1.width < preferredMinSize.width) {
                    int dx = s1.width - preferredMinSize.width;
                    s1.width = preferredMinSize.width;
                }
            } else if (cursor == Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR)) {
                p1 = new Point(windowLocation.x + (p.x - dragStartLocation.x), windowLocation.y);
                s1 = new Dimension(size.width - (p.x - dragStartLocation.x), size.height + (p.y - dragStartLocation.y));

                if (s1.width < preferredMinSize.width) {
                    int dx = s1.width - preferredMinSize.width;
                    s1.width = preferredMinSize.width;
                }

                if (s1.height < preferredMinSize.height) {
                    int dy = s1.height - preferredMinSize.height;
                    s1.height = preferredMinSize.height;
                    p1.y += dy;
                }
            } else if (cursor == Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR)) {
                s1 = new Dimension(size.width, size.height + (p.y - dragStartLocation.y));

                if (s1.height < preferredMinSize.height) {
                    int dy = s1.height - preferredMinSize.height;
                    s1.height = preferredMinSize.height;
                    p1.y += dy;
                }

            } else if (cursor == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)) {
                // Example: minimum width 200, width 220 and delta -50 give 170, so the width
                // becomes 200 and x moves by dx = -30.
                s1 = new Dimension(size.width + (p.x - dragStartLocation.x), size.height);
                if (s1.width < preferredMinSize.width) {
                    int dx = s1.width - preferredMinSize.width;
                    s1.width = preferredMinSize.width;
                    p1.x += dx;
                }
            } else if (cursor == Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR)) {
                s1 = new Dimension(size.width + (p.x - dragStartLocation.x), size.height + (p.y - dragStartLocation.y));

                if (s1.width < preferredMinSize.width) {
                    int dx = s1.width - preferredMinSize.width;
                    s1.width = preferredMinSize.width;
                    p1.x += dx;
                }
                if (s1.height < preferredMinSize.height) {
                    int dy = s1.height - preferredMinSize.height;
                    s1.height = preferredMinSize.height;
                    p1.y += dy;
                }
            }
            // Bounds are applied only when they differ from the current ones.
            Rectangle newBounds = new Rectangle(p1.x, p1.y, s1.width, s1.height);
            if (!newBounds.equals(window.getBounds())) {
                window.setBounds(newBounds);
            }
            // Re-anchoring on the new location and this pointer position makes the next drag event
            // a fresh delta.
            windowLocation = window.getLocation();
            dragStartLocation = p;
            return false;
        }

    }
    
    /**
     * Returns the component when it is a window, otherwise its nearest window ancestor, or null
     * when it has none.
     */
    public static Window getWindowAncestor(Component component) {
        if (component instanceof Window) {
            return (Window) component;
        }
        return (Window) SwingUtilities.getAncestorOfClass(Window.class, component);
    }

    /**
     * Example: screen 1920x1080 with buffer 40 gives 1840x1000. A size of 600x1200 becomes
     * 600x1000, and because the height was cut while the width is below 1840, the width grows by
     * SCROLLBAR_WIDTH. A size of 600x500 is returned unchanged.
     */
    public static Dimension restrictSize(Window window, Dimension size, int buffer) {
        Dimension preferredMinSize = new Dimension(size);
        Rectangle gcBounds = getGCRectangle(window, buffer);
        // bring min down but not up
        preferredMinSize.width = StrictMath.min(gcBounds.width, preferredMinSize.width);
        preferredMinSize.height = StrictMath.min(gcBounds.height, preferredMinSize.height);
        // the following accounts for the case where window height is sufficiently large enough to enable scroll bars
        // if the screen is small enough for such to be necessary. If window is larger than screen in height and
        // width but not enough to enable the horizontal scroll bar then it is possible for the horizontal scroll bar
        // to no longer be present
        if (size.height > preferredMinSize.height && preferredMinSize.width < gcBounds.width) {
            preferredMinSize.width += WindowDragListener.SCROLLBAR_WIDTH;
        }

        return preferredMinSize;
    }

    /**
     * True when any configuration of any screen device contains the point, so gaps between
     * displays count as off-screen.
     */
    public static boolean pointOnSomeScreen(Point p) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for (GraphicsDevice gd : gs) {
            GraphicsConfiguration[] gc = gd.getConfigurations();
            for (GraphicsConfiguration aGc : gc) {
                if (aGc.getBounds().contains(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the Rectangle in which window should remain on screen
     */
    public static Rectangle getGCRectangle(Window window, int buffer) {
        GraphicsConfiguration gc = window.getGraphicsConfiguration();
        return WindowDragListener.getScreenBounds(gc, buffer);
    }

    private static Rectangle getScreenBounds(GraphicsConfiguration gc, int buffer) {
        Rectangle gcBounds = gc.getBounds();
        // shrink the bounds by the buffer on every side
        gcBounds.grow(-buffer, -buffer);
        return gcBounds;
    }
}
