/*
 * Receives a ScrollEvent each time its source reports a scroll.
 */
package com.obvelor.util.text;

public interface ScrollListener {
    public abstract void scroll(final ScrollEvent event);
}
