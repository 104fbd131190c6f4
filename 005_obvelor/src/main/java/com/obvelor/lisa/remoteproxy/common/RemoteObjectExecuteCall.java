package com.obvelor.lisa.remoteproxy.common;

import java.io.Serializable;

/**
 * One execution of an available call: the arguments go to the server, which fills in the return
 * value or the throwable.
 */
public class RemoteObjectExecuteCall implements Serializable {

	private static final long serialVersionUID = 6032174880218771035L;

	private RemoteObjectAvailableCall availableCall;
	private Object[] args;
	private Object returnValue;
	private Throwable throwable;

	public RemoteObjectExecuteCall(RemoteObjectAvailableCall availableCall) {
		this.availableCall = availableCall;
	}

	public RemoteObjectAvailableCall getAvailableCall() {
		return availableCall;
	}

	public Object[] getArgs() {
		return args;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	public Object getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}
}
