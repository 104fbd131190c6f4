/*
 * Checks that results recorded in a JavaIntegrator's current TransInfo reach a test run through
 * JavaFilter. It does this three ways: a full run of a loaded test case, a round trip through XML,
 * and a direct call to executeFilterLogic. The Environment is built once in the class setup,
 * before any test runs.
 */
package com.obvelor.lisaint.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestCaseRunTest;
import com.obvelor.lisa.test.TestEvent;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisaint.TransInfo;
import com.obvelor.util.XMLUtils;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a program's integrator reports, carried to the test run by the Java filter.
 */
public class JavaFilterTest {

	@BeforeClass
	public static void environment() {
		// loads the string bundles, as a program start does
		new Environment("JavaFilterTest");
	}

	@Test
	public void failedTransactionOfStepObjectFailsStep() throws Exception {
		// Loads integrator.xml from beside this class on the class path and prepares the test case
		// before a TestExec is built over it. run returns the events the run produced, which the
		// loop below searches.
		TestCase tc = TestCase.loadTestCase(XMLUtils.openXMLDoc(getClass().getResource("integrator.xml").getPath()), null);
		tc.prepare();
		TestExec ts = new TestExec(tc, "integrator", null, 0, 0);
		List<TestEvent> events = TestCaseRunTest.run(tc, ts);

		// the integrator's property and event reached the run
		assertTrue(String.valueOf(ts.getStateObject("TPCOMPLEX")).startsWith("TPComplex:"));
		// Each flag is OR-ed over the whole event list, so the order of events does not matter and
		// each expected event only has to occur once.
		boolean failed = false, custom = false, abendOfFail = false;
		for (TestEvent ev : events) {
			failed |= ev.getEventId() == TestEvent.EVENT_NODEFAILED && "disk full".equals(ev.getLongDesc());
			custom |= ev.getEventId() == 101;
			abendOfFail |= ev.getEventId() == TestEvent.EVENT_ABEND && "failed as reported".equals(ev.getLongDesc());
		}
		// One combined assert, so a failure does not say which of the three events was missing.
		assertTrue(failed && custom && abendOfFail);
	}

	@Test
	public void integratorXmlKeepsEverythingAndExceptionWins() throws Exception {
		// Fills one transaction with a build status, a property, a log assertion and an exception,
		// so the XML round trip below has all of them to carry.
		JavaIntegrator ji = new JavaIntegrator();
		TransInfo ti = ji.getCurTrans();
		ti.setBuildStatus(TransInfo.STATUS_SUCCESS, "fine");
		ti.setLISAProp("count", Integer.valueOf(3));
		ti.assertLog(true, "checked");
		ti.setException(new IllegalStateException("boom"));

		// The integrator is written with toXML and read back with fromXML. The asserts compare the
		// copy's message, property and exception message with the values set above.
		TransInfo back = JavaIntegrator.fromXML(ji.toXML()).getCurTrans();
		assertEquals("fine", back.getBuildMessage());
		assertEquals(Integer.valueOf(3), back.getLISAProps().get("count"));
		assertEquals("boom", back.getException().getMessage());

		TestExec ts = TestExec.makeSimpleTestExec();
		// The build status is success, yet the exception set on the transaction sends the step to
		// FAIL_NODE, while the property is still copied into the exec's state.
		new JavaFilter().executeFilterLogic(ts, ji);
		assertEquals(Integer.valueOf(3), ts.getStateObject("count"));
		assertEquals(TestCase.FAIL_NODE, ts.getNextNode());
	}

	@Test
	public void failedBuildStatusWithoutMessageFailsStep() throws Exception {
		JavaIntegrator ji = new JavaIntegrator();
		// The null message is passed on purpose: the failed status alone must route the step to
		// FAIL_NODE.
		ji.getCurTrans().setBuildStatus(TransInfo.STATUS_FAILED, null);

		TestExec ts = TestExec.makeSimpleTestExec();
		new JavaFilter().executeFilterLogic(ts, ji);
		assertEquals(TestCase.FAIL_NODE, ts.getNextNode());
	}
}
