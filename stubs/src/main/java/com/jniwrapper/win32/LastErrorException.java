package com.jniwrapper.win32;

/**
 * Stand-in for the native-call library's Windows error: the error code and its text.
 */
public class LastErrorException extends RuntimeException {
  private final long errorCode;

  public LastErrorException(long errorCode) {
    this.errorCode = errorCode;
  }

  public String getErrorMessage() {
    if (errorCode == 2)
      return "The system cannot find the file specified.";
    if (errorCode == 3)
      return "The system cannot find the path specified.";
    return "Error " + errorCode;
  }
}
