/*
 * Tree leaf that shows the value a call returned as text and takes its tooltip from the return
 * documentation of the method held by its parent node.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.javadoc.MethodDoc;

/**
 * Simple tree node for the SimpleObj
 */
class SimpleReturnTN extends CustomTreeNode {

    /**
     * @param r the returned DynObject
     */
    public SimpleReturnTN(DynObject r) {
        super(6);
        String vs = "";
        try {
            // Primitive results go through makeString, so a byte of 65 shows as 'A' in quotes;
            // other results use String.valueOf, which shows null as "null".
            if (r.isPrimitive()) {
                vs = SimpleObj.makeString(r.getValue());
            } else {
                vs = String.valueOf(r.getValue());
            }
        } catch (DynExecEx dynExecEx) {
            vs = Strings.get("dynexec.exectreepanel.badfetch");
        }
        setUserObject(vs);

        setAllowsChildren(false);
    }

    public String getToolTip() {
        // get it from the parent
        CustomTreeNode call = (CustomTreeNode) this.getParent();
        // The parent node must hold a Callable as its user object, or this cast fails.
        Callable c = (Callable) call.getUserObject();
        MethodDoc md = c.getMethodInfo();
        return md.getReturnDoc();
    }

    public String toString() {
        String ts = (String) getUserObject();
        // Only the label is cut to its first 20 characters; the user object keeps the full text.
        if (ts.length() > 20) {
            ts = ts.substring(0, 20);
        }
        return ts;
    }

}
