package com.obvelor.util.swing;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A mouse listener which creates a rollover effect for buttons by
 * creating the effect when mouse is entered and shutting it off when
 * exited.
 */
public class ButtonMFListener implements MouseListener, FocusListener {
  protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.ButtonMFListener");

  /**
   * Takes no action
   * @see		java.awt.event.FocusEvent
   */
  public void focusGained(FocusEvent fe) {
  }

  /**
   * turns off the rollover functions and cleans up.
   * @see		java.awt.event.FocusEvent
   */
  public void focusLost(FocusEvent fe) {
    // The button must have a parent, or getParent().repaint() throws NullPointerException.
    Object o = fe.getSource();
    if (o instanceof AbstractButton) {
      AbstractButton ab = (AbstractButton) o;
      ab.setBorderPainted(false);
      // With opacity off, the parent is repainted so its background shows through where the button
      // was drawn.
      ab.setOpaque(false);
      ab.getParent().repaint();
    }
  }

  /**
   * Draws a border around the button being entered if it is enabled.
   */
  public void mouseEntered(MouseEvent me) {
    Object o = me.getSource();
    if (o instanceof AbstractButton) {
      AbstractButton ab = (AbstractButton) o;
      // A disabled button gets no hover border.
      if (ab.isEnabled())
        ab.setBorderPainted(true);
    }
  }

  /**
   * Clears the border and cleans up the button.
   */
  public void mouseExited(MouseEvent me) {
    Object o = me.getSource();
    if (o instanceof AbstractButton) {
      AbstractButton ab = (AbstractButton) o;
      // Leaving the button undoes the hover exactly as losing focus does.
      ab.setBorderPainted(false);
      ab.setOpaque(false);
      ab.getParent().repaint();
    }
  }

  /**
   * Takes no action
   */
  public void mouseClicked(MouseEvent me) {
  }

  /**
   * Takes no action
   */
  public void mousePressed(MouseEvent me) {
  }

  /**
   * Takes no action
   */
  public void mouseReleased(MouseEvent me) {
  }
}
