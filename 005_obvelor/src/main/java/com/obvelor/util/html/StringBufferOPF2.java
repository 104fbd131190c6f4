package com.obvelor.util.html;

import com.obvelor.util.ObjectPoolFactory;

/**
 * Reusable object factory. Every buffer starts with a capacity of 64.
 *
 */
class StringBufferOPF2 implements ObjectPoolFactory {
    public Object makePooledObject() throws Exception {
        return new StringBuffer(64);
    }

    public void resetForReuse(Object o) {
        StringBuffer sb = (StringBuffer) o;
        // Only the length is reset, so a reused buffer keeps any capacity it grew beyond 64.
        sb.setLength(0);
    }
}
