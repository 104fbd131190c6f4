/*
 * Hashtable holding each pair in both directions, key to value and value to key, in one table, so
 * get(value) returns its key.
 */
package com.obvelor.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
<p>Title: Hashtables </p>
<p>Description:  Hashtable that also maps each value back to its key. </p>
 */
public class HashKeyMap extends Hashtable {
    public HashKeyMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public HashKeyMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    public HashKeyMap() {
        this(101, 0.75f);
    }

    public HashKeyMap(Map t) {
        // Each pair takes two entries, so capacity is four times the source size, at least 11; 10
        // entries give 40.
        this(Math.max(4*t.size(), 11), 0.75f);
        putAll(t);
    }

    /**
     * If key held a different value, that value's reverse entry goes first: put(a, x) then put(a,
     * y) leaves a to y and y to a, with no x.
     */
    public synchronized Object put(Object key, Object value) {
        Object old = super.get(key);
        if (old != null && !old.equals(value)) {
            super.remove(old);
        }
        super.put(value, key);
        return super.put(key, value);
    }

    public synchronized Object remove(Object key) {
        // Also drops the reverse entry keyed by the removed value.
        Object o = super.remove(key);
        if (o != null) {
            super.remove(o);
        }
        return o;
    }

    public synchronized void putAll(Map t) {
        Set s = t.keySet();
        Object key;
        Iterator i = s.iterator();
        while (i.hasNext()) {
            key = i.next();
            put(key, t.get(key));
        }
    }

    public synchronized Object clone() {
        return null;
    }

}
