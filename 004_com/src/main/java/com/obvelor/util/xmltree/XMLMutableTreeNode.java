package com.obvelor.util.xmltree;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Node;

/**
 * A tree node that stands for one DOM node: an element, an attribute, or a piece of text.
 */
public class XMLMutableTreeNode extends DefaultMutableTreeNode {
    public static final int TEXT = 1;
    public static final int CDATA = 2;
    public static final int ELEMENT = 3;
    public static final int ATTRIBUTE = 4;

    private final int type;

    /**
     * @param node the DOM node, kept as the user object
     * @param type one of TEXT, CDATA, ELEMENT, ATTRIBUTE
     */
    public XMLMutableTreeNode(Node node, int type) {
        super(node);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Node getNode() {
        return (Node) getUserObject();
    }

    /**
     * The element's name, <code>name="value"</code> for an attribute, or the trimmed text.
     */
    @Override
    public String toString() {
        Node n = getNode();
        if (type == ELEMENT)
            return n.getNodeName();
        if (type == ATTRIBUTE)
            return n.getNodeName() + "=\"" + n.getNodeValue() + "\"";
        return n.getNodeValue().trim();
    }
}
