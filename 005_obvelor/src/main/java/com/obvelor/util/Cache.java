/*
 * Keeps objects in a Hashtable under the caller's key, each wrapped in a CacheItem that records
 * its last access time. Reads through getObject refresh that time and count hits and misses. Once
 * the table grows past its maximum size, putObject starts a daemon thread that runs run. That
 * thread removes every item not accessed within the timeout, so the table is trimmed by age, not
 * by count: when all items are recent it stays above the maximum. Field t is shared by putObject
 * and run and is null when no maintenance pass is running.
 */
package com.obvelor.util;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Cache implements Runnable {

    private String m_name = "";
    private Hashtable m_cache = null;
    private int m_maxCacheSize;
    private int m_cacheTimeoutMillis;
    private Thread t = null;
    private int m_misses = 0;
    private int m_hits = 0;
    private int m_maxSize = 0;
    private int m_removals = 0;
    public static final String CONFIGTIMEOUT = "cachetimeout";
    public static final int NEVERTIMEOUT = 0;

    public class CacheItem {

        public long lastAccess = new java.util.Date().getTime();
        public Object item;
        public Object key;

        public CacheItem(final Object k, final Object o) {
            key = k;
            item = o;
        }
    }

    public Cache(final String name, final int maxCacheSize, final int cacheTimeoutSeconds) {

        m_maxCacheSize = maxCacheSize;
        m_name = name;

        // initial capacity is half of the maximum cache size
        m_cache = new Hashtable((int)(m_maxCacheSize * 0.5));

        // Converts seconds to milliseconds, so 2 becomes 2000; zero equals NEVERTIMEOUT and turns
        // maintenance off. The product is an int, so values above 2147483 seconds overflow.
        m_cacheTimeoutMillis = 1000 * cacheTimeoutSeconds;
    }

    public void reset() {

        m_cache.clear();

        m_removals = 0;
        m_misses = 0;
        m_hits = 0;
    }

    public int getSize() {
        return m_cache.size();
    }

    public synchronized void putObject(final Object key, final Object o) {
        CacheItem ci = new CacheItem(key, o);
        // Putting an existing key replaces its CacheItem, which restarts its access time.
        m_cache.put(key, ci);

        // if the cache is over its maximum size and timeout > 0 initiate cache cleanup

        if ((m_cacheTimeoutMillis != NEVERTIMEOUT) && (m_cache.size() > m_maxCacheSize) && (t == null)) {
            // The t == null test keeps a second pass from starting while one is set; daemon status
            // lets the program exit while it runs.
            t = new Thread(this);
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Returns null both on a miss and for a key stored with a null object, but only the miss is
     * counted in m_misses.
     */
    public Object getObject(final Object key) {
        CacheItem ci = (CacheItem) m_cache.get(key);
        if (ci != null) {
            m_hits++;

            // we have found an item in the cache
            // update time
            ci.lastAccess = new java.util.Date().getTime();

            return ci.item;
        } else {
            m_misses++;
        }

        return null;
    }

    public void removeItem(final Object key) {
        if (m_cache.remove(key) != null) {
            m_removals++;
        }
    }

    public boolean containsKey(final Object key) {
        if (m_cache == null) {
            return false;
        }

        return m_cache.containsKey(key);
    }

    public Enumeration getKeys() {
        if (m_cache == null) {
            return null;
        }
        return m_cache.keys();
    }

    /**
     * The clone is a new table, but its values are the CacheItem wrappers, shared with the cache,
     * not the stored objects themselves.
     */
    public Hashtable getCacheTable() {
        if (m_cache == null) {
            return null;
        }

        return (Hashtable) m_cache.clone();
    }

    /**
     * Reads through getObject, so it counts as a hit or miss and refreshes the item; the stored
     * object must be a Hashtable or the cast throws ClassCastException. On a miss ht is left
     * unchanged and false is returned.
     */
    public boolean getCopyOfObject(final Object key, final Hashtable ht) {
        Hashtable hit = null;

        if ((hit = (Hashtable) getObject(key)) == null) {
            return false;
        }
        Enumeration keys = hit.keys();
        while (keys.hasMoreElements()) {
            Object k = keys.nextElement();
            Object value = hit.get(k);

            ht.put(k, value);
        }


        return true;
    }

    public boolean getCopyOfObject(final Object key, final Vector v) {
        Object o;
        Vector hit = null;

        if ((hit = (Vector) getObject(key)) == null) {
            return false;
        }

        for (int i = 0; i < hit.size(); i++) {
            o = hit.elementAt(i);
            v.addElement(o);
        }

        return true;
    }

    /**
     * Records the peak size before trimming, then clears t so the next oversized put can start
     * another pass.
     */
    public void run() {
        m_maxSize = Math.max(m_maxSize, m_cache.size());

        try {
            doCacheMaintenance();
        } catch (Exception ex) {
            // maintenance failures are ignored
        }

        // allow a new maintenance thread to be started
        t = null;
    }

    /**
     * With a 2000 ms timeout and compTime 10000, items last read before 8000 are removed and one
     * read at exactly 8000 stays.
     */
    public void doCacheMaintenance() {
        Enumeration elems = m_cache.elements();
        long compTime = new java.util.Date().getTime();

        while (elems.hasMoreElements()) {
            CacheItem c = (CacheItem) elems.nextElement();

            if (c.lastAccess < (compTime - m_cacheTimeoutMillis)) {
                m_cache.remove(c.key);
                m_removals++;
            }
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        m_maxSize = Math.max(m_maxSize, m_cache.size());

        sb.append("Cache:");
        if (m_name == null) {
            sb.append("unnamed");
        } else {
            sb.append(m_name);
        }
        sb.append("  size=" + (m_cache.size()));
        sb.append("  MaxSize=" + m_maxSize);
        sb.append("  Removed=" + m_removals);
        // Both counts are scaled by 100, which cancels in the ratio: 3 hits and 1 miss give 300 /
        // 400 * 100 = 75.0, and no lookups give 0.
        float misses = m_misses * 100;
        float hits = m_hits * 100;
        Float f = new Float((hits + misses > 0) ? (hits / (hits + misses)) * 100 : 0);
        sb.append("  HitRate=" + f + "%");

        return sb.toString();
    }

    /**
     * De-allocate this Cache
     */
    @Override
    public void finalize() {
        if (m_cache != null) {
            m_cache.clear();
            m_cache = null;
        }
        if (t != null) {
            t.stop();
        }
    }

    public static void main(String args[]) {
        Cache cache = new Cache("TCACHE", 100, 2);
        System.out.println(cache);
        for (int i = 0; i < 100000; ++i) {
            Integer I = new Integer(i);
            cache.putObject(I, I);
            if (i % 100 == 0) {
                System.out.println("Put another 100 in");
                if (i % 10000 == 0) {
                    System.out.println(cache);
                }
            }
        }
        System.out.println("Finished: " + cache);
    }
}
