package com.obvelor.util;

/**
 * One entry of a Monitor: the object, its pulse time and when it last pulsed.
 */
public class MonitorInfo {
  Object o;
  private long pulseTime;
  private volatile long timeStamp = System.currentTimeMillis();
  private volatile boolean markedForDeath;

  public MonitorInfo(Monitor monitor, MonitoredObject o, long pulseTime, Thread thread) {
    this.o = o;
    this.pulseTime = pulseTime;
  }

  public MonitorInfo(Monitor monitor, Object o, long timeOut) {
    this.o = o;
    this.pulseTime = timeOut;
  }

  public Object getObject() {
    return o;
  }

  public long getTimeStamp() {
    return timeStamp;
  }

  public long getPulseTime() {
    return pulseTime;
  }

  /** The monitored object is alive: restarts its pulse time. */
  public void pulse() {
    timeStamp = System.currentTimeMillis();
  }

  public void markForDeath() {
    markedForDeath = true;
  }

  public boolean getMarkedForDeath() {
    return markedForDeath;
  }
}
