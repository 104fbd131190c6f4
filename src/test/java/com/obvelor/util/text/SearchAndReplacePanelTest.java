/*
 * Drives the editor's Find... button through the search and replace dialog and checks the
 * selection and text it leaves. The frame, the SourceEditorPane and its toolbar are built on the
 * event thread. answer() clicks Find... and polls the open windows until the dialog shows, then
 * fills in its fields and presses a button on the event thread. From caret 5, a Find of "foo" must
 * select the match at 12. A regex Replace of "fo+" with "bar" must then rewrite all three words.
 */
package com.obvelor.util.text;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The editor's Find... opens the search and replace dialog and acts on what it answers.
 */
public class SearchAndReplacePanelTest {
  private JFrame frame;
  private SourceEditorPane editor;

  @After public void close() {
    frame.dispose();
  }

  /**
   * The polling loop in answer() has no limit of its own, so this timeout is what ends the test if
   * the dialog never appears.
   */
  @Test(timeout = 60000) public void findsAndReplacesInTheEditor() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      frame = new JFrame();
      editor = new SourceEditorPane();
      frame.add(editor);
      frame.add(editor.getEditingToolBar(), "North");
      editor.setText("one Foo two foo three fooo");
      editor.setCaretPosition(5);
      frame.pack();
      frame.setVisible(true);
    });
    answer("foo", "", false, "Find");
    // The first JTextPane inside the editor is the one holding the text.
    JTextPane pane = (JTextPane) all(editor, JTextPane.class).get(0);
    assertEquals("foo", pane.getSelectedText());
    // In "one Foo two foo three fooo" the "Foo" at 4 starts before the caret at 5, so the next
    // match is the "foo" at 12.
    assertEquals(12, pane.getSelectionStart());

    answer("fo+", "bar", true, "Replace");
    // "fo+" is greedy, so it takes all of "fooo", which becomes "bar", not "baro".
    assertEquals("one bar two bar three bar", pane.getText());
  }

  /** Clicks Find... and fills in the dialog. */
  private void answer(String find, String replace, boolean regEx, String button) throws Exception {
    // The click is queued rather than awaited, and the test thread then polls for the dialog
    // instead of blocking on the click's handler.
    SwingUtilities.invokeLater(() -> button(frame, "Find...").doClick());
    JDialog dlg = null;
    while (dlg == null) {
      Thread.sleep(50);
      // Each pass, every 50 ms, scans all windows for a showing JDialog titled "Search and
      // Replace". If several match, the last one in the list is kept.
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && "Search and Replace".equals(((JDialog) w).getTitle())) dlg = (JDialog) w;
      }
    }
    // An effectively final copy, so that the lambda below can use it.
    JDialog d = dlg;
    SwingUtilities.invokeAndWait(() -> {
      // the fields one can type in: the search and replace combos' editors, shown when the combos are editable
      List fields = all(d, JTextField.class);
      ((JTextField) fields.get(0)).setText(find);
      ((JTextField) fields.get(1)).setText(replace);
      // The checkbox is clicked only when its state differs, so it ends up as regEx asks. The
      // label, spaces included, must match exactly.
      if (button(d, " Regular Expression ").isSelected() != regEx) button(d, " Regular Expression ").doClick();
      button(d, button).doClick();
    });
    // The empty task runs only after the events queued ahead of it, so the assertions see what the
    // pressed button did.
    SwingUtilities.invokeAndWait(() -> { });
  }

  /**
   * Collects every descendant of c that is an instance of type, depth first in component order. c
   * itself is not checked.
   */
  static List all(Container c, Class type) {
    List found = new ArrayList();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(child);
      if (child instanceof Container) found.addAll(all((Container) child, type));
    }
    return found;
  }

  /**
   * Returns the first button, in all()'s order, whose text equals text exactly, or null if there
   * is none.
   */
  static AbstractButton button(Container c, String text) {
    for (Object b : all(c, AbstractButton.class)) {
      if (text.equals(((AbstractButton) b).getText())) return (AbstractButton) b;
    }
    return null;
  }
}
