/*
 * Builds a ParameterList with one parameter per editor kind, puts it in a ParameterPanel and edits
 * the generated components directly, then checks that save copies the edits back into the list. A
 * second test sets a longer list on a panel that is already showing and checks that the last field
 * fits within the panel's height.
 */
package com.obvelor.util.swing;

import static com.obvelor.util.swing.GuiTestSupport.find;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ParameterPanelTest {

  /** Each parameter gets the editor of its type; edits are checked and saved back into the list. */
  @Test
  public void editsAParameterList() throws Exception {
    // String and Integer parameters get text fields, Boolean a check box, the String[] form a
    // combo box, and each StringBuffer parameter a text area.
    final ParameterList pl = new ParameterList();
    pl.addParameter(new Parameter("Name:", "name", "Bob", String.class));
    pl.addParameter(new Parameter("Count:", "count", "3", Integer.class));
    pl.addParameter(new Parameter("Active:", "active", "false", Boolean.class));
    pl.addParameter(new Parameter("Color:", "color", "red", new String[] { "red", "blue" }));
    pl.addParameter(new Parameter("Notes:", "notes", "n1", StringBuffer.class));
    pl.addParameter(new Parameter("Body:", "body", "b1", StringBuffer.class));

    onEdt(() -> {
      ParameterPanel pp = new ParameterPanel();
      JFrame f = new JFrame("Parameters");
      f.getContentPane().add(pp);
      pp.setParameterList(pl);
      f.pack();
      f.setVisible(true);
      try {
        List<JTextArea> areas = new ArrayList<JTextArea>();
        // The predicate adds every area it sees and returns false, so find visits the whole tree
        // and collects every text area in depth-first order.
        find(pp, JTextArea.class, a -> areas.add(a) && false);
        assertEquals(2, areas.size());
        // find returns the first match, and here only the name field starts with "Bob".
        find(pp, JTextField.class, t -> "Bob".equals(t.getText())).setText("Ann");
        JTextField count = find(pp, JTextField.class, t -> "3".equals(t.getText()));
        count.setText("three");
        // isEditorValid returns an error text that starts with the label when a value doesn't
        // parse, and null once every value is valid.
        assertEquals("Count: must be a number: three", pp.isEditorValid());
        count.setText("4");
        assertNull(pp.isEditorValid());
        find(pp, JCheckBox.class, c -> true).setSelected(true);
        find(pp, JComboBox.class, c -> true).setSelectedItem("blue");
        // Only the second area (Body) changes, so Notes must save its unchanged value n1.
        areas.get(1).setText("b2");
        // Saving happens on the event thread before the frame is disposed.
        pp.save();
      } finally {
        f.dispose();
      }
    });
    // These checks run after onEdt has returned, and they read only the list, not the components.
    assertEquals("Ann", pl.getParameterValue("name"));
    assertEquals("4", pl.getParameterValue("count"));
    assertEquals("true", pl.getParameterValue("active"));
    assertEquals("blue", pl.getParameterValue("color"));
    assertEquals("n1", pl.getParameterValue("notes"));
    assertEquals("b2", pl.getParameterValue("body"));
  }

  /** A longer list set on a showing panel makes the panel grow to show every row. */
  @Test
  public void longerListOnShowingPanelGrows() throws Exception {
    ParameterList first = new ParameterList();
    first.addParameter(new Parameter("Name:", "name", "Bob", String.class));
    ParameterList second = new ParameterList();
    second.addParameter(new Parameter("Town:", "town", "Rome", String.class));
    second.addParameter(new Parameter("Street:", "street", "Via", String.class));
    ParameterPanel pp = new ParameterPanel();
    JFrame f = new JFrame("Parameters");
    onEdt(() -> {
      // NORTH gives the panel its preferred height rather than the whole frame, so the height
      // check below means something.
      f.getContentPane().add(pp, BorderLayout.NORTH);
      pp.setParameterList(first);
      f.setSize(400, 300);
      f.setVisible(true);
    });
    try {
      // lets the window settle, so that only the new list can make the frame lay out again
      Thread.sleep(500);
      // Setting the list and checking it are separate event-thread calls, so layout work queued by
      // setParameterList runs before the check.
      onEdt(() -> pp.setParameterList(second));
      onEdt(() -> {
        JTextField last = find(pp, JTextField.class, t -> "Via".equals(t.getText()));
        // convertRectangle moves the field's bounds from its parent into panel coordinates, and
        // their bottom edge must not pass the panel's height.
        assertTrue(SwingUtilities.convertRectangle(last.getParent(), last.getBounds(), pp).getMaxY() <= pp.getHeight());
      });
    } finally {
      onEdt(() -> f.dispose());
    }
  }
}
