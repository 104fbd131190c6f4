package com.obvelor.lisa.ext.copybook.scc.node;

/**
 * Visitor over the copybook syntax tree.
 */
public interface Switch {

    void caseStart(Start node);

    void caseAItem(AItem node);
}
