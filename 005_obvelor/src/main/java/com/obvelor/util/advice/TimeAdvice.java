package com.obvelor.util.advice;

/**
 * Told when a piece of work timed by a TimeAdvisor took longer than its limit.
 */
public interface TimeAdvice {
  void adviseTime(long millis, long limitMillis);
}
