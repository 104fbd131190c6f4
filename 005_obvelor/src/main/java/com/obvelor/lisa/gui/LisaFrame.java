package com.obvelor.lisa.gui;

import com.ca.l2w.gui.AppUtils;
import com.obvelor.util.swing.SwingMisc;
import com.obvelor.util.swing.controls.TransparentGlassPane;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * The program's one main frame.
 */
public class LisaFrame extends JFrame {
  private static LisaFrame me;

  /** The main frame, made on first use. */
  public static synchronized LisaFrame getMe() {
    if (me == null)
      me = new LisaFrame();
    return me;
  }

  /**
   * The main frame means a real GUI: buttons get balloon tips. Its glass pane shows resize cursors
   * by tray sizing bars and tells open balloons of presses elsewhere.
   */
  protected LisaFrame() {
    AppUtils.setIsGui(true, false);
    TransparentGlassPane pane = new TransparentGlassPane(this);
    setGlassPane(pane);
    pane.setVisible(true);
    Toolkit.getDefaultToolkit().addAWTEventListener(pane, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  /** The frame that owns the program's dialogs: the main frame. */
  public static Frame getManager() {
    return getMe();
  }

  /** Shows or clears the wait cursor over the frame while work runs. */
  public void setBusyCursor(boolean busy) {
    SwingMisc.setBusy(getRootPane(), busy);
  }
}
