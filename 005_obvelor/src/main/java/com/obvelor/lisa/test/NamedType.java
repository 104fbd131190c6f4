package com.obvelor.lisa.test;

/**
 * A class that has a named typed that represents the class in
 * "common" language
 */
public interface NamedType {

	/**
	 * Get the name that this impl is used for
	 * 
	 * @return the name to use in user interface
	 * @throws Exception
	 *             if problem arises
	 */
	String getTypeName() throws Exception;
}
