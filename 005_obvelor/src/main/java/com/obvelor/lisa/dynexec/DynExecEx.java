/*
 * Exception for dynamic-execution failures. Both constructors hand the message, optional location
 * and cause to LisaException, then log an info entry made of a localized prefix and the
 * exception's toString().
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.LisaException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DynExecEx extends LisaException {

	private static final long serialVersionUID = 4396623624009743142L;

	private static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.DynExecEx");

	private int version = 1;
	
	/**
	 * Constructor
	 */
	public DynExecEx(String msg, String where, Throwable nested) {
		// LisaException takes the location first, so msg and where are passed in swapped order.
		super(where, msg, nested);
		
		// The guard avoids building the log string when info logging is off.
		if (cat.isInfoEnabled())
			cat.info(Strings.get("dynexec.deex.gotone") + " " + toString());
	}
	
	/**
	 * Constructor
	 */
	public DynExecEx(String msg, Throwable nested) {
		super(msg, nested);
		
		if (cat.isInfoEnabled())
			cat.info(Strings.get("dynexec.deex.gotone") + " " + toString());
	}
}
