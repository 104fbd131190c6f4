package com.obvelor.lisaint.java;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.FilterBaseImpl;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.test.TestRunException;
import com.obvelor.lisaint.TransInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filter that lets the objects of a program under test report their transactions. Put on a step
 * or on the test case, it makes the dynamic Java steps hand each object and call result to
 * {@link #executeFilterLogic(TestExec, Object)}; an integrator found there is applied to the run.
 * The filter phases themselves do nothing.
 */
public class JavaFilter extends FilterBaseImpl {

	private static final long serialVersionUID = -6406307154315219402L;

	private static Log cat = LogFactory.getLog(JavaFilter.class);

	/**
	 * The Java filter of the current step, else of the test case, else null.
	 */
	public static JavaFilter findJavaFilter(TestExec ts) {
		if (ts == null)
			return null;
		TestNode n = ts.getCurrentNode();
		JavaFilter jf = n == null ? null : find(n.getFilters());
		if (jf == null && ts.getTestCase() != null)
			jf = find(ts.getTestCase().getFilters());
		return jf;
	}

	private static JavaFilter find(Vector filters) {
		for (Iterator i = filters.iterator(); i.hasNext();) {
			Object f = i.next();
			if (f instanceof JavaFilter)
				return (JavaFilter) f;
		}
		return null;
	}

	/**
	 * Applies the integrator of o, if it has one: its properties go into the state, its events are
	 * raised, and a failed build status, a failed assertion or an exception fails the step (event
	 * 20, next step the fail step).
	 *
	 * @param o a {@link JavaIntegrator}, a {@link HasLisaIntegrator} or anything else (ignored)
	 */
	public void executeFilterLogic(TestExec ts, Object o) throws TestRunException {
		JavaIntegrator ji;
		try {
			if (o instanceof JavaIntegrator)
				ji = (JavaIntegrator) o;
			else if (o instanceof HasLisaIntegrator)
				ji = JavaIntegrator.fromXML(((HasLisaIntegrator) o).getLisaIntegrator());
			else
				return;
		} catch (Exception ex) {
			throw new TestRunException(Strings.get("lisaint.javafilter.badintegrator"), ex);
		}
		TransInfo ti = ji.getCurTrans();
		String step = ts.getCurrentNodeName();

		for (Iterator i = ti.getLISAProps().entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			ts.setStateValue((String) e.getKey(), e.getValue());
		}
		for (Iterator i = ti.getLISATestEvents().iterator(); i.hasNext();) {
			Object[] ev = (Object[]) i.next();
			ts.raiseEvent(((Integer) ev[0]).intValue(), (String) ev[1], (String) ev[2]);
		}

		String failure = null;
		for (Iterator i = ti.getAssertLogs().iterator(); i.hasNext();) {
			Object[] as = (Object[]) i.next();
			if (((Boolean) as[0]).booleanValue())
				ts.raiseEvent(21, step, (String) as[1]);
			else if (failure == null)
				failure = (String) as[1];
		}
		if (TransInfo.STATUS_FAILED.equals(ti.getBuildStatus()))
			failure = ti.getBuildMessage() != null ? ti.getBuildMessage()
					: failure != null ? failure : String.valueOf(ti.getBuildStatus());
		if (ti.getException() != null)
			failure = ti.getException().toString();

		if (failure != null) {
			cat.debug("Transaction failed: " + failure);
			ts.raiseEvent(20, step, failure);
			ts.setNextNode(TestCase.FAIL_NODE);
		}
	}

	public boolean subPreFilter(TestExec ts) {
		return false;
	}

	public boolean subPostFilter(TestExec ts) {
		return false;
	}
}
