package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.test.NodeConnection;

/**
 *  A CallNodeConnection is a special <code>NodeConnection</code>
 *  that models an on assert connection.
 *
 */
public class CallNodeConnection extends NodeConnection {

    private Call c;

    /**
     *  Create an on assert connection
     *
     * @param  c - the call to model
     */
    public CallNodeConnection(Call c) {
        // The target of the connection is the call's assert-then node, and the label shows the
        // call's assertion regex.
        super(c.getAssertThenNode(),
            1,
            "Assert on Result",
            "Assert: " + c.getAssertRegEx(),
            c);
        this.c = c;
    }

    /**
     *  Change the call's associated then node
     *
     * @param  fromThisNode
     * @param  toThisNode - the new assert then node
     */
    protected void updateNodeTo(String fromThisNode, String toThisNode) {
        // A call holds a single then-node, so only the new target is recorded and fromThisNode is
        // ignored.
        c.setAssertThenNode(toThisNode);
    }

    /**
     *  Not-used in this connection type
     *
     */
    public void changeNodeName(String to) {
    }
}
