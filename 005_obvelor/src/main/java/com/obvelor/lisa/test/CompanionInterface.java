/*
 * Contract for objects built from a Companion element and called once as the test starts and once
 * as it ends.
 */
package com.obvelor.lisa.test;

import org.w3c.dom.Element;

public interface CompanionInterface extends NamedType {

    public static final String COMPANION_TAG = "Companion";
    static final String TYPE_TAG = "type";

    /**
     * Called once, after construction, with the Companion element the object was created from.
     */
    void initialize(Element compEl) throws TestDefException;

    void testStarting(TestExec ts) throws TestRunException;

    void testEnded(TestExec ts) throws TestRunException;
}
