/*
 * Forwards each call made on a dynamic proxy to a wrapped real object. It looks up a public method
 * with the same name and parameter types on that object's runtime class.
 */
package com.obvelor.lisa.remoteproxy.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class LocalObjectInvocationHandler implements InvocationHandler {
	private Object realObject;
	
	public LocalObjectInvocationHandler(Object realObject) {
		setRealObject(realObject);
	}
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// getMethod sees only public methods, including inherited ones; when none matches,
		// NoSuchMethodException propagates to the proxy caller.
		Method correspondingMethodOnLocalObject = realObject.getClass().getMethod(method.getName(), method.getParameterTypes());
		return correspondingMethodOnLocalObject.invoke(realObject, args);
	}
	public Object getRealObject() {
		return realObject;
	}
	public void setRealObject(Object realObject) {
		// The constructor goes through this setter, so a null object is refused at construction as
		// well.
		if (realObject == null) {
			throw new NullPointerException("realObject is null");
		}
		this.realObject = realObject;
	}
}
