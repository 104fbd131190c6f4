/*
 * Sends real mouse and key input with a Robot, so it needs a display. The test checks that text
 * typed into an ITKOTextField and an ITKOTextArea goes straight into the StringBuffers bound to
 * them. It also checks that clicking the second tab of a JRadioButtonTabbedPane selects it. The
 * Robot acts on the test thread, and component state is read back through onEdt.
 */
package com.obvelor.util.swing.controls;

import static com.obvelor.util.swing.GuiTestSupport.click;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

public class RadioTabsAndBoundTextTest {

  /** Clicking a tab's radio button shows that tab; typing in bound fields fills their buffers. */
  @Test
  public void switchesTabsAndTypesIntoBoundFields() throws Exception {
    // The binding shows this starting text in the field, so typing appends to "x".
    final StringBuffer name = new StringBuffer("x");
    final StringBuffer notes = new StringBuffer();
    final JRadioButtonTabbedPane tabs = new JRadioButtonTabbedPane();
    final ITKOTextField field = new ITKOTextField(10);
    final ITKOTextArea area = new ITKOTextArea("", 3, 10);
    final JFrame f = onEdt(() -> {
      JPanel p1 = new JPanel();
      p1.add(field);
      field.setBinding(name);
      JPanel p2 = new JPanel();
      p2.add(area);
      area.setBinding(notes);
      tabs.addTab("Name", p1);
      tabs.addTab("Notes", p2);
      JFrame fr = new JFrame("Tabs");
      fr.getContentPane().add(tabs);
      fr.setBounds(50, 50, 300, 200);
      fr.setVisible(true);
      return fr;
    });
    try {
      Robot r = new Robot();
      r.setAutoDelay(30);
      r.waitForIdle();
      assertEquals("x", onEdt(() -> field.getText()));
      // Clicks inside the field's own bounds to give it focus before any keys are sent.
      click(r, field, new Rectangle(field.getSize()));
      // END moves the caret past the "x", so the Y key gives "xy" in the bound buffer.
      r.keyPress(KeyEvent.VK_END);
      r.keyRelease(KeyEvent.VK_END);
      r.keyPress(KeyEvent.VK_Y);
      r.keyRelease(KeyEvent.VK_Y);
      r.waitForIdle();
      assertEquals("xy", name.toString());

      // The tab bounds for index 1 come from the pane's UI, in the pane's coordinates, and are
      // clicked there.
      click(r, tabs, onEdt(() -> tabs.getUI().getTabBounds(tabs, 1)));
      assertEquals(1, (int) onEdt(() -> tabs.getSelectedIndex()));
      click(r, area, new Rectangle(area.getSize()));
      r.keyPress(KeyEvent.VK_Z);
      r.keyRelease(KeyEvent.VK_Z);
      r.waitForIdle();
      // The area's buffer started empty, so the single Z key leaves "z".
      assertEquals("z", notes.toString());
    } finally {
      onEdt(() -> f.dispose());
    }
  }
}
