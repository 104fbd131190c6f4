package com.obvelor.util.log4j;

import com.obvelor.util.advice.TimeAdvice;

import org.apache.log4j.helpers.LogLog;

/**
 * Counts the log events whose writing took longer than the limit, and reports each one through
 * log4j's own diagnostics (shown with -Dlog4j.debug=true).
 */
public class LoggerAdvice implements TimeAdvice {
  private final String what;
  private long slowCount;

  public LoggerAdvice() {
    this("log event");
  }

  protected LoggerAdvice(String what) {
    this.what = what;
  }

  public synchronized void adviseTime(long millis, long limitMillis) {
    slowCount++;
    LogLog.debug("Writing a " + what + " took " + millis + " ms, over the limit of " + limitMillis + " ms (" + slowCount + " so far)");
  }
}
