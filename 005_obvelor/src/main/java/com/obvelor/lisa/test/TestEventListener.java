package com.obvelor.lisa.test;

/**
 * Receives the events of a test run; register it with {@link TestEventMgr#addListener}.
 */
public interface TestEventListener {

    /**
     * Called for each event the listener's filter lets through.
     * @param ev the event
     */
    void testEvent(TestEvent ev);
}
