/*
 * Represents one tree node whose children form a doubly linked list: the parent points only at its
 * first child, and siblings link through next and previous, so finding the last child or a node's
 * position means walking that list. It also acts as its own pool factory, building empty nodes and
 * clearing returned ones with reset. The Tree class edits these same public links directly.
 */
package com.obvelor.util.tree;

import com.obvelor.util.ObjectPoolFactory;

import java.util.Enumeration;

import org.apache.log4j.Category;

public class Node implements ObjectPoolFactory {
  private static Category cat = Category.getInstance("com.obvelor.util.tree.Node");

  public  Node       parent;
  public  Node       firstChild;
  public  Node       previous;
  public  Node       next;
  public  boolean    collapsed;
  public  Object     o;

  /**
   * ObjectPoolFactory method, creates a fresh node for the pool
   */
  public Object makePooledObject() throws Exception {
    return new Node((Object)null);
  }

  public void resetForReuse(Object o) {
    ((Node)o).reset();
  }

  /**
   * Used for construction by ObjectPoolFactory
   */
  public Node() {
    reset();
  }

  public Node(Object nodeObject) {
    reset();
    setNodeData(nodeObject);
  }

  public void reset() {
    o          = null;
    collapsed  = false;
    parent     = null;
    firstChild = null;
    next       = null;
    previous   = null;
  }

  public void    setNodeData (Object  nodeObject ) { o = nodeObject; }
  public Object  getNodeObject(                  ) { return o;       }
  public boolean hasChildren (                   ) { return firstChild != null; }

  public Node getParent() {
    return parent;
  }
  
  public Node nextSibling() {
    return next;
  }

  public Node prevSibling() {
    return previous;
  }
  
  public Node getFirstChild() {
    return firstChild;
  }
  
  /**
   * Walks the sibling chain from the first child, so the cost grows with the number of children.
   */
  public Node getLastChild() {
    Node curr = firstChild;
    if (curr==null) return null;
    while (curr.next!=null) curr=curr.next;
    return curr;
  }

  /**
   * Needs a non-null parent, and returns -1 when this node cannot be reached from its parent's
   * first child, for example after it has been unlinked.
   */
  public int getPositionInParent() {
    // position is 1 based
    Node curr = parent.firstChild;
    int count = 0;
    while (curr!=null) {
      count++;
      if (curr==this) return count;
      curr = curr.next;
    }
    cat.debug("Whoops, I can't find this node in my parent list.");
    return -1;
  }
  
  /**
   * Appends at the end of the list, overwriting any old sibling links of ch while keeping its own
   * children, so ch should be removed from a former parent first.
   */
  public void addChild(Node ch) {
    ch.parent = this;
    if (firstChild==null) {
      ch.next        = null;
      ch.previous    = null;
      this.firstChild  = ch;
    } else {
      Node curr        = this.getLastChild();
      ch.previous    = curr;
      curr.next      = ch;
      ch.next        = null;
    }
  }
  
  /**
   * Only the neighbours are relinked; ch keeps its parent, next and previous fields, and a node
   * that is not in this list is ignored.
   */
  public void removeChild(Node ch) {
    if (ch==this.firstChild) {
      this.firstChild = this.firstChild.next;
      if (this.firstChild!=null) this.firstChild.previous = null;
    } else {
      Node n = this.firstChild;
      while (n!=null) {
        if (n==ch) {
          n.previous.next=n.next;
          if (n.next!=null) n.next.previous=n.previous;
          return;
        }
        n = n.next;
      }
    }
  }
  
  public Enumeration children() {
    return new NodeEnum(this, 2);
  }
  
  public Enumeration siblings() {
    return new NodeEnum(this, 0);
  }

  public Enumeration treeWalker() {
    return new NodeEnum(this, 1);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(64);
    sb.append("Node with data: " + (o == null ? "n/a" : o.toString()));
    return sb.toString();
  }
}
