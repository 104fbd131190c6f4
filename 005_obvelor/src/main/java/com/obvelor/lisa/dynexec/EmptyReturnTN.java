package com.obvelor.lisa.dynexec;

import com.obvelor.util.javadoc.MethodDoc;

/**
 * A generic empty return node, basically just to tag the appropriate filtered information on each node in the tree.
 * This node is presented if some call that has a return isn't executed
 *
 */

class EmptyReturnTN extends CustomTreeNode {
  public EmptyReturnTN(String msg ){
    // Uses the same node type as a call result. The user object is the message string, not a
    // DynObject.
    super(6);
    this.setUserObject(msg);
    this.setAllowsChildren(false);
  }

  public String getToolTip(){
    CustomTreeNode call = (CustomTreeNode)this.getParent();
    Callable c = (Callable)call.getUserObject();
    MethodDoc md = c.getMethodInfo();
    return md.getReturnDoc();
  }

  public String toString(){
    String ts = (String)this.getUserObject();
    // Display text is capped at 20 characters, so a 25-character message shows only its first 20.
    if (ts.length() > 20) ts = ts.substring(0, 20);
    return ts;
  }

}
