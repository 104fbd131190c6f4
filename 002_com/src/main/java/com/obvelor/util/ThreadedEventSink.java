package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * An event sink that reacts to events by executing listeners in a series of threads
 * 
 */
public final class ThreadedEventSink implements Runnable {
  private static Logger cat = Logger.getLogger(ThreadedEventSink.class.getName());
  private static boolean maxThreadPoolSizeMessageLogged = false;

  private final Vector<ThreadedEventListener> listeners = new Vector<>();
  private final FIFOQueue events = new FIFOQueue();
  private final Vector<EventThread> threads = new Vector<>();
  private int maxAge;
  private AtomicInteger numThreads = new AtomicInteger(1);
  private int maxThreads = 5;

  private volatile boolean endItAll;
  private AtomicInteger healthThreadCounter = new AtomicInteger(1);

  /**
   * Constructor
   */
  public ThreadedEventSink(int numThreads, int maxAge) {
    // initialise our required fields
    try {
      for (int i = 0; i < numThreads; i++)
        addAnotherThread();

      this.maxAge = maxAge;

      if (maxAge > 0) {
        // If we are to implement health mode, then start health thread
        Thread healthThread = new Thread(this);
        healthThread.setDaemon(true);
        healthThread.setName(ModuleITKOUtils.resources.get("autogen.util.ThreadedEventSink.str.0", new Object[] { Integer.valueOf(healthThreadCounter.getAndIncrement()) }));
        healthThread.start();
      }

    } catch (Exception ex) {
      System.out.println(ModuleITKOUtils.resources.get("autogen.util.ThreadedEventSink.str.1", new String[] { ex.getMessage() }));
    }
  }

  public ThreadedEventSink(int numThreads, int maxAge, int maxThreads) {
    this(Math.min(numThreads, maxThreads), maxAge);
    this.maxThreads = maxThreads;
    for (int i = threads.size(); i < Math.min(numThreads, maxThreads); i++)
      addAnotherThread();
  }

  /**
   * Adds another thread to the pool, unless the pool already holds maxThreads threads
   */
  private synchronized void addAnotherThread() {
    if (threads.size() >= maxThreads) {
      if (cat.isDebugEnabled()) {
        if (!maxThreadPoolSizeMessageLogged) {
          cat.debug("There are " + maxThreads + " threads in the thread pool");
          cat.debug("If you are seeing this message, then an event was found that waited more than " + maxAge + " milliseconds for delivery.");
          cat.debug("This usually indicates events are occurring faster than LISA can notify the event listeners.");
          cat.debug("Here are possible ways to resolve this:");
          cat.debug("1. Reduce the number of instances in the staging document");
          cat.debug("2. Stage the test to multiple simulators on multiple machines (to distribute the load)");
          cat.debug("3. In the staging document, reduce the number of events captured for reporting");
          cat.debug("4. Increase the memory allocation for LISA (memory thrashing can cause poor performance)");
          maxThreadPoolSizeMessageLogged = true;
        }
      }
      return;
    }
    try {
      EventThread et = new EventThread(this, ModuleITKOUtils.resources.get("autogen.util.ThreadedEventSink.str.2", new Object[] { Integer.valueOf(numThreads.getAndIncrement()) }));
      et.start();
      threads.addElement(et);
      if (cat.isDebugEnabled()) {
        cat.debug("Added thread to pool, size is now: " + threads.size());
      }
    } catch (Exception ex) {
      cat.error("addAnotherThread", ex);
    }
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(maxAge);

        synchronized (this) {
          if (endItAll) {
            break;
          }
        }
        if (!events.empty()) {
          ThreadedEvent e = (ThreadedEvent) events.peek();
          if (e != null) {
            if ((e.ts + maxAge) < System.currentTimeMillis()) {
              // Time to expand the thread pool
              addAnotherThread();
            }
          }
        }
      } catch (NoSuchElementException e) {
        // do nothing
      } catch (InterruptedException e) {
        cat.debug("HealthEx: " + e.getMessage(), e);
      }
    }
  }

  /**
   * Add an event listener to the collection. This event will then be passed each event
   */
  public synchronized void addListener(ThreadedEventListener tel) {
    synchronized (listeners) {
      listeners.addElement(tel);
    }
  }

  /**
   * Remove an event listener from the collection
   */
  public synchronized void removeListener(ThreadedEventListener tel) {
    synchronized (listeners) {
      for (int i = 0; i < listeners.size(); i++) {
        if (tel.equals(listeners.elementAt(i)))
          listeners.removeElementAt(i);
      }
    }
  }

  /**
   * Raises an event pointed at each listener object
   */
  public synchronized void raiseEvent(Object data) {
    raiseEvent(null, data);
  }

  /**
   * Raises an event pointed at each listener object
   */
  public synchronized void raiseEvent(Object key, Object data) {
    try {
      for (int i = 0; i < listeners.size(); i++) {
        ThreadedEvent e = new ThreadedEvent();
        e.event = data;
        e.key = key;
        e.ts = System.currentTimeMillis();
        e.listener = listeners.elementAt(i);

        events.push(e);
        notify();

      }
    } catch (Exception ex) {
      System.out.println(ex.toString());
    }
  }

  /**
   * The maximum number of threads allowed when we are running in health mode
   */
  public int getMaxThreads() {
    return maxThreads;
  }

  public void setMaxThreads(int maxThreads) {
    this.maxThreads = maxThreads;
  }

  public synchronized void purgeQueue() {
    try {
      while (events.size() > 0)
        events.pop();
    } catch (Exception ex) {
      cat.error("Purging failed with an exception", ex);
    }
  }

  public int getNumEventsWaiting() {
    return events.size();
  }

  public synchronized void destroy() {
    endItAll = true;

    events.clear();
    listeners.clear();

    for (EventThread eventThread : threads) {
      eventThread.endIt = true;
    }

    notifyAll();

    threads.clear();
  }

  /**
   * Returns an event to the EventThread object for processing
   */
  synchronized void getEvent(EventThread caller) {
    caller.currentEvent = null;
    for (;;) {
      try {

        // check if we have any events for specific threads to process
        if (!caller.privateStack.empty()) {
          ThreadedEvent e = (ThreadedEvent) caller.privateStack.pop();
          if (events.empty() == false)
            notify();

          caller.currentEvent = e;
          return;
        }
        // get the next event to process and check if it can be processed.
        else if (!events.empty()) {
          ThreadedEvent e = (ThreadedEvent) events.pop();
          if (e.key != null) {
            // check if any other threads are processing this key objects
            for (int x = 0; x < threads.size(); x++) {
              EventThread et = threads.elementAt(x);
              if ((et.currentEvent != null) && (et.currentEvent.key != null)) {
                if (et.currentEvent.key.equals(e.key)) {
                  // push this to the top of their stack to wait its turn
                  et.privateStack.push(e);
                  e = null;
                  break;
                }
              }
            }
          }
          if (e != null) {
            caller.currentEvent = e;
            return;
          }
        } else {
          if (caller.endIt)
            return;
          wait(300L);
        }
      } catch (Exception e) {
        // do nothing
      }
    }
  }

}
