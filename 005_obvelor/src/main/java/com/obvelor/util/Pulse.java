package com.obvelor.util;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * Calls registered PulseCallback objects once every interval seconds,
 * optionally on the swing thread
 *
 */
public class Pulse implements Runnable, ThreadedEventListener {

	private static Category cat = Category.getInstance(Pulse.class.getName());

	private static List l = 
		new LinkedList();

	private static ThreadedEventSink tes = new ThreadedEventSink(2, 300);
	private static Thread pulseThread = null;
	
	static { 	
		 Pulse p = new Pulse();
		 tes.addListener(p);
		 pulseThread = new Thread(p);
		 pulseThread.setDaemon(true);
		 pulseThread.start();
	}
	
	public static class PulseItem {
		private boolean swinger;
		private int interval;
		private Reference ref;
		public PulseItem(PulseCallback p, int interval) { 
			ref = new SoftReference(p);
			this.interval = interval;
		}
		public PulseItem(PulseCallback p, int interval, boolean oneTimer) { 
			ref = new SoftReference(p);
			this.interval = interval;
			this.oneTimer = oneTimer;
		}
		private int sequence = 0;
		private boolean oneTimer = false;

		public int getInterval() { return interval; } 
		public void setInterval(int interval) { 
			if (interval < 1) 
				interval = 1;
			this.interval = interval; 
		}
		public boolean isSwinger() { return swinger; }
		public void setSwinger(boolean swinger) { this.swinger = swinger; }
		public PulseCallback getCallback() { return (PulseCallback) ref.get(); }
		public String toString() { 
			return "PulseItem: " + 
					"interval=" + interval + " " +
					"seq=" + sequence + " " +
					"Object=" + getCallback();
		}
		private volatile boolean inProcess = false;
	}
	
	public static void addObject(PulseCallback o) { addObject(o, 1); }
	
	/**
	 * Add new object to pulse every (interval) seconds
	 *
	 */
	public static PulseItem addObject(PulseCallback o, int interval) { 
		if (interval <= 0)
			interval = 1;
		PulseItem pi = new PulseItem(o, interval);
		synchronized(l) {
			l.add(pi);
		}
		return pi;
	}
	
	/**
	 * Add new object that will execute on the swing thread
	 *
	 */
	public static PulseItem addSwingObject(PulseCallback o, int interval) { 
		if (interval <= 0)
			interval = 1;
		PulseItem pi = new PulseItem(o, interval);
		pi.setSwinger(true);
		synchronized(l) {
			l.add(pi);
		}
		return pi;
	}

	/**
	 * Add a callback that will get called once and only once after 
	 * the specific number of seconds.
	 * 
	 * @param howLong Delay in seconds before the callback is called
	 * @param callback The object
	 */
	public static void addOneTimer(int howLong, PulseCallback callback) { 
		if (howLong <= 0)
			howLong = 1;
		synchronized(l) {
			l.add(new PulseItem(callback, howLong, true));
		}
	}
	
	/**
	 * Add a callback that will get called once and only once after 
	 * the specific number of seconds.  Always on the swing thread
	 * 
	 * @param howLongSecs Delay in seconds before the callback is called
	 * @param callback The object
	 */
	public static void addOneTimerSwing(int howLongSecs, PulseCallback callback) { 
		if (howLongSecs <= 0)
			howLongSecs = 1;
		PulseItem pi = new PulseItem(callback, howLongSecs, true);
		pi.setSwinger(true);
		synchronized(l) {
			l.add(pi);
		}
	}
	
	public static void removeObject(PulseCallback o) { 
		synchronized(l) { 
			for (Iterator i = l.iterator(); i.hasNext();) { 
				PulseItem pi = (PulseItem) i.next();
				if (pi.getCallback() == o) {
					i.remove();
					break;
				}
			}
		}
	}

	public static void clearDonotuse() { 
		synchronized(l) {
			l.clear();
		}
	}
	
	public void run() {
		while(true) { 
			try {
				Thread.sleep(1000);
				synchronized(l) {
					for (Iterator i = l.iterator(); i.hasNext();) { 
						boolean oneTimeRemove = false;
							
						PulseItem pi = (PulseItem) i.next();
						pi.sequence++;
						
						if (pi.getCallback() == null) { 
							cat.debug("Weak reference now gone: " + pi);
							i.remove();
							continue;
						}
						
						// only fire once the interval has elapsed
						if ((pi.sequence % pi.interval) != 0)
							continue;
						
						tes.raiseEvent(pi);
						oneTimeRemove = true;
								
						if (pi.oneTimer && oneTimeRemove)
							i.remove();
					}
				}
			} 
			catch (ConcurrentModificationException cme) {
				cat.debug("Concurrent mod exception, ignoring");
			} 
			catch (Throwable e) {
				cat.info("Error while processing Pulse objects", e);
			}
		}
	}
	
	private static class SwingPulse implements Runnable { 
		private PulseItem pi;
		public SwingPulse(PulseItem pi) {
			this.pi = pi;
		}
		public void run() {
			Pulse.execPulse(pi);
		}
	}
	
	public void eventReceipt(Object data) {
		PulseItem pi = (PulseItem) data;
		if (pi.isSwinger()) { 
			SwingPulse sw = new SwingPulse(pi);
			SwingUtilities.invokeLater(sw);
		}
		else { 
			execPulse(pi);
		}
	}
	
	private static void execPulse(PulseItem pi) { 
		long s = System.currentTimeMillis();
		PulseCallback pc = pi.getCallback();
		if (pc == null)
			return;
		synchronized(pi) {
			if (pi.inProcess)
				return;
			pi.inProcess = true;
		}
		try {
			pc.pulse();
			long e = System.currentTimeMillis();
			if (cat.isDebugEnabled() && ((e - s) > 500)) 
				cat.debug("This pulse took " + (e - s) + " to execute: " + pi.toString());
		}
		catch (Throwable tw) {
			cat.debug("Error calling object pulse()", tw);
		}
		finally { 
			pi.inProcess = false;
		}
	}
	
	private Pulse() { }
}
