/*
 * Checks that CollectionsDataFile stores objects under long markers, reads them back and puts a
 * new record into a freed block, and checks its static conversion to and from bytes.
 */
package com.obvelor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CollectionsDataFileTest {

    @Test
    public void storesReadsAndReusesFreedSpace() {
        // destroy in finally runs even when an assert fails.
        CollectionsDataFile df = CollectionsDataFile.create();
        try {
            ArrayList<String> list = new ArrayList<String>(Arrays.asList("one", "two", "three"));
            long m1 = df.store(list);
            long m2 = df.store("second");
            assertEquals(list, df.getObject(m1));
            assertEquals("second", df.getObject(m2));
            long size = df.getFileSize();
            df.free(m1);
            // a smaller record goes into the freed block: the file does not grow
            long m3 = df.store("small");
            // The new record gets the freed record's marker, and m2 still reads back, so the reuse
            // did not overwrite its neighbour.
            assertEquals(m1, m3);
            assertEquals(size, df.getFileSize());
            assertEquals("small", df.getObject(m3));
            assertEquals("second", df.getObject(m2));
        } finally {
            df.destroy();
        }
    }

    @Test
    public void bytesRoundTripThroughCompressedBase64() {
        byte[] data = CollectionsDataFile.toByteArray(new int[] { 1, 2, 3 });
        assertArrayEquals(new int[] { 1, 2, 3 }, (int[]) CollectionsDataFile.fromByteArray(data));
        // A plain Object is not Serializable, so toByteArray returns null instead of throwing.
        assertNull(CollectionsDataFile.toByteArray(new Object()));
    }
}
