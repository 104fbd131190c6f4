package com.jniwrapper;

/**
 * Stand-in for the native-call library's string buffer.
 */
public class Str {
  private String value;

  public Str(String value, boolean unicode) {
    this.value = value;
  }

  /** An empty buffer of the given size. */
  public Str(int size, boolean unicode) {
    this.value = "";
  }

  public String getValue() {
    return value;
  }

  void setValue(String value) {
    this.value = value;
  }

  /** The length of the string in characters. */
  public int getLength() {
    return value.length();
  }
}
