package com.obvelor.lisa.remoteproxy.common;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Describes a public method or constructor of a remote object by type names only, so it can be
 * sent to a JVM that lacks the classes. Classes are loaded on first use, through the thread's
 * context class loader.
 */
public class RemoteObjectAvailableCall implements Serializable {

	private static final long serialVersionUID = -5129086419660270917L;

	private static final String[] PRIMITIVE_NAMES = { "boolean", "byte", "char", "short", "int", "long", "float", "double", "void" };
	private static final Class[] PRIMITIVES = { Boolean.TYPE, Byte.TYPE, Character.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE, Void.TYPE };
	private static final Class[] WRAPPERS = { Boolean.class, Byte.class, Character.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Void.class };

	private String methodName;
	private String[] actualParameterTypeNames;
	private String actualReturnClassName;
	private boolean constructor;

	private transient Class[] actualParameterTypes;

	public RemoteObjectAvailableCall(Method method) {
		methodName = method.getName();
		actualParameterTypeNames = namesOf(method.getParameterTypes());
		actualReturnClassName = method.getReturnType().getName();
	}

	/**
	 * A constructor is named after its class, which is also its return class.
	 */
	public RemoteObjectAvailableCall(Constructor ctor) {
		methodName = ctor.getName();
		actualParameterTypeNames = namesOf(ctor.getParameterTypes());
		actualReturnClassName = ctor.getDeclaringClass().getName();
		constructor = true;
	}

	private static String[] namesOf(Class[] classes) {
		String[] names = new String[classes.length];
		for (int i = 0; i < classes.length; i++)
			names[i] = classes[i].getName();
		return names;
	}

	public boolean isConstructor() {
		return constructor;
	}

	public void setConstructor(boolean constructor) {
		this.constructor = constructor;
	}

	public String getMethodName() {
		return methodName;
	}

	public int getNumParameters() {
		return actualParameterTypeNames.length;
	}

	public String[] getActualParameterTypeNames() {
		return actualParameterTypeNames;
	}

	public String getActualParameterTypeName(int index) {
		return actualParameterTypeNames[index];
	}

	public String getActualReturnClassName() {
		return actualReturnClassName;
	}

	/**
	 * The declared parameter types, primitives included.
	 *
	 * @throws RemoteProxyException if a type cannot be loaded here
	 */
	public Class[] getActualParameterTypes() {
		if (actualParameterTypes == null) {
			Class[] types = new Class[actualParameterTypeNames.length];
			for (int i = 0; i < types.length; i++)
				types[i] = loadType(actualParameterTypeNames[i]);
			actualParameterTypes = types;
		}
		return actualParameterTypes;
	}

	public Class getActualParameterType(int index) {
		return getActualParameterTypes()[index];
	}

	/**
	 * The parameter type with a primitive replaced by its wrapper class.
	 */
	public Class getParameterType(int index) {
		Class c = getActualParameterType(index);
		for (int i = 0; i < PRIMITIVES.length; i++)
			if (PRIMITIVES[i] == c)
				return WRAPPERS[i];
		return c;
	}

	public RemoteObjectExecuteCall makeExecutableCall() {
		return new RemoteObjectExecuteCall(this);
	}

	private static Class loadType(String name) {
		for (int i = 0; i < PRIMITIVE_NAMES.length; i++)
			if (PRIMITIVE_NAMES[i].equals(name))
				return PRIMITIVES[i];
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null)
			cl = RemoteObjectAvailableCall.class.getClassLoader();
		try {
			return Class.forName(name, false, cl);
		} catch (ClassNotFoundException e) {
			throw new RemoteProxyException("Couldn't load parameter type, typeName=" + name, e);
		}
	}
}
