/*
 * Runs TestCase.main in a separate JVM with a fresh copy of the shipped home folder and checks the
 * exit code and the console output. The first run passes with the default properties. The second
 * run uses a configuration file that changes the greeting and is expected to fail.
 */
package com.obvelor.lisa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvelor.util.StreamHelp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestCaseMainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs TestCase.main with a copy of the shipped home; returns exit code and output. */
    static Object[] runMain(File dir, String... args) throws Exception {
        // Each call copies every file from the shipped home into dir/home, so the child JVM never
        // changes the shipped copy.
        File home = new File(dir, "home");
        home.mkdirs();
        for (File f : new File("005_obvelor/home").listFiles())
            Files.copy(f.toPath(), new File(home, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The five fixed slots hold the java binary, LISA_HOME, -cp, the class path and the main
        // class, and the caller's arguments follow.
        String[] cmd = new String[5 + args.length];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-DLISA_HOME=" + home.getPath();
        cmd[2] = "-cp";
        // The child JVM uses the same class path as the running tests, so it loads the same build.
        cmd[3] = System.getProperty("java.class.path");
        cmd[4] = "com.obvelor.lisa.test.TestCase";
        System.arraycopy(args, 0, cmd, 5, args.length);
        File out = new File(dir, "out.txt");
        // The working folder is dir, so relative names such as hello.xml resolve there, and stderr
        // is merged into out.txt.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
        // waitFor returns false if the process is still running after 60 seconds, which fails the
        // test.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new Object[] { Integer.valueOf(p.exitValue()), StreamHelp.readFileIntoString(out.getPath()) };
    }

    /** The README's example: a dynamic Java object step, an assertion and the failure step. */
    @Test
    public void runsTestFileWithConfigurationAndShowsEventsAndResult() throws Exception {
        File dir = tmp.getRoot();
        // hello.xml is read as a class path resource next to this class and written beside the
        // configuration file.
        StreamHelp.writeFileOfString(new File(dir, "hello.xml").getPath(),
                StreamHelp.readFileIntoString(getClass().getResourceAsStream("hello.xml")));
        StreamHelp.writeFileOfString(new File(dir, "moon.properties").getPath(), "who=Moon\n");

        Object[] r = runMain(dir, "-t", "hello.xml");
        String out = (String) r[1];
        // The output is passed as the failure message so a wrong exit code shows what the run
        // printed.
        assertEquals(out, Integer.valueOf(0), r[0]);
        assertTrue(out, out.contains("EVENT_CALL: greet"));
        assertTrue(out, out.contains("append( java.lang.String arg1[Hello, World!] )"));
        assertTrue(out, out.contains("Test hello passed."));

        // moon.properties sets who to Moon, so the greeted assertion in the test file takes its
        // failure route and the process exits with 1.
        r = runMain(dir, "-t", "hello.xml", "-config", "moon.properties", "-run", "moonRun");
        out = (String) r[1];
        assertEquals(out, Integer.valueOf(1), r[0]);
        assertTrue(out, out.contains("EVENT_ASSERT: greet [greeted]"));
        assertTrue(out, out.contains("EVENT_TESTFAILED: fail"));
        assertTrue(out, out.contains("Test hello failed."));
    }
}
