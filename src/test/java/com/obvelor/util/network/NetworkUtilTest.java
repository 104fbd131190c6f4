/*
 * Runs NetworkUtil against a loopback server socket. While the socket listens, both probe forms
 * succeed and the port is not available; after it closes, the probe throws IOException. The test
 * then checks that getRandomPort avoids the busy port, and covers ping, both address lists and the
 * host name.
 */
package com.obvelor.util.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class NetworkUtilTest {

    @Test
    public void checksPortsAndHostsOnLoopback() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        int port;
        // Port 0 lets the system pick a free port, and binding to loopback means no outside
        // interface is needed.
        try (ServerSocket ss = new ServerSocket(0, 5, lo)) {
            port = ss.getLocalPort();
            assertTrue(NetworkUtil.validateTargetPort(lo, port, 2000));
            assertTrue(NetworkUtil.validateTargetPort("http://" + lo.getHostAddress() + "/x", port, 2000));
            // The port is still bound inside this block, so it must not count as available.
            assertFalse(NetworkUtil.isPortAvailable(port));
        }
        try {
            // The socket is closed by now, and the probe must throw IOException rather than return
            // false.
            NetworkUtil.validateTargetPort(lo, port, 2000);
            fail("nothing listens there any more");
        } catch (IOException expected) {
        }
        Set<Integer> busy = new HashSet<Integer>();
        busy.add(port);
        // The set holds the port just used, so the result must differ from it and be at least
        // MIN_PORT.
        int free = NetworkUtil.getRandomPort(busy);
        assertTrue(free >= NetworkUtil.MIN_PORT && free != port);

        assertTrue(NetworkUtil.pingTargetHost(lo));
        // With all three flags true the list includes loopback, and the no-argument form leaves it
        // out.
        assertTrue(NetworkUtil.getAddressList(true, true, true).contains(lo));
        assertFalse(NetworkUtil.getAddressList().contains(lo));
        assertNotNull(NetworkUtil.retrieveLocalHostName());
    }
}
