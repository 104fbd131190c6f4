/*
 * Drags a dialog set up by WindowDragListener.setupDragAndLook with a Robot. A drag on its body
 * should move it, and a drag on its right edge should widen it.
 */
package com.obvelor.util.swing.controls;

import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;

import javax.swing.JDialog;

import org.junit.Test;

public class WindowDragListenerTest {

  /**
   * Moves the mouse away and back so the dialog gets a move at the start point before the press.
   * Five steps of dx*i/5 then reach exactly x+dx, y+dy.
   */
  private static void drag(Robot r, int x, int y, int dx, int dy) {
    r.mouseMove(x, y);
    r.mouseMove(x + 1, y);
    r.mouseMove(x, y);
    r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    for (int i = 1; i <= 5; i++)
      r.mouseMove(x + dx * i / 5, y + dy * i / 5);
    r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    r.waitForIdle();
  }

  /** An undecorated dialog moves when dragged by its body and grows when dragged by its edge. */
  @Test
  public void dragsAndResizesAnUndecoratedDialog() throws Exception {
    final JDialog d = onEdt(() -> {
      JDialog dlg = new JDialog((java.awt.Frame) null, "Drag me");
      WindowDragListener.setupDragAndLook(dlg);
      dlg.getContentPane().setPreferredSize(new Dimension(100, 60));
      dlg.setBounds(100, 100, 300, 200);
      dlg.setVisible(true);
      return dlg;
    });
    try {
      Robot r = new Robot();
      r.setAutoDelay(40);
      r.waitForIdle();
      // A drag from inside the body by 50 and 30 moves the dialog from 100,100 to 150,130.
      drag(r, 250, 200, 50, 30);
      assertEquals(new Point(150, 130), onEdt(() -> d.getLocation()));
      // the right edge: 150 + 300 - 2
      drag(r, 448, 230, 40, 0);
      // The right-edge drag adds 40 to the width, from 300 to 340, and leaves the location and
      // height unchanged.
      assertEquals(new Rectangle(150, 130, 340, 200), onEdt(() -> d.getBounds()));
    } finally {
      onEdt(() -> d.dispose());
    }
  }
}
