package com.obvelor.util.env;

/**
 * Settings of the running program: a system property, else an environment variable of the same
 * name, else the default.
 */
public class EnvProperties {

  public static String getProperty(String key, String def) {
    String v = System.getProperty(key);
    if (v == null)
      v = System.getenv(key);
    return v == null ? def : v;
  }
}
