package com.jniwrapper;

import java.io.File;

/**
 * Stand-in for the native-call library's Function (Windows only, commercial): a kernel32 function
 * done in Java. Only GetShortPathNameW is known; it answers as Windows does on a volume without
 * 8.3 names, with the long path itself.
 */
public class Function {
  private final String name;

  public Function(String name) {
    this.name = name;
  }

  /**
   * Calls the function.
   * @return the last error code, 0 on success
   */
  public long invoke(UInt32 returnValue, Object... params) {
    if (!"GetShortPathNameW".equals(name))
      throw new UnsupportedOperationException(name);
    String longPath = ((Str) params[0]).getValue();
    File f = new File(longPath);
    if (!f.exists()) {
      returnValue.setValue(0);
      File parent = f.getAbsoluteFile().getParentFile();
      return parent != null && parent.exists() ? 2 : 3;
    }
    long size = ((UInt32) params[2]).getValue();
    if (!(params[1] instanceof Str) || size <= longPath.length()) {
      // the buffer size needed, with the terminating null
      returnValue.setValue(longPath.length() + 1);
      return 0;
    }
    ((Str) params[1]).setValue(longPath);
    returnValue.setValue(longPath.length());
    return 0;
  }
}
