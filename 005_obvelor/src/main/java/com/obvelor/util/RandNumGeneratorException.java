/*
 * A checked exception that carries only a message text.
 */
package com.obvelor.util;

public class RandNumGeneratorException extends Exception {
  public RandNumGeneratorException(String msg) {
    super(msg);
  }
}
