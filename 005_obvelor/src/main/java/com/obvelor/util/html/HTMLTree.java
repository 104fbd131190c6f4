/*
 * Shows a parsed HTML document as a fully expanded Swing tree and lets the user search it. The
 * constructor hands the parser to init, which makes a root node for the parser's current tag and
 * recursively adds a node per child tag through insertChildren and getTagTreeNode. Each tag node
 * first holds an Attributes group of attribute nodes and a text node, then its child tags.
 * Menu-shortcut+F asks for a string and F3 repeats it, both through doSearch, which keeps the last
 * string and hit in fields so the next search starts after the previous hit. main displays a
 * sample page or a file.
 */
package com.obvelor.util.html;

import com.obvelor.util.swing.SimpleSearchDialog;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Category;

public class HTMLTree extends JPanel
{
  protected static Category cat = Category.getInstance("com.obvelor.lisa.util.html.HTMLTree");

  public static final int TAG_NODE = 0;
  public static final int ATTRIB_NODE = 1;
  public static final int TEXT_NODE = 2;

  /**
   * Display names indexed by the TAG_NODE, ATTRIB_NODE and TEXT_NODE values that getType returns.
   */
  public static final String[] types = {"Tag", "Attribute", "Text"};
  /**
   * User object of each attribute grouping node; the cell renderer compares against it to pick the
   * group icon.
   */
  public static final String ATTRIBUTES = "Attributes";

  private JTree tree;

  private DefaultTreeModel treeModel;

  /**
   * Stays null when the parser had nothing to show, which findTreeNodeFor checks for.
   */
  private TagTreeNode root;

  private HTML_Parser p;

  /**
   * String of the last successful search, reused by F3.
   */
  private String lastSearch = null;

  /**
   * Node of the last hit; F3 searches after it, and a miss sets it to null so the next F3 opens
   * the dialog again.
   */
  private HTMLTreeNode lastFind = null;

  /**
   * Interface for all nodes
   */
  public interface HTMLTreeNode
  {
    HTML_Tag getTag();
    int getType();
    String getName();
  }

  /**
   * Attribute node class
   */
  public class AttributeTreeNode extends DefaultMutableTreeNode implements HTMLTreeNode
  {
    /**
     * The tag that owns this attribute; the label shown in the tree is the userObject, not these
     * fields.
     */
    HTML_Tag t;
    String attrib;
    String value;

    public AttributeTreeNode(HTML_Tag t, String attribute, String value, Object userObject)
    {
      super(userObject);
      this.attrib = attribute;
      this.value=value;
      this.t=t;
    }

    public HTML_Tag getTag()
    {
      return t;
    }

    public int getType()
    {
      return ATTRIB_NODE;
    }

    public String getName()
    {
      return attrib;
    }

    public String getValue()
    {
      return value;
    }
  }

  /**
   * Tag/element node class
   */
  public class TagTreeNode extends DefaultMutableTreeNode implements HTMLTreeNode
  {
    HTML_Tag t;

    public TagTreeNode(HTML_Tag t, Object userObject)
    {
      super(userObject);
      this.t=t;
    }

    public HTML_Tag getTag()
    {
      return t;
    }

    public int getType()
    {
      return TAG_NODE;
    }

    public String getName()
    {
      return t.getName();
    }
  }

  /**
   * Text node class
   */
  public class TextTreeNode extends DefaultMutableTreeNode implements HTMLTreeNode
  {
    HTML_Tag t;
    String text;

    public TextTreeNode(HTML_Tag t, String text, Object userObject)
    {
      super(userObject);
      this.text=text;
      this.t=t;
    }

    public HTML_Tag getTag()
    {
      return t;
    }

    public int getType()
    {
      return TEXT_NODE;
    }

    /**
     * Returns the owning tag's name, not the text.
     */
    public String getName()
    {
      return t.getName();
    }

    public String getText()
    {
      return text;
    }
  }

  public HTMLTree(HTML_Parser p)
  {
    this.p = p;
    // init reads the parser field, so the field must be assigned first.
    init();
  }

  public JTree getTree()
  {
    return tree;
  }

  public DefaultTreeModel getTreeModel()
  {
    return treeModel;
  }

  /**
   * Returns null when nothing is selected, when the selection is a plain grouping node such as
   * Attributes, or when anything is thrown (which is logged).
   */
  public HTMLTreeNode getSelectedNode()
  {
    try
    {
      TreePath tp = tree.getSelectionPath();
      if (tp == null)
      {
        cat.debug("getCurrentSelectedTag() with no selection");
        return null;
      }
      Object lpc = tp.getLastPathComponent();
      if (!(lpc instanceof HTMLTreeNode))
      {
        cat.debug("getCurrentSelectedTag() with non-XMLTreeNode as current");
        return null;
      }
      HTMLTreeNode n = (HTMLTreeNode)lpc;
      if (cat.isDebugEnabled())
        cat.debug("getCurrentSelectedTag() returned a " + types[n.getType()] + " tag with a name " + n.getName());
      return n;
    }
    catch (Throwable tw)
    {
      cat.error("getCurrentSelectedTag()", tw);
    }
    return null;
  }

  /**
   * Search for the HTMLTreeNode beginning AFTER this node
   */
  public HTMLTreeNode searchTreeFor(HTMLTreeNode fromHere, String token, boolean wrap)
  {
    // The cast holds for the three node classes here, which all extend DefaultMutableTreeNode.
    DefaultMutableTreeNode from = (DefaultMutableTreeNode)fromHere;

    TreePath selection = new TreePath(from.getPath());
    // Only rows of visible nodes are scanned; if the start node has no row, getRowForPath gives -1
    // and the scan begins at row 0.
    int srow = tree.getRowForPath(selection);
    for (srow++; srow < tree.getRowCount(); srow++)
    {
      TreePath tp = tree.getPathForRow(srow);
      DefaultMutableTreeNode n = (DefaultMutableTreeNode)tp.getLastPathComponent();

      if (!(n instanceof HTMLTreeNode))
        continue;

      // Matching is a case-sensitive substring test: tags by name, attributes by name then value,
      // text nodes by their text.
      if (n instanceof TagTreeNode)
      {
        TagTreeNode ttn = (TagTreeNode)n;
        if (findTokenInThis(ttn.getName(), token))
        {
          return ttn;
        }
      }
      else if (n instanceof AttributeTreeNode)
      {
        AttributeTreeNode atn = (AttributeTreeNode)n;
        if (findTokenInThis(atn.getName(), token))
        {
          return atn;
        }
        if (findTokenInThis(atn.getValue(), token))
        {
          return atn;
        }
      }
      else if (n instanceof TextTreeNode)
      {
        TextTreeNode ttn = (TextTreeNode)n;
        if (findTokenInThis(ttn.getText(), token))
        {
          return ttn;
        }
      }
    }
    // A miss restarts once from the root with wrap off, so the recursion goes at most one level
    // deep; the root's own row is never tested.
    if (wrap)
      return searchTreeFor(root, token, false);
    return null;
  }

  protected static boolean findTokenInThis(String inthis, String token)
  {
    if (inthis == null)
      return false;

    // An empty token matches any non-null string, since indexOf("") is 0.
    return (inthis.indexOf(token) > -1);
  }

  protected void init()
  {
    // With an empty parser only a placeholder tree is built, with no root, model or hot keys.
    if (p.count() > 0)
    {
      // The root shows the fixed label "HTML" but carries the parser's current tag.
      root = new TagTreeNode(p.getCurrentTag(), "HTML");
      treeModel = new DefaultTreeModel(root);
      insertChildren(p.getCurrentNode(), root);
      tree = new JTree(treeModel);
      HTMLTreeCellRenderer r = new HTMLTreeCellRenderer();
      tree.setCellRenderer(r);
      tree.setShowsRootHandles(true);
      // getRowCount grows as rows expand, so this loop reaches and expands every node, which the
      // row-based search relies on.
      for (int i=0; i < tree.getRowCount(); i++)
        tree.expandRow(i);

      //HOT KEYS for find & find-next
      tree.registerKeyboardAction(
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              // The menu shortcut key plus F always asks for a new search string.
              doSearch(false);
            }
          },
          KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
          JComponent.WHEN_FOCUSED);

      tree.registerKeyboardAction(
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              // F3 repeats the last search from the last hit, falling back to the dialog when
              // there is none.
              doSearch(true);
            }
          },
          KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
          JComponent.WHEN_FOCUSED);
    }
    else
      tree = new JTree(new Vector());
    // This p is a local scroll pane, not the parser field.
    JScrollPane p = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    setLayout(new BorderLayout());
    add(p, BorderLayout.CENTER);
  }

  /**
   * Perform a search, given a starting node
   * @param again - if true, search again
   */
  private void doSearch(boolean again)
  {
    HTMLTreeNode from = root;
    String find;

    // A repeat needs both a stored string and a stored hit; otherwise the search starts at the
    // root with a string from the dialog.
    if (again && (lastSearch != null) && (lastFind != null))
    {
      find = lastSearch;
      from = lastFind;
    }
    else
    {
      SimpleSearchDialog ssd = new SimpleSearchDialog();
      find = ssd.doSearchDlg(tree);
    }

    // Wrap is on, so a hit that lies before the start point is still found by the second pass.
    lastFind = searchTreeFor(from, find, true);
    if (lastFind == null)
    {
      JOptionPane.showMessageDialog(null, "Nothing found.");
      return;
    }
    // The string is remembered only after a hit.
    lastSearch = find;

    setSelectedNode(lastFind);
  }

  public void setSelectedNode(HTMLTreeNode n)
  {
    // The node must belong to this tree; its path from the root is what gets selected and scrolled
    // into view.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)n;
    TreePath selection = new TreePath(node.getPath());
    tree.setSelectionPath(selection);
    tree.scrollPathToVisible(selection);
  }

  protected void insertChildren(HTML_Node htmlNode, TagTreeNode treeNode)
  {
    if (htmlNode == null)
      return;
    Vector children = htmlNode.getChildren();
    DefaultMutableTreeNode newBranch;
    HTML_Node c;
    // New child tags go after the Attributes group and text node already placed by getTagTreeNode;
    // a tag with both has 2 children, so its first child tag lands at index 2.
    int add = treeNode.getChildCount();
    for (int i=0; i < children.size(); i++)
    {
      c = (HTML_Node)children.elementAt(i);
      newBranch = getTagTreeNode(c.getContent());
      treeNode.insert(newBranch, i+add);
      // getTagTreeNode has already built the child's attributes and text, so recursion is needed
      // only when the child has child tags.
      if (c.getChildren().size()>0)
        insertChildren(c, (TagTreeNode)newBranch);
    }
  }

  protected TagTreeNode getTagTreeNode(HTML_Tag t)
  {
    int inserted = 0;
    // The label is the upper-cased tag name, a space and the tag's number field.
    TagTreeNode n = new TagTreeNode(t, t.getName().toUpperCase() + " " + t.number);
    DefaultMutableTreeNode attribs = new DefaultMutableTreeNode(ATTRIBUTES);
    //have attributes?
    Hashtable ht = t.getAttributes();
    Enumeration e = ht.keys();
    int i = 0;
    // Attribute order follows the Hashtable's key enumeration, not the source order; each
    // attribute node's label is "key=value".
    while (e.hasMoreElements())
    {
      String key = (String)e.nextElement();
      String a = key + "=" + ht.get(key);
      AttributeTreeNode attrib = new AttributeTreeNode(t, key, (String)ht.get(key), a);
      attribs.insert(attrib, i++);
    }
    // The Attributes group is added, at index 0, only when the tag has at least one attribute.
    if (i > 0) n.insert(attribs, inserted++);
    //have text?
    if ((t.text != null) && (t.text.length() > 0))
    {
      // The text node goes at index 1 after the group, or at index 0 when there are no attributes;
      // null or empty text gets no node.
      TextTreeNode text = new TextTreeNode(t, t.text.toString(), t.text);
      n.insert(text, inserted++);
    }
    return n;
  }


  /**
   * Locate a TreeNode for a specific HTML_Tag.  This search is done in a
   * Breadth-First fashion.
   */
  public TagTreeNode findTreeNodeFor(HTML_Tag t)
  {
    if (root == null)
      return null;
    // In breadth-first order a tag's own node is shallower than its attribute and text nodes, so
    // it is reached before them.
    Enumeration e = root.breadthFirstEnumeration();
    while (e.hasMoreElements())
    {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
      if (!(n instanceof HTMLTreeNode))
        continue;
      HTMLTreeNode ttn = (HTMLTreeNode)n;
      // Any HTMLTreeNode whose tag equals t counts as a match; the cast expects the first such
      // node to be a tag node.
      if ((ttn.getTag() != null) && (ttn.getTag().equals(t)))
        return (TagTreeNode)n;
    }
    return null;
  }

  /**
   * Shows the current node as a popup message
   */
  protected void showCurrentNode()
  {
    // Does nothing when nothing usable is selected, including a grouping node.
    HTMLTreeNode htn = getSelectedNode();
    if (htn == null)
      return;
    String msg = "You selected a/an " + types[htn.getType()] + " with name " + htn.getName() + " in Node " + htn.getTag().toString();
    JOptionPane.showMessageDialog(this, msg, "HTML Tree", JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Sample form page that main shows when no file is given.
   */
  static String page =
"<html>" +
"  <head><title>FFCTextField I18N Test</title></head> " +
"  <body> " +
"    <FORM NAME=\"f954A101E0BE700E68330B36606000000\" Method=POST Action=\"boundtest.jsp\"> " +
" <INPUT TYPE=\"TEXT\" NAME=\"FFCCMD954A101E0BE700E68330B36606000000|0000000|000000a|FFCTextField\" VALUE=\"\" > " +
"<INPUT TYPE=\"SUBMIT\" NAME=\"FFCCMD954A101E0BE700E68330B36606000000|0000000|000000a|Submit\" VALUE=\"Submit\" >" +
"<CENTER><select name=\"category_list\" onchange=\"redirect();\">" +
"\t<option value=\"\">Exterior View of</option>" +
"<option value=\"\">-----------</option>" +
"\t<option value=\"/suvs/escape/\">&nbsp;&nbsp;&nbsp;&nbsp;Escape</option>" +
"\t<option value=\"/suvs/explorersport/\">&nbsp;&nbsp;&nbsp;&nbsp;Explorer Sport</option>" +
"\t<option value=\"/suvs/explorersporttrac/\">&nbsp;&nbsp;&nbsp;&nbsp;Explorer Sport Trac</option>" +
" </select></CENTER>" +
"<textarea name=\"Body\" rows=15 cols=80 wrap=virtual></textarea>" +
"<INPUT TYPE=\"HIDDEN\" VALUE=\"3\" NAME=\"WJBCLICK0.y\">" +
"<b>Search:</b>&nbsp;<input type=radio name=c checked value=\"news\">&nbsp;Stories&nbsp;&nbsp;<input type=radio name=c value=\"news_photos\">&nbsp;Photos&nbsp;&nbsp;<input type=radio name=c value=\"fullcov\">&nbsp;Full Coverage " +
"<input type=hidden name=n value=20>" +
" </FORM> " +
"  </body>" +
" </html>";

  /**
   * For testing
   */
  public static void main(String[] args)
  {
    try
    {
      String html;
      String title;
      // With no arguments the sample page is shown; one argument is a file path that also becomes
      // the title, and a second argument replaces the title.
      if (args.length == 0)
      {
        html = page;
        title = "Sample HTML File";
      }
      else
      {
        html = HTML_Parser.readAFile(args[0]);
        if (args.length == 2)
          title = args[1];
        else
          title = args[0];
      }
      HTML_Parser p = new HTML_Parser();
      p.load(html);
      JFrame f = new JFrame(title);
      f.setSize(640, 480);
      f.setContentPane(new HTMLTree(p));
      f.setVisible(true);
    }
    catch (Exception e)
    {
      // Any failure while reading, parsing or building the tree is printed and also shown in an
      // error dialog.
      System.out.println("Exception building tree");
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, "Exception: " + e.toString(), "HTMLTree", JOptionPane.ERROR_MESSAGE);
    }
  }
}
