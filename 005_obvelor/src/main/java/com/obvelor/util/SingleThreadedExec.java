/*
 * Runs submitted Runnables one at a time on a single daemon worker thread, blocking each caller
 * until its task has finished. call appends the task to a shared queue and waits on the task's own
 * monitor. run takes tasks in order, runs each one and then notifies that monitor. destroy makes
 * the worker stop after its current task.
 */
package com.obvelor.util;

import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *	runs all executions on the single thread
 * 
 * 
 */
public class SingleThreadedExec implements Runnable {
    
	private static Log log = LogFactory.getLog(SingleThreadedExec.class.getName());
	
    private final LinkedList stack = new LinkedList();
		
    public SingleThreadedExec(String nm) { 
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.setName(nm);
        thread.start();
    }
	
    public void call(Runnable runMe) throws Exception { 
        // Holding the task's lock while queuing means the worker cannot notify before the caller
        // reaches wait, so the wakeup is not lost.
        synchronized (runMe) { 
            synchronized (stack) { 
                stack.addLast(runMe);
                // The worker only sleeps on an empty queue, so a notify is needed just when the
                // queue goes from empty to one entry.
                if (stack.size() == 1)
                    stack.notify(); 
            }
            runMe.wait();
        }
    }

    private volatile boolean stopAll;
    
    /**
     * Wakes a worker blocked on the empty queue so it sees the flag and returns; tasks still
     * queued are not run.
     */
    public void destroy() { 
        stopAll = true;
        synchronized (stack) { 
            stack.notifyAll();
        }
    }
    
    public void run() { 
        Runnable runMe = null;
        while(true) { 
            try { 
                runMe = null;
                if (stopAll) { 
                    return;
                }
                synchronized (stack) { 
                    if (stack.isEmpty() && !stopAll)
                        stack.wait();
                    if (log.isDebugEnabled()) 
                        log.debug("Have one, size is " + stack.size());
                }
	
                // Checked again after waking, since destroy's notifyAll also ends the wait.
                if (stopAll) { 
                    return;
                }
				
                // the caller is blocked in wait() on runMe until it is notified here
                synchronized (stack) { 
                    runMe = (Runnable) stack.removeFirst();
                }
                runMe.run();
                synchronized (runMe) { 
                    runMe.notify();
                }
            }
            catch (Throwable tw) { 
                log.error(tw);
                // Notifying even when the task throws keeps its caller from blocking forever; the
                // caller gets no sign that the task failed.
                if (runMe != null) { 
                    synchronized (runMe) { 
                        runMe.notify();
                    }
                }
            }
        }
    }
	
	
    /**
     * Demo: a second thread submits a task every 500 ms that sleeps 1100 ms, so each call blocks
     * about 1.1 s and the log shows every run on the thread named single.
     */
    public static void main(String[] args) { 

        final Runnable r = new Runnable() { 
                public void run() { 
                    if (log.isDebugEnabled()) 
                        log.debug("Called from " + Thread.currentThread().getName());
                    try { 
                        Thread.sleep(1100);
                    }
                    catch (InterruptedException ie) { } 
                }
            };
		
        Thread puttingIn = new Thread() { 
                SingleThreadedExec ste = new SingleThreadedExec("single");
                public void run() { 
                    while(true) { 
                        try { 
                            Thread.sleep(500);
                            if (log.isDebugEnabled()) 
                                log.debug("Putting another in...");
                            ste.call(r);
                        }
                        catch (Exception ie) { log.error(ie); } 
                    }
                }
            };
		
        puttingIn.start();
    }
	
}
