package com.obvelor.lisa.dynexec;

/**
 * One property of an object, as the object state table shows and sets it.
 */
public interface DynObjectPropertyInfo {

	String getFieldName();

	String getTypeName();

	/**
	 * @return whether the value can be set from the table
	 */
	boolean isWriteable();

	/**
	 * @return the value when the object was first shown
	 */
	String getInitialValue();

	String getCurrentValue();

	/**
	 * @return whether the object has a setter for the property at all
	 */
	boolean hasWriteMethod();

	/**
	 * @return the setter call recorded for the property, or null
	 */
	Call getSetter();
}
