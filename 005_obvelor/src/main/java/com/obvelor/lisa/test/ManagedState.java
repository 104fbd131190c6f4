package com.obvelor.lisa.test;

/**
 * This provides a way to drop junk into the TestExec hashtable that needs to
 * be removed at the end of test case execution. Items in the hash which
 * extend this class will have the destroy method called at completion.
 */
public abstract class ManagedState implements NamedObject {

    /**
     * Get a name representing the object this hook is fronting
     */
    public String getName() {
        // The default name identifies only the subclass; override this for a more specific label.
        return "Managed State Object of type "+getClass().getName();
    }

    /**
     * Indicate that we're done with this hook
     */
    public void destroy(TestExec ts) {}
}
