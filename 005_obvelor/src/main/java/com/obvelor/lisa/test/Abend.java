package com.obvelor.lisa.test;

import com.obvelor.lisa.resources.Strings;

import org.w3c.dom.Element;

/**
 *  An abend node indicates the test should fail and stop for whatever reason.
 *
 */
public class Abend extends TestNode {

    // since there are no parameters for this node, the tag constants are not needed.

    public Abend() {

    }

    /**
     *  Create a minimal node with just a name and log to indicate why an abend
     * was thrown.
     */
    public Abend(String name, String log) {
        // Zero think range, so this node is given no think time of its own.
        setThinkFrom(0);
        setThinkTo(0);
        setName(name);
        setLog(log);
        // The else node names this node itself rather than another step.
        setElseNode(name); // the else node is the node itself
    }

    // override default to return a "quiet" node

    @Override
    public boolean isQuiet() {
        return true;
    }

    @Override
    public String getTypeName() {
        return Strings.get("test.ab.typeNameMsg");
    }

    @Override
    public void execute(TestExec ts) {
        ts.raiseEvent(13, name, log);
        // An empty response replaces whatever the previous step left as the last response.
        ts.setLastResponse(new String());
        ts.endTest(); // always end
    }

    /**
     * Quick hook for external callers to cause a hard test failure with an abend
     */
    public static void failTest(TestExec ts, String log) {
        // The no-arg constructor sets nothing, so only the log is filled in before execute runs.
        Abend n = new Abend();
        n.log = log;
        n.execute(ts);
    }

    public void initialize(TestCase test, Element node) throws TestDefException {
        // it contains no parameters, so nothing to initialize
    }

}
