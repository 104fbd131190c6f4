/*
 * Watches registered objects from one background daemon thread and drops those that go quiet.
 * monitorObject and timeOutObject wrap each object in a MonitorInfo, add it to a shared Vector,
 * lower the sleep interval and start the thread on first use. Each cycle, run scans a copy of the
 * Vector for entries past their timestamp plus period. A MonitoredObject is asked through
 * monitorAlert, and a false answer, or any object of another kind, is reported to the manager if
 * one is set and then removed.
 */
package com.obvelor.util;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;

public class Monitor extends Thread {

  // our logger
  private static Category cat = Category.getInstance(Monitor.class.getName());
    
  // the alerter objects
  MonitorManager mm=null;

  // we put all the objects to be monitored here
  Vector objects=null;

  // My little thread
  Thread mt = null;

  // the shortest time slice
  private long minTSTime=Long.MAX_VALUE;

  public Monitor(){
    this(null, 64);
  }

  public Monitor(MonitorManager mm, int expectedObjects){
    this.mm=mm;
    objects=new Vector(expectedObjects);
  }

  /**
   * Synchronized so that two registrations arriving at once start only one thread, which runs this
   * object's run method.
   */
  private synchronized void makeSureMonitorIsUp(){
    if(mt==null){
      mt=new Thread(this);
      mt.setDaemon(true);
      mt.start();
    }
  }

  /**
   * monitorObject
   *
   * @param o MonitoredObject
   * @param pulseTime long
   * @param thread2Kill Thread (ignored)
   * @return MonitorInfo
   */
  public MonitorInfo monitorObject(MonitoredObject o, long pulseTime, Thread thread2Kill){
    return(monitorObject(o,pulseTime));
  }

  public MonitorInfo monitorObject(MonitoredObject o, long pulseTime){
    MonitorInfo mi = new MonitorInfo(this, o, pulseTime, null);
    objects.addElement(mi);
    // The interval only shrinks: periods 5000 then 2000 make every later cycle sleep 2000, even
    // after that entry is removed.
    minTSTime=Math.min(pulseTime, minTSTime);
    makeSureMonitorIsUp();
    return(mi);
  }

  public MonitorInfo timeOutObject(Object o, long timeOut){
    MonitorInfo mi = new MonitorInfo(this, o, timeOut);
    objects.addElement(mi);
    minTSTime=Math.min(timeOut, minTSTime);
    makeSureMonitorIsUp();
    return(mi);
  }

  public void unMonitorObject(Object o){
    // Iterates a copy so that removing from objects does not disturb the enumeration.
    Enumeration e = ((Vector)objects.clone()).elements();
    while(e.hasMoreElements()){
      MonitorInfo mi = (MonitorInfo)e.nextElement();
      if(mi.o.equals(o))
        objects.removeElement(mi);
    }
  }

  public void unMonitorObject(MonitorInfo mi){
    objects.removeElement(mi);
  }

  public void run(){
    boolean sleep=true;
    while(true){
      try{
        if(sleep) Thread.sleep(minTSTime);
        sleep=true;
        long thisTime=System.currentTimeMillis();
        Enumeration e = ((Vector)objects.clone()).elements();
        while(e.hasMoreElements()){
          boolean ok =false;
          MonitorInfo mi = (MonitorInfo)e.nextElement();
          // An entry is stale once timestamp plus period is already past, so timestamp 1000 with
          // period 5000 triggers when the clock passes 6000.
          if(mi.getTimeStamp()+mi.getPulseTime()<thisTime){
            try{
              if(mi.o instanceof MonitoredObject){
                MonitoredObject mo = (MonitoredObject)mi.getObject();
                ok=mo.monitorAlert();
              }
              if(!ok){
                if(mm!=null) mm.monitorEvent(0, mi);
                mi.markForDeath();
              }
            }
            catch(Exception ex){
              // A throwing alert reports event 1 instead of 0 and skips markForDeath, but ok stays
              // false, so the finally block still removes the entry.
              cat.warn("Calling monitorAlert() threw eception",ex);
              if(mm!=null) mm.monitorEvent(1, mi);
            }
            finally{
              // drop anything whose alert did not report it as still ok
              if(!ok) unMonitorObject(mi);
            }
          }
        }
      }
      catch(Exception ex){
        // Any failure in the cycle, including an interrupted sleep, makes the next pass scan at
        // once instead of sleeping.
        sleep=false; // error, do not sleep
      }
    }
  }

}
