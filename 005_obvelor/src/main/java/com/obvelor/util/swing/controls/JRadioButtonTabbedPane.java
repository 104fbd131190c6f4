/*
 * Puts three labelled tabs in a 640 by 480 frame to try out the custom tab UI. A single UI
 * instance is created with each pane and installed in its constructor, so every tab added later is
 * laid out and painted by that UI.
 */
package com.obvelor.util.swing.controls;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * A JTabbedPane that uses radio buttons as tab placeables
 */ 
public class JRadioButtonTabbedPane extends JTabbedPane {
  /**
   * Created per pane instance, not shared, so two panes never share UI state.
   */
  private JRadioButtonTabbedPaneUI ui = new JRadioButtonTabbedPaneUI();

  public JRadioButtonTabbedPane() {
    super.setUI(ui);
  }

  /**
   * Builds the three tabs before the frame is made visible.
   */
  public static void main(String[] args) {
    UIManager.getDefaults();

    //Put the TabbedPane in a Frame
    JFrame frame = new JFrame("JRadioButtonTabbedPane");
    JRadioButtonTabbedPane tabbedPane = new JRadioButtonTabbedPane();
    tabbedPane.addTab("Tab 1", new JLabel("Tab 1"));
    tabbedPane.addTab("Tab 2", new JLabel("Tab 2"));
    tabbedPane.addTab("Tab 3", new JLabel("Tab 3"));
    frame.getContentPane().add(tabbedPane);

    frame.setSize(640, 480);
    frame.setVisible(true);
  }
}
