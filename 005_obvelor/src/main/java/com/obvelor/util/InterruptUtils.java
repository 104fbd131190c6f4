package com.obvelor.util;

/**
 * Interrupts worker threads.
 */
public class InterruptUtils {

  /**
   * Interrupts the thread if it is still running; the current thread is never interrupted this way.
   */
  public static void interruptThread(Thread t) {
    if (t != null && t != Thread.currentThread() && t.isAlive())
      t.interrupt();
  }
}
