package com.obvelor.util.copybook.beans.definition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One item of a copybook definition: its attributes (level, name, picture, usage, position, storage-length, ...)
 * and its child items.
 */
public class ItemDef {

    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<ItemDef> children = new ArrayList<>();

    /**
     * @param name attribute name, for example <code>storage-length</code>
     * @return its value, or null when the item doesn't have it
     */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public List<ItemDef> getChildren() {
        return children;
    }
}
