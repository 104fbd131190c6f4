package com.obvelor.lisa.ext.copybook.scc.node;

import java.util.List;

/**
 * Root of a parsed copybook: its data description entries in source order.
 */
public final class Start extends Node {

    private final List<AItem> items;

    public Start(List<AItem> items) {
        this.items = items;
    }

    public List<AItem> getItems() {
        return items;
    }

    @Override
    public void apply(Switch sw) {
        sw.caseStart(this);
    }
}
