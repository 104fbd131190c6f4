package com.obvelor.util;

/**
 * Makes the objects of an ObjectPool and readies a returned one for its next use.
 */
public interface ObjectPoolFactory {
  Object makePooledObject() throws Exception;

  void resetForReuse(Object o);
}
