/*
 * Wraps the exception thrown by a reflective constructor or method call. The message is built from
 * the Ctor's or Call's text, the name of the node being run ("n/a" when unknown) and the unwrapped
 * target exception, and the full reflection trace goes to the debug log.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.TestExec;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Invocation Exception 
 * 
 */
public class InvocationEx extends DynExecEx {
	private static final long serialVersionUID = -981333904024901801L;
	
	private static Log cat = LogFactory.getLog("com.obvelor.lisa.dynexec.InvocationEx");
	/**
	 * Only one of call and ctor is set, depending on which constructor was used; the other stays
	 * null.
	 */
	private Call call;
	private Ctor ctor;
	private int version = 1;
		
	public InvocationEx(TestExec ts, Ctor ctor, InvocationTargetException itx) {
		this(ts, ctor.toString(), itx);
		this.ctor = ctor;
	}
	public InvocationEx(TestExec ts, Call call, InvocationTargetException itx) {
		this(ts, call.toString(), itx);
		this.call = call;
	}
	public InvocationEx(String message, Throwable wrappedException) {
		super(message, wrappedException);
	}
	public InvocationEx(String message) {
		this(message, null);
	}
	
	private InvocationEx(TestExec ts, String toString, InvocationTargetException itx) {
		// Passes the target exception, so the wrapped cause is what the invoked code threw, not
		// the reflection wrapper.
		super(Strings.get("dynexec.invex.created")+" "+toString,
				ts == null || ts.getCurrentNode() == null ? "n/a" : ts.getCurrentNode().getName(), 
				itx.getTargetException());
		// Builds the message and stack trace into one string for a single debug entry.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.print(Strings.get("dynexec.invex.exname")+" ");
		pw.println(itx.getMessage());
		itx.printStackTrace(pw);
		pw.flush();
		cat.debug(sw.getBuffer().toString());
	}

	/**
	 * Unwraps the target if the stored exception is an InvocationTargetException; otherwise
	 * returns it as is.
	 */
	public Throwable getInvocationExName() {
		Throwable caught = getCaught();
		if (caught instanceof InvocationTargetException) {
			return ((InvocationTargetException)caught).getTargetException();
		}
		return caught;
	}

}
