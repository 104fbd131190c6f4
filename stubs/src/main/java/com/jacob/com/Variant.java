package com.jacob.com;

/**
 * Stand-in for JACOB's Variant (a COM VARIANT): holds one value returned by a COM call.
 */
public class Variant {

    private Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public String getString() {
        return (String) value;
    }

    public boolean getBoolean() {
        return ((Boolean) value).booleanValue();
    }

    public float getFloat() {
        return ((Number) value).floatValue();
    }
}
