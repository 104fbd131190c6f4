package com.obvelor.lisa.test;

import java.util.Collection;

/**
 * Something in a test that reads or sets test state properties.
 */
public interface PropertyUser {

    /**
     * Adds the keys of the properties this object reads to the collection.
     * @param l the keys found so far
     */
    void fillAllPropertiesReferenced(Collection l);

    /**
     * Adds the keys of the properties this object sets to the collection.
     * @param l the keys found so far
     */
    void fillAllPropertiesSet(Collection l);
}
