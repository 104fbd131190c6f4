/*
 * Runs on a Linux host and checks the OS detection of both utility classes, the JVM major release
 * and the format of the heap and CPU text. It also checks that host lookups return values and that
 * the path helper leaves paths unchanged off Windows but rejects blank input.
 */
package com.obvelor.lisa.util.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvelor.util.Utilities;

import org.junit.Test;

public class OSUtilsTest {

    @Test
    public void reportsThisLinuxMachineAndJvm() throws Exception {
        assertTrue(OSUtils.isLinux() && OSUtils.isUnix() && !OSUtils.isWindows());
        assertTrue(Utilities.isLinux() && !Utilities.isWindows() && !Utilities.isOSX());
        // The major release matches the running JVM's feature number, for example 17.
        assertEquals(Runtime.version().feature(), Utilities.getJVMMajorRelease());
        // a 17 JVM is newer than 1.4 and 1.6
        assertTrue(Utilities.isJVMVersion14Plus() && OSUtils.isJVMVersion16Plus());
        // The pattern allows thousands separators in each MB figure and ends with a whole
        // percentage in brackets.
        assertTrue(OSUtils.getJvmHeapInfo(), OSUtils.getJvmHeapInfo().matches("Heap: [\\d,]+ MB used, [\\d,]+ MB allocated, [\\d,]+ MB maximum \\(\\d+% of the maximum used\\)"));
        assertTrue(OSUtils.getCpuInfo(), OSUtils.getCpuInfo().endsWith(Runtime.getRuntime().availableProcessors() + " processors"));
        assertNotNull(OSUtils.getHost());
        assertNotNull(OSUtils.getHostName());
        assertNotNull(OSUtils.getCanonicalHostName());
    }

    @Test
    public void windowsPathsAreLeftAloneElsewhereButMustNotBeEmpty() throws Exception {
        // Off Windows the path comes back as given, including its ; separators.
        assertEquals("/no/such;/paths", OSUtils.buildWindowsFriendlyPath("/no/such;/paths"));
        assertEquals("/no/such", Utilities.buildWindowsFriendlyPath("/no/such"));
        try {
            // A path of only spaces counts as empty and is rejected with IllegalArgumentException.
            OSUtils.buildWindowsFriendlyPath(" ");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The path must not be empty", e.getMessage());
        }
    }
}
