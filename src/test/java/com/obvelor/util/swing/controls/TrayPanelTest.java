package com.obvelor.util.swing.controls;

import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.gui.LisaFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class TrayPanelTest {

  private static JPanel panel(String name) {
    JPanel p = new JPanel();
    p.add(new JLabel(name));
    p.setPreferredSize(new Dimension(120, 80));
    return p;
  }

  /** Gutter buttons slide their trays in and out; a gate may keep a tray open. */
  @Test
  public void gutterButtonsOpenAndCloseTrays() throws Exception {
    onEdt(() -> {
      TrayPanel tp = new TrayPanel(panel("main"));
      Gutter gutter = new Gutter(tp, TrayOrientation.LEFT);
      JPanel a = panel("A"), b = panel("B");
      GutterButton ga = ButtonManagerBase.makeGutterButton("A", "first", null, a, null);
      GutterButton gb = ButtonManagerBase.makeGutterButton("B", "second", null, b, null);
      gutter.add(ga);
      gutter.add(gb);
      List<Object> events = new ArrayList<Object>();
      tp.addPropertyChangeListener(TrayPanel.TRAY_VISIBLE_PROPERTY, e -> events.add(e.getNewValue()));
      JFrame f = new JFrame("Trays");
      f.getContentPane().add(gutter, BorderLayout.WEST);
      f.getContentPane().add(tp, BorderLayout.CENTER);
      f.setSize(600, 400);
      f.setVisible(true);
      f.validate();
      try {
        // the buttons stand in a column, one pixel apart
        assertEquals(ga.getY() + ga.getHeight() + 1, gb.getY());

        ga.doClick();
        tp.doLayout();
        assertTrue(tp.isTrayOpen());
        assertSame(a, tp.getTrayContent());
        assertTrue(ga.isSelected());
        assertEquals(0, tp.getTray().getX());
        assertEquals(tp.getTray().getTrackingSize(), tp.getTray().getWidth());

        tp.setRetractionGate(panelToClose -> false);
        gb.doClick();
        assertSame(a, tp.getTrayContent());
        tp.setRetractionGate(null);
        gb.doClick();
        assertSame(b, tp.getTrayContent());
        gb.doClick();
        assertFalse(tp.isTrayOpen());
        assertEquals(Boolean.TRUE, events.get(0));
        assertEquals(Boolean.FALSE, events.get(events.size() - 1));

        // refilled after removeAll, the first button starts at the top again
        int top = ga.getY();
        gutter.removeAll();
        gutter.add(gb);
        gutter.add(ga);
        gutter.doLayout();
        assertEquals(top, gb.getY());
        assertEquals(gb.getY() + gb.getHeight() + 1, ga.getY());
      } finally {
        f.dispose();
      }
    });
  }

  /** Buttons removed from the middle of a gutter leave the rest in a column, one pixel apart. */
  @Test
  public void gutterKeepsItsColumnAfterRemovals() throws Exception {
    onEdt(() -> {
      TrayPanel tp = new TrayPanel(panel("main"));
      Gutter gutter = new Gutter(tp, TrayOrientation.LEFT);
      GutterButton[] gb = new GutterButton[4];
      for (int i = 0; i < gb.length; i++)
        gutter.add(gb[i] = ButtonManagerBase.makeGutterButton("B" + i, "tip", null, panel("P" + i), null));
      gutter.setSize(60, 400);
      gutter.remove(gb[1]);
      gutter.remove(gb[2]);
      gutter.doLayout();
      assertEquals(gb[0].getY() + gb[0].getHeight() + 1, gb[3].getY());
      return null;
    });
  }

  /** A tray without a scroll pane can be emptied. */
  @Test
  public void trayWithoutScrollPaneClears() throws Exception {
    onEdt(() -> {
      TrayPanel tp = new TrayPanel(null, panel("main"), true, false);
      tp.setTrayContent(panel("A"));
      tp.clearTrayContent();
      assertNull(tp.getTrayContent());
      return null;
    });
  }

  /** At 0.0 a split tray shows only its secondary part, whichever side the tray is on. */
  @Test
  public void splitTrayShowsOnePartAtTheEnds() throws Exception {
    onEdt(() -> {
      JPanel primary = panel("primary"), secondary = panel("secondary");
      SplitTrayPanel sp = new SplitTrayPanel(primary, secondary, TrayOrientation.TOP);
      sp.setSize(300, 300);
      sp.setDividerLocation(0.0);
      assertNull(primary.getParent());
      assertTrue(secondary.isShowing() || secondary.getParent() != null);
      sp.setDividerLocation(0.5);
      assertTrue(primary.getParent() != null);
      return null;
    });
  }

  /** Sizing bars of trays register with the main frame's glass pane, which shows their resize cursor. */
  @Test
  public void sizingBarsRegisterWithTheMainFrame() throws Exception {
    TransparentGlassPane pane = onEdt(() -> (TransparentGlassPane) LisaFrame.getMe().getGlassPane());
    int before = pane.bars.size();
    onEdt(() -> new TrayPanel(panel("x")));
    assertEquals(before + 1, pane.bars.size());
  }

  /** New main content takes the old one's place and fills the panel. */
  @Test
  public void setContentReplacesTheMainContent() throws Exception {
    onEdt(() -> {
      JPanel first = panel("first"), second = panel("second");
      TrayPanel tp = new TrayPanel(first);
      tp.setContent(second);
      tp.setSize(300, 200);
      tp.doLayout();
      assertNull(first.getParent());
      assertEquals(new Dimension(300, 200), second.getSize());
      return null;
    });
  }

  /** A tray opened again at a new size and then closed leaves no focus listener behind. */
  @Test
  public void closedTrayStopsListeningToFocus() throws Exception {
    onEdt(() -> {
      KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      int before = kfm.getPropertyChangeListeners("focusOwner").length;
      TrayPanel tp = new TrayPanel(panel("main"));
      tp.setSize(600, 400);
      tp.openTray(panel("A"));
      tp.getTray().adjustTrackingSize(20);
      tp.openTray(panel("B"));
      tp.closeTray();
      assertFalse(tp.isTrayOpen());
      assertEquals(before, kfm.getPropertyChangeListeners("focusOwner").length);
      return null;
    });
  }
}
