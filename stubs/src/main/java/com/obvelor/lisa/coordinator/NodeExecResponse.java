/*
 * Stand-in for the answer of a remote simulator of the distributed test engine after it ran one
 * step: the state, events and next step it ended with, and its failure if any.
 */
package com.obvelor.lisa.coordinator;

import com.obvelor.lisa.test.TestRunException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The outcome of a step run on a simulator server.
 */
public class NodeExecResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map state;
    private List events;
    private String nextNode;
    private TestRunException exception;

    /**
     * @param state the run's state after the step
     * @param events the TestEvents the step raised, in order
     * @param nextNode the step to run next
     * @param exception why the step failed, or null
     */
    public NodeExecResponse(Map state, List events, String nextNode, TestRunException exception) {
        this.state = state;
        this.events = events;
        this.nextNode = nextNode;
        this.exception = exception;
    }

    public Map getState() {
        return state;
    }

    public List getEvents() {
        return events;
    }

    public String getNextNode() {
        return nextNode;
    }

    public TestRunException getException() {
        return exception;
    }
}
