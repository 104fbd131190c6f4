package com.obvelor.util;

import com.obvelor.lisa.util.os.OSUtils;

import java.io.FileNotFoundException;

/**
 * Platform and JVM checks; the work is done by OSUtils.
 */
public class Utilities {

  public static boolean isWindows() {
    return OSUtils.isWindows();
  }

  public static boolean isLinux() {
    return OSUtils.isLinux();
  }

  public static boolean isOSX() {
    return OSUtils.isOSX();
  }

  public static boolean isUnix() {
    return OSUtils.isUnix();
  }

  public static boolean isJVMVersion14Plus() {
    return OSUtils.isJVMVersion14Plus();
  }

  public static String getJVMRevision() {
    return OSUtils.getJVMRevision();
  }

  public static int getJVMMajorRelease() {
    return OSUtils.getJVMMajorRelease();
  }

  public static int getJVMMinorRelease() {
    return OSUtils.getJVMMinorRelease();
  }

  /**
   * The ';'-separated path in Windows short form; a path that can't be found is returned as given.
   */
  public static String buildWindowsFriendlyPath(String path) {
    try {
      return OSUtils.buildWindowsFriendlyPath(path);
    }
    catch (FileNotFoundException e) {
      return path;
    }
  }
}
