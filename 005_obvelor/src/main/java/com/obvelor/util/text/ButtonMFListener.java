/*
 * Gives buttons a rollover border. The border is painted while the mouse is over an enabled
 * button, and it is hidden when the mouse leaves or the button loses focus. Events whose source is
 * not an AbstractButton are ignored. Settings attaches one shared instance as both mouse and focus
 * listener to toolbar buttons that start with border painting off.
 */
package com.obvelor.util.text;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ButtonMFListener implements MouseListener, FocusListener {
    protected static Log cat = LogFactory.getLog("com.obvelor.util.ButtonMFListener");

    public ButtonMFListener() {
    }

    // FocusListener ifc

    public void focusGained(final FocusEvent fe) {
    }

    public void focusLost(final FocusEvent fe) {
        Object o = fe.getSource();
        if (o instanceof AbstractButton) {
            AbstractButton ab = (AbstractButton) o;
            ab.setBorderPainted(false);
        }
    }


    // MouseListener ifc

    public void mouseEntered(final MouseEvent me) {
        Object o = me.getSource();
        if (o instanceof AbstractButton) {
            AbstractButton ab = (AbstractButton) o;
            // Disabled buttons get no border when the mouse passes over them.
            if (ab.isEnabled()) {
                ab.setBorderPainted(true);
            }
        }
    }

    public void mouseExited(final MouseEvent me) {
        Object o = me.getSource();
        if (o instanceof AbstractButton) {
            AbstractButton ab = (AbstractButton) o;
            ab.setBorderPainted(false);
        }
    }

    public void mouseClicked(final MouseEvent me) {
    }

    public void mousePressed(final MouseEvent me) {
    }

    public void mouseReleased(final MouseEvent me) {
    }
}
