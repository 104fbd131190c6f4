/*
 * Keeps a LinkedHashMap mirror beside the inherited table. Every mutator updates both under the
 * object's lock, and the key and entry views read the mirror to get insertion order.
 */
package com.obvelor.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Properties that keep the order in which keys were put, when listed, stored or walked.
 */
public class OrderedProperties extends Properties {
  /**
   * Putting an existing key again keeps its first place: after put a, put b, put a, the order is
   * still a, b.
   */
  private final LinkedHashMap<Object, Object> order = new LinkedHashMap<Object, Object>();

  public synchronized Object put(Object key, Object value) {
    order.put(key, value);
    return super.put(key, value);
  }

  /**
   * Goes through put one entry at a time so that each key also enters the mirror.
   */
  public synchronized void putAll(Map<?, ?> t) {
    for (Map.Entry<?, ?> e : t.entrySet())
      put(e.getKey(), e.getValue());
  }

  public synchronized Object putIfAbsent(Object key, Object value) {
    // The superclass decides the outcome, and sync then copies whatever value the table now holds
    // for the key.
    Object old = super.putIfAbsent(key, value);
    sync(key);
    return old;
  }

  public synchronized Object replace(Object key, Object value) {
    Object old = super.replace(key, value);
    sync(key);
    return old;
  }

  public synchronized boolean replace(Object key, Object oldValue, Object newValue) {
    boolean done = super.replace(key, oldValue, newValue);
    sync(key);
    return done;
  }

  public synchronized Object merge(Object key, Object value,
      BiFunction<? super Object, ? super Object, ?> remappingFunction) {
    Object v = super.merge(key, value, remappingFunction);
    sync(key);
    return v;
  }

  /**
   * A null value means the key is absent: a merge whose function returns null takes the key out of
   * the mirror.
   */
  private void sync(Object key) {
    Object v = super.get(key);
    if (v == null)
      order.remove(key);
    else
      order.put(key, v);
  }

  public synchronized Object remove(Object key) {
    order.remove(key);
    return super.remove(key);
  }

  public synchronized void clear() {
    order.clear();
    super.clear();
  }

  public synchronized Enumeration<Object> keys() {
    // Copies the keys, so puts made after this call do not change an enumeration already handed
    // out.
    return Collections.enumeration(new ArrayList<Object>(order.keySet()));
  }

  public Set<Object> keySet() {
    return Collections.unmodifiableSet(new LinkedHashSet<Object>(order.keySet()));
  }

  public Set<String> stringPropertyNames() {
    Set<String> names = new LinkedHashSet<String>();
    for (Object k : order.keySet()) {
      // Like Properties, this lists only String keys whose values are also Strings.
      if (k instanceof String && get(k) instanceof String)
        names.add((String) k);
    }
    return names;
  }

  public Enumeration<?> propertyNames() {
    return Collections.enumeration(stringPropertyNames());
  }

  public Set<Map.Entry<Object, Object>> entrySet() {
    Set<Map.Entry<Object, Object>> s = new LinkedHashSet<Map.Entry<Object, Object>>();
    for (Map.Entry<Object, Object> e : order.entrySet())
      s.add(new AbstractMap.SimpleImmutableEntry<Object, Object>(e));
    return Collections.unmodifiableSet(s);
  }
}
