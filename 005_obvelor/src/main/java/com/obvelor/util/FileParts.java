package com.obvelor.util;

/**
 * Splits the file part of a URL, path?query#ref, into its three pieces. A missing query or ref is
 * null.
 */
public class FileParts {
  private String path;
  private String query;
  private String ref;

  public FileParts(String file) {
    path = file;
    if (path == null)
      return;
    int hash = path.indexOf('#');
    if (hash >= 0) {
      ref = path.substring(hash + 1);
      path = path.substring(0, hash);
    }
    int q = path.indexOf('?');
    if (q >= 0) {
      query = path.substring(q + 1);
      path = path.substring(0, q);
    }
  }

  public String getPath() {
    return path;
  }

  public String getQuery() {
    return query;
  }

  public String getRef() {
    return ref;
  }
}
