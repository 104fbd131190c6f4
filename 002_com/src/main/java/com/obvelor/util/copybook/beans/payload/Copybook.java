package com.obvelor.util.copybook.beans.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one copybook read from payload bytes.
 */
public class Copybook {

    private String name;
    private final List<Field> fields = new ArrayList<>();

    public Copybook(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }
}
