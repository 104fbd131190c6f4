package com.obvelor.util.advice;

/**
 * Times one piece of work, from register to end, and tells its advice when it took too long.
 */
public final class TimeAdvisor {
  private final TimeAdvice advice;
  private final long limitMillis;
  private final long start = System.nanoTime();

  private TimeAdvisor(TimeAdvice advice, long limitMillis) {
    this.advice = advice;
    this.limitMillis = limitMillis;
  }

  /**
   * @return the running advisor, or null when there is no advice to tell
   */
  public static TimeAdvisor register(TimeAdvice advice, int limitMillis) {
    return advice == null ? null : new TimeAdvisor(advice, limitMillis);
  }

  public void end() {
    long millis = (System.nanoTime() - start) / 1000000L;
    if (millis > limitMillis)
      advice.adviseTime(millis, limitMillis);
  }
}
