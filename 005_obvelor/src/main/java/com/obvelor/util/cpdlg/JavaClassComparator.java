/*
 * Orders PackageEntry objects by name with String.compareTo; any other type causes
 * ClassCastException.
 */
package com.obvelor.util.cpdlg;

import java.util.Comparator;

public class JavaClassComparator implements Comparator {
  public int compare(Object obj1, Object obj2) {
    PackageEntry one = (PackageEntry)obj1;
    PackageEntry two = (PackageEntry)obj2;
    return one.getName().compareTo(two.getName());
  }
}
