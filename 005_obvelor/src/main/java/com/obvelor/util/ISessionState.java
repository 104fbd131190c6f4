package com.obvelor.util;

import java.io.Serializable;

/**
 * Values a user session keeps between uses, for example the last directory browsed.
 */
public interface ISessionState {
  Serializable getObjectFromState(String key);

  void putObjectInState(String key, Serializable value);
}
