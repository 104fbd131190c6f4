package com.ca.devtest.util.compression;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Utility methods for managing the compression and decompression of GZIP data.
 */
public class GzipUtils
{
  /**
   * Decompress the given bytes with gunzip.
   *
   * @param gzipedBytes Gzip bytes.
   * @return Decompressed bytes.
   * @throws IOException Problems during the decompression of data.
   */
  public static byte[] decompress(byte[] gzipedBytes)
    throws IOException
  {
    return CompressionUtils.decompress(gzipedBytes, GZIPInputStream::new);
  }

  public static byte[] decompress(InputStream inputStream)
    throws IOException
  {
    return CompressionUtils.decompress(inputStream, GZIPInputStream::new);
  }
  
  /**
   * Compress the given bytes with gzip.
   *
   * @param uncompressedBytes Bytes of uncompressed data.
   * @return Compressed bytes
   * @throws IOException Problems during the compression of data.
   */
  public static byte[] compress(byte[] uncompressedBytes)
    throws IOException
  {
    return CompressionUtils.compress(uncompressedBytes, GZIPOutputStream::new);
  }
}
