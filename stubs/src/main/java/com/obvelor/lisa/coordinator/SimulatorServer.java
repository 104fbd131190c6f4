/*
 * Stand-in for a remote simulator server of the distributed test engine (a server that runs test
 * steps for other machines). This one runs the step in this process, on its own copy of the test
 * case, as a remote simulator would on its copy, and keeps that copy for the run until the run
 * asks for clean-up.
 */
package com.obvelor.lisa.coordinator;

import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestEvent;
import com.obvelor.lisa.test.TestEventListener;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.util.StrUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs single steps of a test for a test that runs elsewhere.
 */
public class SimulatorServer implements Simulator {

    private String name;
    /** run id -> the TestExec of that run here */
    private Map runs = new HashMap();

    public SimulatorServer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Runs one step with the given state.
     * @param test the test case the step belongs to
     * @param state the state of the calling run
     * @param nodeName the step to run
     * @return the state, events and next step after the step
     * @throws RemoteException if the test case cannot be taken over
     */
    public synchronized NodeExecResponse executeNode(TestCase test, Map state, String nodeName) throws RemoteException {
        String id = TestExec.getTestCaseIdFromState(state);
        TestExec ts = (TestExec) runs.get(id);
        if (ts == null) {
            try {
                TestCase copy = (TestCase) StrUtil.decodeStringToObject(StrUtil.serializeToEncodedString(test));
                copy.prepare();
                ts = new TestExec(copy, id, this, 0, 0);
            } catch (Exception ex) {
                throw new RemoteException("Could not take over test case " + test.getName(), ex);
            }
            runs.put(id, ts);
        }
        ts.setStateValues(state, false);

        final List events = new ArrayList();
        TestEventListener collect = new TestEventListener() {
            public void testEvent(TestEvent ev) {
                events.add(ev);
            }
        };
        ts.getTestEventMgr().addListener(collect, TestEvent.noFilter);
        TestRunException ex = null;
        try {
            TestNode n = ts.getTestCase().getNode(nodeName);
            if (n == null)
                throw new TestRunException(nodeName, "No such step on simulator " + name, null);
            ts.setCurrentNode(n);
            ts.setNextNode(null);
            n.executeNode(ts);
        } catch (TestRunException tre) {
            ex = tre;
        } finally {
            ts.getTestEventMgr().removeListener(collect);
        }
        return new NodeExecResponse(ts.getAllState(), events, ts.getNextNode(), ex);
    }

    /**
     * Releases what the run left here.
     * @param id the run's test case id
     */
    public synchronized void remoteNodeExecCleanup(String id) {
        TestExec ts = (TestExec) runs.remove(id);
        if (ts != null)
            ts.getTestCase().destroy(ts);
    }
}
