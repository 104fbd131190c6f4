/*
 * Tree node that wraps a Ctor. Its node type is fixed at construction from whether the call had
 * been made. Its tooltip is the full JavaDoc HTML when method info exists, and its label is the
 * constructor's display string.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.util.javadoc.MethodDoc;

class CtorTN extends CustomTreeNode {
	    
    public CtorTN(Ctor o) {
		super(o.isCallMade() ? TYPE_CONSTRUCTOREXECED : TYPE_CONSTRUCTORUNEXECED);
        setUserObject(o);
        setAllowsChildren(true); // to account for params
	}

	public String getToolTip() {
        Callable c = (Callable) getUserObject();
        MethodDoc md = c.getMethodInfo();
        if (md != null)
            return(md.getFullJavaDocHTML());
        
        return(null);
	}

	public String toString() {
        Ctor c = (Ctor) getUserObject();
		return( c.toDisplayString());
	}
}
