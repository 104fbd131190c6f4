package com.obvelor.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.SoftReference;

import javax.swing.Action;

/**
 * Passes action events on to an Action held by soft reference, so that a key binding does not keep
 * the action alive.
 */
public class SoftActionHolder implements ActionListener {
  private final SoftReference<Action> ref;

  public SoftActionHolder(Action action) {
    ref = new SoftReference<Action>(action);
  }

  public void actionPerformed(ActionEvent e) {
    Action a = ref.get();
    if (a != null && a.isEnabled())
      a.actionPerformed(e);
  }
}
