/*
 * Copies each byte to the replaced stream, if there is one, and collects it into a line buffer. At
 * each newline it sends the finished line to the log, at the method that matches the level.
 */
package com.obvelor.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.logging.Log;
import org.apache.log4j.Level;

/**
 * An output stream that writes through to the stream it replaces and sends each line to a log at
 * the given level.
 */
public class ITKOLoggingOutputStream extends OutputStream {
  private final Log log;
  private final Level level;
  private final PrintStream original;
  private final ByteArrayOutputStream line = new ByteArrayOutputStream();

  public ITKOLoggingOutputStream(Log log, Level level, PrintStream original) {
    this.log = log;
    this.level = level;
    this.original = original;
  }

  /**
   * Synchronized so that bytes from threads writing at the same time do not mix in one buffer. For
   * "ok\r\n", the '\r' is buffered and then stripped, so "ok" is logged. An empty line is not
   * logged. Bytes after the last newline wait in the buffer.
   */
  public synchronized void write(int b) {
    if (original != null)
      original.write(b);
    if (b == '\n') {
      String s = line.toString();
      line.reset();
      if (s.endsWith("\r"))
        s = s.substring(0, s.length() - 1);
      if (s.length() > 0)
        logLine(s);
    }
    else {
      line.write(b);
    }
  }

  public void flush() {
    if (original != null)
      original.flush();
  }

  private void logLine(String s) {
    // Picks the highest Log method the level reaches: FATAL goes to error, and DEBUG or TRACE go
    // to debug.
    if (level.isGreaterOrEqual(Level.ERROR))
      log.error(s);
    else if (level.isGreaterOrEqual(Level.WARN))
      log.warn(s);
    else if (level.isGreaterOrEqual(Level.INFO))
      log.info(s);
    else
      log.debug(s);
  }
}
