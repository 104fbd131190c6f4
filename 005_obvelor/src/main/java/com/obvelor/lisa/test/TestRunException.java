package com.obvelor.lisa.test;

/**
 * Raised when a test fails while it runs: a step, filter, companion or hook could not do its work.
 */
public class TestRunException extends LisaException {

    private static final long serialVersionUID = -6165386546290475633L;

    /**
     * @param node the step that failed
     * @param detail what went wrong
     * @param caught the trapped cause, may be null
     */
    public TestRunException(String node, String detail, Throwable caught) {
        super(node, detail, caught);
    }

    /**
     * Used where there is no step name.
     * @param detail what went wrong
     * @param caught the trapped cause, may be null
     */
    public TestRunException(String detail, Throwable caught) {
        super(detail, caught);
    }
}
