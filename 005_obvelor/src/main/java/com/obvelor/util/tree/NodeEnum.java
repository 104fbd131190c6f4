package com.obvelor.util.tree;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates Nodes in one of three modes: 0 the whole sibling list the node is in (itself
 * included), 1 a depth-first walk of the node's subtree (itself first), 2 the node's children.
 */
public class NodeEnum implements Enumeration {
  public static final int SIBLINGS = 0;
  public static final int TREE_WALK = 1;
  public static final int CHILDREN = 2;

  private Node start;
  private Node next;
  private int  mode;

  public NodeEnum(Node n, int mode) {
    this.start = n;
    this.mode = mode;
    if (mode == CHILDREN) {
      next = n.firstChild;
    } else if (mode == SIBLINGS) {
      next = n;
      while (next.previous != null) next = next.previous;
    } else {
      next = n;
    }
  }

  public boolean hasMoreElements() {
    return next != null;
  }

  public Object nextElement() {
    if (next == null) throw new NoSuchElementException();
    Node curr = next;
    if (mode != TREE_WALK) {
      next = curr.next;
    } else if (curr.firstChild != null) {
      next = curr.firstChild;
    } else {
      // climb until a node with a next sibling, but never above the start node
      Node up = curr;
      while (up != start && up.next == null) up = up.parent;
      next = (up == start) ? null : up.next;
    }
    return curr;
  }
}
