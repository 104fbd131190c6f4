package com.obvelor.lisa.editor;

import com.obvelor.lisa.test.TestNode;

/**
 * What an editor knows of the step it edits and of the test case around it.
 */
public class TestNodeInfo {

    private TestCaseInfo tci;
    private TestNode node;

    public TestNodeInfo(TestCaseInfo tci, TestNode node) {
        this.tci = tci;
        this.node = node;
    }

    public TestCaseInfo getTestCaseInfo() {
        return tci;
    }

    public TestNode getNode() {
        return node;
    }

    /**
     * @return the step's type: the class name it was made from
     */
    public String getType() {
        return node.getType() == null ? node.getClass().getName() : node.getType();
    }
}
