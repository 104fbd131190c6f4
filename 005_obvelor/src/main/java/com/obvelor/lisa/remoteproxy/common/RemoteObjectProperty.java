package com.obvelor.lisa.remoteproxy.common;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A property value structure for containing the property name, property value and property class names.
 * RemoteObjectProperties represent the property-get methods of a real Java object that are public, 
 * not static, declared by a class whose name starts with "java", have no parameters and have a 
 * return type.
 * @see RemoteObjectInvocationHandler 
 * @see RemoteObjectManager 
 */
public class RemoteObjectProperty implements Serializable {
	private static final Logger logger = Logger
			.getLogger(RemoteObjectProperty.class);
	private static final long serialVersionUID = -4414041541791775470L;
	private int version = 1;
	private String propertyName;
	private String propertyValue;
	private String propertyClassName;
	
	/**
	 * Creates a new instance of type <TT>RemoteObjectProperty</TT>.
	 */
	public RemoteObjectProperty(String propertyName, String propertyValue,
			String propertyClassName) {
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
		this.propertyClassName = propertyClassName;
	}

	/**
	 * This method retrieves property names, property class names, and property values for a
	 * real object by invoking its property-get methods.
	 * @param object A real object to access properties on.
	 * @return A list of the properties associated with an object.
	 */
	public static RemoteObjectProperty[] getProperties(Object object) {
		if (object == null)
			return null;
		RemoteObjectPropertyLogic logic = new RemoteObjectPropertyLogic();
		List propertyList = new ArrayList(50);
		Method[] methods = object.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (logic.isProperty(object, methods[i])) {
				try {
					String propertyName = logic.getPropertyName(methods[i]);
					String propertyClassName = methods[i].getReturnType()
							.getName();
					methods[i].setAccessible(true);
					MethodInvocationRunnable runnable = new MethodInvocationRunnable(
							methods[i], object, null);
					runnable.run();
					Object returnValue = runnable.getReturnValue();
					
					// Return value as an XML-safe string.
					String propertyValue = returnValue != null ? RemoteObjectUtils.toSafeXMLString(returnValue.toString()) : "null";
					RemoteObjectProperty property = new RemoteObjectProperty(
							propertyName, propertyValue, propertyClassName);
					propertyList.add(property);
				} catch (Exception e) {
					logger.error("An unexpected exception occurred.", e);
				}
			}
		}
		RemoteObjectProperty[] properties = new RemoteObjectProperty[propertyList
				.size()];
		return (RemoteObjectProperty[]) propertyList.toArray(properties);
	}
	
	/**
	 * Gets the name of this property.
	 * @return The property name.
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Gets the value of this property.  If the property method threw an exception, 
	 * the value is the exception's <TT>Class.getName()</TT> + ": " + its message.
	 * @return The property value.
	 */
	public String getPropertyValue() {
		return propertyValue;
	}

	/**
	 * Gets the name of the class that represents this property's value (e.g., "java.lang.String").
	 * @return The property's class name.
	 */
	public String getPropertyClassName() {
		return propertyClassName;
	}
	
	public int getVersion() {
		return version;
	}

	/**
	 * Contains the logic for detecting what is a property method and what isn't:
	 * <ul>
	 * <li>
	 * The method is public.
	 * </li>
	 * <li>
	 * The method is not static.
	 * </li>
	 * <li>
	 * The method is declared on a class whose name begins with "java".
	 * </li>
	 * <li>
	 * The method accepts no parameters.
	 * </li>
	 * <li>
	 * The method returns a non-null type.
	 * </li>
	 * <li>
	 * The method name starts with "get," "has," or "is."
	 * </li>
	 * </ul>
	 */
	public static class RemoteObjectPropertyLogic {
		/**
		 * Returns <TT>true</TT> if the parent object is not <TT>null</TT> and the specified 
		 * method is a property, e.g., has no parameters.
		 * @param object The parent object that the property method is going to be evaluated on.
		 * @param method The method candidate that will be checked for correctness.
		 * @return <TT>true</TT> if the method qualifies as a property; <TT>false</TT> otherwise.
		 */
		public boolean isProperty(Object object, Method method) {
			if (object == null)
				return false;
			
			int modifiers = method.getModifiers();
			String declaringClassName = method.getDeclaringClass().getName();
			return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)
					&& method.getParameterTypes().length == 0
					&& method.getReturnType() != null
					&& getPropertyName(method) != null
					&& declaringClassName.startsWith("java");
		}

		/**
		 * Returns the property name for the given property getter.  The name is derived
		 * by getting the remainder of the substring following the "get," "has," or "is"
		 * prefix, with its first character in lower case.
		 * @param method The method to get the property name from.
		 * @return The property name, or <TT>null</TT> if the method has none of the prefixes
		 * or nothing follows the prefix.
		 */
		public String getPropertyName(Method method) {
			String propertyName = null;
			String methodName = method.getName();
			if (methodName.startsWith("get") || (methodName.startsWith("has") && !methodName.equals("hashCode")))
				propertyName = methodName.substring(3);
			else if (methodName.startsWith("is"))
				propertyName = methodName.substring(2);
			if (propertyName != null && propertyName.length() == 0)
				propertyName = null;
			if (propertyName != null && propertyName.length() > 0) {
				StringBuffer buf = new StringBuffer(propertyName);
				buf.setCharAt(0, Character.toLowerCase(buf.charAt(0)));
				propertyName = buf.toString();
			}
			return propertyName;
		}
	}

	/**
	 * Invokes a method on an object and keeps its return value. If the method throws, 
	 * the return value is the exception's class name and message.
	 */
	public static class MethodInvocationRunnable implements Runnable {
		private static final Logger logger = Logger
				.getLogger(MethodInvocationRunnable.class);
		private Object returnValue;
		private Method method;
		private Object object;
		private Object[] args;
		
		public MethodInvocationRunnable(Method method, Object object,
				Object[] args) {
			this.method = method;
			this.object = object;
			this.args = args;
		}

		/**
		 * Invokes the method associated with this object.
		 */
		public void run() {
			try {
				this.returnValue = method.invoke(object, args);
			} catch (InvocationTargetException ite) {
				if (!method.getName().equals("getLocationOnScreen"))
					logger.debug("An unexpected exception occurred during method invocation, method=" + method, ite);
				Throwable targetException = ite.getTargetException();
				if (targetException != null)
					this.returnValue = targetException.getClass().getName()
							+ ": " + targetException.getMessage();
			} catch (IllegalAccessException iae) {
				logger.error("An unexpected exception occurred because a method is not accessible, method="
						+ method, iae);
			}
		}

		/**
		 * Fetches this runnable object's return value (valid only after a run).
		 * @return The return value of this method runnable.
		 */
		public Object getReturnValue() {
			return returnValue;
		}
	}
}
