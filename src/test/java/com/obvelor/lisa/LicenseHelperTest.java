/*
 * Tests license lookup three ways: against a local license server that refuses, against a port
 * with no listener, and from an unsigned license file. Setup points the preferences file into a
 * temporary folder and sets the server's domain and credentials as system properties. Teardown
 * clears every one of those properties and resets the license that Environment caches, so each
 * test starts with no license.
 */
package com.obvelor.lisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvelor.lisa.gui.LisaPrefs;
import com.obvelor.lisa.test.Environment;
import com.obvelor.util.StreamHelp;
import com.obvelor.util.license.ILicense;
import com.obvelor.util.license.LicenseFactory;
import com.obvelor.util.license.LicenseServer;
import com.obvelor.util.license.LicenseSettings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lists every system property a test may set, so tearDown can clear all of them, including the
     * server URL set inside a test.
     */
    private static final String[] PROPS = { "laf.server.url", "laf.domain", "laf.username", "laf.password", LisaPrefs.PREFS_FILE_KEY };

    @Before
    public void setUp() throws Exception {
        // Preferences go to a file under the temporary folder, which JUnit removes after each
        // test.
        System.setProperty(LisaPrefs.PREFS_FILE_KEY, new File(tmp.getRoot(), "prefs").getPath());
        System.setProperty("laf.domain", "example");
        System.setProperty("laf.username", "tester");
        System.setProperty("laf.password", "secret");
    }

    @After
    public void tearDown() {
        for (String p : PROPS)
            System.clearProperty(p);
        // forceLicReset drops the license state Environment holds, so the next lookup starts
        // again.
        Environment.forceLicReset();
    }

    @Test
    public void licenceServerRefusesSoNoLicenceAndNoFeatures() throws Exception {
        // Port 0 lets the system pick a free port, and the URL is built from the port the server
        // actually bound.
        HttpServer server = LicenseServer.start(0);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("laf.server.url", url);
            assertNull(LicenseHelper.getValidLicense());
            try {
                // A refusal must arrive as a non-IO exception whose message names the
                // verifycredentials refusal. An IOException would mean a network failure and fails
                // the test. fail throws an AssertionError, which is not an Exception, so neither
                // catch swallows it.
                LicenseFactory.verifyCredentials(new LicenseSettings(url, "example", "tester", "secret"), "junit", "1.0");
                fail("the stand-in refuses");
            } catch (IOException ex) {
                fail("a refusal is no network failure");
            } catch (Exception ex) {
                assertTrue(ex.getMessage(), ex.getMessage().contains("verifycredentials refused"));
            }
        } finally {
            server.stop(0);
        }
        // Resetting after the server has stopped makes the edition get computed with no license,
        // so it is invalid, the features are off and nothing is cached.
        Environment.forceLicReset();
        assertEquals(Environment.INVALID_EDITION, Environment.getEdition());
        assertFalse(FeatureMatrix.canTestManager());
        assertFalse(FeatureMatrix.canSaveAnyNode());
        assertFalse(LicenseHelper.doWeHaveACachedLicense());
    }

    @Test(expected = IOException.class)
    public void unreachableServerIsAnIOException() throws Exception {
        // Binding port 0 and closing at once yields a port with no listener, so the connection is
        // refused and getLicense has to throw IOException.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        LicenseFactory.getLicense(new LicenseSettings("http://127.0.0.1:" + port + "/", "example", "tester", "secret"), "1.0", "junit");
    }

    @Test
    public void unsignedLicenceFileIsTampered() throws Exception {
        File f = tmp.newFile("lic.xml");
        // The file has license fields but no signature, so the license is not valid and reports
        // being tampered.
        StreamHelp.writeFileOfString(f.getPath(), "<?xml version=\"1.0\"?><LISALicense><company>Example</company><type>Server</type>"
                + "<serial>abc</serial></LISALicense>");
        ILicense l = LicenseFactory.getLicense(f.getPath());
        assertFalse(l.isLicenseValid(new java.util.Date()));
        assertEquals(ILicense.INVALID_CAUSE_TAMPERED, l.getNotValidCause(new java.util.Date(), null));
        // Although the file names a type, the tampered license reports an empty type.
        assertEquals("", l.getType());
    }
}
