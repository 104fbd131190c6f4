package com.ca.devtest.util.compression;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for managing the compression and decompression of Deflate data.
 */
public class DeflateUtils
{
  private static final Logger logger = LoggerFactory.getLogger(DeflateUtils.class);
  private static final byte ZLIB_HEADER_FIRST_BYTE = 0b01111000;
  private static final Set<Byte> ZLIB_HEADER_VALID_SECOND_BYTES;
  private static CompressionUtils.FilterInputStreamBuilder INFLATER_INPUTSTREAM_BUILDER;
  private static CompressionUtils.FilterOutputStreamBuilder DEFLATER_NOWRAP_OUTPUT_STREAM_BUILDER;
  
  static
  {
    ZLIB_HEADER_VALID_SECOND_BYTES = new HashSet<>(Arrays.asList(new Byte[]
    {
      (byte) 0b00000001,
      (byte) 0b01011110,
      (byte) 0b10011100,
      (byte) 0b11011010
    }));
    
    INFLATER_INPUTSTREAM_BUILDER = inputStream ->
    {
      try
      {
        PushbackInputStream pbis = new PushbackInputStream(inputStream, 2);
        Inflater inflater;
        
        /* Determine if the data is wrapped in ZLIB header/trailer */
        if (isRFC1950Compliant(pbis))
        {
          logger.debug("Detected RFC-1950 style deflate data wrapped in ZLIB header and trailer - unwrapping will be performed.");
          /* The Inflater processes the ZLIB header and trailer. */
          inflater = new Inflater(false);
        }
        else
        {
          /* Data was built without ZLIB headers so the Inflater must not expect them. */
          logger.debug("Assuming deflate data is raw - no unwrapping required.");
          inflater = new Inflater(true);
        }
        
        return new InflaterInputStream(pbis, inflater)
        {
          @Override
          public void close() throws IOException
          {
            try
            {
              super.close();
            }
            finally
            {
              inf.end();
            }
          }
        };
      }
      catch (IOException e)
      {
        logger.warn("Unable to build an InflaterInputStream instance to inflate/decompress data!", e);
        throw e;
      }
    };
    
    DEFLATER_NOWRAP_OUTPUT_STREAM_BUILDER = outputStream ->
    {
      return new DeflaterOutputStream(outputStream, new Deflater(Deflater.DEFAULT_COMPRESSION, true))
      {
        @Override
        public void close() throws IOException
        {
          try
          {
            super.close();
          }
          finally
          {
            def.end();
          }
        }
      };
    };
  }

  /**
   * Analyze the specified byte array and determine if it seems to
   * contain Deflate data protected with RFC-1950 headers.
   *
   * @param deflatedBytes Deflate bytes to evaluate.
   * @return {@code true} if the bytes are seemingly RFC-1950 compliant, {@code false} otherwise.
   * @throws NullPointerException Missing needed input parameters.
   * @throws IOException Problems accessing the input stream.
   */
  public static boolean isRFC1950Compliant(byte[] deflatedBytes)
    throws IOException
  {
    Objects.requireNonNull(deflatedBytes, "Byte array must not be null to check if it contains RFC-1950 compliant data!");
    return isRFC1950Compliant(new PushbackInputStream(new ByteArrayInputStream(deflatedBytes), 2));
  }
  
  private static boolean isRFC1950Compliant(PushbackInputStream pbInputStream)
    throws IOException
  {
    try
    {
      Objects.requireNonNull(pbInputStream, "PushbackInputStream must not be null to check if it contains RFC-1950 compliant data!");
      
      byte[] checkForZlib = new byte[2];
      boolean isCompliant;
      int numOfBytesRead = pbInputStream.read(checkForZlib, 0, 2);
      if (numOfBytesRead == 1)
      {
        int nextRead = pbInputStream.read(checkForZlib, 1, 1);
        if (nextRead > 0)
        {
          numOfBytesRead += nextRead;
        }
      }
      
      if (numOfBytesRead < 2)
      {
        if (numOfBytesRead > 0)
        {
          pbInputStream.unread(checkForZlib, 0, numOfBytesRead);
        }
        logger.warn("Unable to read the first two bytes to determine RFC-1950 compliance!");
        isCompliant = false;
      }
      else
      {
        pbInputStream.unread(checkForZlib);
        
        if (checkForZlib[0] == ZLIB_HEADER_FIRST_BYTE &&
              ZLIB_HEADER_VALID_SECOND_BYTES.contains(checkForZlib[1]))
        {
          logger.debug("Detected RFC-1950 style deflate data wrapped in ZLIB header and trailer - unwrapping will be performed.");
          isCompliant = true;
        }
        else
        {
          logger.debug("Assuming deflate data is raw - no unwrapping required.");
          isCompliant = false;
        }
      }
      
      return isCompliant;
    }
    catch (IOException e)
    {
      logger.warn("Problem reading input stream when determining if bytes represent RFC-1950 deflate data wrapped with ZLIB info!", e);
      throw e;
    }
  }
  
  /**
   * Decompress the given Deflate bytes.
   *
   * @param deflatedBytes Deflated bytes.
   * @return Decompressed bytes.
   * @throws IOException Problems during the decompression of deflated data.
   */
  public static byte[] decompress(byte[] deflatedBytes)
    throws IOException
  {
    return CompressionUtils.decompress(deflatedBytes, INFLATER_INPUTSTREAM_BUILDER);
  }
  
  public static byte[] decompress(InputStream inputStream)
    throws IOException
  {
    return CompressionUtils.decompress(inputStream, INFLATER_INPUTSTREAM_BUILDER);
  }
  
  /**
   * Compress the given bytes and include the RFC-1950 headers and trailers
   * that provide information about the data to be decompressed.
   * @param uncompressedBytes Bytes of uncompressed data.
   * @return Bytes representing RFC-1950 compliant Deflate data.
   * @throws IOException Problems during the compression of data.
   */
  public static byte[] compress(byte[] uncompressedBytes)
    throws IOException
  {
    return compress(uncompressedBytes, true);
  }
  
  /**
   * Compress the given bytes resulting in Deflate data and optionally wrap
   * the result with RFC-1950 headers and trailers that indicate information
   * about the data needed for decompression.
   *
   * @param uncompressedBytes Bytes of uncompressed data.
   * @param rfc1950Wrapping {@code true} indicates the result should be wrapped
   * with ZLIB headers, {@code false} will not add ZLIB headers to the compressed data.
   * @return Compressed bytes
   * @throws IOException Problems during the compression of data.
   */
  public static byte[] compress(byte[] uncompressedBytes, boolean rfc1950Wrapping)
    throws IOException
  {
    return CompressionUtils.
      compress(uncompressedBytes, (rfc1950Wrapping) ? DeflaterOutputStream::new :
                                                        DEFLATER_NOWRAP_OUTPUT_STREAM_BUILDER);
  }
}
