/*
 * Wraps a scrolling JTree over a ClasspathFilter's current root and remembers the node last
 * selected. render must run before getTree, setCurrentEntry or any selection, since the tree is
 * only created there. If the filter re-renders later, this tree stays on the old, emptied root
 * until render is called again.
 */
package com.obvelor.util.cpdlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ClasspathTree extends JPanel {
  private ClasspathFilter filter;
  private ToolTipJTree tree;
  private DefaultMutableTreeNode currentNode;

  public ClasspathTree(ClasspathFilter filter) {
    super(new BorderLayout());
    this.filter = filter;
  }

  public void render() {
    // Each call makes a fresh tree and selection listener; expanding the root path shows the first
    // level at once.
    tree = new ToolTipJTree();
    tree.setModel(new DefaultTreeModel(filter.getTreeRoot()));
    tree.setEditable(false);
    tree.putClientProperty("JTree.lineStyle", "Angled");
    tree.addTreeSelectionListener(new TreeSelectionHandler());
    tree.expandPath(new TreePath(filter.getTreeRoot().getPath()));

    JScrollPane scroll = new JScrollPane(tree);
    scroll.setPreferredSize(new Dimension(450, 400));
    add(scroll, BorderLayout.CENTER);
  }

  /**
   * Searches the filter's root breadth-first for a PackageEntry whose qualified name equals entry,
   * then selects the first match and scrolls it into view. Returns false when render has not run
   * or when nothing matches.
   */
  public boolean setCurrentEntry(String entry) {
    if(tree == null) {
      return false;
    }
    DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

    Enumeration enumeration
               = filter.getTreeRoot().breadthFirstEnumeration();
    while(enumeration.hasMoreElements()) {
      DefaultMutableTreeNode tn
                = (DefaultMutableTreeNode)enumeration.nextElement();
      Object user = tn.getUserObject();
      if(user instanceof PackageEntry == false) {
        continue;
      }
      String s = ((PackageEntry)user).getQualifiedName();
      if(entry.equals(s)) {
        TreeNode[] nodes = model.getPathToRoot(tn);
        TreePath path = new TreePath(nodes);
        tree.getSelectionModel().setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return true;
      }
    }
    return false;
  }

  public JTree getTree() {
    return tree;
  }

  public PackageEntry getCurrentJavaClass() {
    // Null unless the selected node holds a PackageEntry, so selecting the root or a package node
    // yields null.
    if(currentNode != null) {
      Object userObject = currentNode.getUserObject();
      if(userObject != null && userObject instanceof PackageEntry) {
        return (PackageEntry)userObject;
      }
    }
    return null;
  }

  private class TreeSelectionHandler implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent e) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
      // When the selection is cleared, currentNode is reset to null.
      if(node == null) { currentNode = null; return; }

      currentNode = node;
    }
  }
}
