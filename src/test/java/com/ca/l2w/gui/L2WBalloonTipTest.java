/*
 * Drives a balloon tip on the shared main frame with a Robot, so it needs a real display. A press
 * elsewhere in the frame calls the balloon's leave callback: when that returns true the balloon
 * closes without cancelling, and when it returns false the balloon stays open. Escape then runs
 * the cancel callback and closes the balloon.
 */
package com.ca.l2w.gui;

import static com.obvelor.util.swing.GuiTestSupport.click;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.gui.LisaFrame;

import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.java.balloontip.BalloonTip;

import org.junit.Test;

public class L2WBalloonTipTest {

  /** A balloon on the main frame closes on a press elsewhere in the frame, or cancels on Escape. */
  @Test
  public void closesOnPressElsewhereAndCancelsOnEscape() throws Exception {
    final JButton anchor = new JButton("Info");
    final JTextField field = new JTextField(10);
    // The frame from LisaFrame.getMe is shared, so it is built and returned on the event thread
    // and emptied again in finally.
    final JFrame f = onEdt(() -> {
      JFrame fr = LisaFrame.getMe();
      fr.getContentPane().setLayout(new FlowLayout());
      fr.getContentPane().add(anchor);
      fr.getContentPane().add(field);
      fr.setBounds(0, 0, 500, 300);
      fr.setVisible(true);
      return fr;
    });
    try {
      Robot r = new Robot();
      // Each Robot event is followed by a 30 ms pause, and waitForIdle lets the frame finish
      // showing before the first click.
      r.setAutoDelay(30);
      r.waitForIdle();
      final AtomicBoolean saved = new AtomicBoolean(), cancelled = new AtomicBoolean();
      // The leave callback records that it ran and always returns true, whatever getAndSet
      // returns, so a press elsewhere closes this balloon.
      final L2WBalloonTip tip = onEdt(() -> new L2WBalloonTip(anchor, new JLabel("Saved on leaving"),
          () -> saved.getAndSet(true) || true, () -> cancelled.set(true), BalloonTip.Orientation.RIGHT_BELOW));
      onEdt(() -> tip.setVisible(true));
      assertTrue(onEdt(() -> tip.isShowing()));
      // The press lands on the text field, inside the frame but outside the balloon.
      click(r, field, new Rectangle(field.getSize()));
      assertTrue(saved.get());
      assertFalse(onEdt(() -> tip.isVisible()));
      assertFalse(cancelled.get());

      // This leave callback returns false, so the press on the field must leave the balloon
      // showing until Escape.
      final L2WBalloonTip tip2 = onEdt(() -> new L2WBalloonTip(anchor, new JLabel("Escape cancels"),
          () -> false, () -> cancelled.set(true), BalloonTip.Orientation.RIGHT_BELOW));
      onEdt(() -> tip2.setVisible(true));
      click(r, field, new Rectangle(field.getSize()));
      assertTrue(onEdt(() -> tip2.isVisible()));
      r.keyPress(KeyEvent.VK_ESCAPE);
      r.keyRelease(KeyEvent.VK_ESCAPE);
      // Waiting for idle lets the key events be dispatched before the cancel flag and visibility
      // are checked.
      r.waitForIdle();
      assertTrue(cancelled.get());
      assertFalse(onEdt(() -> tip2.isVisible()));
    } finally {
      // The shared frame is hidden and emptied so later tests start with an empty content pane.
      onEdt(() -> {
        f.setVisible(false);
        f.getContentPane().removeAll();
      });
    }
  }
}
