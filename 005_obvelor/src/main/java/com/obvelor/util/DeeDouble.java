package com.obvelor.util;

/**
 *
 * <p/>
 * Wraps a double primitive so that it may be used to pass a primitive as a reference.  This wrapper will
 * /not/ be thread safe.
 */
public class DeeDouble {

    /**
     * Starts at 0 and returns there on reset.
     */
    private double d;

    /**
     * Create a DeeDouble
     */
    public DeeDouble() {
        d = 0;
    }

    public void setValue(final double dd) {
        d = dd;
    }

    /**
     * Passing a null Double throws NullPointerException.
     */
    public void setValue(final Double dd) {
        d = dd.doubleValue();
    }

    public void addToValue(final double dd) {
        d += dd;
    }

    public void addToValue(final Double dd) {
        d += dd.doubleValue();
    }

    public double doubleValue() {
        return d;
    }

    public double getValue() {
        return d;
    }

    public Double getDouble() {
        return new Double(d);
    }

    public void reset() {
        d = 0;
    }

    @Override
    public String toString() {
        // Uses Java's double formatting, so 2 becomes "2.0".
        return d + "";
    }
}
