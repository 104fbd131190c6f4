package com.obvelor.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Drives real Swing windows from tests: runs code on the event thread, runs blocking (modal) calls
 * on a thread of their own, and finds windows and components.
 */
public final class GuiTestSupport {

  public static <T> T onEdt(Callable<T> c) throws Exception {
    FutureTask<T> f = new FutureTask<T>(c);
    SwingUtilities.invokeAndWait(f);
    return f.get();
  }

  public static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Clicks the middle of the given area of a showing component with the left button. */
  public static void click(Robot r, Component c, Rectangle area) throws Exception {
    Point p = onEdt(() -> {
      Point s = c.getLocationOnScreen();
      return new Point(s.x + area.x + area.width / 2, s.y + area.y + area.height / 2);
    });
    r.mouseMove(p.x, p.y);
    r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    r.waitForIdle();
  }

  /** A call that may throw anything, such as one that runs a ProcessingDialog task. */
  public interface Blocking<T> {
    T call() throws Throwable;
  }

  /** Starts a call that blocks (a modal dialog) on the event thread; get() waits for its result. */
  public static <T> FutureTask<T> start(Blocking<T> c) {
    FutureTask<T> f = new FutureTask<T>(() -> {
      try {
        return c.call();
      } catch (Exception | Error e) {
        throw e;
      } catch (Throwable t) {
        throw new Exception(t);
      }
    });
    SwingUtilities.invokeLater(f);
    return f;
  }

  /** The showing window whose title is given, waited for up to 15 s. */
  public static Window waitForWindow(String title) throws InterruptedException {
    for (int i = 0; i < 150; i++) {
      for (Window w : Window.getWindows()) {
        String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
        if (w.isShowing() && title.equals(t))
          return w;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no window titled " + title);
  }

  /** The first component of the type in the tree (depth first) that the test accepts, or null. */
  public static <T> T find(Component c, Class<T> type, Predicate<T> test) {
    if (type.isInstance(c) && test.test(type.cast(c)))
      return type.cast(c);
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents()) {
        T t = find(k, type, test);
        if (t != null)
          return t;
      }
    return null;
  }

  public static AbstractButton button(Component c, String text) {
    return find(c, AbstractButton.class, b -> text.equals(b.getText()));
  }

  private GuiTestSupport() {
  }
}
