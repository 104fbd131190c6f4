package com.obvelor.lisa.app.helpers;

/**
 * Facts about the machine that the core provides to the utilities.
 */
public interface LisaCoreHelper {
  /** A one-line description of the processors. */
  String getCPUInfo();
}
