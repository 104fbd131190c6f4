/*
 * Abstract Assertion subtype that adds nothing of its own.
 */
package com.obvelor.lisa.test;

public abstract class CheckResult extends Assertion {
}
