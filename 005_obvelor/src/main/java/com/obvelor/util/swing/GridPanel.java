package com.obvelor.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This should be used instead of GridBagHelper.
 *
 * The trick is that to allow the GridPanel to be passed around and added to
 * other panels, you must use GridPanel.getPanel() to get the panel from the GridPanel.
 */
public class GridPanel {
  /**
   * These defaults apply only through the one-argument constructor.
   */
  public static final int HPAD = 10;
  public static final int VPAD = 5;
  private JPanel panel = new JPanel(new GridBagLayout());
  private int hpad = 0;
  private int vpad = 0;
  private GridBagConstraints gbc = new GridBagConstraints();
  private int rows;

  public GridPanel(int rows) {
    this(rows, HPAD, VPAD);
  }
  
  public GridPanel(int rows, int hpad, int vpad) {
    this.rows = rows;
    this.hpad = hpad;
    this.vpad = vpad;
    gbc.gridx = 0; // col
    gbc.gridy = 0; // row
    gbc.anchor = GridBagConstraints.WEST;
  }

  public JPanel getPanel() {
  	// The grid sits at NORTH so rows keep their preferred height and spare height falls below. A
  	// Swing component has one parent, so a second call moves the grid into the new wrapper.
  	JPanel hold = new JPanel(new BorderLayout(0, 0));
  	hold.add(panel, BorderLayout.NORTH);
  	return hold;
  }
  
  public void add(Component ctr) {
    add(null, ctr, null);
  }
    
  public void add(String msg, Component two) {
    add(new JLabel(msg), two);
  }
  public void add(Component one, Component two) {
    add(one, two, null);
  }
  public void add(Component one, Component two, Component three) {
    // label column 
    gbc.insets = new Insets(vpad, hpad, ((gbc.gridy + 1) == rows) ? vpad : 0, 0);
    gbc.gridx = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    if (one != null) {
      panel.add(one, gbc);
    }
    
    // field column
    gbc.insets = new Insets(vpad, hpad, ((gbc.gridy + 1) == rows) ? vpad : 0, 0);
    // Columns are always 0, 1 and 2; a null component leaves its cell empty rather than shifting
    // the others left.
    gbc.gridx = gbc.gridx + 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // Only the field column takes extra width.
    gbc.weightx = 1.0;
    if (two != null) {
      panel.add(two, gbc);
    }
    
    // buttons
    gbc.insets = new Insets(vpad, hpad, ((gbc.gridy + 1) == rows) ? vpad : 0, hpad);
    gbc.gridx = gbc.gridx + 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    if (three == null) {
      // empty placeholder for the third column
      three = new JPanel(null);
      ((JPanel)three).setOpaque(false);
    }
    // Something always goes in the third column, so every row has three cells.
    panel.add(three, gbc);

    gbc.gridy = gbc.gridy + 1; // row for next time
  }
}
