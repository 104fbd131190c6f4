/*
 * Creates pooled StringBuffers with room for 64 characters and empties each one before it is
 * reused.
 */
package com.obvelor.util.html;

import com.obvelor.util.ObjectPoolFactory;

/**
 * Reusable object factory.
 *
 */
class StringBufferOPF implements ObjectPoolFactory {
	public Object makePooledObject() throws Exception {
		return new StringBuffer(64);
	}

	public void resetForReuse(Object o) {
		StringBuffer sb = (StringBuffer) o;
		// Resetting the length keeps any capacity the buffer has grown, so the next user avoids
		// reallocating.
		sb.setLength(0);
	}
}
