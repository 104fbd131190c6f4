package com.obvelor.lisaint.java;

/**
 * A program object that reports on its transaction: its integrator in XML form.
 *
 * @see JavaIntegrator#toXML()
 */
public interface HasLisaIntegrator {

	String getLisaIntegrator();
}
