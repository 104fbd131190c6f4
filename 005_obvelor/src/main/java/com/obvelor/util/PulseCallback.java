package com.obvelor.util;

/**
 * An object called back by Pulse at its interval.
 */
public interface PulseCallback {
  void pulse();
}
