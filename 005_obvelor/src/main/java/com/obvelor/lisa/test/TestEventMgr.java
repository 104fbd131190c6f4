package com.obvelor.lisa.test;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestEventMgr {

	/**
	 * filter holds the ids this listener must not receive. It is kept by reference, not copied.
	 */
	public static class TestListener {
		public TestEventListener tel;
		public int[] filter;
	}

	private static Log cat = LogFactory.getLog(TestEventMgr.class.getName());

	protected Vector listeners = new Vector();

   /**
    * add a TestEventListener that will be notified when test events occur
    *
    * @param cl description of the class
    * @param filter any type of Test events that wont be sent
    */
	public void addListener(TestEventListener cl, int[] filter) {
		TestListener tl = new TestListener();
		tl.tel = cl;
		// A null or empty filter means defaultFilter. Pass TestEvent.noFilter to receive
		// everything.
		if(filter == null || filter.length == 0) {
			filter = TestEvent.defaultFilter;
		}
		tl.filter = filter;
		listeners.addElement(tl);
	}

	/**
	 * Gets the listeners.
	 *
	 * @return Collection
	 */
	public Collection getListeners() {
		return listeners;
	}

   /**
    * removes a TestEventListener from the manager
    *
    * @param cl the listener
    */
	public void removeListener(TestEventListener cl) {
		TestListener tl = null;
		for (int i=0; i<listeners.size(); i++) {
			tl = (TestListener)listeners.elementAt(i);
			// Only the first matching registration is removed.
			if (tl.tel.equals(cl)) {
				listeners.removeElementAt(i);
				return;
			}
		}
	}

   /**
    * update the TestEventListener filter info
    *
    * @param cl the listener
    * @param nfilter the new filter
    */
	public void updateListenerFilter(TestEventListener cl, int[] nfilter) {
		if(nfilter == null || nfilter.length == 0) {
			nfilter = TestEvent.defaultFilter;
		}
		for (int i=0; i<listeners.size(); i++) {
			TestListener tl = (TestListener)listeners.elementAt(i);
			if (tl.tel.equals(cl)) {
				tl.filter = nfilter;
			    return;
			}
		}
	}

   /**
    * sends an event to all listeners
    *
    * @param ev the event
    */
	public void pushEvent(TestEvent ev) {
		TestListener tl = null;
		for (Enumeration e = new Vector(listeners).elements(); e.hasMoreElements();) {
			tl = (TestListener)e.nextElement();
			// send if event is not filtered
			if(!isEventFiltered(ev, tl.filter)) {
				// A listener that throws is dropped and receives no further events.
				try { tl.tel.testEvent(ev); }
				catch(Throwable ex) {
					cat.debug("Error delivering event, removing from listeners", ex);
					removeListener(tl.tel);
				}
			}
		}
		// With no listeners, the event is only logged at debug level.
		if (listeners.size() == 0 && cat.isDebugEnabled()) {
			cat.debug(ev.toString());
		}
	}

	/**
	 * Check if the given event is inside the given filter
	 *
	 * @param ev
	 * @param filter
	 * @return boolean
	 */
	public static boolean isEventFiltered(TestEvent ev, int[] filter) {
		// true means the event is suppressed. A null filter falls back to defaultFilter, as in
		// addListener.
		if(filter == null) {
			filter = TestEvent.defaultFilter;
		}
		for (int i = 0; i < filter.length; i++) {
			if(ev.getEventId() == filter[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Merge the two filters (two arrays): keep the common values
	 *
	 * @param efilter existing filter (maybe empty)
	 * @param nfilter new filter (non empty, maybe everything)
	 * @return int[] new resultant filter
	 */
	public static int[] mergeFilterInfoExisting(int[] efilter, int[] nfilter) {
		// The result is the intersection, so an id stays suppressed only if both filters suppress
		// it. For example, {1,14,17} and {14,17,28} give {14,17}. efilter must not be null, and
		// duplicates in it are kept.
		if(nfilter == null || nfilter.length == 0) {
			nfilter = TestEvent.defaultFilter;
		}
		// make a new filter with resultant size
		int[] nTestFilter = new int[Math.max(efilter.length, nfilter.length)];
		int allOfThem = 0;
		// Kept ids are packed from index 0. The buffer cannot overflow because at most
		// efilter.length ids are kept.
		for (int i = 0; i < efilter.length; i++) {
			if(isInArray(efilter[i], nfilter)) {
				// keep it only if in both filters
				nTestFilter[allOfThem++] = efilter[i];
			}
		}
		// truncate not use trailing array parts
		efilter = new int[allOfThem];
		System.arraycopy(nTestFilter, 0, efilter, 0, allOfThem);
		if(cat.isDebugEnabled()) {
			String s = "";
			for (int i = 0; i < efilter.length; i++) {
				s += String.valueOf(efilter[i]);
				s += " ";
			}
			cat.debug("New filter (" + efilter.length + ") is " + s);
		}
		return efilter;
	}

	private static boolean isInArray(int id, int[] ar) {
		for (int i = 0; i < ar.length; i++) {
			if(id == ar[i]) {
				return true;
			}
		}
		return false;
	}
}
