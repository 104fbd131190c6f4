/*
 * Checks buttons made by the ButtonManagerBase and ButtonManagerL2W factories. It covers their
 * sizes, icons and colours, and a delete button that asks for confirmation in a BalloonTip before
 * its listener runs. All work happens inside onEdt. The first test borrows the shared LisaFrame,
 * then hides and empties it in a finally block so later users find it as before.
 */
package com.obvelor.util.swing.controls;

import static com.obvelor.util.swing.GuiTestSupport.button;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ca.l2w.LAFUtil;
import com.obvelor.lisa.gui.LisaFrame;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

import net.java.balloontip.BalloonTip;

import org.junit.Test;

public class ButtonManagerTest {

  /** The delete button asks in a balloon; only the confirm button there runs the delete. */
  @Test
  public void deleteButtonConfirmsInABalloon() throws Exception {
    // Filled by the delete listener and read in the same event-thread block, so no synchronisation
    // is needed.
    final List<ActionEvent> deletes = new ArrayList<ActionEvent>();
    onEdt(() -> {
      JFrame f = LisaFrame.getMe();
      JButton del = ButtonManagerL2W.createDeleteButton(e -> deletes.add(e), ButtonManagerBase.Size.SMALL);
      f.getContentPane().setLayout(new FlowLayout());
      f.getContentPane().add(del);
      f.setBounds(0, 0, 400, 300);
      f.setVisible(true);
      try {
        // The SMALL size gives a preferred size of 60 by 40 and the SMALL delete icon.
        assertEquals(new Dimension(60, 40), del.getPreferredSize());
        assertSame(ButtonManagerBase.getDeleteIcon(ButtonManagerBase.Size.SMALL), del.getIcon());
        // The first click only shows the balloon; the listener is not called yet.
        del.doClick();
        assertTrue(deletes.isEmpty());
        // The balloon sits in the frame's layered pane, so the confirm button is searched for
        // there by its resource text.
        AbstractButton confirm = button(f.getLayeredPane(),
            ModuleITKOUtils.resources.get("autogen.util.swing.controls.ButtonManagerBase.str.1"));
        BalloonTip balloon = (BalloonTip) javax.swing.SwingUtilities.getAncestorOfClass(BalloonTip.class, confirm);
        assertTrue(balloon.isVisible());
        confirm.doClick();
        assertEquals(1, deletes.size());
        // The event passed to the listener comes from the confirm button, not from the delete
        // button.
        assertSame(confirm, deletes.get(0).getSource());
        assertFalse(balloon.isVisible());
      } finally {
        f.setVisible(false);
        f.getContentPane().removeAll();
      }
      return null;
    });
  }

  @Test
  public void verticalAndColouredButtons() throws Exception {
    onEdt(() -> {
      ImageIcon wide = new ImageIcon(new BufferedImage(40, 10, BufferedImage.TYPE_INT_ARGB));
      JButton flat = ButtonManagerBase.makeIconButton("tip", wide);
      // A vertical button reports the flat button's preferred size with width and height swapped.
      // For a 40 by 10 icon, the vertical button is taller than it is wide.
      AbstractButton vertical = ButtonManagerBase.makeVerticalIconButton("tip", wide, null, 1);
      Dimension d = flat.getPreferredSize();
      assertEquals(new Dimension(d.height, d.width), vertical.getPreferredSize());
      assertEquals("tip", vertical.getToolTipText());

      JButton blue = ButtonManagerL2W.makeSimpleBlueButton("Go", "go on", null);
      // The blue button has a fixed preferred size of 195 by 40 and takes its background from the
      // look-and-feel blue-button colour.
      assertEquals(new Dimension(195, 40), blue.getPreferredSize());
      assertEquals(LAFUtil.getColor(LAFUtil.BLUE_BUTTON_BACKGROUND), blue.getBackground());
      assertNotNull(blue.getFont());

      // a button without text still has a baseline, borrowed from a sample text
      JButton plain = ButtonManagerBase.makeIconButton(wide);
      // The button is sized to its preferred size first, so the baseline is measured on a laid-out
      // button that has no text of its own.
      plain.setSize(plain.getPreferredSize());
      assertTrue(plain.getBaseline(50, 20) > 0);
      return null;
    });
  }
}
