package com.obvelor.util;

/**
 * Told by a Monitor about the objects that missed their pulse.
 */
public interface MonitorManager {
  /**
   * @param event 0 when monitorAlert answered false (or the entry was a time-out), 1 when it threw
   */
  void monitorEvent(int event, MonitorInfo mi);

  void managerFailed();
}
