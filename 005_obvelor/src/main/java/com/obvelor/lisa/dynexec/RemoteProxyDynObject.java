/*
 * A ComplexObj whose non-null value must be a java.lang.reflect.Proxy backed by a
 * RemoteObjectInvocationHandler. Properties, the display string and constructors are all read
 * through that handler. getInvocationHandler prefers a handler stored with setInvocationHandler
 * and otherwise pulls it from the proxy held as the value. When neither exists, the lookups return
 * null.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.remoteproxy.client.RemoteObjectManagerSwingClient;
import com.obvelor.lisa.remoteproxy.common.RemoteConstructor;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectInvocationHandler;
import com.obvelor.lisa.remoteproxy.common.RemoteObjectProperty;
import com.obvelor.lisa.remoteproxy.common.RemoteProxyException;

import java.lang.reflect.Proxy;
import java.util.List;

public class RemoteProxyDynObject extends ComplexObj {

	private static final long serialVersionUID = -8982608979084827589L;
	private RemoteObjectInvocationHandler invocationHandler;
	/**
	 * Fixed at 2 and only ever read through getVersion.
	 */
	private int version = 2;
	
	public RemoteProxyDynObject(Class clazz, Object value) {
		super(clazz, value);
	}

	@Override
	public void setValue(Object value) {
		// Stored only once the check passes, so a rejected value is never set.
		// Null is accepted without the proxy check.
		if (value == null) {
			super.setValue(value);
			return;
		}
		// A value passes only if its class is a dynamic proxy class and that proxy's handler is a
		// RemoteObjectInvocationHandler.
		boolean isRemoteInvocationHandler = 
			Proxy.isProxyClass(value.getClass()) &&
			Proxy.getInvocationHandler(value) instanceof RemoteObjectInvocationHandler;
		
		if (!isRemoteInvocationHandler) {
			throw new RemoteProxyException("value isn't a remote proxy.");
		}
		super.setValue(value);
	}

	public RemoteObjectInvocationHandler getInvocationHandler() {
		if (invocationHandler != null) {
			// Every call that finds a stored handler attaches a newly built Swing client to it
			// before returning it.
			RemoteObjectManagerSwingClient remoteObjectClient = new RemoteObjectManagerSwingClient();
			invocationHandler.setRemoteObjectClient(remoteObjectClient);
			return invocationHandler;
		}
		Object javaProxyObject;
		try {
			javaProxyObject = getValue();
		} catch (DynExecEx e) {
			throw new RemoteProxyException(e);
		}
		if (javaProxyObject != null) {
			// The cast relies on the stored proxy having a remote handler, which setValue checks
			// for non-null values.
			return (RemoteObjectInvocationHandler)Proxy.getInvocationHandler(javaProxyObject);
		} 
		return null;
	}

	public void setInvocationHandler(
			RemoteObjectInvocationHandler invocationHandler) {
		this.invocationHandler = invocationHandler;
	}

	public RemoteObjectProperty[] getObjectProperties() {
		RemoteObjectInvocationHandler invocationHandler = getInvocationHandler();
		if (invocationHandler != null) {
			return invocationHandler.getObjectProperties();
		}
		return null;
	}

	public String toDisplayString() {
		RemoteObjectInvocationHandler invocationHandler = getInvocationHandler();
		if (invocationHandler != null) {
			return invocationHandler.toDisplayString();
		}
		return null;
	}

	public Ctor[] getAvailableConstructors() throws ClassNotFoundException {
		RemoteObjectInvocationHandler invocationHandler = getInvocationHandler();
		if (invocationHandler != null) {
			RemoteConstructor[] remoteConstructors = invocationHandler.getAvailableConstructors();
			for (int i = 0; i < remoteConstructors.length; i++) {
				// Each remote constructor is bound back to this object before the array is
				// returned as Ctor[].
				remoteConstructors[i].setForObj(this);
			}
			return remoteConstructors;
		}
		return null;
	}

	/**
	 * DisplayString,call(1),call(2), ...
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		// A null display string is appended as the text "null". With two calls the result reads
		// "display,call1,call2".
		buf.append(toDisplayString()).append(",");
		List callsList = getCalls();
		if (callsList == null) {
			buf.append("No calls.");
		} else {
			for (int i = 0; i < callsList.size(); i++) {
				Call call = (Call)callsList.get(i);
				buf.append(call.toString());
				// Puts commas only between calls, so no comma follows the last one.
				if (i+1 < callsList.size()) {
					buf.append(","); 
				}
			}
		}
		return buf.toString();
	}

	public int getVersion() {
		return version;
	}
	
}
