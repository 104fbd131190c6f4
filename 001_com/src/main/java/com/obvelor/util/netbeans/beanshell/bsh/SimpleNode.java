package com.obvelor.util.netbeans.beanshell.bsh;

/**
 * The syntax tree of one BeanShell statement, as the BeanShell interpreter's parser built it.
 */
public class SimpleNode {

    private final Object node;

    SimpleNode(Object node) {
        this.node = node;
    }

    @Override
    public String toString() {
        return String.valueOf(node);
    }
}
