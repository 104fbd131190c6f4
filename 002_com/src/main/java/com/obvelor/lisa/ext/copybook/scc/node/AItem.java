package com.obvelor.lisa.ext.copybook.scc.node;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One data description entry: level number, optional name and its clauses. The clauses are kept by name
 * (picture, usage, occurs, occurs-min, depending-on, redefines, value, sign-position, sign-separate).
 */
public final class AItem extends Node {

    private final Token level;
    private String name;
    private final Map<String, String> clauses = new LinkedHashMap<>();

    public AItem(Token level) {
        this.level = level;
    }

    public Token getLevel() {
        return level;
    }

    public int getLevelNumber() {
        return Integer.parseInt(level.getText());
    }

    /** @return the data name, or null when the entry has none */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the clauses of the entry, by name, in the order they were written */
    public Map<String, String> getClauses() {
        return clauses;
    }

    @Override
    public void apply(Switch sw) {
        sw.caseAItem(this);
    }
}
