/*
 * Wraps a Call as a tree node whose label is the call's display string and whose tooltip is its
 * javadoc HTML.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.util.javadoc.MethodDoc;

class CallTN extends CustomTreeNode {

    public CallTN(Call o) {
        super(o.isCallMade() ? 3 : 4);
        int type = 4;
        // Type is 3 for a completed call, 7 for one that threw, otherwise 4.
        if (o.isCallMade() && o.didCallThrowEx()) {
            type = 7;
        } else if (o.isCallMade()) {
            type = 3;
        }
        
        this.type = type;

        setUserObject(o);
        setAllowsChildren(true); // everybody can
    }

    public String getToolTip() {
        Callable c = (Callable) getUserObject();
        MethodDoc md = c.getMethodInfo();

        return md.getFullJavaDocHTML();
    }

    public String toString() {
        Call c = (Call) getUserObject();
        return c.toDisplayString();
    }
}
