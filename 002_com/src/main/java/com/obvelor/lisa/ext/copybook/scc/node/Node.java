package com.obvelor.lisa.ext.copybook.scc.node;

/**
 * A node of the copybook syntax tree.
 */
public abstract class Node {

    /**
     * Hands this node to the matching case method of the given switch.
     *
     * @param sw the visitor
     */
    public abstract void apply(Switch sw);
}
