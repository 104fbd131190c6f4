package com.obvelor.util.copybook.beans.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * A payload mapped onto copybooks: its sections in order.
 */
public class Payload {

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public List<Section> getSections() {
        return sections;
    }
}
