package com.obvelor.util.swing.controls;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Shows the tabs of a tabbed pane as a row of radio buttons: each tab is its title after a radio
 * button that is on for the selected tab, with no tab outline and no frame round the content.
 */
public class JRadioButtonTabbedPaneUI extends BasicTabbedPaneUI {
  private final JRadioButton painter = new JRadioButton();

  @Override
  protected Icon getIconForTab(final int tabIndex) {
    final Icon radio = UIManager.getIcon("RadioButton.icon");
    return new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {
        painter.setSelected(tabPane.getSelectedIndex() == tabIndex);
        painter.setEnabled(tabPane.isEnabledAt(tabIndex));
        radio.paintIcon(painter, g, x, y);
      }

      public int getIconWidth() {
        return radio.getIconWidth();
      }

      public int getIconHeight() {
        return radio.getIconHeight();
      }
    };
  }

  @Override
  protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
      boolean isSelected) {
  }

  @Override
  protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
      boolean isSelected) {
  }

  @Override
  protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
      Rectangle iconRect, Rectangle textRect, boolean isSelected) {
  }

  @Override
  protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
  }
}
