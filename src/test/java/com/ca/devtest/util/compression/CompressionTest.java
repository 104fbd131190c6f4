/*
 * Checks that gzip data round-trips through GzipUtils, and that DeflateUtils both writes and reads
 * deflate data with or without the RFC 1950 (zlib) wrapper. Its header check has to tell the two
 * forms apart, and decompress has to accept either one.
 */
package com.ca.devtest.util.compression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CompressionTest {

    private static final byte[] TEXT = "the quick brown fox jumps over the lazy dog, the quick brown fox".getBytes(StandardCharsets.UTF_8);

    @Test
    public void gzipRoundTrip() throws Exception {
        assertArrayEquals(TEXT, GzipUtils.decompress(GzipUtils.compress(TEXT)));
    }

    @Test
    public void deflateDetectsZlibAndRawData() throws Exception {
        byte[] zlib = DeflateUtils.compress(TEXT);
        // With false as the second argument, compress writes raw deflate data, so the RFC 1950
        // check has to reject it while decompress still reads it back.
        byte[] raw = DeflateUtils.compress(TEXT, false);
        assertTrue(DeflateUtils.isRFC1950Compliant(zlib));
        assertFalse(DeflateUtils.isRFC1950Compliant(raw));
        assertArrayEquals(TEXT, DeflateUtils.decompress(zlib));
        assertArrayEquals(TEXT, DeflateUtils.decompress(raw));
    }
}
