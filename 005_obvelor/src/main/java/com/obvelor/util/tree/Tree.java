/*
 * Holds a root Node and edits the nodes' public parent and sibling links directly: inserting
 * appends a node as its parent's last child, deleting unlinks it from its sibling list, and moving
 * and copying are built from these two steps. Depth, width and the ordinal path of a node come
 * from walking those links, either recursively downward or upward through parents. Most methods
 * expect non-null nodes.
 */
package com.obvelor.util.tree;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import org.apache.log4j.Category;

public class Tree {
  private static Category cat = Category.getInstance("com.obvelor.util.tree.Tree");

  public  Node       rootNode = null;

  public Tree(Node rootNode) {
    this.rootNode = rootNode;
  }

  public Node getRoot() {
    return rootNode;
  }

  public void destroy() {
    rootNode = null;
  }
   
  /**
   * Copies Source's data into Target, then builds a fresh node for each child, fills it
   * recursively and appends it to Target, so the copy keeps child order but shares the data
   * objects.
   */
  public void copySubTree(Node Source, Node Target) {
    Node curr = Source.firstChild;
    Node      _dummy = null;
    
     if (Target==null) return;
     Target.o = Source.o;

     if (curr==null) return; 

       while (curr!=null) {
         _dummy = new Node();
         copySubTree(curr, _dummy);
         insertSubTree(_dummy, Target);
         curr = curr.next;
       }
  }

  /**
   * Detaches Root with all its descendants; when Root has no previous sibling its parent's
   * firstChild moves to Root's next, so such a node must have a parent.
   */
  public void deleteSubTree(Node Root) {
    if (Root.next!=null) {
      Root.next.previous=Root.previous;
    }

    if (Root.previous!=null) {
      Root.previous.next=Root.next;
    } else {
      Root.parent.firstChild=Root.next;
    }

    Root.previous   = null;
    Root.parent     = null;
    Root.next       = null;
  }

  /**
   * Walks upward from Source and is true when Root is met, including when Source is Root; the
   * topmost node is compared after the loop, so a parentless Root is found too.
   */
  public static boolean isDecendantNode(Node Root, Node Source) {
    Node curr = Source;
    while (curr.parent!=null) {
      if (curr==Root) {
        break;
      }
      curr = curr.parent;
    }
    return (curr==Root);
  }

  /**
   * The parent is read before deleteSubTree clears it, and each child's next is saved before that
   * child is unlinked; the children are then appended, in order, after the parent's remaining
   * children.
   */
  public void deleteNode(Node Source) {
    Node Parent = Source.parent;
    if (!isDecendantNode(rootNode, Source)) return;
    deleteSubTree(Source);
    Node curr = Source.firstChild;
    Node next;
    while (curr!=null) {
      next=curr.next;
      deleteSubTree(curr);
      insertSubTree(curr, Parent);
      curr = next;
    }
  }

  public void insertSubTree(Node Root, Node Parent) {
    Root.parent = Parent;

    if (Parent.firstChild==null) {
      Parent.firstChild=Root;
      Root.previous=null;
      Root.next=null;
      return;
    }

    Node curr = Parent.getLastChild();
    Root.next=null;
    Root.previous=curr;
    curr.next=Root;
  }

  /**
   * On an empty tree the node becomes the root and Parent is ignored; in both cases firstChild is
   * cleared, so any children already on NewNode are dropped.
   */
  public void insert(Node NewNode, Node Parent) {
    if (rootNode==null) {
      rootNode = NewNode;
      NewNode.parent=null;
      NewNode.firstChild=null;
      NewNode.previous=null;
      NewNode.next=null;
    } else { // insert as last child of parent
      NewNode.parent=Parent;
      NewNode.next=null;
      NewNode.firstChild=null;
      if (Parent.firstChild==null) { // its the first child
         NewNode.previous=null;
         Parent.firstChild=NewNode;
      } else {
        Node curr = Parent.getLastChild();
        NewNode.previous=curr;
        curr.next=NewNode;
      }
    }
  }

  /**
   * Counts levels including Root: a leaf gives 1, and a root with one child that itself has one
   * child gives 3.
   */
  public int maxDepthOfSubTree(Node Root) {
    Node curr = Root.firstChild;
    int depth = 0;
    int total = 0;
    while (curr!=null) {
      depth=maxDepthOfSubTree(curr);
      if (depth>total) total=depth;
      curr=curr.next;
    }
    total++; // add in root of subtree
    return total;
  }

  public int depthFromRoot(Node Source) {
    int depth = 0;
    Node curr = Source;
    while (curr.parent!=null) {
      curr=curr.parent;
      depth++;
    }
    return depth;
  }

  /**
   * Fills 1-based positions from the node up to the root; for example, the second child of the
   * root's first child gives [1, 1, 2].
   */
  public int[] treePosition(Node n) {
    if (n!=null && isDecendantNode(rootNode, n)) {
      int[] ordinals = new int[depthFromRoot(n)+1];
      Node   curr = n;
      
      for (int i=depthFromRoot(n); i>0; i--) {
        ordinals[i] = curr.getPositionInParent();
        curr=curr.parent;
      }
      ordinals[0] = 1;
      return ordinals;
    } else {
      cat.debug("orinalLocation() with Node that is null or not in tree.");
      return null;
    }
  }

  /**
   * Counts visible leaves, where a leaf or collapsed node is 1; because the sum starts at 1, that
   * extra 1 is removed when any child adds to it, so two leaf children give 3 - 1 = 2.
   */
  public int maxWidthOfTree(Node Root) {
    Node curr  = Root.firstChild;
    int  width = 1;

    if (Root.collapsed) {
      return 1;
    }

    while (curr!=null) {
      width=width+maxWidthOfTree(curr);
      curr = curr.next;
    }

    if (width==1) {
      return width;
    } else {
      return width-1;
    }
  }

  public int numChildren(Node Root) {
    Node curr = Root.firstChild;
    int  nr = 0;
    while (curr!=null) {
      nr++;
      curr = curr.next;
    }
    return nr;
  }

  /**
   * Makes Source a sibling of Target under Target's parent, placing it before Target when Target
   * is first and Source was not, or when Source was last, and after Target otherwise; nothing
   * happens when Target is the root or lies inside Source's subtree.
   */
  public void moveSubTreeTo(Node Source, Node Target) {
    boolean first;
    boolean last;

    if (Target==rootNode)                    return;
    if (this.isDecendantNode(Source, Target)) return;
    first  = Source.previous==null;
    last   = Source.next==null;
    deleteSubTree(Source);
    Source.parent   = Target.parent;
    if ((Target.previous==null && !first) || last) {
      Source.previous = Target.previous;
      Source.next     = Target;
      Target.previous = Source;
      if (Source.previous==null) {
        Source.parent.firstChild = Source;
      } else {
        Source.previous.next = Source;
      }
    } else {
      Source.previous = Target;
      Source.next     = Target.next;
      Target.next     = Source;
      if (Source.next!=null) Source.next.previous = Source;
    }
  }

  public void dump(Node n, PrintWriter pw) {
    pw.print("Node: ");
    int loc[] = treePosition(n);
    for (int i=0; i<loc.length; i++) {
      pw.print(loc[i]);
      pw.print(".");
    }
    pw.print(": ");
    pw.println(n.getNodeObject().toString());

    Enumeration e = n.children();
    while (e.hasMoreElements()) {
      Node ch = (Node)e.nextElement();
      dump(ch, pw);
    }
  }

  public String toString() {
    StringWriter sw = new StringWriter();
    PrintWriter  pw = new PrintWriter(sw);
    if (rootNode==null) {
      pw.println("[Empty Tree]");
    } else {
      Enumeration e = rootNode.children();
      Node        c;
      while (e.hasMoreElements()) {
        c = (Node)e.nextElement();
        dump(c, pw);
      }
    }
    return sw.getBuffer().toString();
  }

  static void main(String args[]) {
    Node r, b1, b2, b3;
    Tree   tree = new Tree(r=new Node("Root Node"));

    b1 = new Node("Branch 1");
      b1.addChild(new Node("B1,L1"));
      b3 = new Node("SubBranch");
        b3.addChild(new Node("Deeper"));
      b1.addChild(b3);
      b1.addChild(new Node("B1,L2"));
    b2 = new Node("Branch 2");
      b2.addChild(new Node("B2, L1"));
      b2.addChild(new Node("B2, L2"));

    r.addChild(b1);
    r.addChild(b2);

    // test to string
    System.out.println(tree.toString());

    System.out.println("We'll Do Children of root first...");
    Enumeration e = tree.getRoot().children();
    while (e.hasMoreElements()) {
      System.out.println(e.nextElement().toString());
    }

    System.out.println("Now we'll do the whole tree...");
    e = tree.getRoot().treeWalker();
    while (e.hasMoreElements()) {
      System.out.println(e.nextElement().toString());
    }

    System.out.println("Done.");
    System.out.println();
  }
}
