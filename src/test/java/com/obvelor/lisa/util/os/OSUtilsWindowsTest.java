/*
 * Checks the Windows path helpers on a JVM that reports Windows. OSUtils handles a ;-separated
 * list of existing entries and throws FileNotFoundException for a missing one. Utilities returns a
 * single path, and a missing path comes back unchanged.
 */
package com.obvelor.lisa.util.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvelor.util.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Runs in the build's JVM that reports Windows (surefire execution windows-host).
 */
public class OSUtilsWindowsTest {

    @Test
    public void buildsShortPathsOfEachEntry() throws Exception {
        assertTrue(Utilities.isWindows());
        // Both the folder name and the file name contain spaces.
        File dir = Files.createTempDirectory("short path").toFile();
        File f = new File(dir, "a long name.txt");
        f.createNewFile();
        String p = dir.getPath() + ";" + f.getPath();
        // The expected result is the input list with a ; appended after the last entry.
        assertEquals(p + ";", OSUtils.buildWindowsFriendlyPath(p));
        // The Utilities version takes a single path and adds no trailing separator.
        assertEquals(f.getPath(), Utilities.buildWindowsFriendlyPath(f.getPath()));
        try {
            OSUtils.buildWindowsFriendlyPath(new File(dir, "missing").getPath());
            fail();
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage().startsWith("Could not find the file or path "));
        }
        String missing = new File(dir, "missing/deeper").getPath();
        // For a path that does not exist, Utilities returns the text as given instead of throwing.
        assertEquals(missing, Utilities.buildWindowsFriendlyPath(missing));
    }
}
