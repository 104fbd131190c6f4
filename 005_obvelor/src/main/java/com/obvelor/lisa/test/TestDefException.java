package com.obvelor.lisa.test;

/**
 * Raised when a test definition cannot be loaded: a step, assertion, filter, companion or data set
 * in the test case document is missing or cannot be made.
 */
public class TestDefException extends LisaException {

    private static final long serialVersionUID = 4305879127783437619L;

    /**
     * @param node the step whose definition is wrong
     * @param detail what went wrong
     * @param caught the trapped cause, may be null
     */
    public TestDefException(String node, String detail, Throwable caught) {
        super(node, detail, caught);
    }

    /**
     * Used where there is no step name.
     * @param detail what went wrong
     * @param caught the trapped cause, may be null
     */
    public TestDefException(String detail, Throwable caught) {
        super(detail, caught);
    }
}
