package com.obvelor.util.swing;

import com.obvelor.util.swing.controls.ITKOTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides helper methods for dealing with JPanels and GridBagLayout stuff.
 */
public class GridBagHelper {
  protected static Log cat = LogFactory.getLog("com.obvelor.util.swing.GridBagHelper");

  /**
   * Only static helpers; never instantiated.
   */
  private GridBagHelper() {
  }

  /** Add a row to the GridBag Layout.  Represents a row of the following
    * format:
    * <br>
    *  |!---Title---!---Some Component---!
    * <br>
    * @param to  Add to this container
    * @param title  Add this title
    * @param c Swing component to add
    * @see GridPanel
    */
  public static void addRow2GB(Container to, String title, Component c) {
    addRow2GB(to, new JLabel(title), c);
  }

  /** Add a row to the GridBag Layout.  Represents a row of the following
    * format:
    * <blockquote><pre>
    * |!---------------Some Component------------------!|
    * </pre></blockquote><br>
    * @param to  Add to this container
    * @param c Swing component to add (occupying the whole row)
    * @see GridPanel
    */
  public static void addRow2GB(Container to, Component c) {
    // The container's layout must be a GridBagLayout, or the cast throws ClassCastException.
    Insets ins = new Insets(3, 4, 3, 4);
    GridBagConstraints gbc = new GridBagConstraints();
    GridBagLayout gridLayout = (GridBagLayout) to.getLayout();

    gbc.insets = ins;
    gbc.gridwidth = -1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // 0 is GridBagConstraints.REMAINDER and replaces the -1 set above, so the component fills the
    // rest of the row and ends it.
    gbc.gridwidth = 0;
    gridLayout.setConstraints(c, gbc);
    to.add(c);
  }

  /** Add a row to the GridBag Layout.  Represents a row of the following
    * format:
    * <br>
    *  |!---Label---!---Some Component---!
    * <br>
    * @param to  Add to this container
    * @param one Swing component to add as the label portion
    * @param two Swing component to add as the input/value portion
    * @see GridPanel
    */
  public static void addRow2GB(Container to, Component one, Component two) {
    // An empty label fills the third cell so every row still ends with a REMAINDER component.
    addRow2GB(to, one, two, new JLabel(""));
  }

  /** Add a row to the GridBag Layout.  Represents a row of the following
    * format:
    * <br>
    *  |!---Label---!---Some Component---!---Something---!
    * <br>
    * @param to  Add to this container
    * @param one Swing component to add as the label portion
    * @param two Swing component to add as the input/value portion
    * @param three Swing component to add as the edit button maybe
    * @see GridPanel
    */
  public static void addRow2GB(
    Container to,
    Component one,
    Component two,
    Component three) {
    Insets ins = new Insets(3, 4, 3, 4);
    GridBagConstraints gbc = new GridBagConstraints();
    GridBagLayout gridLayout = (GridBagLayout) to.getLayout();

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = ins;
    // The label takes one cell.
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gridLayout.setConstraints(one, gbc);
    to.add(one);
    // -1 is GridBagConstraints.RELATIVE: the value component runs up to the next-to-last column,
    // leaving the last for three.
    gbc.gridwidth = -1;
    gridLayout.setConstraints(two, gbc);
    to.add(two);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER ends the row, so the next add starts a new one.
    gbc.gridwidth = 0;
    gridLayout.setConstraints(three, gbc);
    to.add(three);
  }

  /**
  * Sets the min & preferred size of of the JComponent while preserving the height.
  * @param centerComp component to set minimum and preferred width for
  * @param minWidth minimum width in number of columns
  * @param prefWidth preferred width in number of columns
  */
  public static void setCenterComponentBoundaries(
    JComponent centerComp,
    int minWidth,
    int prefWidth) {
    // Widths are measured from text fields of the given column counts, so they follow the current
    // font and look and feel. For example, prefWidth 20 gives the width of a 20-column JTextField.
    // Height stays the current preferred height for both sizes.
    Dimension d = centerComp.getPreferredSize();
    JTextField tf = new JTextField(prefWidth);
    d.setSize(tf.getPreferredSize().getWidth(), d.getHeight());
    centerComp.setPreferredSize(new Dimension(d));
    tf = new JTextField(minWidth);
    d.setSize(tf.getPreferredSize().getWidth(), d.getHeight());
    centerComp.setMinimumSize(d);
  }

  /**
    * Test for GridBagHelper class.  Basic test which sets up a Frame and uses the
    * addRow2GB methods of this class.
    */
  public static void main(String[] args) {
    JFrame f = new JFrame();
    f.setBounds(10, 10, 640, 480);
    // The frame is shown first so the modal dialog has a visible owner. dlg.show() blocks until
    // the dialog closes.
    f.show();

    JPanel p = new JPanel(new GridBagLayout());
    addRow2GB(p, new JLabel("Simple Label:"));
    addRow2GB(p, "Complex Single Comp:", new JButton("Push"));
    JTextArea ta = new JTextArea(5, 20);
    addRow2GB(p, new JLabel("Label"), ta, new JButton("..."));
    addRow2GB(p, new JLabel("Label"), new ITKOTextField(10), new JButton("..."));

    JDialog dlg = new JDialog(f, "Test ParameterPanel");
    dlg.setContentPane(p);
    dlg.setModal(true);
    dlg.pack();
    dlg.show();
  }
}
