package com.obvelor.util.copybook.beans.mapping;

/**
 * A condition of a payload mapping: with source <code>payload</code> the payload must contain the value; with
 * source <code>argument</code>, <code>attribute</code> or <code>metadata</code> the entry named key must equal it.
 */
public class Criterion {

    private String source;
    private String key;
    private String value;

    public String getSource() {
        return source;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
