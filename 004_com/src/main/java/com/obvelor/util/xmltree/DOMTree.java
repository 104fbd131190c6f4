package com.obvelor.util.xmltree;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A tree view of a DOM document. Under a root node for the document sits the document element;
 * each element shows its attributes, then its child elements and non-blank text, in document
 * order. This class is also the anchor its icons are loaded from.
 */
public class DOMTree extends JTree {
    private final Document document;

    public DOMTree(Document document) {
        super(new DefaultTreeModel(new DefaultMutableTreeNode("XML Document")));
        this.document = document;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        if (document.getDocumentElement() != null)
            root.add(build(document.getDocumentElement()));
        ((DefaultTreeModel) getModel()).reload();
        setCellRenderer(new XMLTreeCellRenderer());
        expandRow(0);
    }

    public Document getDocument() {
        return document;
    }

    private static XMLMutableTreeNode build(Node element) {
        XMLMutableTreeNode node = new XMLMutableTreeNode(element, XMLMutableTreeNode.ELEMENT);
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; attrs != null && i < attrs.getLength(); i++)
            node.add(new XMLMutableTreeNode(attrs.item(i), XMLMutableTreeNode.ATTRIBUTE));
        NodeList kids = element.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            Node k = kids.item(i);
            if (k.getNodeType() == Node.ELEMENT_NODE)
                node.add(build(k));
            else if (k.getNodeType() == Node.CDATA_SECTION_NODE)
                node.add(new XMLMutableTreeNode(k, XMLMutableTreeNode.CDATA));
            else if (k.getNodeType() == Node.TEXT_NODE && k.getNodeValue().trim().length() > 0)
                node.add(new XMLMutableTreeNode(k, XMLMutableTreeNode.TEXT));
        }
        return node;
    }
}
