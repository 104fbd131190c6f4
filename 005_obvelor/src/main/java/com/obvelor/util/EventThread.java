package com.obvelor.util;

/**
 <p>
 Title: EventThread </p>
 <p>
 Description: A worker thread for ThreadedEventSink.
 </p>
 */
class EventThread extends Thread {
	ThreadedEventSink tes;
	ThreadedEvent currentEvent;
	FIFOQueue privateStack = new FIFOQueue();
	boolean endIt;

	/**
	 * Creates a named daemon worker thread.
	 */
	public EventThread(ThreadedEventSink tes, String nm) {
		setName(nm);
		this.tes = tes;
		setDaemon(true);
	}

	/**
	 * The execution loop
	 */
	public void run() {
		execEvents();
	}

	/**
	 * A loop: get an event from the sink and deliver it to its listener,
	 * until endIt is set. Exceptions are ignored.
	 */
	void execEvents() {
		while (!endIt) {
			try {
				tes.getEvent(this); // sets currentEvent
				currentEvent.listener.eventReceipt(currentEvent.event);
			} catch (Exception ex) {}
		}
	}

}; // end class EventThread
