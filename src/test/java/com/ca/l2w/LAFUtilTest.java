/*
 * Tests theme switching and the GUI-mode flags. Both change global state (the UIManager look and
 * feel, and the AppUtils statics), so each test puts the earlier state back in a finally block.
 */
package com.ca.l2w;

import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.l2w.gui.AppUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.junit.Test;

public class LAFUtilTest {

  /** The dark theme installs its look and its colours and paints; the light theme puts the plain look back as it was. */
  @Test
  public void switchesThemeAndColours() throws Exception {
    // The panel background is read under the current look before any switch, so the last assertion
    // can show that going back to light restores it exactly.
    Color light = new JPanel().getBackground();
    try {
      // Theme changes run on the event dispatch thread through onEdt, because they change Swing's
      // look-and-feel state.
      onEdt(() -> LAFUtil.setDark());
      assertTrue(LAFUtil.isDarkTheme());
      assertEquals("Darcula", UIManager.getLookAndFeel().getName());
      assertEquals(new Color(11, 82, 154), LAFUtil.getColor(LAFUtil.BLUE_BUTTON_BACKGROUND));
      assertEquals(new Color(244, 156, 59), LAFUtil.getActiveTextFg());
      assertEquals("Darcula", LAFUtil.getNetBeanEditorCurrentFontColorProfile());
      // Painting a sized button into an offscreen image checks that the dark look's painters run
      // on a real component without throwing.
      onEdt(() -> {
        JButton b = new JButton("OK");
        b.setSize(b.getPreferredSize());
        b.paint(new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
      });
    } finally {
      // Light is put back in finally, so a failed assertion does not leave later tests under the
      // dark look.
      onEdt(() -> LAFUtil.setLight());
    }
    assertTrue(LAFUtil.isLightTheme());
    assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
    assertEquals(new Color(0, 98, 204), LAFUtil.getColor(LAFUtil.BLUE_BUTTON_BACKGROUND));
    assertEquals(light, new JPanel().getBackground());
  }

  @Test
  public void guiModes() {
    boolean gui = AppUtils.isGUI(), real = AppUtils.isIsRealGui();
    try {
      AppUtils.setIsGui(true);
      assertTrue(AppUtils.isIsTestGui());
      assertFalse(AppUtils.isIsRealGui());
      AppUtils.setIsGui(true, false);
      assertTrue(AppUtils.isIsRealGui());
      AppUtils.setIsGui(false, false);
      assertFalse(AppUtils.isIsRealGui() || AppUtils.isIsTestGui());
    } finally {
      // A false second argument gives a real GUI and true gives a test GUI, as the assertions
      // above show, so passing !real restores the recorded mode.
      AppUtils.setIsGui(gui, !real);
    }
  }
}
