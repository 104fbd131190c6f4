package com.obvelor.util.licensemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvelor.util.license.LicenseSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class SetupUITest {

    private final InputStream in = System.in;
    private final PrintStream out = System.out;

    @After
    public void restore() {
        System.setIn(in);
        System.setOut(out);
    }

    private void answer(String lines) {
        System.setIn(new ByteArrayInputStream(lines.getBytes()));
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
    }

    @Test
    public void consolePromptsAskAgainForRequiredValues() {
        // an empty user name is asked again; the proxy is optional
        answer("\nann\nsecret\nexample.com\nlicensing\nhttp://localhost:2900/\nproxy.example.com\n8080\n\n\n");
        ClientInitInfo ci = SetupUI.doCommandLine(new ClientInitInfo());
        assertEquals("ann", ci.getUser());
        assertEquals("secret", ci.getPasswd());
        assertEquals("example.com", ci.getDomain());
        assertEquals("licensing", ci.getServiceName());
        assertEquals("http://localhost:2900/", ci.getServerUrl());
        assertEquals("proxy.example.com", ci.getProxyHost());
        assertEquals(8080, ci.getProxyPort());
        assertNull(ci.getProxyUser());
    }

    @Test
    public void consolePromptsFillLicenseSettings() {
        answer("bob\npw\nexample.com\nhttp://localhost:2900/\n\n\n\n\n");
        LicenseSettings ls = SetupUI.doCommandLine(new LicenseSettings(null, null, null, null));
        assertEquals("bob", ls.getUserName());
        assertEquals("http://localhost:2900/", ls.getUrl());
        assertNull(ls.getHttpProxyServer());
        assertNull(ls.getHttpProxyPort());
    }
}
