package com.jniwrapper;

/**
 * Stand-in for the native-call library's unsigned 32-bit integer.
 */
public class UInt32 {
  private long value;

  public UInt32() {
  }

  public UInt32(long value) {
    this.value = value;
  }

  public long getValue() {
    return value;
  }

  void setValue(long value) {
    this.value = value & 0xffffffffL;
  }
}
