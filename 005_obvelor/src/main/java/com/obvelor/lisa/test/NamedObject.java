package com.obvelor.lisa.test;

/**
 * An object with a name
 */
public interface NamedObject {

	/**
	 * Get the name for this object
	 * 
	 * @return the name
	 */
	String getName();
}
