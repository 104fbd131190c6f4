/*
 * Demonstrates the monitor: five self-starting objects register with a 5000 ms period and pulse
 * with ever longer pauses until the monitor marks them dead. One extra instance, made with the
 * no-argument constructor, serves as the manager that prints each event.
 */
package com.obvelor.util;

import java.util.Random;

public class MonitorTest extends Thread implements MonitoredObject, MonitorManager {
  public static int PULSE_TIME=5000;

  static Monitor mon=null;
  static Random r = new Random();


  public int id=0;
  /**
   * A random starting pause of 0 to 9000 in whole thousands; run adds 500 to it before every
   * sleep.
   */
  private int sleepFor=Math.abs(r.nextInt()%10)*1000;
  private MonitorInfo mi;

  public MonitorTest(){
  }

  public MonitorTest(int id){
    super();
    this.id=id;
    System.out.println("Object "+id+" going to pulse every "+sleepFor+" seconds.");
    Thread t = new Thread(this);
    t.setDaemon(true);
    t.start();
  }

  public void run(){
    try{
      mi=mon.monitorObject(this, PULSE_TIME, this);
      // The loop ends only when the monitor calls markForDeath after monitorAlert returns false.
      while(!mi.getMarkedForDeath()){
        mi.pulse();
        System.out.println("Object "+id+" alive and kicking.");
        sleepFor+=500;
        Thread.sleep(sleepFor);
      }
    }
    catch(Exception ex){
      System.out.println(ex.toString());
      ex.printStackTrace(System.out);
    }
  }

  public boolean monitorAlert(){
    System.out.println("MonitoredObject.monitorAlert Got alert for object "+id+" .");
    return(false);
  }

  public void monitorEvent(int event, MonitorInfo mi){
    MonitorTest mt = (MonitorTest)mi.getObject();
    System.out.println("Manger.monitorEvent Got event "+event+" for object "+mt.id+" .");
  }

  public void managerFailed(){
    System.out.println("The Manager Died!!!");
  }

  public static void main(String[] args) {
    try{
      mon = new Monitor(new MonitorTest(),128);
      for(int i=0; i<5; i++){
        new MonitorTest(i);
      }
      // Waits for a key press, because the worker threads are daemons and would not keep the JVM
      // alive on their own.
      System.in.read();
    }
    catch(Exception ex){
      System.out.println(ex.toString());
      ex.printStackTrace(System.out);
    }
  }
}
