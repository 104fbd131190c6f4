/*
 * Renders each JTree cell as this one JLabel, choosing an icon by node kind and giving selected
 * rows an opaque yellow background. The node icons are loaded once, when the class initializes, as
 * images found relative to the DOMTree class. The folder and leaf icons are borrowed from a
 * DefaultTreeCellRenderer. Every call returns the same label, so text, icon and opacity persist
 * between cells unless overwritten.
 */
package com.obvelor.util.xmltree;

import com.obvelor.util.swing.SwingMisc;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class XMLTreeCellRenderer extends JLabel implements TreeCellRenderer {
   /**
    * Cached lazily: the first icon initializer resolves the class, and the later ones reuse it,
    * because static fields initialize in textual order.
    */
   static Class domTreeClass;
   private static ImageIcon mRoot = new ImageIcon(SwingMisc.loadImage(domTreeClass == null
         ? (domTreeClass = classForName("com.obvelor.util.xmltree.DOMTree")) : domTreeClass, "xml-root.gif"));
   private static ImageIcon mAttribute = new ImageIcon(SwingMisc.loadImage(domTreeClass == null
         ? (domTreeClass = classForName("com.obvelor.util.xmltree.DOMTree")) : domTreeClass, "node-attribute.gif"));
   private static ImageIcon mTag = new ImageIcon(SwingMisc.loadImage(domTreeClass == null
         ? (domTreeClass = classForName("com.obvelor.util.xmltree.DOMTree")) : domTreeClass, "node-tag.gif"));
   private static ImageIcon mElement = new ImageIcon(SwingMisc.loadImage(domTreeClass == null
         ? (domTreeClass = classForName("com.obvelor.util.xmltree.DOMTree")) : domTreeClass, "node-element.gif"));
   private static ImageIcon mText = new ImageIcon(SwingMisc.loadImage(domTreeClass == null
         ? (domTreeClass = classForName("com.obvelor.util.xmltree.DOMTree")) : domTreeClass, "node-text.gif"));
   private static Icon dNode = null;
   private static Icon dLeaf = null;

   static {
      // Runs after the icon fields above, since static initializers execute top to bottom.
      DefaultTreeCellRenderer r = new DefaultTreeCellRenderer();
      dNode = r.getOpenIcon();
      dLeaf = r.getLeafIcon();
   }

   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      if(selected) {
         setOpaque(true);
         setBackground(Color.yellow);
      } else {
         // Clearing opacity matters because the label is shared; otherwise a previously selected
         // row's yellow would paint here too.
         setOpaque(false);
      }
      if(value == null) {
         setIcon(dLeaf);
         setText("A null value was given to the tree...");
      } else if((value instanceof XMLMutableTreeNode)) {
         setText(value.toString());
         XMLMutableTreeNode mtn = (XMLMutableTreeNode)value;
         // A node whose parent has no parent, meaning a direct child of the top node, gets the
         // root icon ahead of any type check.
         if(mtn.getParent().getParent() == null)
            setIcon(mRoot);
         else if(mtn.getType() == 4)
            setIcon(mAttribute);
         else if(mtn.getType() == 3)
            setIcon(mElement);
         else if(mtn.getType() == 2 || mtn.getType() == 1)
            setIcon(mText);
         else
            setIcon(dLeaf);
      } else if((value instanceof DefaultMutableTreeNode)) {
         setText(value.toString());
         DefaultMutableTreeNode dtn = (DefaultMutableTreeNode)value;
         // Plain nodes use the true root, unlike the branch above.
         if(dtn.isRoot())
            setIcon(mRoot);
         else if(!dtn.isLeaf())
            setIcon(dNode);
         else
            setIcon(dLeaf);
      }
      return this;
   }

   // Loads a class by name; a missing class is reported as NoClassDefFoundError.
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException ex) {
         // initCause keeps the ClassNotFoundException attached as the error's cause.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
      }
   }
}
