package com.obvelor.util;

import org.apache.log4j.Category;

/**
 * Wrapper for an object which will re-create the object after a timeout. Objects are created through a Factory
 * interface.
 * <p>
 *
 */
public class AutoRefreshObject {

    protected static Category cat = Category.getInstance("com.obvelor.util.AutoRefreshObject");
    private Object object;
    private long refreshInterval;
    private long lastAccess = -1;
    private Factory factory;

    /**
     * Creates a new AutoRefreshObject
     *
     * @param refreshIntervalMillis Minimum number of milliseconds from last access after which
     * new object should be created.
     * @param ofactory Factory to create objects
     */
    public AutoRefreshObject(long refreshIntervalMillis, Factory ofactory) {
        refreshInterval = refreshIntervalMillis;
        factory = ofactory;
    }

    /**
     * Returns with an object, possibly new
     */
    public Object getObject() {
        // Expiry is measured from the last access, not from creation: with a 60000 ms interval, an
        // object read every 30 seconds is never recreated. A null object is always remade.
        if (object == null || System.currentTimeMillis() > lastAccess + refreshInterval) {
            // create new object
            cat.debug("Making new auto-refresh object");
            try {
                object = factory.makeObject();
            } catch (Throwable tw) {
                cat.error("Unexpected error in auto-refresh object factory: " + tw.getMessage(), tw);
            }
        }
        lastAccess = System.currentTimeMillis();
        return object;
    }

    /**
     * Factory interface to make objects
     * <p>
     *
     */
    public interface Factory {

        /**
         * Creates a new object
         */
        public Object makeObject();
    }
}
