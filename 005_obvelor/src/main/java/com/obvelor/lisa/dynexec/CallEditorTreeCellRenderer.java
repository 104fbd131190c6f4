package com.obvelor.lisa.dynexec;

import com.obvelor.lisa.resources.ResourceLoader;
import com.obvelor.lisa.resources.Strings;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 *  CallEditorTreeCellRenderer formats the nodes display in the call editor's
 *  result tree
 *
 */
class CallEditorTreeCellRenderer extends JLabel implements TreeCellRenderer {
    /**
     * Each icon path is looked up by key, and "doc.gif" is the fallback when the key has no entry.
     * The icons load once, when the class is loaded.
     */
    private static ImageIcon mExed = new ImageIcon(ResourceLoader.loadImage
        (Strings.get("icon.call-method-exed", "doc.gif")));

    private static ImageIcon mUnexed = new ImageIcon(ResourceLoader.loadImage
        (Strings.get("icon.call-method-unexed", "doc.gif")));

    private static ImageIcon nRoot = new ImageIcon(ResourceLoader.loadImage
        (Strings.get("icon.call-root", "doc.gif")));

    private static ImageIcon mParam = new ImageIcon(ResourceLoader.loadImage
        (Strings.get("icon.call-parameter", "doc.gif")));

    private static ImageIcon mReturn = new ImageIcon(ResourceLoader.loadImage
        (Strings.get("icon.call-return", "doc.gif")));

    private static ImageIcon mConstructorExed = new ImageIcon
        (ResourceLoader.loadImage
            (Strings.get("icon.call-constructor-exed", "doc.gif")));

    private static ImageIcon mConstructorUnExed = new ImageIcon
        (ResourceLoader.loadImage
            (Strings.get("icon.call-constructor-unexed", "doc.gif")));

    private static ImageIcon mFailed = new ImageIcon
        (ResourceLoader.loadImage
            (Strings.get("icon.call-method-failed", "doc.gif")));

    /**
     *  the color with which to paint the tree nodes
     */
    public static Color FOREGROUND = Color.black;
    public static Color DEFFOREGROUND = Color.black;
    public static Color RED = Color.red;

    /**
     * Plain DefaultMutableTreeNode values use these look-and-feel defaults, so those nodes match a
     * standard tree.
     */
    private static Icon dNode = null;
    private static Icon dLeaf = null;

    static {
        DefaultTreeCellRenderer r = new DefaultTreeCellRenderer();

        dNode = r.getOpenIcon();
        dLeaf = r.getLeafIcon();
        DEFFOREGROUND = r.getForeground();
        // FOREGROUND is shared static state. It starts at the default renderer's colour, not
        // Color.black.
        FOREGROUND = DEFFOREGROUND;
    }


    /*
     *  ====================================================================
     *  public Component getTreeCellRendererComponent( JTree tree,
     *      Object value, boolean sel, boolean expanded, boolean leaf,
     *      int row, boolean hasFocus )
     *
     * @param   tree - the  parent of the node in question
     * @param   value - the node to render
     * @param   sel -  true if selected
     * @param   expanded - true for user expanded node
     * @param   leaf - true for leaf node
     * @param   row - index in model of the value
     * @param   hasFocus - inidication of focus
     * @return  Component
     *  ====================================================================
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, 
        boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // A JLabel paints its background only when opaque, so only selected rows get a filled
        // background.
        if (sel) {
            setOpaque(true);
        } else {
            setOpaque(false);
        }

        if (null == value) {
            setIcon(dLeaf);
            setText(Strings.get("dynexec.exectreepanel.nullvalgiven"));
        } else if (value instanceof CustomTreeNode) {
            setText(value.toString());

            CustomTreeNode dn = (CustomTreeNode) value;

            // The type codes map as follows: 0 root, 1/2 constructor executed/unexecuted, 3/4
            // method executed/unexecuted, 7 failed (red), 5 parameter. Any other code draws as a
            // return value.
            if (dn.getType() == CustomTreeNode.TYPE_ROOT) {
                setIcon(nRoot);
                FOREGROUND = DEFFOREGROUND;
            } else if (dn.getType() == CustomTreeNode.TYPE_METHODEXECED) {
                setIcon(mExed);
                FOREGROUND = DEFFOREGROUND;
            } else if (dn.getType() == CustomTreeNode.TYPE_METHODNONEXECED) {
                setIcon(mUnexed);
                FOREGROUND = DEFFOREGROUND;
            } else if (dn.getType() == CustomTreeNode.TYPE_METHODFAILEDEXED) {
                setIcon(mFailed);
                FOREGROUND = RED;
            } else if (dn.getType() == CustomTreeNode.TYPE_PARAMETER) {
                // Parameter nodes leave FOREGROUND as the previous node set it.
                setIcon(mParam);
            } else if (dn.getType() == CustomTreeNode.TYPE_CONSTRUCTOREXECED) {
                setIcon(mConstructorExed);
                FOREGROUND = DEFFOREGROUND;
            } else if (dn.getType() == CustomTreeNode.TYPE_CONSTRUCTORUNEXECED) {
                setIcon(mConstructorUnExed);
                FOREGROUND = DEFFOREGROUND;
            } else {
                setIcon(mReturn);
                // The parent call node of a return value decides its colour. A failed call
                // paints it red and replaces the result text with the failure message.
                FOREGROUND = DEFFOREGROUND;
                Object parent = dn.getParent();
                if (parent instanceof CustomTreeNode && ((CustomTreeNode) parent).getType() == CustomTreeNode.TYPE_METHODFAILEDEXED) {
                    FOREGROUND = RED;
                    setText(Strings.get("dynexec.exectreepanel.return.callfailed"));
                }
            }

            // Only CustomTreeNode values set the colour. Other values keep whatever foreground the
            // last render left on this label.
            setForeground(FOREGROUND);

        } else if (value instanceof DefaultMutableTreeNode) {
            setText(value.toString());

            DefaultMutableTreeNode dtn = (DefaultMutableTreeNode) value;

            // The root gets the root icon, inner nodes the default open icon, and leaves the
            // return icon.
            if (dtn.isRoot()) {
                setIcon(nRoot);
            } else if (!dtn.isLeaf()) {
                setIcon(dNode);
            } else {
                setIcon(mReturn);
            }
        }

        // The same label is returned for every cell, so each call must set every property it
        // relies on.
        return this;
    }
}
