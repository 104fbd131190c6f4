package com.obvelor.lisa.test;

import org.w3c.dom.Element;

/**
 * Test step for the engine tests: its response is its "response" property, with {{key}} references
 * filled in when it runs.
 */
public class RespondNode extends TestNode {

    public String getTypeName() {
        return "Respond";
    }

    public void initialize(TestCase test, Element node) {
    }

    protected void execute(TestExec ts) {
        ts.setLastResponse(ts.parseInState(ts.getStateString("response", "")));
    }
}
