package com.obvelor.util.log4j;

/**
 * The advice for events of loggers whose name starts with "VSE", counted apart from the others.
 */
public class VseMatchLoggerAdvice extends LoggerAdvice {
  public VseMatchLoggerAdvice() {
    super("VSE log event");
  }
}
