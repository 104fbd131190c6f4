/*
 * Holds one transaction's report in a TransInfo and turns it into an XML string and back. The
 * program under test fills the TransInfo through getCurTrans before calling toXML. toXML writes
 * the status and message, then one Prop, Event and Assert element per entry in TransInfo's order,
 * then the exception if one is set. fromXML parses that layout into a new integrator, whose
 * TransInfo JavaFilter then applies to the test state. Property values and the exception go
 * through XMLUtils object streaming rather than plain text.
 */
package com.obvelor.lisaint.java;

import com.obvelor.lisaint.TransInfo;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Built by a program under test to report its current transaction, and handed to the test either
 * as is or as the XML of {@link #toXML()}.
 */
public class JavaIntegrator implements Serializable {

	private static final long serialVersionUID = -3208730905419312186L;

	/**
	 * toXML and fromXML share these tag names, so renaming one breaks the reading of XML written
	 * before the change.
	 */
	static final String ROOT_TAG = "LisaIntegrator", STATUS_TAG = "status", STATUSMSG_TAG = "statusMsg",
			PROP_TAG = "Prop", KEY_TAG = "key", VALUE_TAG = "value", EVENT_TAG = "Event", ID_TAG = "id",
			SHORT_TAG = "short", LONG_TAG = "long", ASSERT_TAG = "Assert", HOLDS_TAG = "holds", LOG_TAG = "log",
			EXCEPTION_TAG = "exception";

	/**
	 * Made once per integrator and handed out by reference, so toXML sees every change made
	 * through getCurTrans before it is called.
	 */
	private TransInfo curTrans = new TransInfo();

	public TransInfo getCurTrans() {
		return curTrans;
	}

	/**
	 * Property values that are not Serializable are written as their text.
	 */
	public String toXML() {
		StringWriter sw = new StringWriter();
		PrintWriter ps = new PrintWriter(sw);
		try {
			XMLUtils.streamOpenTag(ps, ROOT_TAG);
			XMLUtils.streamTagAndChild(ps, STATUS_TAG, curTrans.getBuildStatus());
			XMLUtils.streamTagAndChild(ps, STATUSMSG_TAG, curTrans.getBuildMessage());
			for (Iterator i = curTrans.getLISAProps().entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				Object v = e.getValue();
				XMLUtils.streamOpenTag(ps, PROP_TAG);
				XMLUtils.streamTagAndChild(ps, KEY_TAG, (String) e.getKey());
				// A value that is not Serializable is written as String.valueOf, so it comes back
				// from fromXML as a String: an object whose toString is "x" is read as "x".
				XMLUtils.streamObject(ps, VALUE_TAG, v instanceof Serializable ? (Serializable) v : String.valueOf(v));
				XMLUtils.streamCloseTag(ps, PROP_TAG);
			}
			for (Iterator i = curTrans.getLISATestEvents().iterator(); i.hasNext();) {
				Object[] ev = (Object[]) i.next();
				XMLUtils.streamOpenTag(ps, EVENT_TAG);
				// The Integer id is written as decimal text because fromXML reads it back with
				// Integer.parseInt.
				XMLUtils.streamTagAndChild(ps, ID_TAG, ev[0].toString());
				XMLUtils.streamTagAndChild(ps, SHORT_TAG, (String) ev[1]);
				XMLUtils.streamTagAndChild(ps, LONG_TAG, (String) ev[2]);
				XMLUtils.streamCloseTag(ps, EVENT_TAG);
			}
			for (Iterator i = curTrans.getAssertLogs().iterator(); i.hasNext();) {
				Object[] as = (Object[]) i.next();
				XMLUtils.streamOpenTag(ps, ASSERT_TAG);
				// Written as "true" or "false"; fromXML uses Boolean.valueOf, which reads any
				// other text as false.
				XMLUtils.streamTagAndChild(ps, HOLDS_TAG, as[0].toString());
				XMLUtils.streamTagAndChild(ps, LOG_TAG, (String) as[1]);
				XMLUtils.streamCloseTag(ps, ASSERT_TAG);
			}
			if (curTrans.getException() != null)
				XMLUtils.streamObject(ps, EXCEPTION_TAG, curTrans.getException());
			XMLUtils.streamCloseTag(ps, ROOT_TAG);
		} catch (java.io.IOException e) {
			// a StringWriter does not fail; a value that cannot be serialized ends up here
			throw new IllegalArgumentException("Cannot write integrator: " + e.getMessage(), e);
		}
		// Flushing moves anything the PrintWriter still buffers into the StringWriter before its
		// text is taken.
		ps.flush();
		return sw.toString();
	}

	/**
	 * Reads what {@link #toXML()} wrote.
	 */
	public static JavaIntegrator fromXML(String xml) throws Exception {
		Element root = XMLUtils.openXMLDocFromStrBuffer(xml, false).getDocumentElement();
		JavaIntegrator ji = new JavaIntegrator();
		TransInfo ti = ji.curTrans;
		// Without a status element, setBuildStatus is not called and the message is not read, so
		// both stay null and JavaFilter does not fail the step on build status.
		String status = XMLUtils.findChildGetItsText(root, STATUS_TAG);
		if (status != null)
			ti.setBuildStatus(status, XMLUtils.findChildGetItsText(root, STATUSMSG_TAG));
		for (Iterator i = XMLUtils.getChildNodeList(root, PROP_TAG).iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			ti.setLISAProp(XMLUtils.findChildGetItsText(e, KEY_TAG), XMLUtils.readObject(XMLUtils.findChildElement(e, VALUE_TAG)));
		}
		for (Iterator i = XMLUtils.getChildNodeList(root, EVENT_TAG).iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			// A missing or non-numeric id makes parseInt throw, which leaves fromXML; JavaFilter
			// wraps that in a TestRunException.
			ti.sendLISATestEvent(Integer.parseInt(XMLUtils.findChildGetItsText(e, ID_TAG)),
					XMLUtils.findChildGetItsText(e, SHORT_TAG), XMLUtils.findChildGetItsText(e, LONG_TAG));
		}
		for (Iterator i = XMLUtils.getChildNodeList(root, ASSERT_TAG).iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			ti.assertLog(Boolean.valueOf(XMLUtils.findChildGetItsText(e, HOLDS_TAG)).booleanValue(),
					XMLUtils.findChildGetItsText(e, LOG_TAG));
		}
		// The exception element is optional; when it is present, its object is read back and cast
		// to Exception.
		Element ex = XMLUtils.findChildElement(root, EXCEPTION_TAG);
		if (ex != null)
			ti.setException((Exception) XMLUtils.readObject(ex));
		return ji;
	}
}
