package com.obvelor.util.helpers;

/**
 * Gives an object a human readable form, for messages and logs.
 */
public interface ToStringConverter {
	String toString(Object o);
}
