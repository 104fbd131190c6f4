package com.obvelor.util;

/**
 * Receives the events of a ThreadedEventSink on one of its worker threads.
 */
public interface ThreadedEventListener {
  void eventReceipt(Object event);
}
