/*
 * Checks CmdLineArgumentHandler against a fixed set of three arguments: normal parsing, the help
 * output, and the error output on bad input. System.out and System.err are swapped for byte
 * buffers before each test and put back after, so each test can assert exactly what was printed to
 * each.
 */
package com.obvelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CmdLineArgumentHandlerTest {
    private static final CmdLineArgument FILE = new CmdLineArgument("-f", "--file", "file", "the input file");
    /**
     * No long name and no value name, so -v is a plain flag.
     */
    private static final CmdLineArgument VERBOSE = new CmdLineArgument("-v", null, null, "talk more");
    private static final CmdLineArgument HELP = new CmdLineArgument.Help();
    private static final CmdLineArgumentSet SET = new CmdLineArgumentSet("prog", FILE, VERBOSE, HELP);

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream oldOut, oldErr;

    @Before
    public void capture() {
        oldOut = System.out;
        oldErr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restore() {
        // Restoring in @After keeps the capture from leaking into later tests even when an assert
        // fails.
        System.setOut(oldOut);
        System.setErr(oldErr);
    }

    @Test
    public void parsesArgumentsValuesAndFreeWords() {
        // The "--" ends argument parsing, so the "-x" after it becomes a free word instead of an
        // unknown argument.
        CmdLineArgumentHandler h = new CmdLineArgumentHandler(SET, new String[] { "--file", "a.xml", "-v", "rest", "--", "-x" }, true);
        assertTrue(h.isAllOk());
        assertFalse(h.isShowHelp());
        assertEquals("a.xml", h.getArgument(FILE).getValueAsString());
        assertTrue(h.hasArgument(VERBOSE));
        assertEquals(Arrays.asList("rest", "-x"), h.getFreeFormArguments());
        // Both arguments asked for are present, so the map holds two entries.
        Map<CmdLineArgument, Object> deps = h.getDependentArguments(FILE, VERBOSE);
        assertEquals(2, deps.size());
        assertNull(h.getNextArgument());
        assertEquals("", out.toString());
    }

    @Test
    public void helpOrNothingPrintsTheUsage() {
        // -h still shows help when it follows another argument, and showing help makes isAllOk
        // false.
        CmdLineArgumentHandler h = new CmdLineArgumentHandler(SET, new String[] { "-v", "-h" }, true);
        assertFalse(h.isAllOk());
        assertTrue(h.isShowHelp());
        assertTrue(out.toString(), out.toString().startsWith("Usage: prog [arguments]"));
        assertTrue(out.toString().contains("-f, --file <file>  the input file"));
        // With no arguments, true shows the usage, while false accepts the empty list.
        assertTrue(new CmdLineArgumentHandler(SET, new String[0], true).isShowHelp());
        assertTrue(new CmdLineArgumentHandler(SET, new String[0], false).isAllOk());
    }

    @Test
    public void badArgumentsReportTheErrorNotTheUsage() {
        // The unknown -q is reported on standard error only; the last assert of this test checks
        // that nothing reached standard output.
        CmdLineArgumentHandler h = new CmdLineArgumentHandler(SET, new String[] { "-q" }, true);
        assertFalse(h.isAllOk());
        assertFalse(h.isShowHelp());
        assertTrue(err.toString().startsWith("Unknown argument: -q"));
        assertTrue(err.toString().contains("Use -h or --help to see the usage."));
        // -f with no word after it fails and reports the missing value.
        assertFalse(new CmdLineArgumentHandler(SET, new String[] { "-f" }, true).isAllOk());
        assertTrue(err.toString().contains("The argument -f needs a value"));
        assertEquals("", out.toString());
    }
}
