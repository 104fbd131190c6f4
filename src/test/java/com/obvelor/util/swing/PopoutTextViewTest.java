/*
 * Opens the popout editor from a right click on a text field and on a table cell by choosing the
 * "Launch Extended View..." menu item, changes the text in the viewer and presses Ok. Each test
 * then waits until the new text shows up in the field or cell. The first test also checks the
 * colours of two characters of the XML text. The shared frame field lets the @After method dispose
 * whichever frame the test built.
 */
package com.obvelor.util.swing;

import static org.junit.Assert.assertEquals;

import com.obvelor.util.text.SourceEditorPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.Test;

/**
 * A right click on a text field pops its value out into the XML-colouring editor; Ok writes the
 * edit back into the field.
 */
public class PopoutTextViewTest {
  /**
   * Set on the event thread by each test and disposed after it.
   */
  private JFrame frame;

  @After public void close() {
    frame.dispose();
  }

  @Test(timeout = 60000) public void editsAFieldInTheColouringEditor() throws Exception {
    JTextField field = new JTextField("<a x=\"1\">text</a>");
    SwingUtilities.invokeAndWait(() -> {
      frame = new JFrame();
      frame.add(field);
      PopoutTextView.addPopoutTextViewerJTextFeild(null, field, false, 80);
      frame.pack();
      frame.setVisible(true);
      // The right click is dispatched directly as a MOUSE_CLICKED event for button 3, so no Robot
      // or screen input is needed.
      field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_MASK, 5, 5, 1, false, MouseEvent.BUTTON3));
    });
    // invokeLater, not invokeAndWait: the item's click may block while the viewer is shown, and
    // this thread must stay free to poll for it.
    SwingUtilities.invokeLater(() -> {
      for (Window w : Window.getWindows()) {
        Component item = find(w, "Launch Extended View...");
        if (item != null) ((JMenuItem) item).doClick();
      }
    });
    PopoutTextView view = null;
    // Polls until a viewer exists and is showing; the 60-second test timeout bounds the wait.
    while (view == null || !view.isShowing()) {
      Thread.sleep(50);
      view = PopoutTextView.getCurrentViewer();
    }
    PopoutTextView v = view;
    // An empty invokeAndWait lets events already queued ahead of it run before the editor is read.
    SwingUtilities.invokeAndWait(() -> { });
    SwingUtilities.invokeAndWait(() -> {
      SourceEditorPane editor = v.getEditor();
      StyledDocument doc = (StyledDocument) editor.getDocument();
      // In the text <a x="1">text</a>, offset 1 is the tag name a and offset 6 is the attribute
      // value 1; each must carry its own foreground colour.
      assertEquals(new Color(0x000080), StyleConstants.getForeground(doc.getCharacterElement(1).getAttributes()));
      assertEquals(new Color(0x008000), StyleConstants.getForeground(doc.getCharacterElement(6).getAttributes()));
      // The new text replaces the whole editor content, and Ok must copy it into the field.
      editor.setText("<b>changed</b>");
      ((AbstractButton) find(v, "Ok")).doClick();
    });
    while (!field.getText().equals("<b>changed</b>")) Thread.sleep(50);
  }

  @Test(timeout = 60000) public void nonModalViewWritesItsEditBackToTheCell() throws Exception {
    JTable table = new JTable(new Object[][] { { "old" } }, new Object[] { "value" });
    SwingUtilities.invokeAndWait(() -> {
      frame = new JFrame();
      frame.add(table);
      PopoutTextView.addPopoutTextViewerJTable(frame, "cell", table, false, true, null);
      frame.pack();
      frame.setVisible(true);
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_MASK, 5, 5, 1, false, MouseEvent.BUTTON3));
    });
    // invokeAndWait is enough here, because opening the viewer for this table returns without
    // blocking the event thread.
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) {
        Component item = find(w, "Launch Extended View...");
        if (item != null) ((JMenuItem) item).doClick();
      }
    });
    SwingUtilities.invokeAndWait(() -> {
      PopoutTextView v = PopoutTextView.getCurrentViewer();
      v.getEditor().setText("new");
      ((AbstractButton) find(v, "Ok")).doClick();
    });
    while (!"new".equals(table.getValueAt(0, 0))) Thread.sleep(50);
  }

  /**
   * Searches depth first for the first AbstractButton, menu items included, whose text matches,
   * and returns null if none does; the container passed in is not itself tested.
   */
  static Component find(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return child;
      if (child instanceof Container) {
        Component b = find((Container) child, text);
        if (b != null) return b;
      }
    }
    return null;
  }
}
