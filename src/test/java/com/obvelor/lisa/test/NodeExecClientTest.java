/*
 * Runs the shared GREET test case with its ask step sent to a remote server named sim1. It checks
 * that the step's events, its response and its assertion's choice of next step come back to the
 * local run, and that the remote side is cleaned up.
 */
package com.obvelor.lisa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelor.util.XMLUtils;

import java.util.List;

import org.junit.Test;

public class NodeExecClientTest {

    @Test
    public void remoteStepRunsOnSimulatorAndBringsBackStateEventsAndNextStep() throws Exception {
        // The %s slot in GREET sits inside the ask node, so this places the remoteServer element
        // on that step only.
        String xml = String.format(TestCaseRunTest.GREET, "<remoteServer>sim1</remoteServer>");
        TestCase tc = TestCase.loadTestCase(XMLUtils.openXMLDocFromStrBuffer(xml, false), null);
        tc.prepare();
        TestExec ts = new TestExec(tc, "run", null, 0, 0);
        List<TestEvent> events = TestCaseRunTest.run(tc, ts);

        // the step's events and response come back; its assertion chose the next step there
        assertTrue(TestCaseRunTest.has(events, TestEvent.EVENT_NODEEXEC, "ask"));
        assertTrue(TestCaseRunTest.has(events, TestEvent.EVENT_CHECKRESULT, "ask [greeted]"));
        assertEquals("hello world in red", ts.getNodeResponse("ask"));
        // No abend means the greeted assertion sent the run on to sum rather than to the fail
        // step.
        assertFalse(TestCaseRunTest.has(events, TestEvent.EVENT_ABEND, ""));
        // at the end the remote side is cleaned up
        assertTrue(TestCaseRunTest.has(events, TestEvent.EVENT_LOGMSG, "Clean Up"));
    }
}
