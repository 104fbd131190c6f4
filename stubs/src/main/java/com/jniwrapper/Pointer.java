package com.jniwrapper;

/**
 * Stand-in for the native-call library's pointer types: only the null pointer is used.
 */
public class Pointer {

  /** A null pointer argument. */
  public static class Void extends Pointer {
  }
}
