/*
 * Tree node holding a DynObject, a type code and a fixed label, from which its editability and
 * tooltip follow. Tooltips come from the value class's Javadoc (type 0) or the parent call's
 * parameter or return doc (types 5 and 6); otherwise the label is used, including when any lookup
 * throws.
 */
package com.obvelor.lisa.dynexec;

import com.obvelor.util.javadoc.ClassDoc;
import com.obvelor.util.javadoc.MethodDoc;

import java.util.Enumeration;

/**
 * A generic node, basicly just to tag the appropriate filtered information on each node in the tree.
 *
 */

class DynObjectTN extends CustomTreeNode {
  private String toString = null;

  public DynObjectTN(DynObject o, boolean hasChildren, int type, String toString){
    super(type);
    this.setUserObject(o);
    this.setAllowsChildren(hasChildren);
    this.toString = toString;
  }

  public boolean isEditable(){
    // Return nodes holding a SimpleObj are the only ones reported as not editable.
    if (this.getType() == TYPE_RETURN && (DynObject)getUserObject() instanceof SimpleObj){
      return false;
    }
    return true;
  }

  public String getToolTip(){
    try{
    switch(this.getType()){
      case 0:
        DynObject d = (DynObject)this.getUserObject();
        ClassDoc cd = null;
        try {
          cd = new ClassDoc(d.getValueClass());
        } catch (ClassNotFoundException e) {
          break;
        }
        return cd.getFullJavaDocHTML() ;
      case 5:
        CustomTreeNode call = (CustomTreeNode)this.getParent();
        Callable c = (Callable)call.getUserObject();
        Enumeration kids = call.children();
        // Parameter nodes are added to a call node first and in order, so counting the preceding
        // siblings gives the parameter position; for example, the third child yields index 2.
        int index = 0;
        while (kids.hasMoreElements()){
          CustomTreeNode child = (CustomTreeNode)kids.nextElement();
          if (child == this) break;
          index++;
        }
        MethodDoc md = c.getMethodInfo();
        String msg = md.getParamDoc(index);
        if (msg != null) return msg;
      // With no parameter doc, control falls into this case and shows the call's return doc
      // instead.
      case 6:
        call = (CustomTreeNode)this.getParent();
        if (! (call.getUserObject() instanceof Callable)) return null;
        c = (Callable)call.getUserObject();
        md = c.getMethodInfo();
        return md.getReturnDoc();
    }
    } catch (Throwable tw){
      ExecutionTreePanel.cat.debug("Problem with tooltip: " + tw.getMessage(), tw);
    }
    return toString;
  }

  public String toString(){
    return toString;
  }

}
