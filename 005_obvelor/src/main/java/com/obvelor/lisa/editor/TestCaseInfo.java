package com.obvelor.lisa.editor;

import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What an editor knows of the test case it edits: the test, its steps and the state of the run the
 * editor executes against.
 */
public class TestCaseInfo {

    private TestCase test;
    private TestExec ts;

    /**
     * @param test the loaded test case
     * @param ts the run to execute against; a new one for the test when null
     */
    public TestCaseInfo(TestCase test, TestExec ts) {
        this.test = test;
        this.ts = ts == null ? new TestExec(test, "Editor", null, 0, 0) : ts;
    }

    public TestCase getTestCase() {
        return test;
    }

    public TestExec getTestExec() {
        return ts;
    }

    /**
     * @return the step names, in the order of the test case document
     */
    public List getNodes() {
        List nodes = new ArrayList(test.getNodes().values());
        Collections.sort(nodes, new Comparator() {
            public int compare(Object a, Object b) {
                return ((TestNode) a).getOrdinal() - ((TestNode) b).getOrdinal();
            }
        });
        List names = new ArrayList(nodes.size());
        for (Iterator i = nodes.iterator(); i.hasNext();)
            names.add(((TestNode) i.next()).getName());
        return names;
    }

    /**
     * @return the state of the run: each key with its value as text
     */
    public ParameterList getAllStateVariables() {
        ParameterList pl = new ParameterList();
        for (Iterator i = ts.getAllState().entrySet().iterator(); i.hasNext();) {
            Map.Entry me = (Map.Entry) i.next();
            pl.addParameter(new Parameter(String.valueOf(me.getKey()), String.valueOf(me.getValue())));
        }
        return pl;
    }
}
