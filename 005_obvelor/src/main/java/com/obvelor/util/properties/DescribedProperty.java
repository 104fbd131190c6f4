package com.obvelor.util.properties;

/**
 * A property value that gives its own display text.
 */
public interface DescribedProperty {
  String getPropertyText();
}
