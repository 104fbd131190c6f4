package com.obvelor.util.copybook.beans.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of one copybook item: an elementary item has a value, a group has fields. An occurrence of an
 * OCCURS item carries its index, from 1.
 */
public class Field {

    private String name;
    private Integer index;
    private String value;
    private List<Field> fields;

    public Field(String name, Integer index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public Integer getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<Field> getFields() {
        if (fields == null) {
            fields = new ArrayList<>();
        }
        return fields;
    }
}
