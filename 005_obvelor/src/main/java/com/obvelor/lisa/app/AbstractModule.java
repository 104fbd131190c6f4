package com.obvelor.lisa.app;

/**
 * The base of a module descriptor: makes the module's bundle known under its key.
 */
public abstract class AbstractModule {

  protected AbstractModule(String key, String bundle) {
    Resources.register(key, bundle);
  }
}
