/*
 * Runs License as a separate JVM with this test's class path, sending merged output to a file in
 * the temporary folder. The first test checks the exit code and messages for the -v, -d and -c
 * options. The second starts two -t processes on the same license file and expects the first one
 * to exit with 1 once the second appears. The multicast settings passed on the command line keep
 * the duplicate check on the loopback interface.
 */
package com.obvelor.util.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelor.util.StreamHelp;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * No key available here has signed this license, so every check below expects it to be
     * invalid.
     */
    private static final String LIC = "<?xml version=\"1.0\"?><LISALicense><company>Example</company>"
            + "<type>Server</type><validuntil>12/31/99 23:59:59 UTC</validuntil><serial>c2lnbmVk</serial></LISALicense>";

    /**
     * A port taken from the clock spreads separate runs over different ports.
     */
    private final int port = 20000 + (int) (System.nanoTime() % 20000);

    private Process start(String out, String... args) throws Exception {
        // Eight fixed slots hold the JVM, its options, the class path and the main class; the
        // caller's arguments follow from index 8.
        String[] cmd = new String[8 + args.length];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        // the duplicate check multicasts on a group of its own, on this machine only
        cmd[1] = "-Dlisa.license.mcastGroup=239.255.77.77";
        cmd[2] = "-Dlisa.license.mcastPort=" + port;
        cmd[3] = "-Dlisa.license.mcastIf=lo";
        cmd[4] = "-Djava.net.preferIPv4Stack=true";
        cmd[5] = "-cp";
        cmd[6] = System.getProperty("java.class.path");
        cmd[7] = License.class.getName();
        System.arraycopy(args, 0, cmd, 8, args.length);
        // stdout and stderr are merged into one file, so run reads all output in one place.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), out)).start();
    }

    private String run(String... args) throws Exception {
        Process p = start("out.txt", args);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // The result takes the form "exit:output", so callers test a "1:" or "0:" prefix.
        return p.exitValue() + ":" + StreamHelp.readFileIntoString(new File(tmp.getRoot(), "out.txt").getPath());
    }

    @Test
    public void withoutKeyTheLicenceIsNotValidAndShowsNoTerms() throws Exception {
        File f = tmp.newFile("lic.xml");
        StreamHelp.writeFileOfString(f.getPath(), LIC);

        String out = run("-v", f.getPath());
        assertTrue(out, out.startsWith("1:"));
        assertTrue(out, out.contains("Given license file is NOT currently valid."));

        out = run("-d", f.getPath());
        assertTrue(out, out.startsWith("0:"));
        assertTrue(out, out.contains("License terms for"));
        // -d prints the heading but no company line.
        assertFalse(out, out.contains("Company:"));

        // signing needs the key store, which does not exist: the result is still not valid
        run("-c", f.getPath(), "-k", "somekey");
        out = run("-v", f.getPath());
        assertTrue(out, out.contains("Given license file is NOT currently valid."));
    }

    @Test
    public void secondCopyOnTheNetworkStopsTheFirst() throws Exception {
        File f = tmp.newFile("lic.xml");
        StreamHelp.writeFileOfString(f.getPath(), LIC);
        Process first = start("first.txt", "-t", f.getPath());
        // The pause gives the first process time to start before the second announces itself. The
        // finally block destroys both processes whatever the outcome.
        Thread.sleep(2000);
        Process second = start("second.txt", "-t", f.getPath());
        try {
            assertTrue(first.waitFor(30, TimeUnit.SECONDS));
            assertEquals(1, first.exitValue());
            String out = StreamHelp.readFileIntoString(new File(tmp.getRoot(), "first.txt").getPath());
            assertTrue(out, out.contains("We got caught"));
        } finally {
            first.destroy();
            second.destroy();
        }
    }
}
