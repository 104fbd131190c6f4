package com.ca.devtest.util.compression;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Convenience class to to decompress/compress with {@link InflaterInputStream}/{@link DeflaterOutputStream}
 *
 */
public class DeflateUtils {

    private static CompressionUtils<InflaterInputStream, DeflaterOutputStream> INSTANCE = new CompressionUtils<>(InflaterInputStream.class,
            DeflaterOutputStream.class);

    /**
     * decompresses the provided byte array based on {@link InflaterInputStream}.
     *
     * @param compressedBytes the bytes to decompress
     * @return the decompressed byte array
     * @throws IOException if unable to decompress
     */
    public static byte[] decompress(byte[] compressedBytes) throws IOException {
        return INSTANCE.decompress(compressedBytes);
    }

    /**
     * Decompresses the data from the provided InputStream. The InputStream will NOT be closed.
     *
     * @param inputStream The InputStream to read the compressed data from
     * @return the decompressed byte array
     * @throws IOException if unable to decompress
     */
    public static byte[] decompress(InputStream inputStream) throws IOException {
        return INSTANCE.decompress(inputStream);
    }

    /**
     * Compresses the provided byte array into a byte array using {@link DeflaterOutputStream}.
     *
     * @param uncompressedBytes the bytes to compress
     * @return the compressed byte array
     * @throws IOException if unable to compress
     */
    public static byte[] compress(byte[] uncompressedBytes) throws IOException {
        return INSTANCE.compress(uncompressedBytes);
    }
}
