/*
 * Checks that a listener that throws is removed from the event manager while the other listeners
 * still receive the event. It also checks that defaultFilter passes some event types and holds
 * back others.
 */
package com.obvelor.lisa.test;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TestEventMgrTest {

    @Test
    public void failingListenerIsDroppedWithoutHidingTheNextOne() {
        TestEventMgr mgr = new TestEventMgr();
        final List<Integer> got = new ArrayList<Integer>();
        mgr.addListener(new TestEventListener() {
            public void testEvent(TestEvent ev) {
                throw new IllegalStateException("broken listener");
            }
        }, TestEvent.noFilter);
        mgr.addListener(new TestEventListener() {
            public void testEvent(TestEvent ev) {
                got.add(Integer.valueOf(ev.getEventId()));
            }
        }, TestEvent.defaultFilter);

        // Three events are pushed. The second listener gets the first two in push order, and
        // defaultFilter holds back the start event.
        mgr.pushEvent(new TestEvent("t", "r", "s", 0, 0, TestEvent.EVENT_ABEND, "a", "b"));
        mgr.pushEvent(new TestEvent("t", "r", "s", 0, 0, TestEvent.EVENT_LOGMSG, "a", "b"));
        mgr.pushEvent(new TestEvent("t", "r", "s", 0, 0, TestEvent.EVENT_START, "a", "b"));

        // Only the throwing listener has been removed.
        assertEquals(1, mgr.getListeners().size());
        assertEquals("[13, 11]", got.toString());
    }
}
