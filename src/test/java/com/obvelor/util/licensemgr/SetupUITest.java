/*
 * Drives SetupUI two ways. Console prompts read scripted answers from a replaced System.in while
 * output goes to a discarded buffer, and both streams are restored after each test. The Swing
 * dialog runs through GuiTestSupport: doDialog starts off the test thread, fields are found by
 * their current text and overwritten, the proxy sub-dialog is filled and closed, and the result is
 * compared by equals.
 */
package com.obvelor.util.licensemgr;

import static com.obvelor.util.swing.GuiTestSupport.button;
import static com.obvelor.util.swing.GuiTestSupport.find;
import static com.obvelor.util.swing.GuiTestSupport.onEdt;
import static com.obvelor.util.swing.GuiTestSupport.start;
import static com.obvelor.util.swing.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvelor.util.license.LicenseSettings;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

public class SetupUITest {

    /**
     * Captured when the instance is made, before any answer call, so restore puts back the
     * original streams.
     */
    private final InputStream in = System.in;
    private final PrintStream out = System.out;

    @After
    public void restore() {
        System.setIn(in);
        System.setOut(out);
    }

    private void answer(String lines) {
        // Each newline ends one answer to one prompt.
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
        // The four answers fill user, password, domain and URL; the empty lines leave the proxy
        // server and port null.
        answer("bob\npw\nexample.com\nhttp://localhost:2900/\n\n\n\n\n");
        LicenseSettings ls = SetupUI.doCommandLine(new LicenseSettings(null, null, null, null));
        assertEquals("bob", ls.getUserName());
        assertEquals("http://localhost:2900/", ls.getUrl());
        assertNull(ls.getHttpProxyServer());
        assertNull(ls.getHttpProxyPort());
    }

    /** The dialog stores what is typed over the settings it was opened with into them, proxy values too. */
    @Test
    public void dialogStoresTheTypedSettings() throws Exception {
        // As the final equality shows, the arguments are URL, domain, user, password, a flag,
        // proxy host, proxy port, proxy user and a last value left null.
        LicenseSettings ls = new LicenseSettings("http://old:2900/", "old.example.com", "pat", "old", Boolean.TRUE, "proxy.old", 3128, null, null);
        // doDialog blocks until the dialog closes, so it runs on another thread and its result is
        // taken from the FutureTask.
        FutureTask<LicenseSettings> f = start(() -> SetupUI.doDialog(null, ls, null));
        Window w = waitForWindow(SetupUI.title);
        onEdt(() -> {
            // Each pair holds the text that finds a field and the text to put in it, so the
            // starting values must tell the fields apart.
            String[][] typed = { { "pat", "kim" }, { "old", "new" }, { "old.example.com", "example.com" }, { "http://old:2900/", "http://localhost:2900/" } };
            for (String[] t : typed)
                find(w, JTextField.class, tf -> t[0].equals(tf.getText())).setText(t[1]);
        });
        // The click opens a proxy dialog whose empty title is used to wait for it. The click is
        // made from a started thread so the wait below can run meanwhile.
        start(() -> { button(w, "Proxy Settings...").doClick(); return null; });
        Window p = waitForWindow("");
        onEdt(() -> {
            // The proxy user field starts empty, so the empty string finds it.
            String[][] typed = { { "proxy.old", "proxy.local" }, { "3128", "8080" }, { "", "puser" } };
            for (String[] t : typed)
                find(p, JTextField.class, tf -> t[0].equals(tf.getText())).setText(t[1]);
            button(p, "OK").doClick();
        });
        onEdt(() -> button(w, "OK").doClick());
        // Only the typed fields change; the flag and the last value keep what the settings were
        // opened with.
        assertEquals(new LicenseSettings("http://localhost:2900/", "example.com", "kim", "new", Boolean.TRUE, "proxy.local", 8080, "puser", null),
            f.get(20, TimeUnit.SECONDS));
    }
}
