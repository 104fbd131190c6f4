package com.obvelor.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each pushed event to every listener, in the order they were added, on the caller's thread.
 */
public class GenericEventSink {

  public interface Listener {
    void eventReceipt(Object event);
  }

  private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

  public void addListener(Listener l) {
    listeners.add(l);
  }

  public void pushEvent(Object event) {
    for (Listener l : listeners) {
      l.eventReceipt(event);
    }
  }
}
