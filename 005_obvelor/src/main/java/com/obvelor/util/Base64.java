package com.obvelor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 text for bytes, optionally gzipped first. Decoding ignores line breaks and unzips gzipped
 * data by itself, whatever options it is given.
 */
public class Base64 {
  /** No options. */
  public static final int NO_OPTIONS = 0;
  /** Gzip the bytes before encoding them. */
  public static final int GZIP = 2;

  public static String encodeBytes(byte[] bytes) {
    return encodeBytes(bytes, NO_OPTIONS);
  }

  public static String encodeBytes(byte[] bytes, int options) {
    if ((options & GZIP) != 0) {
      try {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(bytes);
        gz.close();
        bytes = bos.toByteArray();
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return java.util.Base64.getEncoder().encodeToString(bytes);
  }

  public static byte[] decode(String s) {
    return decode(s, NO_OPTIONS);
  }

  public static byte[] decode(String s, int options) {
    byte[] bytes = java.util.Base64.getMimeDecoder().decode(s.getBytes(StandardCharsets.US_ASCII));
    if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
      try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
        return gz.readAllBytes();
      }
      catch (IOException e) {
        // not gzipped after all
      }
    }
    return bytes;
  }
}
