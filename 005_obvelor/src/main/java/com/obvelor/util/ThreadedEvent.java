package com.obvelor.util;

/**
 * One event queued in a ThreadedEventSink for one listener.
 */
class ThreadedEvent {
  Object event;
  /** Events with equal keys are delivered one at a time. */
  Object key;
  /** When the event was raised, in milliseconds. */
  long ts;
  ThreadedEventListener listener;
}
