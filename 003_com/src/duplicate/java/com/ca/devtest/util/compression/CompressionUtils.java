package com.ca.devtest.util.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience class to handle different types of compressing/decompressing.
 *
 * @param <T> note that the reason we go to this end to insure that decompressInputStream is
 *            actually a FilterInputStream is to get intellisense to work with the constructor that
 *            takes a InputStream argument
 * @param <S> note that the reason we go to this end to insure that compressOutputStream is
 *            actually a FilterOutputStream is to get intellisense to work with the constructor that
 *            takes a OutputStream argument
 *
 */
public final class CompressionUtils<T extends FilterInputStream, S extends FilterOutputStream> {

    private static final Logger log = LoggerFactory.getLogger(CompressionUtils.class);

    private Class<T> decompressInputStreamClass;
    private Class<S> compressOutputStreamClass;

    /**
     * Creates a CompressionUtils
     *
     * @param decompressInputStream class to use to decompress in the decompress method
     * @param compressOutputStream class to use to compress in the compress method
     */
    public CompressionUtils(Class<T> decompressInputStream, Class<S> compressOutputStream) {
        decompressInputStreamClass = decompressInputStream;
        compressOutputStreamClass = compressOutputStream;
    }

    /**
     * decompresses the provided byte array based on {@link CompressionUtils#decompressInputStreamClass}.
     *
     * @param compressedBytes the bytes to decompress
     * @return the decompressed byte array
     * @throws IOException if unable to decompress
     */
    public final byte[] decompress(byte[] compressedBytes) throws IOException {
        try {
            return doDecompress(null, compressedBytes, false);
        } catch (ZipException ex) {
            if (decompressInputStreamClass.equals(InflaterInputStream.class)) {
                // Retry treating the data as raw deflate data without zlib headers.
                return doDecompress(null, compressedBytes, true);
            } else {
                throw ex;
            }
        }
    }


    /**
     * Decompresses the data from the provided InputStream. The InputStream will NOT be closed.
     *
     * @param inputStream The InputStream to read the compressed data from
     * @return the decompressed byte array
     * @throws IOException if unable to decompress
     */
    public final byte[] decompress(InputStream inputStream) throws IOException {
        return doDecompress(inputStream, null, false);
    }


    /**
     * Compresses the provided byte array into a byte array.
     *
     * @param uncompressedBytes the bytes to compress
     * @return the compressed byte array
     * @throws IOException if unable to compress
     */
    public final byte[] compress(byte[] uncompressedBytes) throws IOException {
        return doCompress(uncompressedBytes);
    }


    /**
     * If the InputStream is not null, it will be used, otherwise, it's assumed the passed in byte array
     * represents the data. The InputStream will NOT be closed.
     *
     * @param inputStream A stream containing the data to be decompressed
     * @param deflatedBytes A byte array containing data to be decompressed
     * @param noWrap If true, allow us to decompress the data without zlib headers
     * @return the decompressed byte array
     * @throws IOException if unable to decompress
     */
    private byte[] doDecompress(InputStream inputStream, byte[] deflatedBytes, boolean noWrap) throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Inflater inflater = null;
            Constructor<T> c;
            if (noWrap) {
                inflater = new Inflater(true);
                deflatedBytes = Arrays.copyOf(deflatedBytes, deflatedBytes.length + 1);
                c = decompressInputStreamClass.getConstructor(new Class[]{InputStream.class, Inflater.class});
            } else {
                c = decompressInputStreamClass.getConstructor(new Class[]{InputStream.class});
            }
            InputStream dataProviderInputStream = (inputStream != null) ? inputStream : new ByteArrayInputStream(deflatedBytes);
            InputStream inflaterStream = (inflater != null) ? c.newInstance(dataProviderInputStream, inflater) : c.newInstance(dataProviderInputStream);

            byte[] buf = new byte[1024];
            try {
                for (int size = 0; (size = inflaterStream.read(buf)) > 0; ) {
                    baos.write(buf, 0, size);
                    if (inflater != null && inflater.getRemaining() == 0 && dataProviderInputStream.available() == 0) {
                        break;
                    }
                }
            } finally {
                if (inputStream == null) {
                    inflaterStream.close();
                }
                if (inflater != null) {
                    inflater.end();
                }
            }

            baos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            log.warn("Unable to decompress data", e);
            throw e;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException nse) {
            log.warn("Type not supported: " + decompressInputStreamClass.getName(), nse);
            throw new RuntimeException(nse);
        }
    }


    /**
     * Compresses the provided byte array into a byte array.
     *
     * @param uncompressedBytes the bytes to compress
     * @return the compressed byte array
     * @throws IOException if unable to compress
     */
    private byte[] doCompress(byte[] uncompressedBytes) throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Constructor<S> c = compressOutputStreamClass.getConstructor(new Class[]{OutputStream.class});
            OutputStream deflaterStream = c.newInstance(baos);
            deflaterStream.write(uncompressedBytes);
            deflaterStream.close();
            return baos.toByteArray();
        } catch (IOException e) {
            log.warn("Unable to compress data", e);
            throw e;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException nse) {
            log.warn("Type not supported: " + compressOutputStreamClass.getName(), nse);
            throw new RuntimeException(nse);
        }
    }
}
