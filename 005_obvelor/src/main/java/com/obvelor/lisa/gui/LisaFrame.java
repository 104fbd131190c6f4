package com.obvelor.lisa.gui;

import com.obvelor.util.swing.SwingMisc;

import java.awt.Frame;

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

  protected LisaFrame() {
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
