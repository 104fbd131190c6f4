package com.obvelor.util.copybook.beans.definition;

import java.util.ArrayList;
import java.util.List;

/**
 * A copybook definition: the top-level items of the copybook XML.
 */
public class CopybookDef {

    private String filename;
    private List<ItemDef> items;

    public String getFilename() {
        return filename;
    }

    public List<ItemDef> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * @return the first top-level item (the record), or null for an empty copybook
     */
    public ItemDef getRootNode() {
        return getItems().isEmpty() ? null : items.get(0);
    }
}
