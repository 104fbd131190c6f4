package com.obvelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadedEventSinkTest {

    @Test
    public void deliversEveryEventToEveryListenerOneKeyAtATime() throws Exception {
        ThreadedEventSink sink = new ThreadedEventSink(3, 0);
        final CountDownLatch done = new CountDownLatch(20);
        final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
        final AtomicInteger busy = new AtomicInteger();
        final AtomicInteger maxBusy = new AtomicInteger();
        ThreadedEventListener l = new ThreadedEventListener() {
            public void eventReceipt(Object event) {
                maxBusy.accumulateAndGet(busy.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                busy.decrementAndGet();
                got.add(event);
                done.countDown();
            }
        };
        sink.addListener(l);
        sink.addListener(l);
        for (int i = 0; i < 10; i++)
            sink.raiseEvent("same key", i);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(20, got.size());
        // events of one key never run side by side
        assertEquals(1, maxBusy.get());
        sink.destroy();
    }

    @Test
    public void pulsesCallBackAndWatchedDirectoriesReportChanges() throws Exception {
        final CountDownLatch pulsed = new CountDownLatch(1);
        PulseCallback once = new PulseCallback() {
            public void pulse() {
                pulsed.countDown();
            }
        };
        Pulse.addOneTimer(1, once);
        assertTrue(pulsed.await(5, TimeUnit.SECONDS));

        File dir = Files.createTempDirectory("watched").toFile();
        final LinkedBlockingQueue<List<?>[]> changes = new LinkedBlockingQueue<List<?>[]>();
        DirectoryWatcher w = new DirectoryWatcher(dir, new DirectoryWatchI() {
            public void dirContentsChanged(List added, List changed, List deleted) {
                changes.add(new List<?>[] { new ArrayList<Object>(added), new ArrayList<Object>(deleted) });
            }
        }, 1, null);
        try {
            Thread.sleep(2500); // the first pulse takes the baseline
            File f = new File(dir, "new.txt");
            assertTrue(f.createNewFile());
            List<?>[] c = changes.poll(10, TimeUnit.SECONDS);
            assertEquals(Collections.singletonList(f.getCanonicalPath()), c[0]);
            assertTrue(f.delete());
            c = changes.poll(10, TimeUnit.SECONDS);
            assertEquals(Collections.singletonList(f.getCanonicalPath()), c[1]);
        } finally {
            w.stopWatching();
            dir.delete();
        }
    }

    @Test
    public void monitorReportsObjectsThatMissTheirPulse() throws Exception {
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
        Monitor mon = new Monitor(new MonitorManager() {
            public void monitorEvent(int event, MonitorInfo mi) {
                events.add(event + ":" + mi.getObject());
            }

            public void managerFailed() {
            }
        }, 4);
        MonitoredObject stale = new MonitoredObject() {
            public boolean monitorAlert() {
                return false;
            }

            public String toString() {
                return "stale";
            }
        };
        MonitorInfo alive = mon.monitorObject(new MonitoredObject() {
            public boolean monitorAlert() {
                return false;
            }

            public String toString() {
                return "alive";
            }
        }, 300);
        MonitorInfo mi = mon.monitorObject(stale, 300);
        mon.timeOutObject("job", 300);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            alive.pulse();
            Thread.sleep(50);
        }
        List<Object> seen = new ArrayList<Object>();
        events.drainTo(seen);
        Collections.sort((List) seen);
        assertEquals("[0:job, 0:stale]", seen.toString());
        assertTrue(mi.getMarkedForDeath());
        assertTrue(!alive.getMarkedForDeath());
    }
}
