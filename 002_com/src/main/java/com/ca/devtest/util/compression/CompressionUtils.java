package com.ca.devtest.util.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for managing the compression and decompression of data.
 */
public final class CompressionUtils
{
  private static final Logger logger = LoggerFactory.getLogger(CompressionUtils.class);
  
  /**
   * Enforce utility nature of class by using a private constructor.
   */
  private CompressionUtils()
  {
  }
  
  /**
   * Decompress the given bytes provided the specified {@link FilterInputStreamBuilder} is
   * able to decompress the data.
   *
   * @param compressedBytes Bytes of compressed data.
   * @param fisBuilder Builder of a {@link FilterInputStream} capable of decompressing the data.
   * @return Decompressed bytes.
   * @throws IOException Problems during the decompression of data.
   */
  public static byte[] decompress(byte[] compressedBytes, FilterInputStreamBuilder fisBuilder)
    throws IOException
  {
    return doDecompress(null, compressedBytes, fisBuilder);
  }
  
  /**
   * Decompress data with the specified {@link InputStream} provided the specified {@link FilterInputStreamBuilder} is
   * able to decompress the data.
   *
   * @param inputStream Stream of data to be decompressed.
   * @param fisBuilder Builder of a {@link FilterInputStream} capable of decompressing the data.
   * @return Decompressed bytes.
   * @throws IOException Problems during the decompression of data.
   */
  public static byte[] decompress(InputStream inputStream, FilterInputStreamBuilder fisBuilder)
    throws IOException
  {
    return doDecompress(inputStream, null, fisBuilder);
  }
  
  /**
   * Compress the given bytes with the specified {@link FilterOutputStreamBuilder}.
   *
   * @param uncompressedBytes Bytes of uncompressed data.
   * @param fosBuilder Builder of a {@link FilterOutputStream} capable of compressing the data.
   * @return Compressed bytes.
   * @throws IOException Problems during the compression of data.
   */
  public static byte[] compress(byte[] uncompressedBytes, FilterOutputStreamBuilder fosBuilder)
    throws IOException
  {
    return doCompress(uncompressedBytes, fosBuilder);
  }
  
  /**
   * Decompress the given bytes or the given {@link InputStream}, provided the specified {@link FilterInputStreamBuilder} is
   * able to decompress the data. Only one of the compressedBytes OR the {@link InputStream} are required. If both are specified,
   * the {@link InputStream} will be used.
   *
   * @param inputStream Stream of data to be decompressed <em>OPTIONAL</em>.
   * @param compressedBytes Bytes of compressed data <em>OPTIONAL</em>.
   * @param fisBuilder Builder of a {@link FilterInputStream} capable of decompressing the data.
   * @return Decompressed bytes.
   * @throws NullPointerException Missing required method parameters.
   * @throws IOException Problems during the decompression of data.
   */
  private static byte[] doDecompress(InputStream inputStream, byte[] compressedBytes, FilterInputStreamBuilder fisBuilder)
    throws IOException
  {
    Objects.requireNonNull(fisBuilder, "An instance of FilterInputStreamBuilder must be specified!");
    if (inputStream == null && compressedBytes == null)
    {
      throw new NullPointerException("Input stream or byte array of compressed bytes must not be null!");
    }
    
    try
    {
      /* Need a temporary ByteArrayOutputStream to read bytes from the inflater stream. */
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      
      /* Need a ByteArrayInputStream if they didn't specify one... */
      InputStream dataProviderInputStream = (inputStream != null) ? inputStream :
                                                                      new ByteArrayInputStream(compressedBytes);
      
      @SuppressWarnings("resource")
      FilterInputStream inflaterStream = fisBuilder.build(dataProviderInputStream);
      
      /* Read data in from the inflaterStream and write it out to the ByteArrayOutputStream. */
      byte[] buf = new byte[1024];
      int size;
      try
      {
        while ((size = inflaterStream.read(buf)) > 0)
        {
          baos.write(buf, 0, size);
        }
      }
      finally
      {
        /* A stream given by the caller stays open. */
        if (inputStream == null)
        {
          inflaterStream.close();
        }
      }
      baos.close();
      
      return baos.toByteArray();
    }
    catch (IOException e)
    {
      logger.warn("Unable to decompress data", e);
      throw e;
    }
  }
  
  private static byte[] doCompress(byte[] uncompressedBytes, FilterOutputStreamBuilder fosBuilder)
    throws IOException
  {
    Objects.requireNonNull(uncompressedBytes, "Byte array to compress must not be null!");
    Objects.requireNonNull(fosBuilder, "An instance of FilterOutputStreamBuilder must be specified!");
    
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      
      FilterOutputStream deflaterStream = fosBuilder.build(baos);
      
      deflaterStream.write(uncompressedBytes);
      deflaterStream.close(); // By closing "finish()" is implicitly called which ensures all data is written out to the ByteArrayOutputStream
      
      return baos.toByteArray();
    }
    catch (IOException e)
    {
      logger.warn("Unable to compress data", e);
      throw e;
    }
  }

  /**
   * Functional interface used to for a java 8 lambda which returns an
   * instance of a {@link FilterOutputStream} that supports compression.
   */
  @FunctionalInterface
  public interface FilterOutputStreamBuilder
  {
    FilterOutputStream build(OutputStream outputStream) throws IOException;
  }

  /**
   * Functional interface used to for a java 8 lambda which returns an
   * instance of a {@link FilterInputStream} that supports decompression.
   */
  @FunctionalInterface
  public interface FilterInputStreamBuilder
  {
    FilterInputStream build(InputStream inputStream) throws IOException;
  }
}
