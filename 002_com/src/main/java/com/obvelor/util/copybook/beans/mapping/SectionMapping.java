package com.obvelor.util.copybook.beans.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * A named section of a payload, mapped by groups of copybooks taken in order.
 */
public class SectionMapping {

    private String name;
    private List<List<CopybookMapping>> copybookGroups;

    public String getName() {
        return name;
    }

    public List<List<CopybookMapping>> getCopybookGroups() {
        if (copybookGroups == null) {
            copybookGroups = new ArrayList<>();
        }
        return copybookGroups;
    }
}
