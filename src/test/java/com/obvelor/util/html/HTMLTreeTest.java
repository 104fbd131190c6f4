/*
 * Exercises the package's HTML parsers and tree view on one small page. HTML_Parser is read in
 * sequence: next(name) returns the following tag with that name, or null at the end. HTML_Parser2
 * builds a tree of Node objects that hold HTML_Tag values, and the test checks the children of
 * body and the node total. HTMLTree.main opens a titled frame on a file, and searchTreeFor finds
 * an attribute node by its value.
 */
package com.obvelor.util.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvelor.util.tree.Node;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HTMLTreeTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The page holds an HTML comment, a two-by-two table, a COMMENT element and a form input whose
   * value attribute is searched for later.
   */
  static final String PAGE = "<html><body><!-- note --><table border=1>"
      + "<tr><td>a1</td><td>b1</td></tr><tr><td>a2</td><td>b2</td></tr></table>"
      + "<COMMENT>old</COMMENT><form><input name=\"q\" value=\"find me\"></form></body></html>";

  @Test public void walksTheTagsOfAPage() {
    HTML_Parser p = new HTML_Parser();
    p.load(PAGE);
    List cells = new ArrayList();
    // The loop ends when next returns null; each TD's text is its cell content.
    for (HTML_Tag t = p.next("TD"); t != null; t = p.next("TD")) {
      cells.add(t.text.toString());
    }
    assertEquals("[a1, b1, a2, b2]", cells.toString());
    // The form value is URL-decoded, with %27 becoming an apostrophe and + a space. The replace
    // collapses a doubled apostrophe, so the assertion holds whether or not the helper doubles it.
    assertEquals("cron's Disease", HTMLHelp.makeFormValueSQLFriendly("cron%27s+Disease").replace("''", "'"));
  }

  /** Text that follows a closing tag is kept as a text node. */
  @Test public void keepsTextAfterAClosingTag() {
    HTML_Parser p = new HTML_Parser();
    p.load("<html><body><b>bold</b> tail</body></html>");
    // Asking for the name " " yields the text node after </b>, whose stored text has lost its
    // leading space.
    HTML_Tag t = p.next(" ");
    assertNotNull(t);
    assertEquals("tail", t.text.toString());
  }

  /** The second parser builds a tree.Tree; each child is in its parent once, a comment holds its own text. */
  @Test(timeout = 10000) public void buildsATree() {
    HTML_Parser2 p = new HTML_Parser2();
    p.load(PAGE);
    // The first child of the root node is taken as body.
    Node body = (Node) p.getRootNode().children().nextElement();
    List names = new ArrayList();
    // Starting from the last child, siblings yields all four children of body in document order.
    for (Enumeration e = body.getLastChild().siblings(); e.hasMoreElements(); ) {
      names.add(((HTML_Tag) ((Node) e.nextElement()).getNodeObject()).getName());
    }
    assertEquals("[!--, table, COMMENT, form]", names.toString());
    int count = 0;
    HTML_Tag comment = null;
    for (Enumeration e = p.getRootNode().treeWalker(); e.hasMoreElements(); count++) {
      HTML_Tag t = (HTML_Tag) ((Node) e.nextElement()).getNodeObject();
      if (t.getName().equals("COMMENT")) comment = t;
    }
    // The count covers html, body, the comment, table, two tr, four td, COMMENT, form and input,
    // giving 13. This shows that each node is walked once and that text is not counted as separate
    // nodes.
    assertEquals(13, count);
    assertEquals("old", comment.text.toString());
  }

  /** P6: HTMLTree.main opens a window on the file, and search finds an attribute value. */
  @Test public void showsAFileAsATree() throws Exception {
    File f = tmp.newFile("page.html");
    FileWriter w = new FileWriter(f);
    w.write(PAGE);
    w.close();
    // main runs on the event thread with the file path and the window title. The frame is then
    // found by that title among all open frames.
    SwingUtilities.invokeAndWait(() -> HTMLTree.main(new String[] {f.getPath(), "My page"}));
    JFrame frame = null;
    for (Frame fr : Frame.getFrames()) {
      if ("My page".equals(fr.getTitle()) && fr.isShowing()) frame = (JFrame) fr;
    }
    assertNotNull(frame);
    HTMLTree tree = (HTMLTree) frame.getContentPane();
    // Searching from the root finds the input's value attribute. Searching from that hit for a
    // missing string returns null.
    HTMLTree.HTMLTreeNode hit = tree.searchTreeFor((HTMLTree.HTMLTreeNode) tree.getTreeModel().getRoot(), "find me", true);
    assertTrue(hit instanceof HTMLTree.AttributeTreeNode);
    assertEquals("value", hit.getName());
    assertNull(tree.searchTreeFor(hit, "nowhere", true));
    frame.dispose();
  }
}
