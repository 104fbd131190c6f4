/*
 * Loads the GREET test case from XML, prepares it, runs it, and collects every event through a
 * listener. The tests then check the events, the step responses and the state the run left behind.
 * They also cover an unprepared case, a configuration file that overrides a Prop, a missing
 * configuration file, and a document that is not a test case. run and has are static so
 * NodeExecClientTest can use them on a remote run.
 */
package com.obvelor.lisa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvelor.util.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TestCaseRunTest {

    /**
     * The colour list holds only red, so the response is fixed at hello world in red. That text
     * meets ask's Contains assertion, which leads to sum; otherwise ask's next is fail. The %s
     * slot lets callers add elements to the ask node.
     */
    static final String GREET = "<?xml version=\"1.0\"?><TestCase name=\"greet\" version=\"2\">"
            + "<rootNode>ask</rootNode>"
            + "<Prop name=\"who\" value=\"world\"/>"
            + "<RandomList name=\"color\"><value>red</value></RandomList>"
            + "<Node name=\"ask\" type=\"com.obvelor.lisa.test.RespondNode\" next=\"fail\">%s"
            + "  <Prop name=\"response\" value=\"hello {{who}} in {{color}}\"/><randlist>color</randlist>"
            + "  <CheckResult name=\"greeted\" type=\"Contains\"><param>hello world in red</param><then>sum</then></CheckResult>"
            + "</Node>"
            + "<Node name=\"sum\" type=\"com.obvelor.lisa.test.RespondNode\">"
            + "  <Prop name=\"response\" value=\"{{total=2+3}}\"/>"
            + "  <CheckResult name=\"five\" type=\"com.obvelor.lisa.test.CheckResultRegEx\" assertTrue=\"false\"><param>^5$</param><then>fail</then></CheckResult>"
            + "</Node>"
            + "<Node name=\"fail\" type=\"com.obvelor.lisa.test.Abend\" log=\"went wrong\"/>"
            + "</TestCase>";

    /** Runs the test case and returns its events. */
    public static List<TestEvent> run(TestCase tc, TestExec ts) {
        final List<TestEvent> events = new ArrayList<TestEvent>();
        // The listener is added with noFilter before executeTest, so every event from the run is
        // captured, including the first.
        ts.getTestEventMgr().addListener(new TestEventListener() {
            public void testEvent(TestEvent ev) {
                events.add(ev);
            }
        }, TestEvent.noFilter);
        tc.executeTest(ts);
        return events;
    }

    /**
     * An empty shortStart matches any short description, so has then checks only for the event id.
     */
    static boolean has(List<TestEvent> events, int id, String shortStart) {
        for (TestEvent ev : events)
            if (ev.getEventId() == id && ev.getShortDesc().startsWith(shortStart))
                return true;
        return false;
    }

    @Test
    public void runsStepsWithStateExpressionsAndAssertions() throws Exception {
        TestCase tc = TestCase.loadTestCase(XMLUtils.openXMLDocFromStrBuffer(String.format(GREET, ""), false), null);
        // prepare must come before executeTest, because an unprepared case abends, as
        // unpreparedTestAbends shows.
        tc.prepare();
        TestExec ts = new TestExec(tc, "run", null, 0, 0);
        List<TestEvent> events = run(tc, ts);

        assertTrue(has(events, TestEvent.EVENT_CHECKRESULT, "ask [greeted]"));
        assertFalse(has(events, TestEvent.EVENT_ABEND, ""));
        assertTrue(has(events, TestEvent.EVENT_STOPTESTSIGNAL, ""));
        assertEquals("hello world in red", ts.getNodeResponse("ask"));
        // The expression {{total=2+3}} in sum's response stores 5 in state as an Integer.
        assertEquals(Integer.valueOf(5), ts.getStateObject("total"));
    }

    @Test
    public void unpreparedTestAbends() throws Exception {
        TestCase tc = TestCase.loadTestCase(XMLUtils.openXMLDocFromStrBuffer(String.format(GREET, ""), false), null);
        List<TestEvent> events = run(tc, new TestExec(tc, "run", null, 0, 0));
        assertTrue(has(events, TestEvent.EVENT_TESTRUNERROR, "Test case was not prepared"));
        assertTrue(has(events, TestEvent.EVENT_ABEND, ""));
        // The run stops before starting, so it emits no start event.
        assertFalse(has(events, TestEvent.EVENT_START, ""));
    }

    @Test
    public void configurationOverridesPropsAndUnmetAssertionTakesNextStep() throws Exception {
        java.io.File cfg = java.io.File.createTempFile("moon", ".properties");
        // The temporary file is deleted when the JVM exits, not when the test ends.
        cfg.deleteOnExit();
        com.obvelor.util.StreamHelp.writeFileOfString(cfg.getPath(), "who=moon\n");
        TestCase tc = TestCase.loadTestCase(XMLUtils.openXMLDocFromStrBuffer(String.format(GREET, ""), false), cfg.getPath());
        tc.prepare();
        TestExec ts = new TestExec(tc, "run", null, 0, 0);
        List<TestEvent> events = run(tc, ts);
        // Here who=moon replaces the Prop value world, so the response lacks hello world in red,
        // greeted is not met, and ask's next step fail abends.
        assertEquals("hello moon in red", ts.getNodeResponse("ask"));
        assertTrue(has(events, TestEvent.EVENT_ABEND, "fail"));
    }

    @Test(expected = TestDefException.class)
    public void missingConfigurationFileIsADefinitionError() throws Exception {
        // A configuration path that does not exist fails at load time with TestDefException,
        // before prepare.
        TestCase.loadTestCase(XMLUtils.openXMLDocFromStrBuffer(String.format(GREET, ""), false), "no-such-config.properties");
    }

    @Test
    public void wrongDocumentIsRefused() throws Exception {
        try {
            // A TestAudit root is recognised and refused with a message naming what the document
            // is.
            TestCase.loadTestCase(XMLUtils.openXMLDocFromStrBuffer("<TestAudit/>", false), null);
            fail();
        } catch (TestDefException ex) {
            assertEquals("This is not a Test Case.  It is an Audit document.", ex.getMessage());
        }
    }
}
