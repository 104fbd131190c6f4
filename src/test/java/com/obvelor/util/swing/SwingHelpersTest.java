/*
 * Covers ActionManager with real mouse and key input from Robot, SwingMisc's check-box column and
 * column sizing, GridPanel and GridBagHelper layout, and Utils.isComplexType. Each GUI test builds
 * its components inside onEdt. The ActionManager test also shows a frame and reads the opened
 * popup back through MenuSelectionManager.
 */
package com.obvelor.util.swing;

import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.swing.common.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class SwingHelpersTest {

  /** One action on a list: run by double-click and by its key; the popup lists it. */
  @Test
  public void actionManagerRunsItsActions() throws Exception {
    final List<ActionEvent> runs = new ArrayList<ActionEvent>();
    final JList<String> list = new JList<String>(new String[] { "one", "two" });
    // A one-slot array carries the manager out of the lambda that builds it on the event thread.
    final ActionManager[] am = new ActionManager[1];
    final JFrame f = onEdt(() -> {
      am[0] = new ActionManager(list, true);
      am[0].registerDblClickAction(true, new AbstractAction("Open") {
        public void actionPerformed(ActionEvent e) {
          runs.add(e);
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
      JFrame fr = new JFrame("Actions");
      GridPanel gp = new GridPanel(1);
      gp.add("Items:", list);
      fr.getContentPane().add(gp.getPanel());
      // Fixed bounds at the top-left corner keep the list at a known place on screen for the
      // Robot.
      fr.setBounds(0, 0, 300, 200);
      fr.setVisible(true);
      return fr;
    });
    try {
      Robot r = new Robot();
      // Robot pauses 30 ms after each event, so the two clicks below follow each other closely
      // enough to form a double click.
      r.setAutoDelay(30);
      r.waitForIdle();
      Point p = onEdt(() -> {
        // Ten pixels in and five down lands inside the first row of the list.
        Point s = list.getLocationOnScreen();
        return new Point(s.x + 10, s.y + 5);
      });
      r.mouseMove(p.x, p.y);
      for (int i = 0; i < 2; i++) {
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      }
      r.waitForIdle();
      // Two clicks make one double click and so exactly one run; the F2 press below makes the
      // second.
      assertEquals(1, runs.size());
      r.keyPress(KeyEvent.VK_F2);
      r.keyRelease(KeyEvent.VK_F2);
      r.waitForIdle();
      assertEquals(2, runs.size());
      // The mouse is still over the list, so the right click opens the manager's popup there.
      r.mousePress(InputEvent.BUTTON3_DOWN_MASK);
      r.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
      r.waitForIdle();
      // The first element of the selected path is the open popup, whose first item must be the
      // registered action.
      MenuElement[] shown = onEdt(() -> MenuSelectionManager.defaultManager().getSelectedPath());
      assertEquals("Open", ((JMenuItem) shown[0].getSubElements()[0]).getText());
      // Clearing the path closes the popup before the frame is disposed.
      onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    } finally {
      onEdt(() -> f.dispose());
    }
  }

  /** Check box columns render their values; columns size to their widest or average cell. */
  @Test
  public void tableColumns() throws Exception {
    onEdt(() -> {
      JTable t = new JTable(new DefaultTableModel(new Object[][] { { Boolean.TRUE, "a" }, { Boolean.FALSE, "a much longer text" } },
          new Object[] { "On", "Text" }));
      // Column 0 gets a check box renderer, which must show the selected state of each Boolean
      // value.
      SwingMisc.insertCheckBoxAsColumn(t, 0, new JCheckBox());
      Component c = t.getCellRenderer(0, 0).getTableCellRendererComponent(t, Boolean.TRUE, false, false, 0, 0);
      assertTrue(((JCheckBox) c).isSelected());
      c = t.getCellRenderer(1, 0).getTableCellRendererComponent(t, Boolean.FALSE, false, false, 1, 0);
      assertFalse(((JCheckBox) c).isSelected());

      // width gives the minimum width the default renderer needs for a text, the same measure the
      // resize is checked against.
      int shortW = width(t, "a"), longW = width(t, "a much longer text");
      // With the third argument true the column takes the widest cell: longW.
      SwingMisc.resizeTableColumnWidth(t, 1, true, true);
      assertEquals(longW, t.getColumnModel().getColumn(1).getPreferredWidth());
      SwingMisc.resizeTableColumnWidth(t, 1, false, true);
      // With false it takes the average: (shortW + longW) / 2 with integer division, for the two
      // cells "a" and the long text.
      assertEquals((shortW + longW) / 2, t.getColumnModel().getColumn(1).getPreferredWidth());
      return null;
    });
  }

  /** A grid with its own padding puts each row on a line of its own; center boundaries keep both widths. */
  @Test
  public void layoutHelpers() throws Exception {
    onEdt(() -> {
      JLabel one = new JLabel("Name:"), two = new JLabel("City:");
      GridPanel gp = new GridPanel(2, 10, 5);
      gp.add(one, new JTextField());
      gp.add(two, new JTextField());
      // GridPanel puts the labels in a container of its own, reached here through the label's
      // parent.
      Container grid = one.getParent();
      // Nothing is shown, so the grid is sized and laid out by hand; without this both labels keep
      // y = 0 and the check fails.
      grid.setSize(grid.getPreferredSize());
      grid.doLayout();
      assertTrue(two.getY() > one.getY());

      JTextField c = new JTextField();
      // The preferred width must match a 30-column field and the minimum width a 10-column field.
      GridBagHelper.setCenterComponentBoundaries(c, 10, 30);
      assertEquals(new JTextField(30).getPreferredSize().width, c.getPreferredSize().width);
      assertEquals(new JTextField(10).getPreferredSize().width, c.getMinimumSize().width);
      return null;
    });
  }

  private static int width(JTable t, String s) {
    // Row 0 and column 1 are passed, and only the text decides the width.
    return t.getDefaultRenderer(Object.class).getTableCellRendererComponent(t, s, false, false, 0, 1).getMinimumSize().width;
  }

  @Test
  public void wrapperTypesAreNotComplex() {
    // A wrapper type, a two-dimensional array of it and a primitive count as simple; Date counts
    // as complex.
    assertFalse(Utils.isComplexType(Long.class));
    assertFalse(Utils.isComplexType(Long[][].class));
    assertFalse(Utils.isComplexType(int.class));
    assertTrue(Utils.isComplexType(Date.class));
  }
}
