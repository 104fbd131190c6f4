package com.jniwrapper.win32.system;

import com.jniwrapper.Function;

/**
 * Stand-in for the native-call library's kernel32 library: hands out its functions by name.
 */
public class Kernel32 {
  private static final Kernel32 instance = new Kernel32();

  public static Kernel32 getInstance() {
    return instance;
  }

  public Function getFunction(String name) {
    return new Function(name);
  }
}
