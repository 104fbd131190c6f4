/*
 * Drives two modal dialogs. Each is started on the event thread with start, found by title with
 * waitForWindow, and then read and clicked inside onEdt. The multi-line input test covers OK and
 * Escape. The message test checks that the stack trace appears only after its button is clicked.
 */
package com.obvelor.util.swing;

import static com.obvelor.util.swing.GuiTestSupport.button;
import static com.obvelor.util.swing.GuiTestSupport.find;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static com.obvelor.util.swing.GuiTestSupport.start;
import static com.obvelor.util.swing.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.junit.Test;

public class DialogsTest {

  /** The multi-line input returns the text on OK and null when Escape cancels. */
  @Test
  public void multiLineInput() throws Exception {
    // A visible owner frame gives the dialog a parent on screen.
    JFrame owner = onEdt(() -> {
      JFrame o = new JFrame("Owner");
      o.setBounds(0, 0, 200, 100);
      o.setVisible(true);
      return o;
    });
    // start queues the blocking call with invokeLater, so this thread stays free to find and drive
    // the dialog; the result comes back through the FutureTask.
    FutureTask<String> ok = start(() -> ITKODialog.getMultiTextInput(owner, JOptionPane.QUESTION_MESSAGE, "Describe", "Text:", "pre"));
    Window w = waitForWindow("Describe");
    onEdt(() -> {
      JTextArea ta = find(w, JTextArea.class, t -> true);
      assertEquals("pre", ta.getText());
      ta.setText("line 1\nline 2");
      button(w, "OK").doClick();
    });
    // The 10-second timeout turns a dialog that never closes into a failure instead of a hang.
    assertEquals("line 1\nline 2", ok.get(10, TimeUnit.SECONDS));

    FutureTask<String> esc = start(() -> ITKODialog.getMultiTextInput(owner, JOptionPane.QUESTION_MESSAGE, "Describe again", "Text:", null));
    Window w2 = waitForWindow("Describe again");
    // Escape is sent as real key input: the text area is clicked first so the dialog holds
    // keyboard focus when the key arrives.
    Robot r = new Robot();
    r.waitForIdle();
    Point p = onEdt(() -> find(w2, JTextArea.class, t -> true).getLocationOnScreen());
    r.mouseMove(p.x + 5, p.y + 5);
    r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    r.keyPress(KeyEvent.VK_ESCAPE);
    r.keyRelease(KeyEvent.VK_ESCAPE);
    // Cancelling with Escape returns null rather than the text.
    assertNull(esc.get(10, TimeUnit.SECONDS));
    onEdt(() -> owner.dispose());
  }

  /** An error message offers its stack trace on request. */
  @Test
  public void errorMessageShowsTheStack() throws Exception {
    Exception ex = new IllegalStateException("disk full");
    FutureTask<Object> f = start(() -> {
      new UserMessage(null, UserMessage.ERROR_MSG, "Save failed", "Could not save the file", ex).show();
      return null;
    });
    Window w = waitForWindow("Save failed");
    onEdt(() -> {
      assertNotNull(find(w, JTextArea.class, t -> t.getText().equals("Could not save the file")));
      // Before the button is clicked, no text area holds the exception message.
      assertNull(find(w, JTextArea.class, t -> t.getText().contains("disk full")));
      // The button is found by the text stored under the um.showstack.cb resource key.
      button(w, ModuleITKOUtils.resources.get("um.showstack.cb")).doClick();
      assertTrue(find(w, JTextArea.class, t -> t.getText().startsWith("java.lang.IllegalStateException: disk full")) != null);
      button(w, UIManager.getString("OptionPane.okButtonText")).doClick();
    });
    f.get(10, TimeUnit.SECONDS);
    // Once show has returned, the dialog must no longer be on screen.
    assertFalse(w.isShowing());
  }
}
