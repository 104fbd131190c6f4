package com.obvelor.util.javadoc;

/**
 * A small class whose source MethodDocTest reads.
 */
public class Calc {
  /**
   * Adds two numbers.
   *
   * @param first the left operand
   * @param second the right operand
   * @return the sum
   */
  public int add(int first, int second) {
    return first + second;
  }

  /**
   * @param rows the table
   * @return its cell count
   */
  public int cells(String[][] rows) {
    int n = 0;
    for (int i = 0; i < rows.length; i++) n += rows[i].length;
    return n;
  }
}
