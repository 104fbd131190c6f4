/*
 * Builds a slide-out tray panel. It has a sizing bar, a title row (an optional title component
 * plus dock, pin and retract buttons) and a content area, which sits either inside a scroll pane
 * or directly in a wrapper panel. setContent installs content and works out the tray's tracking
 * size, meaning its extent along the orientation axis. That size is cached on JComponent content
 * under the "tray.tracking.size" client property, so showing the same component again reuses it.
 * adjustTrackingSize clamps resize deltas. doLayout carves the bounds in a fixed order: border,
 * then sizing bar, then title row, then content. setContent, actionPerformed and the two state
 * callbacks cast getParent() to TrayPanel, so the tray must be added to a TrayPanel before any of
 * them run.
 */
package com.obvelor.util.swing.controls;

import com.ca.l2w.LAFUtil;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.SwingMisc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * Passes a null layout manager to the superclass, so every child's position comes from doLayout,
 * and listens to its own three title buttons.
 */
final class Tray extends JPanel
    implements ActionListener {

  private JButton dockButton_, pinButton_, retractButton_;
  private Component titleComponent_, content_;
  private JPanel contentWrapper_;
  private JScrollPane contentScroll_;
  private TrayOrientation orientation_;
  private SizingBar sizingBar_;
  /**
   * Caps the computed tracking size in determineTrackingSize; Integer.MAX_VALUE means no cap.
   */
  private int maxInitialTraySize_;
  /**
   * Width for LEFT/RIGHT orientation, height for TOP/BOTTOM.
   */
  private int trackingSize_;
  private boolean addScroll_;
  /**
   * One-shot flag: the next setContent that takes the non-scroll branch clears it.
   */
  private boolean disableNextScroll_;

  Tray() {
    this(true);
  }

  Tray(boolean addScroll) {
    super(null);

    addScroll_ = addScroll;

    dockButton_ = ButtonManagerBase.makeIconButton(
        ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.8"),
        DOCK_ICON);
    pinButton_ = ButtonManagerBase.makeIconButton(
        ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.9"),
        PIN_ICON);
    retractButton_ = ButtonManagerBase.makeIconButton(
        ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.10"),
        MOVE_RIGHT_ICON);
    // Runs before sizingBar_ is created, which is why setOrientation checks sizingBar_ for null.
    setOrientation(TrayOrientation.RIGHT);

    sizingBar_ = new SizingBar(this);
    titleComponent_ = null;
    content_ = null;
    // we will set the center, and the desired size of the content component
    contentWrapper_ = new JPanel(new BorderLayout());
    contentScroll_ = new JScrollPane();
    contentScroll_.setBorder(BorderFactory.createEmptyBorder());
    // The scroll pane is the wrapper's BorderLayout center, so this minimum feeds
    // contentWrapper_.getMinimumSize() in determineTrackingSize and adjustTrackingSize.
    contentScroll_.setMinimumSize(new Dimension(150, 10));
    // Without scrolling the wrapper starts empty, and setContent adds content to it directly.
    if (addScroll) {
      contentWrapper_.add(contentScroll_, BorderLayout.CENTER);
    }
    add(contentWrapper_);

    trackingSize_ = 0;
    maxInitialTraySize_ = Integer.MAX_VALUE;

    dockButton_.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    pinButton_.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    retractButton_.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    add(sizingBar_);
    add(dockButton_);
    add(pinButton_);
    add(retractButton_);

    dockButton_.addActionListener(this);
    pinButton_.addActionListener(this);
    retractButton_.addActionListener(this);

    addMouseListener(new MouseAdapter() { /* do nothing - to trap clicks */ });
  }

  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

  JButton getDockButton() { return dockButton_; }
  JButton getPinButton() { return pinButton_; };
  JButton getRetractButton() { return retractButton_; }

  /**
   * Only visible buttons are measured in updateWithTitlePrefs and placeTitleComponents. A non-null
   * title component is measured even when hidden.
   */
  void setTitleComponentsVisible(boolean state) {
    dockButton_.setVisible(state);
    pinButton_.setVisible(state);
    retractButton_.setVisible(state);
    if (titleComponent_ != null) {
      titleComponent_.setVisible(state);
    }
  }

  /**
   * Passing null removes the current title component. The next layout gives it the space left of
   * the buttons.
   */
  void setTitleComponent(@Nullable Component titleComponent) {
    if (titleComponent_ != null) {
      remove(titleComponent_);
    }
    titleComponent_ = titleComponent;
    if (titleComponent != null) {
      add(titleComponent);
    }
  }

  void setMaxInitialTraySize(int max) {
    maxInitialTraySize_ = max;
  }

  /**
   * True when other content is already shown, including when newContent is null.
   */
  boolean isImplicitClose(Component newContent) {
    return content_ != null && !content_.equals(newContent);
  }

  Component getContent() { return content_; }

  void setContent(Component content) {
    TrayPanel     owner       = (TrayPanel) getParent();
    // True for null to non-null and for switching to a different component. Setting the same
    // component again gives false, which keeps the current trackingSize_.
    boolean       different   = content_ == null && content != null || content_ != null && !content_.equals(content);

    content_ = content;
    if (addScroll_ && ! disableNextScroll_) {
      // The wrapper may still hold content placed directly by an earlier non-scroll call, so the
      // scroll pane is put back as its only child first.
      if (contentWrapper_.getComponentCount() == 0 || contentWrapper_.getComponent(0) != contentScroll_) {
        contentWrapper_.removeAll();
        contentWrapper_.add(contentScroll_, BorderLayout.CENTER);
      }
      contentScroll_.setViewportView(content);
    } else {
      contentWrapper_.removeAll();
      if (content != null) {
        contentWrapper_.add(content, BorderLayout.CENTER);
      }
      disableNextScroll_ = false;
    }

    if (content != null) {
      content.setVisible(true);
      // Recomputes the size only for new content, and only when the tray is hidden, undocked or
      // still unsized. A visible docked tray keeps its current extent when content is swapped.
      if (different && (!isVisible() || !owner.isTrayDocked() || trackingSize_ == 0)) {
        Integer size = (content instanceof JComponent)
            ? (Integer) ((JComponent) content).getClientProperty("tray.tracking.size")
            : null;
        if (size == null) {
          // didn't find one so determine it
          determineTrackingSize();
        } else {
          trackingSize_ = size.intValue();
        }
      }
      content.requestFocusInWindow();
    } else {
      // With no content the tray shrinks to the sizing bar's preferred width.
      trackingSize_ = sizingBar_.getPreferredSize().width;
    }
  }

  /**
   * When set, the next setContent adds content straight to the wrapper without the scroll pane.
   */
  public void setDisableNextScroll(boolean disableNextScroll) {
    this.disableNextScroll_ = disableNextScroll;
  }

  /**
   * Example with RIGHT orientation: wrapper preferred size 300x400; title 100x20 and three 16-high
   * buttons give a title row 162 wide and 20 high, making the size 300x420. The MatteBorder adds 1
   * to the height. A minimum width of 150 leaves the width at 300, so the tracking size is
   * min(301, parentWidth), then capped by maxInitialTraySize_.
   */
  private void determineTrackingSize() {
    Dimension min   = contentWrapper_.getMinimumSize();
    Dimension pref  = contentWrapper_.getPreferredSize();
    Dimension parentSize = getParent().getSize();
    // A parent that has not been laid out reports 0, which is treated as unbounded.
    int parentWidth = (parentSize.width == 0) ? Integer.MAX_VALUE : parentSize.width;
    int parentHeight = (parentSize.height == 0) ? Integer.MAX_VALUE : parentSize.height;

    updateWithTitlePrefs(pref);

    Border border = getBorder();
    if (border != null) {
      Insets borderInsets = border.getBorderInsets(this);
      pref.width += borderInsets.left + borderInsets.right;
      pref.height += borderInsets.top + borderInsets.bottom;
    }
    if (min != null) {
      if (orientation_ == TrayOrientation.LEFT || orientation_ == TrayOrientation.RIGHT) {
        pref.width = StrictMath.max(pref.width, min.width);
      } else {
        pref.height = StrictMath.max(pref.height, min.height);
      }
    }
    if (orientation_ == TrayOrientation.LEFT || orientation_ == TrayOrientation.RIGHT) {
      trackingSize_ = StrictMath.min(pref.width + 1, parentWidth);
    } else {
      trackingSize_ = StrictMath.min(pref.height + 1, parentHeight);
    }

    trackingSize_ = StrictMath.min(trackingSize_, maxInitialTraySize_);

    // Caches the result so the same component opens at this size next time.
    if (content_ instanceof JComponent) {
      ((JComponent) content_).putClientProperty("tray.tracking.size", new Integer(trackingSize_));
    }
  }

  /**
   * The row width is the title width plus 2, plus one h-wide square per visible button, where h is
   * the tallest item. That height is added below the content's preferred height.
   */
  private void updateWithTitlePrefs(Dimension d) {
    // this method is called in forming a preferred size for the control

    Dimension pref = null;
    int w = 0, h = 0, buttonCount = 0;

    if (titleComponent_ != null) {
      pref = titleComponent_.getPreferredSize();
      w = pref.width + 2; // padding
      h = pref.height;
    }
    if (dockButton_.isVisible()) {
      pref = dockButton_.getPreferredSize();
      h = StrictMath.max(h, pref.height);
      buttonCount++;
    }
    if (pinButton_.isVisible()) {
      pref = pinButton_.getPreferredSize();
      h = StrictMath.max(h, pref.height);
      buttonCount++;
    }
    if (retractButton_.isVisible()) {
      pref = retractButton_.getPreferredSize();
      h = StrictMath.max(h, pref.height);
      buttonCount++;
    }
    // placeTitleComponents draws each button as an h-by-h square, so each one takes h of the
    // width.
    w += buttonCount * h;

    d.width = StrictMath.max(d.width, w);
    d.height += h;
  }

  int getTrackingSize() { return trackingSize_; }

  int adjustTrackingSize(int delta) {
    // The lower bound is the sizing bar's preferred width plus the wrapper's minimum along the
    // axis. The content minimum is added only when content is present.
    Dimension minSize = (content_ == null) ? null : contentWrapper_.getMinimumSize();
    int min = sizingBar_.getPreferredSize().width;
    // For TOP/BOTTOM the upper bound is the parent height minus the sizing bar's preferred width.
    int max = (orientation_ == TrayOrientation.LEFT || orientation_ == TrayOrientation.RIGHT)
        ? getParent().getWidth()
        : getParent().getHeight() - min;
    if (minSize != null) {
      min += (orientation_ == TrayOrientation.LEFT || orientation_ == TrayOrientation.RIGHT)
          ? minSize.width
          : minSize.height;
    }

    int oldTrackingSize = trackingSize_;
    trackingSize_ += delta;
    if (trackingSize_ < min) {
      trackingSize_ = min;
    }
    // Max is applied after min, so when the parent is smaller than the minimum, max wins.
    if (trackingSize_ > max) {
      trackingSize_ = max;
    }
    // Keeps the cache in step with user resizes, so setContent restores the dragged size.
    if (content_ instanceof JComponent) {
      ((JComponent) content_).putClientProperty("tray.tracking.size", new Integer(trackingSize_));
    }

    revalidate();
    getParent().repaint();

    // return how much we were asked to add, less how much we added, i.e., 0 if we were accepted to change, else more if constrained
    return oldTrackingSize + delta - trackingSize_;
  }

  /**
   * Only shrinks trackingSize_ to the parent's current extent along the axis; it never grows it.
   */
  void makeSureWeFit() {
    Dimension d = getParent().getSize();
    if (orientation_ == TrayOrientation.LEFT || orientation_ == TrayOrientation.RIGHT) {
      trackingSize_ = StrictMath.min(trackingSize_, d.width);
    } else {
      trackingSize_ = StrictMath.min(trackingSize_, d.height);
    }
  }

  TrayOrientation getOrientation() {
    return orientation_;
  }

  /**
   * The retract icon follows the orientation. Every orientation except BOTTOM gets a separator
   * line on top, unless the L2w look and feel is active.
   */
  void setOrientation(TrayOrientation orientation) {
    orientation_ = orientation;
    switch (orientation) {
      case LEFT:
        retractButton_.setIcon(MOVE_LEFT_ICON);
        break;
      case RIGHT:
        retractButton_.setIcon(MOVE_RIGHT_ICON);
        break;
      case TOP:
        retractButton_.setIcon(MOVE_UP_ICON);
        break;
      case BOTTOM:
        retractButton_.setIcon(MOVE_DOWN_ICON);
        break;
    }

    switch (orientation) {
      case LEFT:
      case RIGHT:
      case TOP:
        if (LAFUtil.isL2w()) {
          setBorder(null);
        } else {
          setBorder(new MatteBorder(1, 0, 0, 0, LAFUtil.getSeparatorColor()));  // a line at the top
        }
        break;
      case BOTTOM:
        setBorder(null);
        break;
    }

    if (sizingBar_ != null) {
      sizingBar_.orientationChanged();
    }
  }

  /**
   * Reads the parent's docked state and swaps the dock icon and tooltip to offer the opposite
   * action.
   */
  void dockStateChanged() {
    boolean state = ((TrayPanel) getParent()).isTrayDocked();
    dockButton_.setIcon(state ? UNDOCK_ICON : DOCK_ICON);
    dockButton_.setToolTipText(state
        ? ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.11")
        : ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.8"));
  }

  /**
   * Same pattern as dockStateChanged, for the pinned state.
   */
  void pinnedStateChanged() {
    boolean state = ((TrayPanel) getParent()).isTrayPinned();
    pinButton_.setIcon(state ? UNPIN_ICON : PIN_ICON);
    pinButton_.setToolTipText(state
        ? ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.12")
        : ModuleITKOUtils.resources.get("autogen.util.swing.controls.Tray.str.9"));
  }

  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

  public void doLayout() {
    // getBounds is in the parent's coordinates, so the origin is reset to lay out children in this
    // panel's own space.
    Rectangle r = getBounds();
    r.x = 0;
    r.y = 0;

    Border border = getBorder();
    if (border != null) {
      Insets borderInsets = border.getBorderInsets(this);
      r.x += borderInsets.left;
      r.width -= borderInsets.left;
      r.width -= borderInsets.right;
      r.y += borderInsets.top;
      r.height -= borderInsets.top;
      r.height -= borderInsets.bottom;
    }

    // Order matters: each step takes a strip off r, and the content wrapper gets what remains.
    // RIGHT puts the bar at the left edge, LEFT at the right edge, TOP at the bottom and BOTTOM at
    // the top.
    placeSizingBar(r);
    placeTitleComponents(r);

    contentWrapper_.setBounds(r);
    // Setting this system property prints the content rectangle and component tree on every
    // layout.
    if (System.getProperty("lisa.internal.tray.debug") != null) {
      System.out.println("r= " + r);
      SwingMisc.printComponentTree(false, content_);
    }
  }

  private void placeSizingBar(Rectangle r) {
    Dimension sbPref = sizingBar_.getPreferredSize();
    int w = sbPref.width, h = sbPref.height;
    switch (orientation_) {
      case LEFT:
        sizingBar_.setBounds(r.width - w, r.y, w, r.height);
        r.width -= w;
        break;
      case RIGHT:
        sizingBar_.setBounds(0, r.y, w, r.height);
        r.x += w;
        r.width -= w;
        break;
      case TOP:
        sizingBar_.setBounds(0, r.height - h, r.width, h);
        r.height -= h;
        break;
      case BOTTOM:
        sizingBar_.setBounds(0, 0, r.width, h);
        r.y += h;
        r.height -= h;
        break;
    }
  }

  /**
   * Example: r.x=4, width 300, h=20, not RIGHT. Buttons fill leftward from 304: retract at 284,
   * pin at 264, dock at 244. The title then spans from 4 with width 244-4-2=238. For RIGHT the
   * retract button moves to x=4 and the title shifts right by 20.
   */
  private void placeTitleComponents(Rectangle r) {
    int tch   = (titleComponent_ == null) ? 0 : titleComponent_.getPreferredSize().height;
    int rbh   = retractButton_.isVisible() ? retractButton_.getPreferredSize().height : 0;
    int pbh   = pinButton_.isVisible() ? pinButton_.getPreferredSize().height : 0;
    int dbh   = dockButton_.isVisible() ? dockButton_.getPreferredSize().height : 0;
    int h     = StrictMath.max(tch, StrictMath.max(rbh, StrictMath.max(pbh, dbh)));

    // buttons in title bar
    int x = r.x + r.width;
    if (retractButton_.isVisible() && orientation_ != TrayOrientation.RIGHT) {
      retractButton_.setBounds(x -= h, r.y, h, h);
    }
    if (pinButton_.isVisible()) {
      pinButton_.setBounds(x -= h, r.y, h, h);
    }
    if (dockButton_.isVisible()) {
      dockButton_.setBounds(x -= h, r.y, h, h);
    }
    // title in title bar
    int dx = 0;
    if (retractButton_.isVisible() && orientation_ == TrayOrientation.RIGHT) {
      retractButton_.setBounds(r.x, r.y, h, h);
      dx += h;
    }
    if (titleComponent_ != null) {
      titleComponent_.setBounds(r.x + dx, r.y, x - r.x - 2 - dx, h); // 2 is padding
    }

    r.y += h;
    r.height -= h;
  }

  // - - - - - - - - - - interface implementation -  - - - - - - - - - - - - - - - -

  public void actionPerformed(ActionEvent e) {
    // Dock and pin buttons toggle the owner's state, and retract asks the owner to close the tray.
    TrayPanel owner = (TrayPanel) getParent();
    Object    src   = e.getSource();

    if (src == dockButton_) {
      owner.setTrayDocked(! owner.isTrayDocked());
    } else if (src == pinButton_) {
      owner.setTrayPinned(! owner.isTrayPinned());
    } else if (src == retractButton_) {
      owner.closeTray();
    }
  }

  // - - - - - - - - - - private members - - - - - - - - - - - - - - - - - - - - - - - - -

  private static final Icon DOCK_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.0");
  /**
   * These icons are shared by every tray and loaded once when the class is initialised.
   * Dock/undock and pin/unpin swap in the state callbacks, and the four move icons follow
   * setOrientation.
   */
  private static final Icon UNDOCK_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.1");
  private static final Icon PIN_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.2");
  private static final Icon UNPIN_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.3");
  private static final Icon MOVE_UP_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.4");
  private static final Icon MOVE_DOWN_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.5");
  private static final Icon MOVE_LEFT_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.6");
  private static final Icon MOVE_RIGHT_ICON = ModuleITKOUtils.resources.getIcon("autogen.util.swing.controls.Tray.str.7");

}
