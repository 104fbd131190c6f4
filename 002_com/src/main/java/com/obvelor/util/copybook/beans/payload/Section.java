package com.obvelor.util.copybook.beans.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * A named part of a payload and the copybooks mapped onto it.
 */
public class Section {

    private String name;
    private final List<Copybook> copybooks = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addCopybook(Copybook copybook) {
        copybooks.add(copybook);
    }

    public List<Copybook> getCopybooks() {
        return copybooks;
    }
}
