package com.obvelor.lisaint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a program under test reports about one transaction to the test that drives it: a build
 * status, properties to put into the test state, test events, logged assertions and an exception.
 * The test applies it through a {@link com.obvelor.lisaint.java.JavaFilter}.
 */
public class TransInfo implements Serializable {

	private static final long serialVersionUID = 7725630518847001442L;

	/** Build status of a transaction that succeeded. */
	public static final String STATUS_SUCCESS = "S";
	/** Build status of a transaction that failed. */
	public static final String STATUS_FAILED = "F";

	private String buildStatus;
	private String buildMessage;
	private Map props = new LinkedHashMap();
	private List events = new ArrayList();
	private List asserts = new ArrayList();
	private Exception exception;

	/**
	 * @param status {@link #STATUS_SUCCESS} or {@link #STATUS_FAILED}
	 * @param msg why
	 */
	public void setBuildStatus(String status, String msg) {
		buildStatus = status;
		buildMessage = msg;
	}

	public String getBuildStatus() {
		return buildStatus;
	}

	public String getBuildMessage() {
		return buildMessage;
	}

	/**
	 * A property the test state gets under the given key.
	 */
	public void setLISAProp(String key, Object value) {
		props.put(key, value);
	}

	/** @return key to value, in the order set */
	public Map getLISAProps() {
		return props;
	}

	/**
	 * A test event the test raises with this id and these descriptions.
	 */
	public void sendLISATestEvent(int eventId, String shortDesc, String longDesc) {
		events.add(new Object[] { Integer.valueOf(eventId), shortDesc, longDesc });
	}

	/** @return Object[] { Integer id, String short, String long } for each event */
	public List getLISATestEvents() {
		return events;
	}

	/**
	 * A check the program made; one that did not hold fails the transaction.
	 */
	public void assertLog(boolean holds, String log) {
		asserts.add(new Object[] { Boolean.valueOf(holds), log });
	}

	/** @return Object[] { Boolean holds, String log } for each assertion */
	public List getAssertLogs() {
		return asserts;
	}

	/**
	 * The transaction ended with this exception, which fails it.
	 */
	public void setException(Exception e) {
		exception = e;
	}

	public Exception getException() {
		return exception;
	}
}
