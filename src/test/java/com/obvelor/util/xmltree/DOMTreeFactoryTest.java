/*
 * Builds a DOMTree from a parsed document and checks its caching, node structure and rendering.
 * createDOMTree must return the same tree for the same Document and a different one for another
 * Document. The model's root holds the document element. Its children are its attribute first,
 * then its child elements, and a CDATA section becomes a CDATA node.
 */
package com.obvelor.util.xmltree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class DOMTreeFactoryTest {

  private static Document parse(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void buildsAndCachesTheTreeOfADocument() throws Exception {
    Document doc = parse("<order id=\"7\"><item>pen</item><note><![CDATA[a<b]]></note>\n  </order>");
    DOMTree tree = DOMTreeFactory.createDOMTree(doc);
    assertSame(tree, DOMTreeFactory.createDOMTree(doc));
    assertNotSame(tree, DOMTreeFactory.createDOMTree(parse("<order/>")));

    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    XMLMutableTreeNode order = (XMLMutableTreeNode) root.getChildAt(0);
    assertEquals("order", order.toString());
    // The three children are the attribute id, item and note. The whitespace-only text before
    // </order> must not add a node.
    assertEquals(3, order.getChildCount());
    XMLMutableTreeNode id = (XMLMutableTreeNode) order.getChildAt(0);
    assertEquals(XMLMutableTreeNode.ATTRIBUTE, id.getType());
    // An attribute node shows itself as name="value".
    assertEquals("id=\"7\"", id.toString());
    XMLMutableTreeNode item = (XMLMutableTreeNode) order.getChildAt(1);
    assertEquals(XMLMutableTreeNode.ELEMENT, item.getType());
    // The element's text content becomes a child node that shows the text.
    assertEquals("pen", item.getChildAt(0).toString());
    XMLMutableTreeNode note = (XMLMutableTreeNode) order.getChildAt(2);
    assertEquals(XMLMutableTreeNode.CDATA, ((XMLMutableTreeNode) note.getChildAt(0)).getType());

    // the renderer gives each kind of node its icon
    JLabel cell = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, id, false, false, true, 2, false);
    assertEquals("id=\"7\"", cell.getText());
    assertNotNull(cell.getIcon());
  }
}
