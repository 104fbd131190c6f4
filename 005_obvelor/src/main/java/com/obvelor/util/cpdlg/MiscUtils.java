package com.obvelor.util.cpdlg;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Small helpers for the class path navigator.
 */
public class MiscUtils {

  private MiscUtils() {
  }

  /**
   * Sorts the array in place in the order given by the comparator.
   */
  public static void quicksort(Object[] array, Comparator comparator) {
    Arrays.sort(array, comparator);
  }
}
