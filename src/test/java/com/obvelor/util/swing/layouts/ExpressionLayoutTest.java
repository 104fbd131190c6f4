/*
 * Tests ExpressionLayout constraint strings. A component is named, its x and y are given as
 * expressions over other components' edges such as rx and by, and a "place:" part adjusts it only
 * when the panel is laid out. The tests also check references to components added later and syntax
 * the layout refuses.
 */
package com.obvelor.util.swing.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class ExpressionLayoutTest {

  private static JLabel label(int w, int h) {
    JLabel l = new JLabel();
    l.setPreferredSize(new Dimension(w, h));
    return l;
  }

  /** The status panel of the processing dialog: icon, message beside it, status below the message. */
  @Test
  public void placesByConstraintsAndStretchesOnlyWhenPlacing() {
    JPanel p = new JPanel(new ExpressionLayout());
    p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JLabel icon = label(32, 32), tf2 = label(100, 16), tf4 = label(60, 16);
    p.add(icon, "name ='icon'");
    p.add(tf2, "name = 'tf2'; x = icon.rx + 10; place: rx = parent.rx");
    p.add(tf4, "name = 'tf4'; x = tf2.x; y = tf2.by + 5; place: rx = parent.rx");

    // The "place:" stretch is left out of the preferred size. The width is 10+32+10+100+10=162.
    // The height follows tf4's bottom, 10+16+5+16+10=57, which is larger than the icon's 10+32+10.
    assertEquals(new Dimension(10 + 32 + 10 + 100 + 10, 10 + 16 + 5 + 16 + 10), p.getPreferredSize());

    p.setSize(300, 100);
    p.doLayout();
    assertEquals(new Rectangle(10, 10, 32, 32), icon.getBounds());
    // x is icon.rx+10=42+10=52. Placing stretches the right edge to the parent's inner right edge,
    // 300-10=290, giving a width of 238.
    assertEquals(new Rectangle(52, 10, 238, 16), tf2.getBounds());
    // y is tf2.by+5=26+5=31, and the width is stretched the same way as tf2.
    assertEquals(new Rectangle(52, 31, 238, 16), tf4.getBounds());
  }

  /** A gutter re-adds a component at the end that others refer to: references work in any order. */
  @Test
  public void forwardReferencesAndSubtraction() {
    JPanel p = new JPanel(new ExpressionLayout());
    JLabel a = label(20, 10), b = label(20, 10);
    // a refers to b before b is added. With b at 0,0 and no border, y=10+1=11 and x=100-25=75.
    p.add(a, "name = 'a'; y = b.by + 1; x = parent.rx - 25");
    p.add(b, "name = 'b'");
    p.setSize(100, 50);
    p.doLayout();
    assertEquals(new Rectangle(75, 11, 20, 10), a.getBounds());
    assertEquals(new Rectangle(0, 0, 20, 10), b.getBounds());
  }

  @Test
  public void badConstraintsAreRefused() {
    JPanel p = new JPanel(new ExpressionLayout());
    // Each string is refused with IllegalArgumentException as soon as it is added, and fail names
    // any string that was accepted.
    for (String bad : new String[] { "x 5", "width = 5", "x = a.z + 1" }) {
      try {
        p.add(new JLabel(), bad);
        fail(bad);
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
