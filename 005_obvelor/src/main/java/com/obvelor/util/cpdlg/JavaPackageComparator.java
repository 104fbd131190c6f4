package com.obvelor.util.cpdlg;

import java.util.Comparator;

/**
 * Orders packages by getName() using String.compareTo, like JavaClassComparator does for entries.
 */
public class JavaPackageComparator implements Comparator {
  public int compare(Object obj1, Object obj2) {
    JavaPackage one = (JavaPackage)obj1;
    JavaPackage two = (JavaPackage)obj2;
    return one.getName().compareTo(two.getName());
  }
}
