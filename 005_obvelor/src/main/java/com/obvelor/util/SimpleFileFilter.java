package com.obvelor.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter on file name extensions. Directories are always shown.
 */
public class SimpleFileFilter extends FileFilter {
  private final String[] exts;
  private final String desc;

  /**
   * @param exts the extensions without the dot, the first one is the primary extension
   * @param desc the description shown in the chooser
   */
  public SimpleFileFilter(String[] exts, String desc) {
    this.exts = exts == null ? new String[0] : exts;
    this.desc = desc;
  }

  public boolean accept(File f) {
    if (f.isDirectory())
      return true;
    String name = f.getName().toLowerCase();
    for (String ext : exts) {
      if (name.endsWith("." + ext.toLowerCase()))
        return true;
    }
    return false;
  }

  public String getDescription() {
    return desc;
  }

  /** The extension added to a saved file's name, or null. */
  public String getPrimaryExtension() {
    return exts.length > 0 ? exts[0] : null;
  }
}
