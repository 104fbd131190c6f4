/*
 * Chooses the label text and icon for each row of the HTML tree. The icons are loaded once in the
 * static block, and the default Swing open and leaf icons are kept as fallbacks. A single renderer
 * instance is reused for every row, so each call resets opacity and, for the handled value types,
 * the text and icon.
 */
package com.obvelor.util.html;

import com.obvelor.util.swing.SwingMisc;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class HTMLTreeCellRenderer extends JLabel implements TreeCellRenderer
{
  /**
   * Loaded from resources next to this class through SwingMisc.loadImage.
   */
  private static ImageIcon mRoot, mAttribute, mTag, mText, mAttributeRoot;

  private static Icon dNode = null;
  private static Icon dLeaf = null;
  static
  {
    mRoot = new ImageIcon(SwingMisc.loadImage(HTMLTreeCellRenderer.class, "html-root.gif"));
    mAttribute = new ImageIcon(SwingMisc.loadImage(HTMLTreeCellRenderer.class, "node-attribute.gif"));
    mTag = new ImageIcon(SwingMisc.loadImage(HTMLTreeCellRenderer.class, "node-tag.gif"));
    mText = new ImageIcon(SwingMisc.loadImage(HTMLTreeCellRenderer.class, "node-text.gif"));
    mAttributeRoot = new ImageIcon(SwingMisc.loadImage(HTMLTreeCellRenderer.class, "node-attribute-root.gif"));

    // A throwaway default renderer only supplies the look-and-feel's open and leaf icons.
    DefaultTreeCellRenderer r = new DefaultTreeCellRenderer();
    dNode = r.getOpenIcon();
    dLeaf = r.getLeafIcon();
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
      boolean expanded, boolean leaf, int row, boolean hasFocus)
{
  // The label is opaque only while selected, so only the selected row paints its background.
  if (selected)
    setOpaque(true);
  else
    setOpaque(false);
    if (value == null)
    {
      setIcon(dLeaf);
      setText("A null value was given to the tree...");
    }
    else if (value instanceof HTMLTree.HTMLTreeNode)
    {
      // The text is the node's user-object label, for example "key=value" for an attribute.
      setText(value.toString());
      HTMLTree.HTMLTreeNode htn = (HTMLTree.HTMLTreeNode)value;
      // This name test runs before the type tests, so any node whose getName is "html" in any
      // case, including a text node of an HTML tag, gets the root icon.
      if (htn.getName().equalsIgnoreCase("HTML"))
        setIcon(mRoot);
      else
        if (value instanceof HTMLTree.AttributeTreeNode)
          setIcon(mAttribute);
        else
          if (value instanceof HTMLTree.TextTreeNode)
            setIcon(mText);
          else
            if (value instanceof HTMLTree.TagTreeNode)
              setIcon(mTag);
            else
              setIcon(dLeaf);
    }
    else if (value instanceof DefaultMutableTreeNode)
    {
      setText(value.toString());
      DefaultMutableTreeNode dtn = (DefaultMutableTreeNode)value;
      // For plain nodes, the tree root gets the root icon, Attributes groups get the group icon,
      // other branches get the open-folder icon and leaves get the leaf icon.
      if (dtn.isRoot())
        setIcon(mRoot);
      else if (dtn.getUserObject().toString().equals(HTMLTree.ATTRIBUTES))
        setIcon(mAttributeRoot);
      else if (!dtn.isLeaf())
        setIcon(dNode);
      else
        setIcon(dLeaf);
    }
    // Any other value type keeps the text and icon from the previously rendered row.
    return this;
  }
}
