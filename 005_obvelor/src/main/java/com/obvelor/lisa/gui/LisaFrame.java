package com.obvelor.lisa.gui;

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
}
