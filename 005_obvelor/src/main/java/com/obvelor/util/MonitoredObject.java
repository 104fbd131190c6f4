package com.obvelor.util;

/**
 * An object watched by a Monitor.
 */
public interface MonitoredObject {
  /**
   * Called when the object missed its pulse.
   * @return true if the object is still fine and stays monitored
   */
  boolean monitorAlert();
}
