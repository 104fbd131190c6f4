/*
 * Writes proxy settings through IEBrowserInfo and reads them back. The proxy, bypass list,
 * auto-config URL and active flag must all round-trip. A second write of the read-back object with
 * active cleared must turn only the flag off, leaving the proxy in place. The service must be
 * available, which the test asserts first.
 */
package com.obvelor.util.win32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IEBrowserInfoTest {

    @Test
    public void setsAndGetsTheProxySettings() {
        assertTrue(IEBrowserInfo.isIEBrowserInfoServiceAvailable());
        IEBrowserInfo set = new IEBrowserInfo("localhost:3128", true);
        set.setBypass("127.0.0.1;.local");
        set.setAutoConfigUrl("http://localhost/proxy.pac");
        IEBrowserInfo.setProxyInfo(set);

        IEBrowserInfo got = IEBrowserInfo.getProxyInfo();
        assertEquals("localhost:3128", got.getProxy());
        assertEquals("127.0.0.1;.local", got.getBypass());
        assertEquals("http://localhost/proxy.pac", got.getAutoConfigUrl());
        assertTrue(got.getActive());

        // Writing back the object that was read changes only the active flag.
        got.setActive(false);
        IEBrowserInfo.setProxyInfo(got);
        got = IEBrowserInfo.getProxyInfo();
        assertFalse(got.getActive());
        assertEquals("localhost:3128", got.getProxy());
    }
}
