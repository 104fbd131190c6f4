package com.obvelor.util.cpdlg;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree that shows, as the tooltip of a package or entry node, its qualified name and the
 * class path element it comes from.
 */
public class ToolTipJTree extends JTree {

  public ToolTipJTree() {
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  public String getToolTipText(MouseEvent evt) {
    TreePath path = getPathForLocation(evt.getX(), evt.getY());
    if(path == null || !(path.getLastPathComponent() instanceof DefaultMutableTreeNode)) {
      return null;
    }
    Object user = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
    if(user instanceof PackageEntry) {
      PackageEntry pe = (PackageEntry)user;
      return pe.getQualifiedName() + " (" + pe.getSource() + ")";
    }
    if(user instanceof JavaPackage) {
      JavaPackage pkg = (JavaPackage)user;
      return pkg.getName() + " (" + pkg.getSource() + ")";
    }
    return null;
  }
}
