package com.obvelor.util;

/**
 * Marks a class whose clone() is public, so that a holder can copy a value of it without knowing
 * its type.
 */
public interface CloneImplemented extends Cloneable {
  Object clone() throws CloneNotSupportedException;
}
