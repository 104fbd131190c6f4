package com.obvelor.util.swing.panels;

import static com.obvelor.util.swing.GuiTestSupport.button;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static com.obvelor.util.swing.GuiTestSupport.start;
import static com.obvelor.util.swing.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ProcessingDialogTest {

  /** The task runs off the event thread with the given object while the dialog shows; then it closes. */
  @Test
  public void runsTheTaskWhileShowing() throws Exception {
    final AtomicReference<Object> got = new AtomicReference<Object>();
    final AtomicReference<Boolean> shown = new AtomicReference<Boolean>();
    FutureTask<ProcessingDialog> f = start(() -> {
      final ProcessingDialog pd = ProcessingDialog.makeProcessingDialog(null, "Working", "Copying files", true);
      pd.doTask(new ProcessingCallback() {
        public void doCallback(Object o) {
          got.set(o);
          shown.set(pd.isShowing());
        }
      }, "ctx");
      return pd;
    });
    ProcessingDialog pd = f.get(20, TimeUnit.SECONDS);
    assertEquals("ctx", got.get());
    assertTrue(shown.get());
    assertFalse(pd.isDisplayable());
  }

  /** The task's error is thrown again by doTask. */
  @Test
  public void rethrowsTheTaskError() throws Exception {
    FutureTask<Object> f = start(() -> {
      ProcessingDialog.makeProcessingDialog(null, "Failing", "msg", false).doTask(o -> {
        throw new IllegalStateException("boom");
      }, null);
      return null;
    });
    try {
      f.get(20, TimeUnit.SECONDS);
      fail();
    } catch (ExecutionException e) {
      assertEquals("boom", e.getCause().getMessage());
    }
  }

  /** Cancel closes the dialog and interrupts the task; doTask throws the cancellation, not the task's end. */
  @Test
  public void cancelStopsTheTask() throws Exception {
    final AtomicReference<Thread> task = new AtomicReference<Thread>();
    FutureTask<Object> f = start(() -> {
      ProcessingDialog.makeProcessingDialog(null, "Long job", "msg", true).doTask(o -> {
        task.set(Thread.currentThread());
        Thread.sleep(60000);
      }, null);
      return null;
    });
    Window w = waitForWindow("Long job");
    while (task.get() == null)
      Thread.sleep(50);
    // a click on the event thread, which lets the interrupted task end before the dialog's show returns
    onEdt(() -> {
      button(w, com.obvelor.util.module.ModuleITKOUtils.resources.get("pdlg.cancel.b")).doClick();
      task.get().join(10000);
      return null;
    });
    assertFalse(task.get().isAlive());
    try {
      f.get(20, TimeUnit.SECONDS);
      fail();
    } catch (ExecutionException e) {
      assertTrue(e.getCause() instanceof ProcessingDialogCancelledException);
    }
  }
}
