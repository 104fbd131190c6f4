/*
 * Queries WPerfmon on the local machine, named ".", for categories, counters and values. The first
 * test walks the Processor counter tree to its first category, counter and instance, and turns
 * that tree path into a CounterInfo. It then validates that counter and reads it. The second test
 * expects listing an unknown category to throw.
 */
package com.obvelor.util.win32.wperfmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class WPerfmonTest {

    private final WPerfmon perfmon = new WPerfmon();

    @Test
    public void listsCategoriesAndCountersAndReadsAValue() throws Exception {
        assertTrue(WPerfmon.isAvailable());
        Map categories = perfmon.getCategories(".");
        assertTrue(categories.containsKey("Processor"));
        assertTrue(categories.containsKey("Memory"));

        CounterTreeModel model = perfmon.getCountersAsModel(".", "Processor");
        // The path runs root, category, counter, instance, taking the first child at each level.
        // The long name shows these are Processor, % Processor Time and _Total, joined by hyphens
        // after the machine name.
        DefaultMutableTreeNode category = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) model.getRoot()).getChildAt(0);
        DefaultMutableTreeNode counter = (DefaultMutableTreeNode) category.getChildAt(0);
        DefaultMutableTreeNode total = (DefaultMutableTreeNode) counter.getChildAt(0);
        CounterInfo ci = model.makeCounterInfoFrom(new TreePath(total.getPath()));
        assertEquals(".-Processor-% Processor Time-_Total", ci.getLongName());
        assertTrue(perfmon.validateCounter(ci.getPerformanceCategory(), ci.getInstanceName(), ci.getCounterName(), ci.getMachineName()));
        double busy = perfmon.getCounter(ci.getPerformanceCategory(), ci.getInstanceName(), ci.getCounterName(), ci.getMachineName());
        // The value is a percentage, so it must lie between 0 and 100.
        assertTrue(busy >= 0 && busy <= 100);

        // This Memory counter is read with an empty instance name.
        assertTrue(perfmon.getCounter("Memory", "", "Available Bytes", ".") > 0);
        // An unknown counter or instance makes validateCounter return false rather than throw.
        assertFalse(perfmon.validateCounter("Memory", "", "No Such Counter", "."));
        assertFalse(perfmon.validateCounter("Processor", "no such cpu", "% Processor Time", "."));
    }

    @Test
    public void reportsTheServersFailureToList() {
        try {
            perfmon.getCountersAsString(".", "No Such Category");
            fail("no error for an unknown category");
        } catch (Exception expected) {
        }
    }
}
